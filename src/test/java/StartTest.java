import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start: the sound question, the logos, the splash and the menu.
 */
public class StartTest {
    @Test
    public void soundQuestionLogosAndSplashLeadToTheMenu() throws Exception {
        Phone.start(true);
        assertEquals(9, GameScreen.state);
        long time = System.currentTimeMillis();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(10, GameScreen.state);
        assertEquals(100, SoundManager.getSoundLevel());
        Phone.waitFor(0);
        // the logos last 64 frames at 125 ms each
        assertTrue(System.currentTimeMillis() - time > 7500);
        Phone.press(Phone.UP);
        assertEquals(0, GameScreen.state);
        Phone.press(Phone.FIRE);
        Phone.waitFor(1);
    }
}
