/*
 * One Scroller.update outcome; a pickedIndex of -1 means no cell.
 */
package unnamed;

public final class TouchResult {
    public int pickedIndex = -1;
    public boolean picked = false;
    public boolean dragging;
}
