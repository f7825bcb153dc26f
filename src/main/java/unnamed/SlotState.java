/*
 * Public holder for a post's row, column, index and label. The label starts non-null.
 */
package unnamed;

public final class SlotState {
   public Post post;
   public int row;
   public int column;
   public int index;
   public String label = "";
}
