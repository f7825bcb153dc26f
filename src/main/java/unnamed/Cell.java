/*
 * Plain mutable record of a kind byte, a sub byte and an int amount.
 */
package unnamed;

public final class Cell
{
    public byte kind;
    public byte sub;
    public int amount;
}
