/*
 * Moves one projectile per update call in two phases. In states 1 to 3 it arcs: velY gains 2 per
 * step and velX is eased toward -2..2. When velY reaches 6, the state becomes 4 (or 0 when coming
 * from state 2), with speed 11 aimed at the stored target. In any other state it re-reads the
 * actor at index 0 of Battlefield.actors and steers at that actor's centre, gaining one unit of
 * speed per step. It removes itself from Battlefield.missiles once inside that actor's box.
 */
package unnamed;

public final class HomingMissile
{

    private int posX;

    private int posY;

    private int velX;

    private int velY;

    private int frame;

    private int targetX;

    private int targetY;

    private int speed;

    private int state;

    /**
     * Only the first entry is read: frame counts 0..3 and wraps when it reaches 4.
     */
    private static int[] frameLengths = {
        4, 1, 4
    };

    public final void update()
    {
        if (this.state > 0 && this.state < 4){
            this.posX += this.velX;
            this.posY += this.velY;
            this.velY += 2;
            if (this.velX < -2){
                this.velX += 1;
            }
            if (this.velX > 2){
                this.velX -= 1;
            }
            // velY rises by 2 per step, so a missile starting at velY -4 switches to homing on its
            // fifth update.
            if (this.velY == 6){
                if (this.state == 2){
                    this.state = 0;
                } else{
                    this.state = 4;
                }
                this.speed = 11;
                this.velX = MathUtil.xComponent(MathUtil.angleTo(this.targetX - this.posX, this.targetY - this.posY), this.speed);
                this.velY = MathUtil.yComponent(MathUtil.angleTo(this.targetX - this.posX, this.targetY - this.posY), this.speed);
                return;
            }
        } else{
            Actor target = (Actor)Battlefield.actors.elementAt(0);
            this.targetX = target.posX;
            // Aims at the actor's vertical centre, halfHeight above its posY.
            this.targetY = target.posY - target.halfHeight;
            this.posX += this.velX;
            this.posY += this.velY;
            this.speed += 1;
            this.velX = MathUtil.xComponent(MathUtil.angleTo(this.targetX - this.posX, this.targetY - this.posY), this.speed);
            this.velY = MathUtil.yComponent(MathUtil.angleTo(this.targetX - this.posX, this.targetY - this.posY), this.speed);
            this.frame += 1;
            if (this.frame == frameLengths[0])
            {
                this.frame = 0;
            }
            // Hit test uses open bounds of halfWidth and halfHeight around the aim point, so
            // touching an edge exactly does not count.
            if (this.posX < this.targetX + target.halfWidth && this.posX > this.targetX - target.halfWidth && this.posY < this.targetY + target.halfHeight && this.posY > this.targetY - target.halfHeight)
            {
                Battlefield.missiles.removeElement(this);
            }
        }
    }
}
