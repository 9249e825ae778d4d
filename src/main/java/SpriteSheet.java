import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from one picture. The .bin holds the number of frames and, for each, six shorts:
 * the frame's x, y, width and height in the picture, and the x and y offset at which it is drawn
 * from the point given to drawFrame.
 */
public final class SpriteSheet {
    private String picturePath;
    private String framesPath;
    private Image picture;
    private short[] frames = new short[0];

    public SpriteSheet(String png, String bin) {
        picturePath = png;
        framesPath = bin;
    }

    public void load() {
        picture = BitmapFont.loadImage(picturePath);
        try {
            DataInputStream in = new DataInputStream(SpriteSheet.class.getResourceAsStream(framesPath));
            frames = new short[in.readShort() * 6];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = in.readShort();
            }
            in.close();
        } catch (Exception e) {
            System.out.println("Cannot load " + framesPath + ": " + e);
        }
    }

    public void drawFrame(Graphics g, int frame, int x, int y) {
        int f = frame * 6;
        if (picture != null && frames[f + 2] > 0 && frames[f + 3] > 0) {
            g.drawRegion(picture, frames[f], frames[f + 1], frames[f + 2], frames[f + 3], 0, x + frames[f + 4], y + frames[f + 5], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * {x, y, w, h} of the frame when it is drawn at 0, 0.
     */
    public int[] getBounds(int frame) {
        int f = frame * 6;
        return new int[] { frames[f + 4], frames[f + 5], frames[f + 2], frames[f + 3] };
    }

    public int getY(int frame) {
        return frames[frame * 6 + 5];
    }

    public int getWidth(int frame) {
        return frames[frame * 6 + 2];
    }

    public int getHeight(int frame) {
        return frames[frame * 6 + 3];
    }
}
