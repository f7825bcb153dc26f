/*
 * Mutable coordinate triple. z starts at zero and x and y are set by callers.
 */
package unnamed;

public final class Position {
   public int x;
   public int y;
   public int z = 0;
}
