/*
 * Opens each screen behind the menu with key presses sent through Phone. Results are checked in
 * three ways: the canvas's private fields, static GameScreen or SoundManager fields, and pixels
 * from Phone.paint(). select() presses DOWN until FromMenu's menuIndex() matches, and open() then
 * presses FIRE. Each test then waits for the screen's state number before it checks anything.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The screens behind the menu: each test starts and ends on the menu.
 */
public class ScreensTest extends FromMenu {
    private static void select(int item) throws Exception {
        // Only DOWN is used, so a row above the cursor is reached by wrapping past the last row.
        while (menuIndex() != item) {
            Phone.press(Phone.DOWN);
        }
    }

    private static void open(int item) throws Exception {
        select(item);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void menuWrapsAndHighlightsTheSelectedRow() throws Exception {
        select(0);
        Phone.press(Phone.UP);
        // UP from row 0 wraps to row 5 and DOWN wraps back, so the menu has six rows.
        assertEquals(5, menuIndex());
        Phone.press(Phone.DOWN);
        assertEquals(0, menuIndex());
        // a tap whose press and release both fall between two frames
        SYN_KLAX.canvas.keyPressed(Phone.DOWN);
        SYN_KLAX.canvas.keyReleased(Phone.DOWN);
        Thread.sleep(300);
        // Both events arrive before a frame runs, and the move still counts once: row 0 becomes
        // row 1.
        assertEquals(1, menuIndex());
        Phone.press(Phone.UP);
        int[] screen = Phone.paint();
        // the highlight frame is light, the panel behind the other rows dark
        assertEquals(0xF0E0A0, screen[82 * 240 + 30] & 0xFFFFFF);
        assertTrue((screen[112 * 240 + 30] & 0xFF) < 0x40);
    }

    @Test
    public void helpPagesAndItems() throws Exception {
        open(2);
        Phone.waitFor(3);
        // page 0's text is drawn below the title banner, not over it
        int[] screen = Phone.paint();
        // Covers every pixel of rows 20 to 59 across the full 240 width.
        for (int i = 20 * 240; i < 60 * 240; i++) {
            assertTrue((screen[i] & 0xFFFFFF) != 0xFFFFFE);
        }
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP);
        assertEquals(1, ((Integer) Phone.get(GameScreen.class, "pageIndex")).intValue());
        assertEquals(2, ((Integer) Phone.get(GameScreen.class, "optionIndex")).intValue());
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        // Two LEFTs from page 1 land on page 2, so pages wrap: 1, 0, then 2.
        assertEquals(2, ((Integer) Phone.get(GameScreen.class, "pageIndex")).intValue());
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void aboutShowsTheVersionAndScrolls() throws Exception {
        open(4);
        Phone.waitFor(5);
        assertEquals("1.0.0", Phone.get(SYN_KLAX.canvas, "versionText"));
        int scroll = ((Integer) Phone.get(SYN_KLAX.canvas, "textScroll")).intValue();
        Thread.sleep(500);
        // textScroll grows with no key pressed, so the text scrolls by itself.
        assertTrue(((Integer) Phone.get(SYN_KLAX.canvas, "textScroll")).intValue() > scroll);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void optionsSwitchSoundAndVibrationAndClearScores() throws Exception {
        Phone.save(1234, 56);
        open(1);
        Phone.waitFor(4);
        String[] items = (String[]) Phone.get(SYN_KLAX.canvas, "settingItems");
        // assertSame checks identity: row 0 must be the very String held in soundOnLabel.
        assertSame(Phone.get(SYN_KLAX.canvas, "soundOnLabel"), items[0]);
        Phone.press(Phone.FIRE);
        assertEquals(0, SoundManager.getSoundLevel());
        assertSame(Phone.get(SYN_KLAX.canvas, "soundOffLabel"), items[0]);
        // Turning sound off also stops the music, leaving playing at -1.
        assertEquals(-1, ((Integer) Phone.get(SoundManager.class, "playing")).intValue());
        Phone.press(Phone.FIRE);
        assertEquals(100, SoundManager.getSoundLevel());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // A single FIRE turns vibration on, so it is expected to start off.
        assertTrue(GameScreen.vibrationOn);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // BACK closes the confirmation and stays; Yes clears codes 13 to 20
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, GameScreen.state);
        // BACK leaves the saved best of 1234 untouched.
        assertEquals(1234, Phone.load(13));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        // Phone.load combines four codes, so 13 to 16 and 17 to 20 must all be zero.
        assertEquals(0, Phone.load(13));
        assertEquals(0, Phone.load(17));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(1);
        // the menu's music plays again
        assertEquals(0, ((Integer) Phone.get(SoundManager.class, "playing")).intValue());
    }

    @Test
    public void scoresShowTheSavedValues() throws Exception {
        // 0x01020304 stores 1, 2, 3, 4 in codes 13 to 16, so a wrong byte order changes the value.
        // 258 is stored as 1 in code 19 and 2 in code 20.
        Phone.save(0x01020304, 258);
        open(3);
        Phone.waitFor(8);
        assertEquals(0x01020304, ((Integer) Phone.get(SYN_KLAX.canvas, "bestScore")).intValue());
        assertEquals(258, ((Integer) Phone.get(SYN_KLAX.canvas, "lastScore")).intValue());
        Phone.press(Phone.RIGHT_SOFT);
    }
}
