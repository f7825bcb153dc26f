package unnamed;

/** A set of sprite frames for one body part of a look (head, body, legs or weapon), one per pose. */
public final class SlotTable
{
    public Slot[] slots;

    public static final class Slot
    {
        public int spriteId;
        public int offsetX;
        public int offsetY;
    }

    public SlotTable(int firstSprite, int count)
    {
        this.slots = new Slot[count];
        for (int i = 0; i < count; i++){
            this.slots[i] = new Slot();
            this.slots[i].spriteId = firstSprite + i;
        }
    }
}
