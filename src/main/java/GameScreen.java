/*
 * Runs a paced game loop on its own thread that samples keys, advances a screen state machine and
 * repaints once per frame. Each state loads its strings and images on the first frame that
 * subState is -1, then moves subState on; it nulls them and sets subState back to -1 when it
 * leaves. paint draws a state only after that loading step. The key callbacks only set bit masks,
 * and the loop reads them once per frame into pressedKeys for isJustPressed. start must follow
 * construction, because the constructor loads the fonts and soft-key sheet that nearly every paint
 * branch uses.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * This class represents the canvas to display. It will display elements based
 * on the 'state' that gets set from handler. Most of the code in this class is
 * for the splash and menu screens of the app.
 */
public final class GameScreen extends Canvas implements Runnable {
    /**
     * State codes held in the static state field; run and paint both switch on them, and a value
     * of -1 before start matches no case.
     */
    static final int MORE_GAME_STATE = 12;
    private static final int STORE_STATE = 11;
    private static final int SHOW_LOGOS_STATE = 10;
    private static final int SOUND_PROMPT_STATE = 9;
    static final int MESSAGE_STATE = 6;
    private static final int SETTING_STATE = 4;
    private static final int SHOW_SCORE_STATE = 8;
    private static final int ABOUT_STATE = 5;
    private static final int HELP_STATE = 3;
    private static final int MENU_STATE = 1;
    private static final int LEVEL_STATE = 7;
    private static final int SPLASH_STATE = 0;
    // Game key bits
    static final int LEFT = 1;
    /**
     * Each game key is its own power of two, so several can share one int mask; holding LEFT and
     * FIRE gives 1 | 16 = 17, and a FIRE test checks 17 & 16 == 16.
     */
    static final int RIGHT = 2;
    private static final int UP = 4;
    private static final int DOWN = 8;
    static final int FIRE = 16;
    static final int SELECT = 32;
    static final int BACK = 64;
    private static final int NUM1_KEY = 128;
    private static final int NUM3_KEY = 256;
    private static final int NUM7_KEY = 512;
    private static final int NUM9_KEY = 1024;
    private static final int NUM0_KEY = 2048;
    private static final int STAR_KEY = 4096;
    private static final int POUND_KEY = 8192;

    static {
        Font.getDefaultFont();
        // music track lists, not used here
        String[] menuMusic = { "intro.mid", "collect.mid" };
        String[] gameMusic = { "ingame.mid", "complete.mid", "fail.mid" };
    }

    // The game's loop thread
    private Thread loopThread;
    // The soft (label) bar
    private static SpriteSheet softKeys;
    // fonts
    public static BitmapFont whiteFont;
    /**
     * Both fonts are static so the static drawing helpers below can use them without an instance;
     * they are null until the constructor runs.
     */
    public static BitmapFont smallFont;
    // state of the application - initially unset until start() is called
    public static int state = -1;
    // substate of the application - initialy set to start state
    public static int subState = -1;
    // indicates whether the mobile is put of pause or not.
    private boolean paused;
    // indicates whether the mobile is put of stopped or not.
    private static boolean stopped = false;
    // time of the last frame, used to pace the game loop
    private static long last = System.currentTimeMillis();
    // If the mobile is rotated from portrait mode to landscape mode or not
    private boolean rotated = false;
    // keyregistering variables
    private static int previousHeldKeys;
    /**
     * Bits of keys now down: keyPressed and keyRepeated set them, keyReleased clears them one at a
     * time, and the loop compares this with previousHeldKeys to find new presses.
     */
    private static int heldKeys;
    /**
     * Holds only the bit of the latest release; it is assigned rather than OR-ed, so a second
     * release replaces the first.
     */
    private static int releasedKeys;
    /**
     * Presses since the last frame, so a tap released before the frame is still seen.
     */
    private static int tappedKeys;
    /**
     * Recomputed at the top of every frame and only read in between, so every isJustPressed call
     * in one frame sees the same set of presses.
     */
    private static int pressedKeys;
    // PUBLIC CONSTRUCTOR CALLED FIRST FROM ANY OTHER CLASS .
    public GameScreen() {
        // Intilaizing the screen
        // --------------------------------------------
        // Loading the software keys
        softKeys = new SpriteSheet("/softkey.png", "/softKey.bin");
        // The soft-key sheet is loaded once here rather than per state, since drawSoftKeys is
        // reached from most screens' paint code.
        softKeys.load();
        // LOADING THE FONTS WHICH WILL BE USED
        // --------------------------------------------------
        // White font is for Splash screen and menu screen only
        whiteFont = new BitmapFont("/whitefont.png", "/whitefont.bin", (byte) 5, (byte) 3, (byte) 3);
        // The two palettes go to recolor together; its return value is only printed, so
        // construction carries on whatever it returns.
        int[] srcPalette = { -3559585, -138348 };
        int[] dstPalette = { -6649281, -16777216 };
        System.out.println("LoadFont:" + whiteFont.recolor(srcPalette, dstPalette));
        smallFont = new BitmapFont("/smallFont.png", "/smallFont.bin", (byte) 3, (byte) 2, (byte) -1);
        srcPalette = new int[] { -2 };
        dstPalette = new int[] { -16777216 };
        System.out.println("Load Small Font:" + smallFont.recolor(srcPalette, dstPalette));
        // full screen mode
        setFullScreenMode(true);
        // The shared Random and the loading images are stored on Assets here, so they exist before
        // start() lets the loop run any screen.
        Assets.random = new Random();
        Assets.fidoLoad = BitmapFont.loadImage("/fidoload.png");
        Assets.loadingBar = BitmapFont.loadImage("/loadingbar.png");
    }

    /**
     * Start a new game loop thread
     */
    public final void start() {
        // The loop runs on this new thread. state becomes the sound prompt while subState is still
        // -1, so that screen's loading step runs on the loop's next pass.
        loopThread = new Thread(this);
        loopThread.start();
        stopped = false;
        state = SOUND_PROMPT_STATE;
    }

    /**
     * Stop loop thread
     */
    public final void stop() {
        // The loop checks stopped only at the top of each pass, so the running frame, including
        // its sleep, finishes before the thread ends; nulling loopThread does not interrupt it.
        stopped = true;
        loopThread = null;
    }

    /**
     * When the game has resumed from the suspended state
     */
    public final void showNotify() {
        // call the corresponding state
        if (state == LEVEL_STATE) {
            // During play the level resumes its own sound and timing; on every other screen only
            // the sound manager is resumed.
            LevelScreen.resume();
        } else {
            SoundManager.resume();
        }
        // Clearing paused last means the loop and paint start working again only after resuming is
        // done.
        paused = false;
    }

    /**
     * When the game has been suspended - on an incoming call, or pressing the
     * 'green' key
     */
    public final void hideNotify() {
        // paused is set before the level or sound is paused, so from here on the loop skips
        // updates and paint returns without drawing.
        paused = true;
        // call the corresponding state
        if (state == LEVEL_STATE) {
            LevelScreen.pause();
        } else {
            SoundManager.pause();
        }
    }

    /**
     * Main loop. Arrange variables to be displayed. Called run after a new
     * thread is started Do any other thing on canvas
     */
    public final void run() {
        // Net time to wait
        long nap;
        // One pass is one frame: turn key masks into presses, update the current state unless
        // paused or the screen width is wrong, paint synchronously, then sleep to keep the pace.
        while (!stopped) {
            // Check for key presses and releases
            pressedKeys = ~previousHeldKeys & heldKeys | tappedKeys;
            // Taps are consumed here, so one keyPressed gives a press on one frame only.
            tappedKeys = 0;
            // With this snapshot, a key still down next frame gives ~16 & 16 = 0, so holding a key
            // does not repeat a selection.
            previousHeldKeys = heldKeys;
            // If we are in the paused state don't update any motion
            if (!paused && !rotated) {
                // Handle application state and substate
                switch (state) {
                    // Do the splash screen logic
                    case SPLASH_STATE: {
                        // Loads the splash image, the shade image and one string, then drops the
                        // string table; every state here reads its strings the same way and nulls
                        // the table right after.
                        if (GameScreen.subState == -1) {
                            splashImage = BitmapFont.loadImage("/splash.png");
                            menuShade = BitmapFont.loadImage("/000000_Menu_70pc.png");
                            Assets.loadStrings("/STR_ID.bin");
                            splashText = Assets.getString(3);
                            Assets.stringTable = null;
                            GameScreen.subState++;
                        }
                        // FIRE leaves the splash; subState goes back to -1 so the menu runs its
                        // loading step next frame.
                        if (isJustPressed(FIRE)) {
                            GameScreen.subState = -1;
                            splashText = null;
                            splashImage = null;
                            GameScreen.state = MENU_STATE;
                        }
                        // increment in screen counter
                        frameCounter++;
                        break;
                    }
                    // Do the menu screen logic
                    case MENU_STATE: {
                        // The labels are kept in fields as well as in menuItems, because the
                        // selection test below compares them by reference (==), so menuItems must
                        // hold these same String objects.
                        if (GameScreen.subState == -1) {
                            Assets.loadStrings("/STR_ID.bin");
                            playLabel = Assets.getString(12);
                            optionsLabel = Assets.getString(35);
                            helpLabel = Assets.getString(13);
                            scoresLabel = Assets.getString(44);
                            aboutLabel = Assets.getString(16);
                            quitLabel = Assets.getString(17);
                            Assets.stringTable = null;
                            // Order here is the on-screen order from top to bottom, and menuIndex
                            // indexes this array.
                            menuItems = new String[] { playLabel, optionsLabel, helpLabel, scoresLabel, aboutLabel, quitLabel };
                            menuBackground = BitmapFont.loadImage("/menubg.png");
                            menuSprites = new SpriteSheet("/menu.png", "/menu.bin");
                            menuSprites.load();
                            menuShade = BitmapFont.loadImage("/000000_Menu_70pc.png");
                            // Frame 0's bounds are the region that drawMenuBackground shades over
                            // the background image on every menu-style screen.
                            menuPanelBounds = menuSprites.getBounds(0);
                            GameScreen.subState++;
                            // Play the menu music
                            SoundManager.playMusic(0, -1);
                        }
                        // key handle on menu screen.
                        if (isJustPressed(UP)) {
                            // Adding length - 1 before the modulo steps up without going negative:
                            // with six items and menuIndex 0, (0 + 5) % 6 = 5, the bottom item.
                            menuIndex = (menuIndex + menuItems.length - 1) % menuItems.length;
                        } else if (isJustPressed(DOWN)) {
                            // From the bottom item, (5 + 1) % 6 = 0 wraps back to the top.
                            menuIndex = (menuIndex + 1) % menuItems.length;
                        } else if (isJustPressed(SELECT) || isJustPressed(FIRE)) {
                            // If play is selcted go to the playstate
                            // -------------
                            if (menuItems[menuIndex] == playLabel) {
                                // The menu music stops before the level is created; from then on
                                // the level drives itself and this loop only polls isRunning.
                                SoundManager.stop(0);
                                // Create new Level
                                levelScreen = new LevelScreen();
                                // call the appropriate State.
                                GameScreen.state = LEVEL_STATE;
                            }// If help is selcted go to the HelpState
                            // ---------------
                            else if (menuItems[menuIndex] == helpLabel) {
                                GameScreen.state = HELP_STATE;
                            }// If setting is selcted go to the SettingState
                            // --------------------
                            else if (menuItems[menuIndex] == optionsLabel) {
                                GameScreen.state = SETTING_STATE;
                            }// If about is selcted go to the AboutState
                            // ----------------
                            else if (menuItems[menuIndex] == aboutLabel) {
                                GameScreen.state = ABOUT_STATE;
                            }// If scores are selcted go to the ScoreState
                            // -----------------
                            else if (menuItems[menuIndex] == scoresLabel) {
                                GameScreen.state = SHOW_SCORE_STATE;
                            }// If quit is selcted go to the store screen before exit.
                            // ---------------
                            else if (menuItems[menuIndex] == quitLabel) {
                                SoundManager.stop(0);
                                // exitPending makes BACK on the store screen end the application
                                // instead of going back to the menu.
                                exitPending = true;
                                GameScreen.subState = -1;
                                // goto store screen
                                GameScreen.state = STORE_STATE;
                            }
                        }
                        // If the menu is left remove the strings
                        // from the menuscreens
                        if (GameScreen.state != MENU_STATE) {
                            // Runs on the frame any choice above changed state. The images,
                            // menuSprites and menuPanelBounds are kept because the help, settings,
                            // about and score screens draw with them.
                            playLabel = null;
                            optionsLabel = null;
                            aboutLabel = null;
                            helpLabel = null;
                            quitLabel = null;
                            menuItems = null;
                            //
                            // Give the substate initial value
                            GameScreen.subState = -1;
                        }
                        break;
                    }
                    // do for help screen.
                    case HELP_STATE: {
                        // If the substate is in init
                        if (GameScreen.subState == -1) {
                            // Convert the current item index to 0
                            pageIndex = 0;
                            optionIndex = 0;
                            Assets.loadStrings("/STR_ID.bin");
                            pageZeroTitle = Assets.getString(33);
                            pageOneTitle = Assets.getString(36);
                            pageTwoTitle = Assets.getString(83);
                            optionOne = Assets.getString(38);
                            optionZero = Assets.getString(37);
                            optionTwo = Assets.getString(39);
                            pageZeroText = Assets.getString(42);
                            detailOne = Assets.getString(40);
                            detailZero = Assets.getString(43);
                            detailTwo = Assets.getString(41);
                            footerText = Assets.getString(84);
                            panelOneText = Assets.getString(80);
                            panelTwoText = Assets.getString(81);
                            panelThreeText = Assets.getString(82);
                            Assets.stringTable = null;
                            // These bounds come from menuSprites, which the menu's loading step
                            // creates, so this screen relies on the menu having been shown first.
                            hintRect = menuSprites.getBounds(3);
                            bannerRect = menuSprites.getBounds(2);
                            footerRect = menuSprites.getBounds(21);
                            panelOneRect = menuSprites.getBounds(18);
                            panelTwoRect = menuSprites.getBounds(19);
                            panelThreeRect = menuSprites.getBounds(20);
                            // Index 0, 1, 2 of each array is one page title, option name or option
                            // detail, so pageIndex and optionIndex index them directly.
                            pageTitles = new String[] { pageZeroTitle, pageOneTitle, pageTwoTitle };
                            optionItems = new String[] { optionZero, optionOne, optionTwo };
                            detailItems = new String[] { detailZero, detailOne, detailTwo };
                            GameScreen.subState++;
                        }
                        // key pressed handle.
                        if (isJustPressed(UP)) {
                            // Up and Down change the option only on page 1. Left and Right
                            // cycle through the three pages.
                            if (pageIndex == 1) {
                                // Options wrap like the menu does: with three options at index 0,
                                // (0 + 2) % 3 = 2.
                                optionIndex = (optionIndex + optionItems.length - 1) % optionItems.length;
                            }
                        } else if (isJustPressed(DOWN)) {
                            if (pageIndex == 1) {
                                optionIndex = (optionIndex + 1) % optionItems.length;
                            }
                        } else if (isJustPressed(LEFT)) {
                            // LEFT from page 0 gives (0 + 2) % 3 = 2 and RIGHT from page 2 gives
                            // (2 + 1) % 3 = 0, so the three pages form a ring.
                            pageIndex = (pageIndex + pageTitles.length - 1) % pageTitles.length;
                        } else if (isJustPressed(RIGHT)) {
                            pageIndex = (pageIndex + 1) % pageTitles.length;
                        } else if (isJustPressed(BACK)) {
                            // Free the help strings and go back to the menu
                            GameScreen.subState = -1;
                            // pageIndex and optionIndex are left as they are here; the next
                            // loading step sets both back to 0.
                            optionOne = null;
                            optionZero = null;
                            optionTwo = null;
                            pageOneTitle = null;
                            pageZeroTitle = null;
                            detailOne = null;
                            detailZero = null;
                            detailTwo = null;
                            pageZeroText = null;
                            pageTwoTitle = null;
                            panelOneText = null;
                            panelTwoText = null;
                            panelThreeText = null;
                            panelOneRect = null;
                            panelTwoRect = null;
                            panelThreeRect = null;
                            GameScreen.state = MENU_STATE;
                        }
                        break;
                    }
                    case SETTING_STATE: {
                        // Check if we are in init
                        if (GameScreen.subState == -1) {
                            // Set all factors to 0
                            settingIndex = 0;
                            // 0 means the list is being browsed; 1 means the clear-scores
                            // confirmation box is open.
                            settingEditing = 0;
                            // Create the encoder
                            encoder = new Encoder();
                            // Load all strings from language bundle
                            Assets.loadStrings("/STR_ID.bin");
                            soundOnLabel = Assets.getString(47);
                            soundOffLabel = Assets.getString(48);
                            vibeOnLabel = Assets.getString(49);
                            vibeOffLabel = Assets.getString(50);
                            clearScoresLabel = Assets.getString(51);
                            confirmText = Assets.getString(52);
                            yesLabel = Assets.getString(1);
                            noLabel = Assets.getString(2);
                            Assets.stringTable = null;
                            // Set labels for the settings string
                            if (SoundManager.getSoundLevel() == 100) {
                                currentSoundLabel = soundOnLabel;
                            } else {
                                currentSoundLabel = soundOffLabel;
                            }
                            //
                            if (vibrationOn) {
                                currentVibeLabel = vibeOnLabel;
                            } else {
                                currentVibeLabel = vibeOffLabel;
                            }
                            // Preapre the action selection strings
                            settingItems = new String[] { currentSoundLabel, currentVibeLabel, clearScoresLabel };
                            // If substate in init get out of init
                            if (GameScreen.subState == -1) {
                                // assign next sub state to non -1 states
                                GameScreen.subState++;
                            }
                        }
                        // Handle key events
                        if (isJustPressed(BACK)) {
                            // if editing is done then go to the normal state
                            if (settingEditing == 1) {
                                // BACK first closes an open confirmation; only a BACK with it
                                // closed returns to the menu.
                                settingEditing = 0;
                            } else {
                                // set sub state to -1 again
                                GameScreen.subState = -1;
                                // Go to menu state
                                GameScreen.state = MENU_STATE;
                            }
                        }
                        // If the process is in normal mode handle the key
                        // events accordingly
                        else if (settingEditing == 0 && isJustPressed(UP)) {
                            // UP and DOWN are tested only while no confirmation is open, so the
                            // highlight stays on clear scores while the box shows.
                            settingIndex--;
                            if (settingIndex < 0) {
                                // Going up from the first item wraps to the last one, index 2 with
                                // three items.
                                settingIndex = settingItems.length - 1;
                            }
                        } else if (settingEditing == 0 && isJustPressed(DOWN)) {
                            settingIndex++;
                            if (settingIndex > settingItems.length - 1) {
                                // Going down past the last item wraps to index 0.
                                settingIndex = 0;
                            }
                        } else if (isJustPressed(SELECT) || isJustPressed(FIRE)) {
                            // If editing is done
                            if (settingEditing == 1) {
                                // Start the encoder to save the attributes in
                                // the
                                // record
                                encoder.begin();
                                // With the confirmation open, SELECT or FIRE writes 0 to codes 13
                                // to 20, which are the eight bytes the score screen reads back as
                                // best and last score. begin, reset, the writes, commit and end
                                // run in that order, and the score screen opens its Encoder with
                                // the same begin and reset.
                                encoder.reset();
                                //
                                // code
                                Encoder.setCode((byte) 13, (byte) 0);
                                Encoder.setCode((byte) 14, (byte) 0);
                                Encoder.setCode((byte) 15, (byte) 0);
                                Encoder.setCode((byte) 16, (byte) 0);
                                Encoder.setCode((byte) 17, (byte) 0);
                                Encoder.setCode((byte) 18, (byte) 0);
                                Encoder.setCode((byte) 19, (byte) 0);
                                Encoder.setCode((byte) 20, (byte) 0);
                                // Commit the data to the database and end the
                                // encoder
                                encoder.commit();
                                encoder.end();
                                // Make sure the editing is off and text is
                                // reset
                                settingEditing = 0;
                            } else if (settingItems[settingIndex] == currentSoundLabel) {
                                // The toggle tests level 0, so any level other than 0 is switched
                                // to 0, and 0 is switched to 100.
                                if (SoundManager.getSoundLevel() == 0) {
                                    SoundManager.setSoundLevel(100);
                                    currentSoundLabel = soundOnLabel;
                                } else {
                                    SoundManager.setSoundLevel(0);
                                    currentSoundLabel = soundOffLabel;
                                }
                                // The array slot is replaced too, since the later reference tests
                                // compare against currentSoundLabel, which now points at the new
                                // label.
                                settingItems[settingIndex] = currentSoundLabel;
                            } else if (settingItems[settingIndex] == currentVibeLabel) {
                                if (!vibrationOn) {
                                    vibrationOn = true;
                                    currentVibeLabel = vibeOnLabel;
                                    // Turning vibration on gives a short buzz as feedback; turning
                                    // it off does not.
                                    vibrate(100);
                                } else {
                                    vibrationOn = false;
                                    currentVibeLabel = vibeOffLabel;
                                }
                                settingItems[settingIndex] = currentVibeLabel;
                            } else if (settingItems[settingIndex] == clearScoresLabel) {
                                // if clearing the scores is selected then turn the
                                // editing on and prompt the user
                                if (settingEditing == 0) {
                                    // Only opens the confirmation; the clearing itself happens on
                                    // the next SELECT or FIRE.
                                    settingEditing = 1;
                                }
                            }
                        }
                        break;
                    }
                    case ABOUT_STATE: {
                        if (GameScreen.subState == -1) {
                            // loadAbout moves subState off -1 itself.
                            loadAbout();
                        }
                        if (isJustPressed(BACK)) {
                            GameScreen.subState = -1;
                            aboutTitle = null;
                            aboutBody = null;
                            versionText = null;
                            // Scroll values go back to their start, so the next visit scrolls from
                            // the beginning.
                            textY = 320;
                            textScroll = 0;
                            GameScreen.state = MENU_STATE;
                        }
                        break;
                    }
                    case MESSAGE_STATE: {
                        // Check if we are in init
                        if (GameScreen.subState == -1) {
                            // settingEditing is forced to 1 so that paint shows the message and
                            // SELECT is accepted.
                            Assets.loadStrings("/STR_ID.bin");
                            messageText = Assets.getString(52);
                            yesLabel = Assets.getString(1);
                            noLabel = Assets.getString(2);
                            Assets.stringTable = null;
                            // Make sure editing is on
                            settingEditing = 1;
                            GameScreen.subState++;
                        }
                        // Handle key events
                        if (isJustPressed(SELECT)) {
                            // A confirmed message leads to the store with exitPending set, so BACK
                            // there ends the application.
                            if (settingEditing == 1) {
                                clearMessage();
                                exitPending = true;
                                GameScreen.state = STORE_STATE;
                            }
                        }
                        // BACK closes the prompt, clears the editing flag and goes back to the
                        // menu, whose subState was reset by clearMessage.
                        if (isJustPressed(BACK)) {
                            settingEditing = 0;
                            clearMessage();
                            GameScreen.state = MENU_STATE;
                        }
                        break;
                    }
                    // do the level state updation
                    case LEVEL_STATE: {
                        // Update the level
                        if (!levelScreen.isRunning()) {
                            // The level runs by itself; this state only waits for isRunning to
                            // turn false, then drops the level and returns to the menu, which
                            // reloads its strings because subState is -1.
                            GameScreen.subState = -1;
                            GameScreen.state = MENU_STATE;
                            // Level finished, back to the menu
                            levelScreen = null;
                        }
                        break;
                    }
                    case SHOW_SCORE_STATE: {
                        // Read the saved scores on init
                        if (GameScreen.subState == -1) {
                            // A fresh Encoder is opened and reset before reading, the same order
                            // the settings screen uses before writing.
                            encoder = new Encoder();
                            encoder.begin();
                            encoder.reset();
                            codeBytes = new byte[8];
                            for (int i = 0; i < codeBytes.length; i++) {
                                // Codes 13 to 20: i = 0 reads 13 and i = 7 reads 20. Bytes 0 to 3
                                // make bestScore and bytes 4 to 7 make lastScore.
                                codeBytes[i] = Encoder.codeByte((byte) (i + 13));
                            }
                            // Four bytes each are joined into the two score values that paint
                            // shows.
                            bestScore = Encoder.combine(codeBytes[0], codeBytes[1], codeBytes[2], codeBytes[3]);
                            lastScore = Encoder.combine(codeBytes[4], codeBytes[5], codeBytes[6], codeBytes[7]);
                            encoder.end();
                            Assets.loadStrings("/STR_ID.bin");
                            bestScoreLabel = Assets.getString(46);
                            lastScoreLabel = Assets.getString(45);
                            scoresLabel = Assets.getString(44);
                            Assets.stringTable = null;
                            GameScreen.subState++;
                        }
                        // Leaving frees the two score labels; bestScore and lastScore are read
                        // again on the next visit.
                        if (isJustPressed(BACK)) {
                            GameScreen.subState = -1;
                            bestScoreLabel = null;
                            lastScoreLabel = null;
                            GameScreen.state = MENU_STATE;
                        }
                        break;
                    }
                    case SOUND_PROMPT_STATE: {
                        // Also loads selectLabel and backLabel, which clearIntro keeps, so later
                        // screens reuse them for their soft keys.
                        if (GameScreen.subState == -1) {
                            Assets.loadStrings("/STR_ID.bin");
                            introText = Assets.getString(5);
                            yesLabel = Assets.getString(1);
                            noLabel = Assets.getString(2);
                            selectLabel = Assets.getString(18);
                            backLabel = Assets.getString(19);
                            Assets.stringTable = null;
                            soundIcon = BitmapFont.loadImage("/sound_Icon.png");
                            GameScreen.subState++;
                        }
                        // SELECT is the yes answer and starts the intro tune with 100 as its
                        // level, and BACK starts it with 0; both clear the prompt and go on to the
                        // logos.
                        if (isJustPressed(SELECT)) {
                            // intro music with sound on
                            SoundManager.play(new String[] { "/intro.mid" }, 100);
                            clearIntro();
                            GameScreen.state = SHOW_LOGOS_STATE;
                        } else if (isJustPressed(BACK)) {
                            SoundManager.play(new String[] { "/intro.mid" }, 0);
                            clearIntro();
                            GameScreen.state = SHOW_LOGOS_STATE;
                        }
                        break;
                    }
                    case SHOW_LOGOS_STATE: {
                        // logoTimer counts frames: 64 frames at the loop's 125 ms target is about
                        // 8 seconds, and paint switches logos when it drops below 32, so each logo
                        // shows for about half of it.
                        if (GameScreen.subState == -1) {
                            synLogo = BitmapFont.loadImage("/synLogo.png");
                            fidoLogo = BitmapFont.loadImage("/FidoLogo.png");
                            logoTimer = 64;
                            GameScreen.subState++;
                        }
                        logoTimer--;
                        // The decrement comes before the test, so the timer reaches -1 on the 65th
                        // frame; only then are the logos dropped and the splash started.
                        if (logoTimer < 0) {
                            synLogo = null;
                            fidoLogo = null;
                            GameScreen.subState = -1;
                            GameScreen.state = SPLASH_STATE;
                        }
                        break;
                    }
                    case STORE_STATE: {
                        // Update actual menu
                        updateStore();
                        break;
                    }
                    case MORE_GAME_STATE: {
                        // Update actual menu
                        updateMoreGames();
                        break;
                    }
                }
            }
            // Paint the screen and make sure
            // that the paint methid gets called
            repaint();
            // serviceRepaints waits until the pending paint has run, so this frame's drawing
            // finishes before the width test and the sleep.
            serviceRepaints();
            // if the current width of the mobile is not 240 from horizontal
            // axis change the screen to 'please rotate'
            if (getWidth() != 240) {
                // Width is read after painting, so a change takes effect from the next frame:
                // updates stop and paint shows the rotate message until the width is 240 again.
                rotated = true;
            } else {
                rotated = false;
            }
            // Sleep a bit
            try {
                // Aims for one frame every 125 ms, about 8 per second. The elapsed time runs from
                // the end of the previous sleep, so it spans only this frame's work.
                nap = 125L - (System.currentTimeMillis() - last);
                // If the frame's work took 40 ms, nap = 125 - 40 = 85; if it took 130 ms, nap
                // would be -5 and is raised to 10, so the thread still pauses and gives the UI
                // thread time for key events and painting.
                if (nap < 10) {
                    nap = 10;
                }
                Thread.sleep(nap);
                // last is taken after the sleep, so the next measure covers only that frame's
                // work.
                last = System.currentTimeMillis();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called when a press is registered
     */
    public final void keyPressed(int keyCode) {
        // The key goes into both masks; tappedKeys keeps it until the loop reads it, even if
        // keyReleased clears heldKeys first. An unmapped key maps to 0 and changes nothing.
        heldKeys = heldKeys | mapKey(keyCode);
        tappedKeys = tappedKeys | mapKey(keyCode);
    }

    /**
     * Called when a repeated press is registered
     */
    public final void keyRepeated(int keyCode) {
        // Repeats only mark the key as held and add no tap, so auto-repeat by itself does not
        // create new presses.
        heldKeys = heldKeys | mapKey(keyCode);
    }

    /**
     * This is called on key release
     */
    public final void keyReleased(int keyCode) {
        // Only this key's bit is cleared from heldKeys; other keys held at the same time stay
        // down.
        releasedKeys = mapKey(keyCode);
        heldKeys = heldKeys & ~mapKey(keyCode);
    }

    /**
     * Apply our game key-mapping to key hits
     */
    private static int mapKey(int key) {
        // Each code maps to one game-key bit, or 0 if none matches. Number keys, the negative
        // codes and letter keys share cases, so each of them reaches the same action; -6 and -7
        // give SELECT and BACK.
        int button = 0;
        switch (key) {
            // 2
            case Canvas.KEY_NUM2:
            case -1:
            case 'T':
            case 't': {
                button = UP;
                break;
            }
            // 8
            case Canvas.KEY_NUM8:
            case -2:
            case 'B':
            case 'b': {
                button = DOWN;
                break;
            }
            // 4
            case Canvas.KEY_NUM4:
            case -3:
            case 'F':
            case 'f': {
                button = LEFT;
                break;
            }
            // 6
            case Canvas.KEY_NUM6:
            case -4:
            case 'H':
            case 'h': {
                button = RIGHT;
                break;
            }
            // 5
            case Canvas.KEY_NUM5:
            case -5:
            case 'G':
            case 'g': {
                button = FIRE;
                break;
            }
            // 1
            case Canvas.KEY_NUM1:
            case 'R':
            case 'r': {
                button = NUM1_KEY;
                break;
            }
            // 3
            case Canvas.KEY_NUM3:
            case 'Y':
            case 'y': {
                button = NUM3_KEY;
                break;
            }
            // 7
            case Canvas.KEY_NUM7:
            case 'V':
            case 'v': {
                button = NUM7_KEY;
                break;
            }
            // 9
            case Canvas.KEY_NUM9:
            case 'N':
            case 'n': {
                button = NUM9_KEY;
                break;
            }
            // 0
            case Canvas.KEY_NUM0:
            case 'M':
            case 'm': {
                button = NUM0_KEY;
                break;
            }
            // *
            case Canvas.KEY_STAR: {
                button = STAR_KEY;
                break;
            }
            // #
            case Canvas.KEY_POUND: {
                button = POUND_KEY;
                break;
            }
            // left softkey
            case -6: {
                button = SELECT;
                break;
            }
            // right softkey
            case -7: {
                button = BACK;
                break;
            }
        }
        // Fall back to the key name for soft keys with other codes
        if (button == 0) {
            if (SYN_KLAX.canvas.getKeyName(key).toUpperCase().indexOf("SOFT") >= 0) {
                if (SYN_KLAX.canvas.getKeyName(key).toUpperCase().indexOf("1") >= 0) {
                    button = SELECT;
                } else if (SYN_KLAX.canvas.getKeyName(key).toUpperCase().indexOf("L") >= 0) {
                    button = SELECT;
                }
                if (SYN_KLAX.canvas.getKeyName(key).toUpperCase().indexOf("2") >= 0) {
                    button = BACK;
                } else if (SYN_KLAX.canvas.getKeyName(key).toUpperCase().indexOf("R") >= 0) {
                    button = BACK;
                }
            }
        }
        return button;
    }

    /**
     * If any key was just pressed
     */
    public static boolean isJustPressed(int key) {
        // Every bit of key must be pressed this frame, so a combined mask such as UP | FIRE is
        // true only when both were pressed.
        if ((GameScreen.pressedKeys & key) == key) {
            return true;
        }
        return false;
    }

    /**
     * If down is held
     */
    public static boolean isDownHeld(int key) {
        if ((GameScreen.heldKeys & DOWN) == DOWN)
            return true;
        return false;
    }

    /**
     * If down was released
     */
    public static boolean isDownReleased(int key) {
        if ((GameScreen.releasedKeys & DOWN) == DOWN) {
            return true;
        }
        return false;
    }

    /**
     * Clear all key presses and holds
     */
    public static void clearKeys() {
        // Clearing tappedKeys too stops a tap made before this call from showing as a press on the
        // next frame.
        GameScreen.pressedKeys = 0;
        GameScreen.tappedKeys = 0;
        GameScreen.heldKeys = 0;
    }

    /**
     * Clear all key holds
     */
    public static void clearHeldKeys() {
        // Only holds are cleared; a tap since the last frame still counts once.
        GameScreen.heldKeys = 0;
    }

    /**
     * Advanced only by the splash update, where paint uses it to blink the label.
     */
    private int frameCounter = 0;
    // display string
    private String introText;
    private Image splashImage;
    private boolean splashShown = false;
    private String splashText;
    // Soft key command left and right
    private static String selectLabel;
    /**
     * The soft-key labels are static and kept after the sound prompt, so the menu, help, settings
     * and other screens pass them to drawSoftKeys.
     */
    private static String backLabel;
    //
    public static boolean vibrationOn;
    // other images
    private Image moreGamesSplash;
    // Menu items
    private static String[] menuItems;
    // local variables.
    private String playLabel;
    /**
     * Menu label fields used as identities in the selection test, so they must be the same objects
     * placed in menuItems.
     */
    private String optionsLabel;
    private String helpLabel;
    private String aboutLabel;
    private String quitLabel;
    private String scoresLabel;
    /**
     * Shared images set by the menu's loading step and not cleared when the menu is left, so other
     * screens can draw the same background.
     */
    public static Image menuBackground;
    public static Image menuShade;
    public static SpriteSheet menuSprites;
    /**
     * Like each bounds array here, read as x, y, width and height, which is how drawLabelBar
     * builds its own for Assets.drawRegion.
     */
    public static int[] menuPanelBounds;
    // level screen instance to access the instancce methods
    private LevelScreen levelScreen;
    // currently selected menuItem int the menu screen.
    private static int menuIndex = 0;
    //
    private static String[] pageTitles;
    private static String[] optionItems;
    private static String[] detailItems;
    /**
     * 0 to 2: page 0 shows one text, page 1 the options that UP and DOWN cycle, page 2 the three
     * text panels.
     */
    private static int pageIndex;
    private static int optionIndex;
    private static String optionOne;
    private static String optionZero;
    private static String optionTwo;
    private static String pageOneTitle;
    public static String pageZeroTitle;
    private static String detailOne;
    private static String detailZero;
    private static String detailTwo;
    public static String pageZeroText;
    public static String footerText;
    public static String pageTwoTitle;
    public static String panelOneText;
    public static String panelTwoText;
    public static String panelThreeText;
    /**
     * Bounds of menu frame 3, used to place and size the help text on pages 0 and 1.
     */
    private static int[] hintRect;
    static int[] bannerRect;
    public static int[] footerRect;
    public static int[] panelOneRect;
    public static int[] panelTwoRect;
    public static int[] panelThreeRect;
    //
    private int settingIndex;
    /**
     * Shared by the settings and message screens; 1 means a yes/no prompt is showing.
     */
    private int settingEditing;
    private String soundOnLabel;
    private String soundOffLabel;
    private String vibeOnLabel;
    private String vibeOffLabel;
    private String clearScoresLabel;
    private String confirmText;
    private String yesLabel;
    private String noLabel;
    private String currentSoundLabel;
    private String currentVibeLabel;
    private String[] settingItems;
    private String aboutTitle;
    private String aboutBody;
    private String versionText;
    //
    private int textY = 320;
    /**
     * Pixels scrolled so far; it grows by one each time the about text is painted.
     */
    private int textScroll = 0;
    //
    private String messageText;
    //
    private byte[] codeBytes;
    private int bestScore;
    private int lastScore;
    private String lastScoreLabel;
    private String bestScoreLabel;
    private Encoder encoder;
    private Image synLogo;
    private Image fidoLogo;
    /**
     * Frames left on the logo screen, counted down from 64.
     */
    private int logoTimer;
    private Image soundIcon;
    private static Player player = null;
    private static int playerId = -1;
    private static int playerMode = 0;

    /**
     * Draw the screen of the current state
     */
    public final void paint(Graphics g) {
        // While paused, paint returns at once without drawing.
        if (paused) {
            return;
        }
        // Ask for portrait mode
        if (rotated) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            whiteFont.setPalette(0);
            // getWidth() >> 1 centres the message on whatever width the screen has now.
            whiteFont.drawText(g, "Please rotate phone", getWidth() >> 1, 30, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        switch (state) {
            case SPLASH_STATE: {
                // A paint can run before the loop's first update of a state, when its images and
                // strings are still null, so each state draws only once its loading step has moved
                // subState off -1.
                if (GameScreen.subState != -1) {
                    g.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    splashShown = true;
                    if (splashShown) {
                        whiteFont.setPalette(0);
                        // blinking label
                        if (frameCounter % 12 < 6) {
                            drawLabelBar(g, splashText, menuShade);
                        }
                    }
                }
                return;
            }
            case MENU_STATE: {
                if (GameScreen.subState != -1) {
                    drawMenuBackground(g);
                    whiteFont.setPalette(0);
                    for (int i = 0; i < menuItems.length; i++) {
                        whiteFont.setPalette(0);
                        if (i == menuIndex) {
                            // Row i's highlight starts at 80 plus i times frame 1's height, and
                            // its text at 88 plus the same; with a 30-pixel frame, item 2 gets its
                            // bar at 140 and its text at 148.
                            menuSprites.drawFrame(g, 1, 120, 80 + i * menuSprites.getHeight(1));
                            // Palette 1 marks the highlighted item; the loop sets palette 0 again
                            // before the next item.
                            whiteFont.setPalette(1);
                        }
                        whiteFont.drawText(g, menuItems[i], 120, 88 + i * menuSprites.getHeight(1), Graphics.TOP | Graphics.HCENTER);
                    }
                    // Only the left key is drawn, since an empty right label matches none of the
                    // names drawSoftKeys knows.
                    drawSoftKeys(g, selectLabel, "");
                }
                return;
            }
            case HELP_STATE: {
                if (GameScreen.subState != -1) {
                    drawMenuBackground(g);
                    menuSprites.drawFrame(g, 2, 0, 0);
                    whiteFont.setPalette(1);
                    whiteFont.drawText(g, pageTitles[pageIndex], 120, menuSprites.getY(2) + (menuSprites.getHeight(2) >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    if (pageIndex == 0) {
                        smallFont.setPalette(0);
                        // The box width is passed as the last argument to keep the text within the
                        // hint box, centred on the box's vertical middle.
                        smallFont.drawText(g, pageZeroText, 120, hintRect[1] + (hintRect[3] >> 1), Graphics.HCENTER | Graphics.VCENTER, hintRect[2]);
                    } else if (pageIndex == 2) {
                        smallFont.setPalette(0);
                        // Each panel frame is drawn before its text, so the text sits on top; each
                        // text starts at its panel's x and y.
                        menuSprites.drawFrame(g, 18, 0, 0);
                        smallFont.drawText(g, panelOneText, panelOneRect[0], panelOneRect[1], 0, panelOneRect[2]);
                        menuSprites.drawFrame(g, 19, 0, 0);
                        smallFont.drawText(g, panelTwoText, panelTwoRect[0], panelTwoRect[1], 0, panelTwoRect[2]);
                        menuSprites.drawFrame(g, 20, 0, 0);
                        smallFont.drawText(g, panelThreeText, panelThreeRect[0], panelThreeRect[1], 0, panelThreeRect[2]);
                        smallFont.drawText(g, footerText, footerRect[0] + (footerRect[2] >> 1), footerRect[1] + (footerRect[3] >> 1), Graphics.HCENTER | Graphics.VCENTER, footerRect[2]);
                    } else {
                        whiteFont.setPalette(0);
                        whiteFont.drawText(g, optionItems[optionIndex], 120, 150, Graphics.HCENTER | Graphics.VCENTER);
                        smallFont.setPalette(0);
                        smallFont.drawText(g, detailItems[optionIndex], hintRect[0] + (hintRect[2] >> 1), hintRect[1] + (hintRect[3] >> 1), Graphics.HCENTER | Graphics.VCENTER, hintRect[2]);
                        // Frames 3, 4 and 5 go with options 0, 1 and 2; the title is drawn again
                        // after them so it stays on top.
                        menuSprites.drawFrame(g, 3 + optionIndex, 0, 0);
                        whiteFont.setPalette(1);
                        whiteFont.drawText(g, pageTitles[pageIndex], 120, menuSprites.getY(2) + (menuSprites.getHeight(2) >> 1), Graphics.HCENTER | Graphics.VCENTER);
                        menuSprites.drawFrame(g, 10, 0, 0);
                    }
                    // Frames 11 and 12 are drawn on every help page.
                    menuSprites.drawFrame(g, 11, 0, 0);
                    menuSprites.drawFrame(g, 12, 0, 0);
                    drawSoftKeys(g, "", backLabel);
                }
                return;
            }
            case SETTING_STATE: {
                if (GameScreen.subState != -1) {
                    drawMenuBackground(g);
                    whiteFont.setPalette(1);
                    for (int i = 0; i < settingItems.length; i++) {
                        whiteFont.setPalette(0);
                        if (i == settingIndex) {
                            // Setting rows start at 116 rather than the menu's 80, and their text
                            // is centred in each row by adding half the frame height.
                            menuSprites.drawFrame(g, 1, 120, 116 + i * menuSprites.getHeight(1));
                            whiteFont.setPalette(1);
                        }
                        whiteFont.drawText(g, settingItems[i], 120, (menuSprites.getHeight(1) >> 1) + 116 + i * menuSprites.getHeight(1), Graphics.HCENTER | Graphics.VCENTER);
                    }
                    // Confirmation box
                    if (settingEditing == 1) {
                        // A black border at 17,220 of size 207 by 44 frames a white fill at 18,221
                        // of size 206 by 43, one pixel inside it on the top and left.
                        g.setColor(0);
                        g.drawRect(17, 220, 207, 44);
                        g.setColor(255, 255, 255);
                        g.fillRect(18, 221, 206, 43);
                        whiteFont.setPalette(1);
                        whiteFont.drawText(g, confirmText, 121, 242, Graphics.HCENTER | Graphics.VCENTER, 206);
                        // While confirming, the soft keys read yes and no; SELECT or FIRE clears
                        // the scores and BACK cancels.
                        drawSoftKeys(g, yesLabel, noLabel);
                    } else {
                        drawSoftKeys(g, selectLabel, backLabel);
                    }
                }
                return;
            }
            case ABOUT_STATE: {
                if (GameScreen.subState != -1) {
                    drawMenuBackground(g);
                    // The text is built with a backslash-h before the title and a backslash-n
                    // after it; drawScrollText reads those markers to lay out lines.
                    drawScrollText(g, "\\h" + aboutTitle + "\\n" + versionText + aboutBody);
                }
                return;
            }
            case MESSAGE_STATE: {
                if (GameScreen.subState != -1) {
                    drawMenuBackground(g);
                    if (settingEditing == 1) {
                        whiteFont.setPalette(0);
                        whiteFont.drawText(g, messageText, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                        drawSoftKeys(g, yesLabel, noLabel);
                    }
                }
                return;
            }
            case LEVEL_STATE:
                // The level draws itself; this canvas only passes it the Graphics.
                levelScreen.draw(g);
                return;
            case SHOW_SCORE_STATE: {
                if (GameScreen.subState != -1) {
                    drawMenuBackground(g);
                    menuSprites.drawFrame(g, 2, 0, 0);
                    whiteFont.setPalette(1);
                    whiteFont.drawText(g, scoresLabel, 120, menuSprites.getY(2) + (menuSprites.getHeight(2) >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    whiteFont.setPalette(0);
                    whiteFont.drawText(g, bestScoreLabel + " : " + bestScore, 120, 180, Graphics.HCENTER | Graphics.VCENTER);
                    // The last-score line sits two line heights below the best-score line at y
                    // 180.
                    whiteFont.drawText(g, lastScoreLabel + " : " + lastScore, 120, 2 * whiteFont.lineHeight() + 180, Graphics.HCENTER | Graphics.VCENTER);
                    drawSoftKeys(g, "", backLabel);
                }
                return;
            }
            case SOUND_PROMPT_STATE: {
                if (GameScreen.subState != -1) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 240, 320);
                    whiteFont.setPalette(1);
                    g.setColor(240, 223, 133);
                    // A band from 160 minus one line height to 160 plus one sits behind the prompt
                    // text, centred on y 160.
                    g.fillRect(0, 160 - whiteFont.lineHeight(), 240, 2 * whiteFont.lineHeight());
                    g.drawImage(soundIcon, 120, 10, Graphics.TOP | Graphics.HCENTER);
                    whiteFont.drawText(g, introText, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    drawSoftKeys(g, yesLabel, noLabel);
                }
                return;
            }
            case SHOW_LOGOS_STATE: {
                if (GameScreen.subState != -1) {
                    g.setColor(245, 255, 255);
                    g.fillRect(0, 0, 240, 320);
                    // The timer counts down from 63 in paint's first view, so fidoLogo shows while
                    // it is 32 or more and synLogo after that.
                    if (logoTimer < 32) {
                        g.drawImage(synLogo, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g.drawImage(fidoLogo, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                return;
            }
            case STORE_STATE:
                // drawStore does its own check of subState before drawing.
                drawStore(g);
                break;
            case MORE_GAME_STATE: {
                if (GameScreen.subState != -1) {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.drawImage(moreGamesSplash, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                }
                return;
            }
            default:
                break;
        }
    }

    /*
     * ************************************************** All the methods related
     * to Splash state starts from here *
     * **************************************************
     */
    public static void drawMenuBackground(Graphics g) {
        g.drawImage(menuBackground, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        // Shades the menuPanelBounds region over the background with the shade image.
        Assets.drawRegion(g, menuPanelBounds, menuShade);
    }

    /**
     * Draw the softkeys
     */
    public static void drawSoftKeys(Graphics g, String leftSk, String rightSk) {
        /**
         * Left side software key, or the pause key on the right
         */
        if (leftSk.toUpperCase().equals("YES") || leftSk.toUpperCase().equals("SELECT")) {
            // Labels are matched by their text in upper case, so only YES, SELECT, NEXT, NO, BACK
            // and PAUSE get a graphic and any other text draws nothing. Left graphics go at x 0
            // and right ones at x 240, both at y 320, the bottom edge.
            softKeys.drawFrame(g, 3, 0, 320);
        } else if (leftSk.toUpperCase().equals("NEXT")) {
            softKeys.drawFrame(g, 2, 0, 320);
        } else if (rightSk.toUpperCase().equals("PAUSE")) {
            // The PAUSE test is an else of the left-label tests, so it draws only when the left
            // label matched none of them.
            softKeys.drawFrame(g, 0, 240, 320);
        }
        int rightSoftIndex = -1;
        if (rightSk.toUpperCase().equals("NO")) {
            // -1 means the right label matched no known name and no right graphic is drawn.
            rightSoftIndex = 4;
        } else if (rightSk.toUpperCase().equals("BACK")) {
            rightSoftIndex = 1;
        }
        /**
         * Right side software key
         */
        if (rightSoftIndex != -1) {
            softKeys.drawFrame(g, rightSoftIndex, 240, 320);// SCREEN_HEIGHT);
        }
    }

    /**
     * Draw a string on a colored background, like the quotes
     */
    public static void drawLabelBar(Graphics g, String label, Image background) {
        // With a 100-pixel label and a 12-pixel line height, the box is at left 120 - 50 - 2 = 68
        // and top 300 - 6 = 294, with width 102 and height 15, around the label centred at (120,
        // 300).
        int stringWidth = whiteFont.textWidth(label);
        int height = whiteFont.lineHeight();
        int rectLeft = (120 - (stringWidth >> 1)) - 2;
        int rectTop = 300 - (height >> 1);
        int rectWidth = 2 + stringWidth;
        int rectHeight = 3 + height;
        int[] labelBounds = new int[] { rectLeft, rectTop, rectWidth, rectHeight };
        Assets.drawRegion(g, labelBounds, background);
        whiteFont.setPalette(0);
        whiteFont.drawText(g, label, 120, 300, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void loadAbout() {
        Assets.loadStrings("/STR_ID.bin");
        aboutTitle = Assets.getString(0);
        aboutBody = Assets.getString(27);
        Assets.stringTable = null;
        try {
            // Reads the version from the application's properties; if that throws, a fixed text is
            // used instead.
            versionText = SYN_KLAX.midlet.getAppProperty("MIDlet-Version");
        } catch (Exception e) {
            // fallback in case the version check fails
            versionText = "100";
        }
        // The text starts below the visible area; drawScrollText sets it again from textScroll on
        // every paint.
        textY = 320;
        GameScreen.subState++;
    }

    /**
     * Draws the text one line at a time, starting at y 240 and rising one pixel per paint. A
     * backslash followed by h starts a header block, a backslash followed by n moves down one
     * line, and the text runs from the marker to the next backslash.
     */
    private void drawScrollText(Graphics g, String data) {
        drawSoftKeys(g, "", backLabel);
        // Clipping to y 100 through 260 keeps scrolled lines from drawing over the top or the soft
        // keys.
        g.setClip(0, 100, 240, 160);
        textY = 240 - textScroll;
        int lineBreaks = 0;
        int headerTags = 0;
        for (int i = 0; i < data.length(); i++) {
            smallFont.setPalette(0);
            String textBlock = "";
            // If there are line breaks reduce the count and increase the height
            // variable
            if (data.charAt(i) == '\\') {
                // A backslash counts toward both marker types; the next character decides which
                // one reaches 2.
                lineBreaks++;
                headerTags++;
            } else {
                if (data.charAt(i) == 'n') {
                    lineBreaks++;
                }
                if (data.charAt(i) == 'h') {
                    headerTags++;
                }
                // A backslash then n makes lineBreaks 2: the pair only moves textY down one line
                // height and draws nothing.
                if (lineBreaks == 2) {
                    lineBreaks = 0;
                    headerTags = 0;
                    textY += whiteFont.lineHeight();
                } else {
                    // A backslash then h makes headerTags 2, and i++ steps past the h so the block
                    // starts at the header's first character.
                    if (headerTags == 2) {
                        lineBreaks = 0;
                        headerTags = 0;
                        whiteFont.setPalette(0);
                        i++;
                    }
                    // Collects characters up to the next backslash or the end; in a title followed
                    // by a backslash-n marker, the block is just the title.
                    while (i < data.length() && data.charAt(i) != '\\') {
                        textBlock += data.charAt(i);
                        i++;
                    }
                    whiteFont.drawText(g, textBlock, 120, textY, Graphics.TOP | Graphics.HCENTER);
                    // Steps back one so the for loop's i++ lands on the backslash that ended the
                    // block.
                    i--;
                }
            }
        }
        // After the loop textY is the last line's y, so the scroll starts over once the last line
        // has moved above the clip's top at 100.
        textScroll++;
        if (textY < 100) {
            textScroll = 0;
        }
        // Restores the full 240 by 320 clip so later drawing in this paint is not cut off.
        g.setClip(0, 0, 240, 320);// SCREEN_HEIGHT);
    }

    /**
     * Resetting subState lets whichever state comes next run its own loading step.
     */
    private void clearMessage() {
        messageText = null;
        GameScreen.subState = -1;
    }

    /**
     * selectLabel and backLabel stay set here for later screens; subState -1 lets the logos state
     * load next frame.
     */
    private void clearIntro() {
        introText = null;
        yesLabel = null;
        yesLabel = null;
        soundIcon = null;
        GameScreen.subState = -1;
    }

    public static void clearPlayer() {
        player = null;
    }
    /**
     * Page addresses in the same order as the rows drawn on the store image; storeIndex indexes
     * them.
     */
    private String[] storeUrls;
    private Image storeBackground;
    private Image storeSelection;
    private int storeIndex;
    private int storeTick;
    /**
     * Static flag set by the menu's quit, the message screen and the store's open action; while
     * set, BACK on the store ends the application and the store shows other soft keys.
     */
    private static boolean exitPending = false;

    /**
     * Also clears exitPending, so leaving the store this way drops any pending exit.
     */
    private void resetStore() {
        storeUrls = null;
        storeBackground = null;
        storeSelection = null;
        exitPending = false;
        GameScreen.subState = -1;
    }

    private void updateStore() {
        // If we are in init
        if (GameScreen.subState == -1) {
            // Load tick value
            storeTick = 0;
            //
            storeUrls =
                    new String[] { "http://store.ovi.com/content/92115", "http://store.ovi.com/content/92591", "http://store.ovi.com/content/100188", "http://store.ovi.com/content/105595" };
            // Reset index
            storeIndex = 0;
            // Load background image
            storeBackground = BitmapFont.loadImage("/moregames.png");
            // Load selection image
            storeSelection = BitmapFont.loadImage("/moregames_selection.png");
            // Get out of init mode
            GameScreen.subState++;
        }
        // Handle key events
        if (isJustPressed(UP)) {
            // With four entries, UP from index 0 gives (0 + 3) % 4 = 3, the last row.
            storeIndex = (storeIndex + storeUrls.length - 1) % storeUrls.length;
        } else if (isJustPressed(DOWN)) {
            storeIndex = (storeIndex + 1) % storeUrls.length;
        } else if (isJustPressed(SELECT)) {
            // Get out of the menu completely
            GameScreen.state = MENU_STATE;
            // SELECT goes to the menu and resets the store, even when an exit is pending.
            resetStore();
        } else if (isJustPressed(FIRE)) {
            // Open the selected store page
            try {
                // Only non-blank entries are opened. After the request, resetStore sets subState
                // to -1 while state stays STORE_STATE, so the store reloads on the next frame, and
                // exitPending is set again afterwards so BACK there ends the application.
                if (storeUrls[storeIndex] != null && !storeUrls[storeIndex].equals("") && !storeUrls[storeIndex].equals(" ")) {
                    SYN_KLAX.midlet.platformRequest(storeUrls[storeIndex]);
                    resetStore();
                    exitPending = true;
                }
            } catch (Exception e) {
            }
        } else if (isJustPressed(BACK)) {
            // With no exit pending BACK returns to the menu; otherwise the midlet is destroyed.
            if (!exitPending) {
                // Back to the menu
                GameScreen.state = MENU_STATE;
                resetStore();
            } else {
                // Exit the application
                SYN_KLAX.midlet.destroyApp(true);
            }
        }
        // Play with the tick
        storeTick++;
        // storeTick cycles from 0 to 99; drawStore shows the highlight when it is a multiple of 8,
        // that is 0, 8, up to 96, with a shorter gap where 99 wraps to 0.
        if (storeTick == 100) {
            storeTick = 0;
        }
    }

    private void drawStore(Graphics g) {
        // If we are in init
        if (GameScreen.subState == -1) {
            // Nothing is drawn until updateStore has loaded the images and addresses.
            return;
        }
        // Draw the background
        g.drawImage(storeBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Draw store items
        for (int i = 0; i < storeUrls.length; i++) {
            // If this is the right index draw the selection effect
            if (i == storeIndex && storeTick % 8 == 0) {
                // Rows are 53 pixels apart from y 68, so row 2 is at 68 + 106 = 174.
                g.drawImage(storeSelection, 3, 68 + (i * 53), Graphics.TOP | Graphics.LEFT);
            }
        }
        // Draw soft keys
        // Close pending means that we should
        // Exit using right
        if (exitPending) {
            // Frame 1 is drawn at an x equal to its own width; drawSoftKeys then adds only frame 4
            // on the right, since BACK is not one of the left-side names it matches.
            softKeys.drawFrame(g, 1, softKeys.getWidth(1), 320);// SCREEN_HEIGHT);
            drawSoftKeys(g, "Back", "No");
        } // We should go back to the menu using left
        else {
            // Yes gives frame 3 on the left and Back gives frame 1 on the right.
            drawSoftKeys(g, "Yes", "Back");
        }
    }

    private void updateMoreGames() {
        // If we are in init
        if (GameScreen.subState == -1) {
            // Load the more games screen
            System.out.println("loading......");
            try {
                // A failed load is only printed; subState still moves on below, so the screen
                // leaves its loading step either way.
                moreGamesSplash = BitmapFont.loadImage("/moreGameSplash.png");
            } catch (Exception e) {
                System.out.println(" ERROR LOADING SPLASH IMAGE " + e);
            }
            // Get out of init mode
            GameScreen.subState++;
        }
        // Handle events
        if (isJustPressed(BACK)) {
            // Back to the menu
            GameScreen.subState = -1;
            // Resetting subState lets the menu reload its strings next frame.
            GameScreen.state = MENU_STATE;
        } else if (isJustPressed(SELECT)) {
            try {
                // SELECT asks the platform to open a page; state does not change, so the screen
                // stays until BACK.
                SYN_KLAX.midlet.platformRequest("http://moregames.example/");
                return;
            } catch (Exception ce) {
                System.out.println("Exception while openning URL ....");
            }
        }
    }

    public static void vibrate(int duration) {
        System.out.println("Vibrating................");

        // Display.vibrate takes milliseconds, so each call asks for 100 ms.
        SYN_KLAX.display.vibrate(100);
    }
}
