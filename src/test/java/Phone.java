import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator's Headless emulator, inside the test's JVM, and
 * works its keys as a player does.
 */
public class Phone {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    /**
     * Start the MIDlet on the 240 x 320 phone, or on the emulator's default one, and wait for the
     * sound question.
     */
    static void start(boolean largePhone) throws Exception {
        Headless.main(largePhone ? new String[] { "--appclassloader", "system", "--device", "org/microemu/device/large/device.xml",
                "--propertiesjad", "SYN_KLAX.jad", "SYN_KLAX" } : new String[] { "--appclassloader", "system", "SYN_KLAX" });
        waitFor(9);
    }

    /**
     * Answer the sound question with Yes, wait through the logos and leave the splash.
     */
    static void startToMenu() throws Exception {
        start(true);
        press(LEFT_SOFT);
        waitFor(0);
        press(FIRE);
        waitFor(1);
    }

    static void press(int key) throws Exception {
        SYN_KLAX.canvas.keyPressed(key);
        Thread.sleep(300);
        SYN_KLAX.canvas.keyReleased(key);
        Thread.sleep(300);
    }

    /**
     * Wait until the game is in that state and has loaded it.
     */
    static void waitFor(int state) throws Exception {
        for (int i = 0; i < 200 && (GameScreen.state != state || GameScreen.subState == -1 && state != 7); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        if (GameScreen.state != state) {
            throw new AssertionError("state " + GameScreen.state + ", expected " + state);
        }
    }

    /**
     * The screen as the canvas paints it now.
     */
    static int[] paint() {
        Image image = Image.createImage(240, 320);
        SYN_KLAX.canvas.paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /**
     * A field of an object, or a static one of a class, private or not.
     */
    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        Field field = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Save the best score in codes 13-16 and the last in 17-20.
     */
    static void save(int best, int last) {
        Encoder encoder = new Encoder();
        encoder.begin();
        encoder.reset();
        for (int i = 0; i < 4; i++) {
            Encoder.setCode((byte) (13 + i), (byte) (best >> (24 - 8 * i)));
            Encoder.setCode((byte) (17 + i), (byte) (last >> (24 - 8 * i)));
        }
        encoder.commit();
        encoder.end();
    }

    static int load(int code) {
        Encoder encoder = new Encoder();
        encoder.begin();
        encoder.reset();
        encoder.end();
        return Encoder.combine(Encoder.codeByte((byte) code), Encoder.codeByte((byte) (code + 1)), Encoder.codeByte((byte) (code + 2)),
                Encoder.codeByte((byte) (code + 3)));
    }
}
