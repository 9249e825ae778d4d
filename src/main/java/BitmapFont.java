import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font drawn from a glyph sheet. The .bin holds the glyph height, the first character, the
 * number of glyphs and, for each glyph, its x and width in the sheet's single row.
 */
public final class BitmapFont {
    // palette 0 is the sheet as loaded, palette 1 the recoloured copy
    private Image[] palettes = new Image[2];
    private Image sheet;
    private int glyphHeight;
    private char firstChar;
    private short[] glyphX;
    private int[] glyphWidth;
    // width of a space, gap between glyphs and gap between lines
    private int spaceWidth;
    private int charSpacing;
    private int lineSpacing;

    public BitmapFont(String png, String bin, byte space, byte charGap, byte lineGap) {
        spaceWidth = space;
        charSpacing = charGap;
        lineSpacing = lineGap;
        palettes[0] = loadImage(png);
        palettes[1] = palettes[0];
        sheet = palettes[0];
        try {
            DataInputStream in = new DataInputStream(BitmapFont.class.getResourceAsStream(bin));
            glyphHeight = in.readUnsignedByte();
            firstChar = in.readChar();
            int count = in.readUnsignedByte();
            glyphX = new short[count];
            glyphWidth = new int[count];
            for (int i = 0; i < count; i++) {
                glyphX[i] = in.readShort();
                glyphWidth[i] = in.readUnsignedByte();
            }
            in.close();
        } catch (Exception e) {
            System.out.println("Cannot load " + bin + ": " + e);
            glyphX = new short[0];
            glyphWidth = new int[0];
        }
    }

    /**
     * Build palette 1 from palette 0, each colour from[i] becoming to[i].
     */
    public boolean recolor(int[] from, int[] to) {
        if (palettes[0] == null) {
            return false;
        }
        int width = palettes[0].getWidth();
        int height = palettes[0].getHeight();
        int[] rgb = new int[width * height];
        palettes[0].getRGB(rgb, 0, width, 0, 0, width, height);
        for (int i = 0; i < rgb.length; i++) {
            for (int c = 0; c < from.length; c++) {
                if (rgb[i] == from[c]) {
                    rgb[i] = to[c];
                    break;
                }
            }
        }
        palettes[1] = Image.createRGBImage(rgb, width, height, true);
        return true;
    }

    public void setPalette(int palette) {
        sheet = palettes[palette];
    }

    public int lineHeight() {
        return glyphHeight + lineSpacing;
    }

    /**
     * Width of one line of text.
     */
    public int textWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += advance(text.charAt(i));
        }
        return text.length() > 0 ? width - charSpacing : 0;
    }

    private int advance(char c) {
        int glyph = glyph(c);
        return (glyph < 0 ? spaceWidth : glyphWidth[glyph]) + charSpacing;
    }

    /**
     * The glyph of a character, -1 for a space or a character the sheet lacks.
     */
    private int glyph(char c) {
        int glyph = c - firstChar;
        return c == ' ' || glyph < 0 || glyph >= glyphWidth.length ? -1 : glyph;
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        drawText(g, text, x, y, anchor, 0);
    }

    /**
     * Draw the text, wrapped at spaces into lines of at most width pixels when width is above 0.
     * TOP, LEFT, HCENTER and VCENTER anchor the whole block at x, y.
     */
    public void drawText(Graphics g, String text, int x, int y, int anchor, int width) {
        String[] lines = wrap(text, width);
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= (lines.length * lineHeight() - lineSpacing) >> 1;
        }
        for (int l = 0; l < lines.length; l++) {
            int lineX = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                lineX -= textWidth(lines[l]) >> 1;
            }
            for (int i = 0; i < lines[l].length(); i++) {
                char c = lines[l].charAt(i);
                int glyph = glyph(c);
                if (sheet != null && glyph >= 0) {
                    g.drawRegion(sheet, glyphX[glyph], 0, glyphWidth[glyph], glyphHeight, 0, lineX, y, Graphics.TOP | Graphics.LEFT);
                }
                lineX += advance(c);
            }
            y += lineHeight();
        }
    }

    private String[] wrap(String text, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            if (line.length() > 0 && width > 0 && textWidth(line + " " + word) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
            start = end + 1;
        }
        lines.addElement(line);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Load an image from the resources; on a failure print it and return null.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("Cannot load " + path + ": " + e);
            return null;
        }
    }
}
