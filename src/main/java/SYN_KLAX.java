import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It shows the GameScreen and runs its loop. GameScreen reaches the
 * MIDlet, the display and itself through the statics here.
 */
public final class SYN_KLAX extends MIDlet {
    // the running MIDlet, for getAppProperty, platformRequest and destroyApp
    public static SYN_KLAX midlet;
    // the phone's display, for vibrate
    public static Display display;
    // the game's canvas, for getKeyName
    public static GameScreen canvas;

    /**
     * Called on the first start and again after pauseApp. The canvas is created and its loop
     * started only once.
     */
    protected void startApp() {
        if (canvas == null) {
            midlet = this;
            display = Display.getDisplay(this);
            canvas = new GameScreen();
            display.setCurrent(canvas);
            canvas.start();
        } else {
            display.setCurrent(canvas);
        }
    }

    /**
     * The canvas' hideNotify already pauses the screens and the sound.
     */
    protected void pauseApp() {
    }

    /**
     * Stops the game loop and tells the phone that the program has ended.
     */
    public void destroyApp(boolean unconditional) {
        canvas.stop();
        notifyDestroyed();
    }
}
