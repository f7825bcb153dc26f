/*
 * Base for on-screen elements driven through update and draw, with static vectors that all
 * subclasses share as registries.
 */
package unnamed;

import java.util.Vector;

public abstract class UiElement{
    public static Vector updateList = new Vector();
    public static Vector drawList = new Vector();
    public static Vector textLines = new Vector();
    public static Vector drawQueue = new Vector();
    public abstract void update();
    public abstract void draw(ScaledGraphics scaledgraphics);
}
