/*
 * Effects owned by the Battlefield.missiles list. Each update call advances one step, and when the
 * effect is over it removes this object from that list. render draws the current positions with a
 * two-frame flicker keyed to Game.tickCount. The homing kind keeps its target Actor and reads the
 * target's position on every step, so it follows a moving target.
 */
package unnamed;

/**
 * State 1 rises for a while and then homes in on its target; state 2 is a group
 * of particles that drift upwards while swaying around the base position.
 */
public final class Missile
{
    private int posX;
    private int posY;
    private int baseX;
    private int baseY;
    private int phase;
    private int timer;
    private int state;

    private Actor target;

    private int[] waveX;
    private int[] waveY;
    private int[] waveDir;

    public Missile(int fromX, int fromY, Actor to)
    {
        // The chained assignment puts posY and baseY at the start, then baseY is raised by
        // MathUtil.random(40) + 20 to mark where the climb ends.
        this.posX = baseX = fromX;
        this.posY = baseY = fromY;
        this.baseY = baseY - (MathUtil.random(40) + 20);
        this.phase = 1;
        this.state = 1;
        this.target = to;
    }

    public Missile(int x, int y)
    {
        this.phase = 1;
        this.state = 2;
        this.baseX = x;
        this.baseY = y;
        waveX = new int[5];
        waveY = new int[5];
        waveDir = new int[5];
        this.timer = 300;
        for (int i = 0; i < waveX.length; i++)
        {
            waveX[i] = MathUtil.randomRange(x - 20, x + 20);
            waveY[i] = y - 10;
            waveDir[i] = i % 2 == 0 ? 1 : -1;
        }
    }

    public final void update()
    {
        if (this.state == 1)
        {
            // A homing missile whose target is null is dropped at once.
            if (target == null)
            {
                Battlefield.missiles.removeElement(this);
                return;
            }
            if (this.phase == 1)
            {
                if (posY > this.baseY)
                {
                    // Climb: rise 2 per tick while drifting sideways by 1 - tickCount % 3, which
                    // takes the values 1, 0 and -1.
                    this.posY -= 2;
                    this.posX += 1 - (Game.tickCount % 3);
                }
                else
                    this.phase = 2;
                // Reset on every climbing tick, so the homing phase always starts with 100 ticks
                // on the clock.
                this.timer = 100;
            }
            else
            {
                timer--;

                // Moves a tenth of the gap only when both axes are at least 50 away, otherwise a
                // quarter. E.g. dx 200 and dy 80 step by 20 and 8, but dx 200 and dy 30 step by 50
                // and 7.
                if (MathUtil.abs(target.posX - posX) >= 50 && MathUtil.abs(target.posY - posY) >= 50)
                {
                    posX += (target.posX - posX) / 10;
                    posY += (target.posY - posY) / 10;
                }
                else
                {
                    posX += (target.posX - posX) / 4;
                    posY += (target.posY - posY) / 4;
                }
                // Once the clock runs out, the missile sticks to the target's mid-height point and
                // is removed on the sixth tick after expiry, when timer drops below -5.
                if (timer < 0)
                {
                    posX = target.posX;
                    posY = target.posY - target.height / 2;
                    if (timer < -5)
                        Battlefield.missiles.removeElement(this);
                }
                else
                {
                    // Before expiry it ends on coming within 10 of the target on both axes.
                    if (MathUtil.abs(target.posX - posX) < 10 && MathUtil.abs(target.posY - posY) < 10)
                        Battlefield.missiles.removeElement(this);
                }
            }
        }
        else if (this.state == 2)
        {
            for (int i = 0; i < waveX.length; i++)
            {
                // Each particle rises by tickCount % 5 (0 to 4) and sways one pixel, turning back
                // at 20 either side of baseX.
                waveY[i] -= Game.tickCount % 5;
                if (waveDir[i] == -1)
                    waveX[i]--;
                else
                    waveX[i]++;
                if (waveX[i] <= this.baseX - 20 || waveX[i] >= this.baseX + 20)
                    waveDir[i] = -waveDir[i];
                // The whole burst is removed as soon as any one particle passes above y 0.
                if (waveY[i] < 0)
                {
                    Battlefield.missiles.removeElement(this);
                }
            }
        }
    }

    public final void render(ScaledGraphics g)
    {
        if (this.state == 1)
        {
            if (Game.tickCount % 5 > 2)
                ImageDrawer.drawFrame(g, 1433, posX, posY, 0, 3);
            else
                ImageDrawer.drawFrame(g, 1434, posX, posY, 0, 3);

        }
        else
        {
            for (int i = 0; i < waveX.length; i++)
            {
                if (Game.tickCount % 5 > 2)
                    ImageDrawer.drawFrame(g, 1433, waveX[i], waveY[i], 0, 3);
                else
                    ImageDrawer.drawFrame(g, 1434, waveX[i], waveY[i], 0, 3);
            }
        }
    }
}
