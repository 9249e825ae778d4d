/*
 * Drives LevelScreen frame by frame with the canvas loop stopped. Each test builds a fresh level
 * and sets its fields through Phone. It then sets the just-pressed keys and calls draw on an
 * offscreen image, and draw runs one update step before painting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The level's rules, frame by frame: the game loop is stopped and the test calls draw itself.
 */
public class LevelRulesTest {
    private LevelScreen level;

    @BeforeClass
    public static void startGame() throws Exception {
        Phone.startToMenu();
        SYN_KLAX.canvas.stop();
        Thread.sleep(500);
    }

    @Before
    public void newLevel() throws Exception {
        level = new LevelScreen();
        // Lane 2 is the paddle lane that setBin and the catch tests assume.
        Phone.set(level, "paddleLane", new Integer(2));
    }

    /**
     * One frame with those keys just pressed.
     */
    private void frame(int keys) throws Exception {
        Phone.set(GameScreen.class, "pressedKeys", new Integer(keys));
        level.draw(Image.createImage(240, 320).getGraphics());
    }

    private int get(String name) throws Exception {
        return ((Integer) Phone.get(level, name)).intValue();
    }

    /**
     * Put the bin's columns and one tile of colour 3 on the paddle, over lane 2.
     */
    private int[][] setBin(int[][] bin) throws Exception {
        // Shorter columns are padded with empty cells to the 5 by 5 bin, and the padded array is
        // the one handed to the level, so tests read it after a frame.
        int[][] full = new int[5][5];
        for (int c = 0; c < bin.length; c++) {
            System.arraycopy(bin[c], 0, full[c], 0, bin[c].length);
        }
        Phone.set(level, "bin", full);
        Phone.set(level, "paddle", new int[] { 3, 0, 0, 0, 0 });
        Phone.set(level, "paddleCount", new Integer(1));
        return full;
    }

    private static int tiles(int[][] bin) {
        int count = 0;
        for (int c = 0; c < 5; c++) {
            for (int r = 0; r < 5; r++) {
                count += bin[c][r] != 0 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void eachDirectionScoresItsOwnPoints() throws Exception {
        // With the paddle's 3 dropped into column 2, each bin completes one line. The first makes
        // a vertical line from rows 0 to 2. The second makes row 0 across all three columns. The
        // third makes a rising diagonal at rows 0, 1 and 2. The fourth makes a falling diagonal at
        // rows 2, 1 and 0.
        int[][][] bins = { { {}, {}, { 3, 3 } }, { { 3 }, { 3 } }, { { 3 }, { 1, 3 }, { 1, 4 } }, { { 1, 4, 3 }, { 1, 3 } } };
        int[] points = { 50, 100, 200, 200 };
        for (int d = 0; d < bins.length; d++) {
            newLevel();
            int[][] bin = setBin(bins[d]);
            int before = tiles(bin);
            frame(GameScreen.FIRE);
            assertEquals(points[d], get("score"));
            // One tile dropped in and three cleared; what is left forms no further line.
            assertEquals(before + 1 - 3, tiles(bin));
        }
    }

    @Test
    public void tilesAboveAClearedLineFallAndClearAgain() throws Exception {
        // The 3 lands at column 2 row 2 and clears row 2 for 100. Column 0's top 4 then falls onto
        // 4, 4 and clears that column for 50, leaving 2 tiles in each of columns 1 and 2.
        int[][] bin = setBin(new int[][] { { 4, 4, 3, 4 }, { 2, 2, 3 }, { 2, 4 } });
        frame(GameScreen.FIRE);
        assertEquals(100 + 50, get("score"));
        assertEquals(0, bin[0][0]);
        assertEquals(4, tiles(bin));
    }

    @Test
    public void fullColumnTakesNoTileAndFullBinEndsTheGame() throws Exception {
        int[][] bin = new int[5][5];
        for (int c = 0; c < 5; c++) {
            for (int r = 0; r < 5; r++) {
                // no two neighbours share a colour, so nothing clears
                bin[c][r] = 1 + (c + 2 * r) % 5;
            }
        }
        setBin(bin);
        // Every column is full, so dropTile finds no empty row and keeps the tile, and binFull
        // ends the game in the same frame.
        frame(GameScreen.FIRE);
        assertEquals(1, get("paddleCount"));
        assertTrue(((Boolean) Phone.get(level, "over")).booleanValue());
    }

    @Test
    public void paddleCatchesInItsLaneUpToFiveAndOthersAreMissed() throws Exception {
        Vector tiles = (Vector) Phone.get(level, "tiles");
        // Step 5 is one short of the foot, so the next move makes both tiles arrive.
        tiles.addElement(new int[] { 2, 5, 1 });
        tiles.addElement(new int[] { 0, 5, 1 });
        // the next frame moves the tiles a step
        Phone.set(level, "tick", new Integer(4));
        // At level 1 the delay is 5, so tick 5 moves tiles. 5 is not a multiple of 15, so no new
        // tile spawns.
        frame(0);
        assertEquals(1, get("paddleCount"));
        assertEquals(1, get("misses"));
        Phone.set(level, "paddle", new int[] { 1, 1, 1, 1, 1 });
        Phone.set(level, "paddleCount", new Integer(5));
        // The paddle already holds five tiles, so this one in its own lane is missed.
        tiles.addElement(new int[] { 2, 5, 1 });
        Phone.set(level, "tick", new Integer(4));
        frame(0);
        assertEquals(5, get("paddleCount"));
        assertEquals(2, get("misses"));
        assertTrue(tiles.isEmpty());
    }

    @Test
    public void thirdMissEndsTheGameKeepingTheBestScore() throws Exception {
        Phone.save(500, 0);
        Phone.set(level, "score", new Integer(120));
        Phone.set(level, "misses", new Integer(2));
        ((Vector) Phone.get(level, "tiles")).addElement(new int[] { 0, 5, 1 });
        Phone.set(level, "tick", new Integer(4));
        // The third miss sets over and saves the scores. Best stays at max(500, 120) = 500, and
        // the last score is 120.
        frame(0);
        assertTrue(((Boolean) Phone.get(level, "over")).booleanValue());
        assertEquals(500, Phone.load(13));
        assertEquals(120, Phone.load(17));
        // nothing moves once the game is over
        frame(GameScreen.LEFT);
        assertEquals(2, get("paddleLane"));
    }
}
