import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared resources: the random source, the loading images and the string table.
 */
public final class Assets {
    // random source of the game
    public static Random random;
    // loading images
    public static Image fidoLoad;
    public static Image loadingBar;
    /**
     * One string a line of the table file. Each screen loads it, copies what it needs and sets it
     * to null again.
     */
    public static String[] stringTable;

    /**
     * Read the string table: UTF-8 text, line n is string n.
     */
    public static void loadStrings(String path) {
        Vector lines = new Vector();
        try {
            InputStream in = Assets.class.getResourceAsStream(path);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                data.write(buffer, 0, read);
            }
            in.close();
            String text = new String(data.toByteArray(), "UTF-8");
            int start = 0;
            int end;
            while ((end = text.indexOf('\n', start)) >= 0) {
                lines.addElement(text.substring(start, end).trim());
                start = end + 1;
            }
            lines.addElement(text.substring(start).trim());
        } catch (Exception e) {
            System.out.println("Cannot load " + path + ": " + e);
        }
        stringTable = new String[lines.size()];
        lines.copyInto(stringTable);
    }

    /**
     * The string at that line of the loaded table.
     */
    public static String getString(int index) {
        return stringTable[index];
    }

    /**
     * Cover the rectangle {x, y, w, h} with copies of the image. The clip is left as it was.
     */
    public static void drawRegion(Graphics g, int[] rect, Image image) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(rect[0], rect[1], rect[2], rect[3]);
        for (int y = rect[1]; y < rect[1] + rect[3]; y += image.getHeight()) {
            for (int x = rect[0]; x < rect[0] + rect[2]; x += image.getWidth()) {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
