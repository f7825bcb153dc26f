package unnamed;

/**
 * An ambient effect of a map, queued when its tiles are classified: kind 1 is that many flakes
 * drifting down the view, kind 3 a flash of the sky every that many ticks.
 */
public final class MapEffect
{
    public byte kind;
    public int value;
    private int timer;
    private int[] flakeX;
    private int[] flakeY;

    public MapEffect(byte kind, int value)
    {
        this.kind = kind;
        this.value = value;
        this.timer = value;
        if (kind == 1){
            this.flakeX = new int[value];
            this.flakeY = new int[value];
            for (int i = 0; i < value; i++){
                this.flakeX[i] = MathUtil.randomRange(0, Battlefield.viewWidth);
                this.flakeY[i] = MathUtil.randomRange(0, Battlefield.viewHeight);
            }
        }
    }

    public final void update()
    {
        if (this.kind == 1){
            for (int i = 0; i < this.value; i++){
                this.flakeY[i] += 1 + i % 2;
                this.flakeX[i] += (Game.tickCount + i) % 3 - 1;
                if (this.flakeY[i] > Battlefield.viewHeight){
                    this.flakeY[i] = 0;
                    this.flakeX[i] = MathUtil.randomRange(0, Battlefield.viewWidth);
                }
            }
        } else if (this.kind == 3 && --this.timer <= 0){
            Game.flashScreen = true;
            Game.flashTimer = 4;
            this.timer = this.value;
        }
    }

    // Drawn in view coordinates, over the world
    public final void draw(ScaledGraphics g)
    {
        if (this.kind == 1){
            g.setColor(0xffffff);
            for (int i = 0; i < this.value; i++){
                g.fillRect(this.flakeX[i], this.flakeY[i], 2, 2);
            }
        }
    }
}
