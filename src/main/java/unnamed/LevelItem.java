/*
 * Plain data holder for one item's kind, label, numbers, text lines and icons.
 */
package unnamed;

public final class LevelItem
{
    public byte kind;
    public String label;
    public int cost;
    public int range;
    public int power;
    public String[] lines;

    public CooldownIcon[] entries;
}
