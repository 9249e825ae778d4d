import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The level. Tiles tumble down a ramp of five lanes, the paddle at its foot catches them and drops
 * them into the bin below, where lines of three or more equal tiles clear. GameScreen calls draw
 * once a frame, so the level advances a step there.
 */
public final class LevelScreen {
    private static final int LANES = 5;
    // steps from the top of the ramp to its foot
    private static final int RAMP_STEPS = 6;
    private static final int BIN_ROWS = 5;
    private static final int PADDLE_SIZE = 5;
    private static final int MAX_MISSES = 3;
    private static final int CLEARS_PER_LEVEL = 5;
    // line directions {column step, row step}: vertical, horizontal and the two diagonals
    private static final int[][] DIRECTIONS = { { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 } };
    // points of a line in each direction
    private static final int[] POINTS = { 50, 100, 200, 200 };
    private static final int[] COLOURS = { 0xE03030, 0x30B040, 0x3070F0, 0xF0D020, 0xC050E0 };
    // left edge of lane 0 and the lane width, for the ramp, the paddle and the bin
    private static final int LEFT_X = 20;
    private static final int LANE_WIDTH = 40;

    /**
     * Set by the pause soft key and by the phone's hideNotify. Only the player's SELECT or FIRE
     * clears it.
     */
    private static boolean paused;
    private boolean running = true;
    private boolean over;
    // tiles on the ramp, each {lane, step, colour}
    private Vector tiles = new Vector();
    // colours on the paddle from the bottom up
    private int[] paddle = new int[PADDLE_SIZE];
    private int paddleCount;
    private int paddleLane = LANES / 2;
    // [column][row from the bottom], 0 where empty, else colour 1 to 5
    private int[][] bin = new int[LANES][BIN_ROWS];
    private int score;
    private int level = 1;
    private int misses;
    private int clears;
    // frames played
    private int tick;
    private String pauseLabel;
    private String scoreLabel;
    private String levelLabel;
    private String missLabel;
    private String pausedLabel;
    private String overLabel;
    private String moreLabel;
    private String yesLabel;
    private String noLabel;
    private String selectLabel;
    private String backLabel;

    public LevelScreen() {
        paused = false;
        Assets.loadStrings("/STR_ID.bin");
        yesLabel = Assets.getString(1);
        noLabel = Assets.getString(2);
        selectLabel = Assets.getString(18);
        backLabel = Assets.getString(19);
        pauseLabel = Assets.getString(53);
        scoreLabel = Assets.getString(54);
        levelLabel = Assets.getString(55);
        missLabel = Assets.getString(56);
        pausedLabel = Assets.getString(57);
        overLabel = Assets.getString(58);
        moreLabel = Assets.getString(59);
        Assets.stringTable = null;
    }

    /**
     * False once the player has answered No after the game: GameScreen goes back to the menu.
     */
    public boolean isRunning() {
        return running;
    }

    public static void pause() {
        paused = true;
        SoundManager.pause();
    }

    /**
     * The sound comes back; the level stays on its pause screen until the player goes on.
     */
    public static void resume() {
        SoundManager.resume();
    }

    public void draw(Graphics g) {
        update();
        g.setColor(0x102038);
        g.fillRect(0, 0, 240, 320);
        GameScreen.smallFont.setPalette(0);
        GameScreen.smallFont.drawText(g, scoreLabel + " " + score, 4, 4, 0);
        GameScreen.smallFont.drawText(g, levelLabel + " " + level, 120, 4, Graphics.TOP | Graphics.HCENTER);
        String missText = missLabel + " " + misses;
        GameScreen.smallFont.drawText(g, missText, 236 - GameScreen.smallFont.textWidth(missText), 4, 0);
        // the ramp, its lanes in two shades
        for (int lane = 0; lane < LANES; lane++) {
            g.setColor(lane % 2 == 0 ? 0x283850 : 0x304460);
            g.fillRect(LEFT_X + lane * LANE_WIDTH, 24, LANE_WIDTH, RAMP_STEPS * 20);
        }
        for (int i = 0; i < tiles.size(); i++) {
            int[] tile = (int[]) tiles.elementAt(i);
            drawTile(g, tile[0], 26 + tile[1] * 20, 16, tile[2]);
        }
        // the paddle and the tiles it holds
        for (int i = 0; i < paddleCount; i++) {
            drawTile(g, paddleLane, 186 - i * 8, 7, paddle[i]);
        }
        g.setColor(0xFFFFFF);
        g.fillRect(LEFT_X + paddleLane * LANE_WIDTH + 2, 194, LANE_WIDTH - 4, 4);
        // the bin
        g.setColor(0x607090);
        g.drawRect(LEFT_X - 1, 199, LANES * LANE_WIDTH + 1, BIN_ROWS * 20 + 1);
        for (int column = 0; column < LANES; column++) {
            for (int row = 0; row < BIN_ROWS; row++) {
                if (bin[column][row] != 0) {
                    drawTile(g, column, 281 - row * 20, 18, bin[column][row]);
                }
            }
        }
        if (over) {
            drawBox(g, new String[] { overLabel, scoreLabel + " " + score, moreLabel });
            GameScreen.drawSoftKeys(g, yesLabel, noLabel);
        } else if (paused) {
            drawBox(g, new String[] { pausedLabel });
            GameScreen.drawSoftKeys(g, selectLabel, backLabel);
        } else {
            GameScreen.drawSoftKeys(g, "", pauseLabel);
        }
    }

    private void update() {
        if (over) {
            if (GameScreen.isJustPressed(GameScreen.SELECT)) {
                // Yes: the more games screen
                GameScreen.subState = -1;
                GameScreen.state = GameScreen.MORE_GAME_STATE;
            } else if (GameScreen.isJustPressed(GameScreen.BACK)) {
                running = false;
            }
            return;
        }
        if (paused) {
            if (GameScreen.isJustPressed(GameScreen.SELECT) || GameScreen.isJustPressed(GameScreen.FIRE)) {
                paused = false;
                SoundManager.resume();
            } else if (GameScreen.isJustPressed(GameScreen.BACK)) {
                // leave the level through the message screen
                GameScreen.subState = -1;
                GameScreen.state = GameScreen.MESSAGE_STATE;
            }
            return;
        }
        if (GameScreen.isJustPressed(GameScreen.BACK)) {
            pause();
            return;
        }
        if (GameScreen.isJustPressed(GameScreen.LEFT) && paddleLane > 0) {
            paddleLane--;
        } else if (GameScreen.isJustPressed(GameScreen.RIGHT) && paddleLane < LANES - 1) {
            paddleLane++;
        } else if (GameScreen.isJustPressed(GameScreen.FIRE)) {
            dropTile();
        }
        // frames a tile takes for one step down the ramp, fewer as the level rises
        int delay = Math.max(1, 6 - level);
        tick++;
        if (tick % delay == 0) {
            moveTiles();
        }
        if (tick % (3 * delay) == 0) {
            tiles.addElement(new int[] { Assets.random.nextInt(LANES), 0, 1 + Assets.random.nextInt(COLOURS.length) });
        }
        if (misses >= MAX_MISSES || binFull()) {
            over = true;
            saveScores();
        }
    }

    /**
     * Each tile goes a step down. At the foot of the ramp it lands on the paddle when the paddle
     * is in its lane and has room, else it is missed.
     */
    private void moveTiles() {
        for (int i = tiles.size() - 1; i >= 0; i--) {
            int[] tile = (int[]) tiles.elementAt(i);
            tile[1]++;
            if (tile[1] == RAMP_STEPS) {
                tiles.removeElementAt(i);
                if (tile[0] == paddleLane && paddleCount < PADDLE_SIZE) {
                    paddle[paddleCount++] = tile[2];
                } else {
                    misses++;
                    if (GameScreen.vibrationOn) {
                        GameScreen.vibrate(100);
                    }
                }
            }
        }
    }

    /**
     * The paddle's top tile drops into the bin column below it; a full column takes none.
     */
    private void dropTile() {
        if (paddleCount == 0) {
            return;
        }
        for (int row = 0; row < BIN_ROWS; row++) {
            if (bin[paddleLane][row] == 0) {
                bin[paddleLane][row] = paddle[--paddleCount];
                clearLines();
                return;
            }
        }
    }

    /**
     * Clear every line of three or more equal tiles, let the tiles above fall, and again until no
     * line is left. Each line scores its direction's points, and every few lines the level rises.
     */
    private void clearLines() {
        boolean cleared = true;
        while (cleared) {
            cleared = false;
            boolean[][] marked = new boolean[LANES][BIN_ROWS];
            for (int column = 0; column < LANES; column++) {
                for (int row = 0; row < BIN_ROWS; row++) {
                    int colour = bin[column][row];
                    for (int d = 0; colour != 0 && d < DIRECTIONS.length; d++) {
                        int dx = DIRECTIONS[d][0];
                        int dy = DIRECTIONS[d][1];
                        // count each line once, from its first tile
                        if (colourAt(column - dx, row - dy) == colour) {
                            continue;
                        }
                        int length = 1;
                        while (colourAt(column + length * dx, row + length * dy) == colour) {
                            length++;
                        }
                        if (length >= 3) {
                            for (int k = 0; k < length; k++) {
                                marked[column + k * dx][row + k * dy] = true;
                            }
                            score += POINTS[d];
                            clears++;
                            if (clears % CLEARS_PER_LEVEL == 0) {
                                level++;
                            }
                            cleared = true;
                        }
                    }
                }
            }
            // the tiles left in each column fall down
            for (int column = 0; column < LANES; column++) {
                int to = 0;
                for (int row = 0; row < BIN_ROWS; row++) {
                    if (!marked[column][row]) {
                        bin[column][to++] = bin[column][row];
                    }
                }
                while (to < BIN_ROWS) {
                    bin[column][to++] = 0;
                }
            }
        }
    }

    private int colourAt(int column, int row) {
        if (column < 0 || column >= LANES || row < 0 || row >= BIN_ROWS) {
            return 0;
        }
        return bin[column][row];
    }

    private boolean binFull() {
        for (int column = 0; column < LANES; column++) {
            if (bin[column][BIN_ROWS - 1] == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Codes 13 to 16 keep the best score so far and 17 to 20 this game's score, most significant
     * byte first.
     */
    private void saveScores() {
        Encoder encoder = new Encoder();
        encoder.begin();
        encoder.reset();
        int best = Encoder.combine(Encoder.codeByte((byte) 13), Encoder.codeByte((byte) 14), Encoder.codeByte((byte) 15), Encoder.codeByte((byte) 16));
        for (int i = 0; i < 4; i++) {
            Encoder.setCode((byte) (13 + i), (byte) (Math.max(best, score) >> (24 - 8 * i)));
            Encoder.setCode((byte) (17 + i), (byte) (score >> (24 - 8 * i)));
        }
        encoder.commit();
        encoder.end();
    }

    private void drawTile(Graphics g, int lane, int y, int height, int colour) {
        g.setColor(COLOURS[colour - 1]);
        g.fillRect(LEFT_X + lane * LANE_WIDTH + 3, y, LANE_WIDTH - 6, height);
    }

    /**
     * Lines of text centred on a dark box in the middle of the screen.
     */
    private void drawBox(Graphics g, String[] lines) {
        int height = lines.length * GameScreen.whiteFont.lineHeight() + 16;
        Assets.drawRegion(g, new int[] { 20, 160 - (height >> 1), 200, height }, GameScreen.menuShade);
        GameScreen.whiteFont.setPalette(0);
        for (int i = 0; i < lines.length; i++) {
            GameScreen.whiteFont.drawText(g, lines[i], 120, 168 - (height >> 1) + i * GameScreen.whiteFont.lineHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }
}
