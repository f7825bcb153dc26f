package unnamed;

/**
 * A person in the world: the local player (getInstance) or another player the server shows.
 * posX and posY are the middle of its feet, in world pixels.
 */
public final class Actor
{
    public static Actor current;
    public static boolean frozen;
    // Per pose (standing, stepping), per part (head, body, legs, weapon): the part's slot, its x
    // offset and its height above the feet
    public static int[][][] frameTable = {
        { {0, -6, 44}, {0, -8, 30}, {0, -6, 14}, {0, 4, 32} },
        { {1, -6, 45}, {1, -8, 31}, {1, -6, 15}, {1, 5, 33} }
    };
    public int id;
    public String name = "";
    public int posX;
    public int posY;
    public int lastSentX;
    public int lastSentY;
    public int height = 44;
    public int halfWidth = 10;
    public int halfHeight = 22;
    public int facing = 1;
    // Indexes into Battlefield.slotTables of the head, body, legs and weapon
    public int[] look = new int[4];
    public SpeechBubble bubble;
    public Creature selectedCreature;
    public Actor selectedTarget;
    public Object value;
    public PlayerEntry stats;
    public int maxCount;
    public Post[] posts;
    private int damage;
    private int damageTicks;
    private int stepTicks;

    public static Actor getInstance()
    {
        if (current == null){
            current = new Actor();
        }
        return current;
    }

    public static void clearAll()
    {
        Battlefield.actors.removeAllElements();
        frozen = false;
    }

    // The default look of a part for a character's flag
    public static SlotTable slotFor(byte flag)
    {
        return Battlefield.slotTables[flag];
    }

    public final void moveTo(int x, int y)
    {
        if (x != this.posX){
            this.facing = x > this.posX ? 1 : -1;
        }
        if (x != this.posX || y != this.posY){
            this.stepTicks++;
        }
        this.posX = x;
        this.posY = y;
    }

    public final void receiveAttack(int damageMin, int damageMax, boolean mobile, int typeId)
    {
        this.damage = MathUtil.randomRange(damageMin, damageMax);
        this.damageTicks = 20;
        if (this == current){
            Battlefield.hitFlash = 1;
            Battlefield.hitFlashTime = 0;
        }
    }

    public final void draw(ScaledGraphics g)
    {
        int[][] pose = frameTable[(this.stepTicks >> 2) % frameTable.length];
        for (int part = 0; part < 4; part++){
            SlotTable.Slot slot = Battlefield.slotTables[this.look[part]].slots[pose[part][0]];
            ImageDrawer.drawFrame(g, slot.spriteId, this.posX + this.facing * pose[part][1] + slot.offsetX, this.posY - pose[part][2] + slot.offsetY, this.facing < 0 ? 2 : 0, 0);
        }
        BitmapFont.plainFont.drawText(g, this.name, this.posX, this.posY - this.height - 14, 2);
        if (this.damageTicks > 0){
            this.damageTicks--;
            BitmapFont.shadowFont.drawText(g, "-" + this.damage, this.posX, this.posY - this.height - 14 - (20 - this.damageTicks), 2);
        }
    }
}
