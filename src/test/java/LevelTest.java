/*
 * Plays the level inside the running emulator and checks its private fields by reflection. play()
 * fixes the random seed, walks the menu to item 0, presses FIRE and keeps the canvas's LevelScreen
 * object. get(), paused() and Phone.set() all act on that object, so every test must call play()
 * first. Tests steer with keys or overwrite fields such as bin, paddle, clears, score and misses
 * to force a case. They then assert on what the level did.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/**
 * The level behind Play, played through the running game: each test starts and ends on the menu.
 */
public class LevelTest extends FromMenu {
    private LevelScreen level;

    private void play() throws Exception {
        // A fixed seed makes any code that draws from Assets.random give the same sequence on
        // every run.
        Assets.random = new Random(7);
        while (menuIndex() != 0) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.FIRE);
        // Phone.waitFor treats state 7 differently: it does not wait for subState to leave -1.
        Phone.waitFor(7);
        // Later get and set calls read and write this object, so they are only valid after play().
        level = (LevelScreen) Phone.get(SYN_KLAX.canvas, "levelScreen");
    }

    private int get(String name) throws Exception {
        return ((Integer) Phone.get(level, name)).intValue();
    }

    private boolean paused() throws Exception {
        // paused is static, so the class is passed and Phone.get reads it with a null owner.
        return ((Boolean) Phone.get(LevelScreen.class, "paused")).booleanValue();
    }

    @Test
    public void paddleCatchesDropsAndLinesClear() throws Exception {
        play();
        // follow the lowest tile on the ramp with the paddle until one is caught
        for (int i = 0; i < 40 && get("paddleCount") == 0; i++) {
            Vector tiles = (Vector) Phone.get(level, "tiles");
            // Element 0 is taken as the lowest tile, and its [0] is compared with paddleLane as a
            // lane number.
            int[] lowest = tiles.isEmpty() ? null : (int[]) tiles.elementAt(0);
            if (lowest != null && lowest[0] != get("paddleLane")) {
                Phone.press(lowest[0] < get("paddleLane") ? Phone.LEFT : Phone.RIGHT);
            } else {
                Thread.sleep(200);
            }
        }
        // Fails if no tile is caught within 40 rounds; each round is one press of 600 ms or a 200
        // ms sleep.
        assertTrue(get("paddleCount") > 0);
        int caught = get("paddleCount");
        int lane = get("paddleLane");
        Phone.press(Phone.FIRE);
        assertEquals(caught - 1, get("paddleCount"));
        // FIRE drops one tile from the paddle into the bottom cell of the paddle's lane.
        assertTrue(((int[][]) Phone.get(level, "bin"))[lane][0] != 0);
        // two equal tiles below the paddle's one: FIRE makes a line of three
        int[][] bin = new int[5][5];
        bin[lane][0] = 2;
        bin[lane][1] = 2;
        // The test keeps its own reference to this array, so it can read the level's bin after
        // FIRE.
        Phone.set(level, "bin", bin);
        Phone.set(level, "paddle", new int[] { 2, 0, 0, 0, 0 });
        Phone.set(level, "paddleCount", new Integer(1));
        // With clears at 4, the line made below is expected to raise the level to 2.
        Phone.set(level, "clears", new Integer(4));
        Phone.press(Phone.FIRE);
        assertEquals(50, get("score"));
        assertEquals(2, get("level"));
        // The bottom cell of the lane is emptied by the clear.
        assertEquals(0, bin[lane][0]);
        // The first RIGHT_SOFT pauses and the second asks to leave; on message screen 6,
        // RIGHT_SOFT answers No.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(6);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void pauseGoOnAndLeaveThroughTheMessageScreen() throws Exception {
        play();
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(paused());
        int tick = get("tick");
        Thread.sleep(500);
        // tick does not move while paused, even though 500 ms pass.
        assertEquals(tick, get("tick"));
        Phone.press(Phone.FIRE);
        assertFalse(paused());
        // the phone's hideNotify pauses; the level stays paused after showNotify
        SYN_KLAX.canvas.hideNotify();
        SYN_KLAX.canvas.showNotify();
        // Gives frames time to run, which would resume the level if showNotify unpaused it.
        Thread.sleep(300);
        assertTrue(paused());
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(paused());
        // leave: No goes to the menu
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(6);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(1);
        // leave: Yes goes to the quit store screen
        play();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(6);
        Phone.press(Phone.LEFT_SOFT);
        // Yes leads to state 11; there, LEFT_SOFT returns to the menu.
        Phone.waitFor(11);
        assertTrue(((Boolean) Phone.get(GameScreen.class, "exitPending")).booleanValue());
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void gameOverSavesScoresAndAsksForMoreGames() throws Exception {
        gameOver(120);
        // LEFT_SOFT from game over opens screen 12, where LEFT_SOFT and then RIGHT_SOFT return to
        // the menu.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(12);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(1);
        assertScores(120, 120);
        gameOver(30);
        // RIGHT_SOFT on game over goes straight to the menu; the best stays at 120 while the last
        // becomes 30.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(1);
        assertScores(120, 30);
    }

    private void gameOver(int score) throws Exception {
        play();
        Phone.set(level, "score", new Integer(score));
        // Setting misses to 3 ends the game within the 300 ms sleep.
        Phone.set(level, "misses", new Integer(3));
        Thread.sleep(300);
        assertTrue(((Boolean) Phone.get(level, "over")).booleanValue());
    }

    private void assertScores(int best, int last) throws Exception {
        // Assumes the cursor is on item 0, where play() left it, so three DOWNs reach the scores
        // row, screen 8.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(8);
        assertEquals(best, ((Integer) Phone.get(SYN_KLAX.canvas, "bestScore")).intValue());
        assertEquals(last, ((Integer) Phone.get(SYN_KLAX.canvas, "lastScore")).intValue());
        Phone.press(Phone.RIGHT_SOFT);
    }
}
