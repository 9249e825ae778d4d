import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A phone whose screen is not 240 wide asks to be rotated and the game waits.
 */
public class RotateTest {
    @Test
    public void narrowPhoneShowsPleaseRotateAndWaits() throws Exception {
        Phone.start(false);
        Thread.sleep(500);
        assertTrue(((Boolean) Phone.get(SYN_KLAX.canvas, "rotated")).booleanValue());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(9, GameScreen.state);
    }
}
