package unnamed;

import javax.microedition.lcdui.Graphics;

// Placement shared by the icons drawn from the sprite frames.
public final class Resources
{

    // icons are drawn centred on their point
    public static final int centerAnchor = Graphics.HCENTER | Graphics.VCENTER;
}
