import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * Quit: the store screen, its rows and links, and BACK that ends the program.
 */
public class QuitTest {
    @Test
    public void storeRowsOpenLinksAndBackEndsTheProgram() throws Exception {
        Phone.startToMenu();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(11);
        Phone.press(Phone.UP);
        assertEquals(3, ((Integer) Phone.get(SYN_KLAX.canvas, "storeIndex")).intValue());
        // FIRE opens the row's page and reloads the screen
        Phone.press(Phone.FIRE);
        Phone.waitFor(11);
        assertEquals(0, ((Integer) Phone.get(SYN_KLAX.canvas, "storeIndex")).intValue());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(1);
        Phone.press(Phone.FIRE);
        Phone.waitFor(11);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(((Boolean) Phone.get(GameScreen.class, "stopped")).booleanValue());
        java.lang.reflect.Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(SYN_KLAX.midlet));
    }
}
