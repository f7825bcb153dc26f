/*
 * Plain record holding one glyph's fields, copied one-to-one from the constructor with no checks.
 * Every field is public and mutable.
 */
package unnamed;

public final class GlyphInfo {
   public short id;
   public byte category;
   public byte rarity;
   public String name;
   public String description;
   public byte tier;
   public short power;
   public short cost;
   public boolean unlocked;

   public GlyphInfo(short id, byte category, byte rarity, String name, String description, byte tier, short power, short cost, boolean unlocked) {
      this.id = id;
      this.category = category;
      this.rarity = rarity;
      this.name = name;
      this.description = description;
      this.tier = tier;
      this.power = power;
      this.cost = cost;
      this.unlocked = unlocked;
   }
}
