package unnamed;

import javax.microedition.lcdui.Graphics;

/** How things standing in the world are anchored when drawn: by the middle of their feet. */
public final class Camera
{
    public static int anchorMode = Graphics.BOTTOM | Graphics.HCENTER;
}
