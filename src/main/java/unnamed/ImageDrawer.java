package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws the numbered sprite frames (also read as SpriteAtlas). A frame's art is the image named
// by its number; art that cannot be found is drawn as an outlined box where the frame would be.
public final class ImageDrawer
{

    private static final int boxSize = 16;

    private static final Object missing = new Object();

    // frame number -> its Image, or missing once a load has failed
    private static Hashtable frames;

    // (re)starts the cache: drops the frames loaded so far (the art of the last world)
    public static void loadImages()
    {
        frames = new Hashtable();
    }

    private static Image getImage(int frame)
    {
        if (frames == null) {
            loadImages();
        }
        Integer key = new Integer(frame);
        Object image = frames.get(key);
        if (image == null) {
            image = Game.loadImage(String.valueOf(frame));
            if (image == null) {
                image = missing;
            }
            frames.put(key, image);
        }
        return image == missing ? null : (Image) image;
    }

    public static boolean isDrawable(int frame)
    {
        return getImage(frame) != null;
    }

    public static void drawFrame(ScaledGraphics g, int frame, int x, int y, int transform, int anchor)
    {
        Image image = getImage(frame);
        if (image != null) {
            g.drawRegion(image, 0, 0, ScaledGraphics.getImageWidth(image), ScaledGraphics.getImageHeight(image), transform, x, y, anchor);
            return;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= boxSize / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= boxSize;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= boxSize / 2;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= boxSize;
        }
        g.setColor(0x808080);
        g.drawRect(x, y, boxSize - 1, boxSize - 1);
    }
}
