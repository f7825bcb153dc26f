/*
 * Keeps a scroll offset along one axis for a list or a grid of equal square cells, driven by the
 * shared Game pointer fields. configure must run first: it sets the view rectangle, the cellSize
 * that every pick divides by, and the clamp bound maxX or maxY. Each frame, update consumes press,
 * drag and release and returns a TouchResult, and tick runs flings and eases the offset toward its
 * target. clipTo or clipToView then shift the Graphics by the offset for drawing.
 */
package unnamed;

/**
 * Touch-driven scrolling of a list or grid: dragging, flinging, easing towards
 * a target offset and picking the cell under the pointer.
 */
public final class Scroller
{
    public int posY;
    public int posX;
    public int originY;
    public int originX;
    public int viewHeight;
    public int viewWidth;
    public int cellSize;

    public static Scroller instance;

    /**
     * Where tick eases posY/posX to. Drags, flings and centerOn clamp them to 0 through maxY/maxX,
     * while pos may overshoot during a drag.
     */
    private int targetY;
    private int targetX;
    /**
     * Easing terms for tick; between ticks vel keeps only a 0 to 15 remainder in sixteenths of a
     * pixel.
     */
    private int accelY;
    private int accelX;
    private int velY;
    private int velX;
    private int maxY;
    private int maxX;

    /**
     * holdTicks counts frames of the current press. lastPointer holds the press coordinate and
     * becomes -1000 once a pick has used it.
     */
    private int holdTicks;
    private int lastPointer;
    /**
     * flingSpeed is in hundredths of a pixel per tick; pickedIndex is -1 when no cell is chosen.
     */
    private int flingSpeed;
    private int pickedIndex;

    private int gridCols;
    /**
     * Horizontal until configure chooses otherwise.
     */
    private boolean horizontal = true;

    /**
     * Pointer coordinate of the last three frames, newest first.
     */
    private int[] recentPointers = new int[3];
    private boolean dragging;
    /**
     * True when this press began during a fling, which blocks taps, long presses and new flings
     * for that touch.
     */
    private boolean wasMoving;

    public void reset()
    {
        targetY = 0;
        targetX = 0;
        posY = 0;
        posX = 0;
        accelY = 0;
        accelX = 0;
        velY = 0;
        velX = 0;
        maxY = 0;
        maxX = 0;
        viewHeight = 0;
        viewWidth = 0;
    }

    public void clipTo(ScaledGraphics g, int x, int y, int w, int h)
    {
        // Clips to the rectangle minus its last row and cancels any existing translation. It then
        // shifts by the offset, passing posY as the x shift and posX as the y shift.
        g.setClip(x, y, w, h - 1);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(-posY, -posX);
    }

    public void clipToView(ScaledGraphics g)
    {
        // Same as clipTo for the stored view, with originY and viewHeight used as the clip's x and
        // width.
        g.setClip(originY, originX, viewHeight, viewWidth - 1);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(-posY, -posX);
    }

    /**
     * Processes the pointer input of this frame and reports the picked cell.
     */
    public TouchResult update()
    {
        if (this.horizontal)
        {
            return updateHorizontal();
        }
        return updateVertical();
    }

    private TouchResult updateHorizontal()
    {
        Scroller orig = this;
        // orig is this. The four locals copy the view rectangle in the order that isPointerWithin
        // takes.
        int horLoc = orig.originY;
        int verLoc = orig.originX;
        int horLen = orig.viewHeight;
        int verLen = orig.viewWidth;
        if (Game.pointerDown)
        {
            // A press inside the view starts a drag. The history is filled with the press
            // coordinate so the first delta is zero, the pick is cleared, and any running fling is
            // stopped.
            if (!orig.dragging && Game.isPointerWithin(horLoc, verLoc, horLen, verLen))
            {
                for (int m = 0; m < orig.recentPointers.length; m++)
                    orig.recentPointers[m] = Game.pointerX;
                orig.lastPointer = Game.pointerX;
                orig.dragging = true;
                orig.pickedIndex = -1;
                orig.wasMoving = orig.flingSpeed != 0;
                orig.flingSpeed = 0;
            }
            else if (dragging)
            {
                holdTicks++;
                // Long press: after more than 5 frames with the pointer exactly at the press
                // coordinate, the cell under it is picked. Setting lastPointer to -1000 makes this
                // fire once.
                if (holdTicks > 5 && lastPointer == Game.pointerX && (!wasMoving))
                {
                    lastPointer = -1000;
                    if (gridCols > 1)
                    {
                        // Grid pick from content coordinates. E.g. cellSize 40, targetX 100 and
                        // the pointer 30 past originX give 3; targetY 0 and the pointer 50 past
                        // originY give 1; with gridCols 4 the index is 3 * 4 + 1 = 13.
                        int pos = targetX + Game.pointerX - verLoc;
                        int x = pos / cellSize;
                        pos = targetY + Game.pointerY - horLoc;
                        int y = pos / cellSize;

                        pickedIndex = x * gridCols + y;
                    }
                    else
                        pickedIndex = (targetX + Game.pointerX - verLoc) / cellSize;

                }
                // Delta since the previous frame; any movement cancels a pending pick.
                int n = Game.pointerX - recentPointers[0];
                if (n != 0 && pickedIndex != -1)
                    pickedIndex = -1;
                for (int m = recentPointers.length - 1; m > 0; m--)
                    orig.recentPointers[m] = orig.recentPointers[m - 1];
                orig.recentPointers[0] = Game.pointerX;
                // The target follows the drag clamped to 0 through maxX, but posX follows
                // unclamped, at half speed once past an edge. Content therefore stretches beyond
                // its bounds until tick eases it back after release.
                targetX -= n;
                if (targetX < 0)
                    targetX = 0;
                if (targetX > maxX)
                    targetX = maxX;
                if (posX < 0 || posX > maxX)
                    n /= 2;
                posX -= n;
            }
        }
        boolean picked = false;
        // Release, signalled by Game.pointerTapped, ends the drag here and consumes the flag.
        if (Game.pointerTapped && orig.dragging)
        {
            int n = Game.pointerX - orig.recentPointers[0];
            Game.pointerTapped = false;
            // Tap test: the last-frame move and the distance from the press point are both under
            // 20. After a long press lastPointer is -1000, so this test fails and the branch below
            // reports that pick instead. targetX = posX keeps the view where it is.
            if (MathUtil.abs(n) < 20 && MathUtil.abs(Game.pointerX - orig.lastPointer) < 20 && (!orig.wasMoving))
            {
                orig.flingSpeed = 0;
                orig.targetX = this.posX;
                orig.lastPointer = -1000;

                if (orig.gridCols > 1)
                {
                    int pos = orig.targetX + Game.pointerX - verLoc;
                    int x = pos / orig.cellSize;
                    pos = orig.targetY + Game.pointerY - horLoc;
                    int y = pos / orig.cellSize;
                    orig.pickedIndex = x * orig.gridCols + y;
                }
                else
                    orig.pickedIndex = (orig.targetX + Game.pointerX - verLoc) / orig.cellSize;

                orig.holdTicks = 0;
                picked = true;
            }
            else if (orig.pickedIndex != -1 && orig.holdTicks > 5)
            {
                orig.holdTicks = 0;
                picked = true;
            }
            else if (orig.pickedIndex == -1 && (!orig.wasMoving))
            {
                if (orig.posX < 0)
                {
                    orig.targetX = 0;
                }
                else if (orig.posX > orig.maxX)
                {
                    orig.targetX = orig.maxX;
                }
                else
                {
                    // The three terms telescope to pointerX - recentPointers[2], the motion over
                    // the last three frames. Only more than 10 either way flings, and always at
                    // speed 10. E.g. a sum of 25 gives n = 10 and flingSpeed -1000, which moves
                    // the target against the finger just as a drag does.
                    n = (Game.pointerX - orig.recentPointers[0]) + (orig.recentPointers[0] - orig.recentPointers[1])
                            + (orig.recentPointers[1] - orig.recentPointers[2]);
                    if (n > 10)
                        n = 10;
                    else if (n < -10)
                        n = -10;
                    else
                        n = 0;
                    orig.flingSpeed = -n * 100;
                }
            }
            orig.dragging = false;
            orig.holdTicks = 0;
            Game.pointerTapped = false;
        }

        // picked is true only on the release frame that chose a cell; pickedIndex keeps its value
        // until the next press.
        TouchResult result = new TouchResult();
        result.pickedIndex = orig.pickedIndex;
        result.picked = picked;
        result.dragging = orig.dragging;
        return result;
    }

    /**
     * Mirror of updateHorizontal on the y axis, using pointerY, posY, targetY and maxY. It has no
     * grid branch, so a pick is always (targetY + pointerY - originY) / cellSize.
     */
    private TouchResult updateVertical()
    {
        Scroller orig = this;
        int horLoc = orig.originY;
        int verLoc = orig.originX;
        int horLen = orig.viewHeight;
        int verLen = orig.viewWidth;
        if (Game.pointerDown)
        {
            if (!orig.dragging && Game.isPointerWithin(horLoc, verLoc, horLen, verLen))
            {
                for (int m = 0; m < orig.recentPointers.length; m++)
                    orig.recentPointers[m] = Game.pointerY;
                orig.lastPointer = Game.pointerY;
                orig.dragging = true;
                orig.pickedIndex = -1;
                orig.wasMoving = orig.flingSpeed != 0;
                orig.flingSpeed = 0;
            }
            else if (dragging)
            {
                holdTicks++;
                if (holdTicks > 5 && lastPointer == Game.pointerY && (!wasMoving))
                {
                    lastPointer = -1000;
                    pickedIndex = (targetY + Game.pointerY - horLoc) / cellSize;
                }
                int n = Game.pointerY - recentPointers[0];
                if (n != 0 && pickedIndex != -1)
                    pickedIndex = -1;
                for (int m = recentPointers.length - 1; m > 0; m--)
                    orig.recentPointers[m] = orig.recentPointers[m - 1];
                orig.recentPointers[0] = Game.pointerY;
                targetY -= n;
                if (targetY < 0)
                    targetY = 0;
                if (targetY > maxY)
                    targetY = maxY;
                if (posY < 0 || posY > maxY)
                    n /= 2;
                posY -= n;
            }
        }
        boolean picked = false;
        if (Game.pointerTapped && orig.dragging)
        {
            int n = Game.pointerY - orig.recentPointers[0];
            Game.pointerTapped = false;
            if (MathUtil.abs(n) < 20 && MathUtil.abs(Game.pointerY - orig.lastPointer) < 20 && (!orig.wasMoving))
            {
                orig.flingSpeed = 0;
                orig.targetY = this.posY;
                orig.lastPointer = -1000;
                orig.pickedIndex = (orig.targetY + Game.pointerY - horLoc) / orig.cellSize;
                orig.holdTicks = 0;
                picked = true;
            }
            else if (orig.pickedIndex != -1 && orig.holdTicks > 5)
            {
                orig.holdTicks = 0;
                picked = true;
            }
            else if (orig.pickedIndex == -1 && (!orig.wasMoving))
            {
                if (orig.posY < 0)
                {
                    orig.targetY = 0;
                }
                else if (orig.posY > orig.maxY)
                {
                    orig.targetY = orig.maxY;
                }
                else
                {
                    n = (Game.pointerY - orig.recentPointers[0]) + (orig.recentPointers[0] - orig.recentPointers[1])
                            + (orig.recentPointers[1] - orig.recentPointers[2]);
                    if (n > 10)
                        n = 10;
                    else if (n < -10)
                        n = -10;
                    else
                        n = 0;
                    orig.flingSpeed = -n * 100;
                }
            }
            orig.dragging = false;
            orig.holdTicks = 0;
            Game.pointerTapped = false;
        }

        TouchResult result = new TouchResult();
        result.pickedIndex = orig.pickedIndex;
        result.picked = picked;
        result.dragging = orig.dragging;
        return result;
    }

    /**
     * Apply flings and ease the position towards the target.
     */
    public void tick()
    {
        // Flings run only after release. The target moves flingSpeed / 100 per tick, and pos jumps
        // with it while inside bounds; at an edge the target is clamped and pos is left to the
        // easing below.
        if (flingSpeed != 0 && (!dragging))
        {
            if (this.horizontal)
            {
                targetX += flingSpeed / 100;
                if (targetX < 0)
                {
                    targetX = 0;
                }
                else if (targetX > maxX)
                {
                    targetX = maxX;
                }
                else
                {
                    posX = targetX;
                }
            }
            else
            {
                targetY += flingSpeed / 100;
                if (targetY < 0)
                {
                    targetY = 0;
                }
                else if (targetY > maxY)
                {
                    targetY = maxY;
                }
                else
                {
                    posY = targetY;
                }
            }
            // Decays by a tenth each tick and stops below 100 in magnitude. A fling of 1000 lasts
            // 22 ticks and travels about 81 pixels.
            flingSpeed = flingSpeed * 9 / 10;
            if (flingSpeed < 100 && flingSpeed > -100)
                flingSpeed = 0;
        }
        if (posY != targetY && (!dragging))
        {
            // Spring step: 4 times the gap is added to vel, pos moves vel / 16, and only the low
            // four bits of vel carry over. A gap of 40 moves 10 with nothing carried, a quarter of
            // what is left. A gap of 3 moves 0 now, then 1 on the next tick with 8 carried.
            accelY = (targetY - posY) << 2;
            velY += accelY;
            posY += velY >> 4;
            velY &= 15;
        }
        if (posX != targetX && (!dragging))
        {
            accelX = (targetX - posX) << 2;
            velX += accelX;
            posX += velX >> 4;
            velX &= 15;
        }
    }

    public void configure(int count, int cellSize, int originY, int originX, int viewHeight, int viewWidth, boolean horizontal, int cols)
    {
        this.originY = originY;
        this.originX = originX;
        this.cellSize = cellSize;
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        this.horizontal = horizontal;
        this.gridCols = cols;

        // Set up scroll bounds
        if (horizontal)
        {
            // Content length minus the visible extent, floored at 0: e.g. 10 cells of 40 in a view
            // 300 wide give maxX 100. The other axis keeps its previous bound.
            maxX = count * cellSize - viewWidth;
        }
        else
        {
            maxY = count * cellSize - viewHeight;
        }
        if (maxX < 0)
            maxX = 0;
        if (maxY < 0)
            maxY = 0;
    }

    public void centerOn(int position)
    {
        if (this.horizontal)
        {
            // Aims to center a cell starting at position, clamped to the bounds. E.g. position
            // 200, view 300 and cell 40 give 200 - 130 = 70. Only the target changes, so tick
            // scrolls there gradually.
            targetX = position - (viewWidth - cellSize) / 2;
            if (targetX < 0)
                targetX = 0;
            if (targetX > maxX)
                targetX = maxX;
        }
        else
        {
            targetY = position - (viewHeight - cellSize) / 2;
            if (targetY < 0)
                targetY = 0;
            if (targetY > maxY)
                targetY = maxY;
        }
    }
}
