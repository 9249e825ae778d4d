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
        // the message is centred on the 176 pixel wide screen, so it starts near its left edge
        int[] screen = Phone.paint();
        boolean left = false;
        for (int y = 20; y < 40; y++) {
            for (int x = 0; x < 20; x++) {
                left |= (screen[y * 240 + x] & 0xFFFFFF) == 0xFDE394;
            }
        }
        assertTrue(left);
    }
}
