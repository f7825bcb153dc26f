/*
 * Public holder for a menu's id, name, grid size, flags and string table.
 */
package unnamed;

public final class MenuData {
   public int id;
   public String name;
   public int columns;
   public int rows;
   public int flags;
   public String[][] table;
}
