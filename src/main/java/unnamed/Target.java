package unnamed;

/** A place a creature can attack that is not a person; struck once an attack reaches it. */
public final class Target
{
    public int posX;
    public int posY;
    public boolean struck;

    public Target(int posX, int posY)
    {
        this.posX = posX;
        this.posY = posY;
    }
}
