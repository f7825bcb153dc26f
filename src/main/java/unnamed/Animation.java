package unnamed;

/** One frame of a creature made of parts: which region each part shows and where. */
public final class Animation
{
    public byte[] partIndices;
    public int[] xCoords;
    public int[] yCoords;

    public Animation(byte[] partIndices, int[] xCoords, int[] yCoords)
    {
        this.partIndices = partIndices;
        this.xCoords = xCoords;
        this.yCoords = yCoords;
    }
}
