/*
 * Nine fixed fonts, each a small proportional system font paired with one colour. Positions and
 * sizes are in logical pixels: heights and widths are divided by ScaledGraphics.scale, and draw
 * positions are multiplied back by it. drawText shifts x for the anchor, draws from the top-left
 * corner and puts the old colour back; wrapText breaks text into lines that fit a width, and
 * wrapLines returns them as an array.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The game's fonts: the phone's own fonts, each in its colour. Anchors: 0 left, 1 right, 2 centre.
public final class BitmapFont
{

    /**
     * Created when the class loads, so the screen scale must be set before any of them is used.
     */
    public static final BitmapFont symbolFont = new BitmapFont(0xFFFFFF, Font.STYLE_BOLD);
    public static final BitmapFont plainFont = new BitmapFont(0xFFFFFF, Font.STYLE_PLAIN);
    public static final BitmapFont menuFont = new BitmapFont(0xF0E6C8, Font.STYLE_PLAIN);
    public static final BitmapFont hudFont = new BitmapFont(0xFFE680, Font.STYLE_PLAIN);
    public static final BitmapFont captionFont = new BitmapFont(0xFFD200, Font.STYLE_BOLD);
    public static final BitmapFont outlineFont = new BitmapFont(0x000000, Font.STYLE_PLAIN);
    public static final BitmapFont shadowFont = new BitmapFont(0xFF4030, Font.STYLE_BOLD);
    public static final BitmapFont mediumFont = new BitmapFont(0x303030, Font.STYLE_PLAIN);
    public static final BitmapFont labelFont = new BitmapFont(0x606060, Font.STYLE_PLAIN);

    public final Font font;
    public final int color;
    public int glyphHeight;

    public BitmapFont(int color, int style)
    {
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, style, Font.SIZE_SMALL);
        this.color = color;
        // Integer division, so the height is rounded down to whole logical pixels.
        this.glyphHeight = this.font.getHeight() / ScaledGraphics.scale;
    }

    public final int measureWidth(String text)
    {
        return this.font.stringWidth(text) / ScaledGraphics.scale;
    }

    public final void drawText(ScaledGraphics g, String text, int x, int y, int anchor)
    {
        // Right anchors end the text at x; centred text starts half its width to the left, so a
        // 30-pixel string at 100 starts at 85.
        if (anchor == 1) {
            x -= measureWidth(text);
        } else if (anchor == 2) {
            x -= measureWidth(text) / 2;
        }
        Graphics graphics = g.graphics;
        // Only the colour is put back; the graphics keeps this font set.
        int oldColor = graphics.getColor();
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        graphics.drawString(text, x * ScaledGraphics.scale, y * ScaledGraphics.scale, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(oldColor);
    }

    // the text in this font over the same text one pixel lower right in the shadow's font
    public final void drawTextWithShadow(ScaledGraphics g, String text, int x, int y, int anchor, BitmapFont shadow)
    {
        shadow.drawText(g, text, x + 1, y + 1, anchor);
        drawText(g, text, x, y, anchor);
    }

    // lines of text no wider than width, broken at spaces and at new lines
    public final Vector wrapText(String text, int width)
    {
        Vector lines = new Vector();
        int start = 0;
        int length = text.length();
        // The <= makes text ending in a newline add a final empty line; empty text gives one empty
        // line.
        while (start <= length) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = length;
            }
            String paragraph = text.substring(start, end);
            while (measureWidth(paragraph) > width) {
                int cut = paragraph.length();
                // Shortens until the front fits, but never below one character, so one character
                // too wide for the line still moves on.
                while (cut > 1 && measureWidth(paragraph.substring(0, cut)) > width) {
                    cut--;
                }
                // Breaks at the last space at or before the cut; a space at index 0 is ignored,
                // and the trim drops the space from the next line.
                int space = paragraph.lastIndexOf(' ', cut);
                if (space > 0) {
                    cut = space;
                }
                lines.addElement(paragraph.substring(0, cut));
                paragraph = paragraph.substring(cut).trim();
            }
            lines.addElement(paragraph);
            start = end + 1;
        }
        return lines;
    }

    public final String[] wrapLines(String text, int width)
    {
        Vector lines = wrapText(text, width);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
