/*
 * Plain holder of a count and two Frame arrays, with no behavior.
 */
package unnamed;

public final class ItemBuffer {
    public int count;
    public Frame entries[];
    public Frame extras[];
}
