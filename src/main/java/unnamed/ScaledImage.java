package unnamed;

import javax.microedition.lcdui.Image;

// An image drawn at ScaledGraphics.scale; a widget may carry one as its icon (the files only pass none)
public final class ScaledImage {
    public Image image;
}
