/*
 * Full-screen MIDP canvas that hands every paint, key and pointer callback straight to the
 * BaseView held in screen, which must be set before the first paint or event arrives. Pointer
 * coordinates are divided by pointerScale before they are passed on. The constructor sets the
 * scale to 1 and nothing shown changes it, so coordinates pass through unchanged. The size getters
 * report the real canvas size only while the scale is 1, and 0 otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{

    BaseView screen;
    private int pointerScale;
    public static GameCanvas instance;

    public GameCanvas()
    {
        this.pointerScale = 1;
        setFullScreenMode(true);
    }

    protected void paint(Graphics g)
    {
        screen.paint(g);

    }

    protected final void keyPressed(int keyCode)
    {
        screen.onKeyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode)
    {
        screen.onKeyReleased(keyCode);
    }

    protected final void pointerDragged(int x, int y)
    {
        x /= pointerScale;
        y /= pointerScale;

        screen.onPointerDragged(x, y);
    }

    protected final void pointerPressed(int x, int y)
    {
        x /= pointerScale;
        y /= pointerScale;
        screen.onPointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y)
    {
        x /= pointerScale;
        y /= pointerScale;
        screen.onPointerReleased(x, y);
    }

    public final int getScreenHeight()
    {
        if (pointerScale == 1)
            return getHeight();
        return 0;
    }

    public final int getScreenWidth()
    {
        if (pointerScale == 1)
            return getWidth();
        return 0;
    }
}
