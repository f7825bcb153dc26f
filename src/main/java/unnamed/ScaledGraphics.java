/*
 * Wraps an LCDUI Graphics and multiplies coordinates, sizes and arcs by the shared static scale
 * before drawing, so callers work in unscaled units. Translate offsets and image sizes read back
 * are divided by scale, keeping results in the same units. Colours pass through unchanged. The
 * no-argument constructor leaves graphics null, so it must be assigned before any drawing call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledGraphics
{

    public Graphics graphics;

    /**
     * Shared by all instances and the static size helpers; changing it rescales all later drawing.
     * It must not be 0, since the getters below divide by it.
     */
    public static int scale = 1;

    public ScaledGraphics(Graphics graphics)
    {
        this.graphics = graphics;
    }

    public ScaledGraphics()
    {
    }

    public final void drawImage(Image image, int x, int y, int anchor)
    {
        int sx = x * scale;
        int sy = y * scale;
        this.graphics.drawImage(image, sx, sy, anchor);
    }

    public final void drawLine(int x1, int y1, int x2, int y2)
    {
        int sx1 = x1 * scale;
        int sy1 = y1 * scale;
        int sx2 = x2 * scale;
        int sy2 = y2 * scale;
        this.graphics.drawLine(sx1, sy1, sx2, sy2);
    }

    public final void drawRect(int x, int y, int w, int h)
    {
        int sx = x * scale;
        int sy = y * scale;
        int sw = w * scale;
        int sh = h * scale;
        this.graphics.drawRect(sx, sy, sw, sh);
    }

    /**
     * The source rectangle is scaled too, matching the getImage sizes. At scale 2, a 16x16 region
     * at source x 8 reads pixels 16 to 47 across.
     */
    public final void drawRegion(Image image, int srcX, int srcY, int w, int h, int transform, int dstX, int dstY, int anchor)
    {
        int dx = dstX * scale;
        int dy = dstY * scale;
        int sx = srcX * scale;
        int sy = srcY * scale;
        int sw = w * scale;
        int sh = h * scale;
        this.graphics.drawRegion(image, sx, sy, sw, sh, transform, dx, dy, anchor);
    }

    public final void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH)
    {
        int sx = x * scale;
        int sy = y * scale;
        int sw = w * scale;
        int sh = h * scale;
        int saw = arcW * scale;
        int sah = arcH * scale;
        this.graphics.drawRoundRect(sx, sy, sw, sh, saw, sah);
    }

    public final void fillRect(int x, int y, int w, int h)
    {
        int sx = x * scale;
        int sy = y * scale;
        int sw = w * scale;
        int sh = h * scale;
        this.graphics.fillRect(sx, sy, sw, sh);
    }

    public final void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH)
    {
        int sx = x * scale;
        int sy = y * scale;
        int sw = w * scale;
        int sh = h * scale;
        int saw = arcW * scale;
        int sah = arcH * scale;
        this.graphics.fillRoundRect(sx, sy, sw, sh, saw, sah);
    }

    /**
     * Integer division truncates: a device translate of 5 at scale 2 reads back as 2.
     */
    public final int getTranslateX()
    {
        return this.graphics.getTranslateX() / scale;
    }

    public final int getTranslateY()
    {
        return this.graphics.getTranslateY() / scale;
    }

    public final void setClip(int x, int y, int w, int h)
    {
        int sx = x * scale;
        int sy = y * scale;
        int sw = w * scale;
        int sh = h * scale;
        this.graphics.setClip(sx, sy, sw, sh);
    }

    public final void setColor(int color)
    {
        this.graphics.setColor(color);
    }

    /**
     * The offset is scaled like every coordinate, so getTranslateX returns the unscaled value
     * after a translate.
     */
    public final void translate(int x, int y)
    {
        int sx = x * scale;
        int sy = y * scale;
        this.graphics.translate(sx, sy);
    }

    // missing art (null) measures 0
    public static int getImageWidth(Image image)
    {
        if (image == null) {
            return 0;
        }
        return image.getWidth() / scale;
    }

    /**
     * Same null rule as the width; a 33-pixel-high image at scale 2 measures 16.
     */
    public static int getImageHeight(Image image)
    {
        if (image == null) {
            return 0;
        }
        return image.getHeight() / scale;
    }
}
