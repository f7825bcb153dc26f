/*
 * Mutable list entry with a kind, level, count, two strings and an x,y position.
 */
package unnamed;

public final class ListEntry {

   public int kind;
   public int level;
   public short count;
   public String title;
   public String text;
   public int x;
   public int y;

   /**
    * kind and level arrive as byte and short and are widened into int fields.
    */
   public ListEntry(byte kind, short level, short count, String title, String text, int x, int y) {
      this.level = level;
      this.count = count;
      this.kind = kind;
      this.title = title;
      this.text = text;
      this.x = x;
      this.y = y;
   }
}
