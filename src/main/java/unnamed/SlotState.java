package unnamed;

public final class SlotState {
   public Post image;
   public int row;
   public int column;
   public int index;
   public String label = "";
}
