/*
 * Static lookup of GlyphInfo by id, kept in a Hashtable under a boxed Short key. Registering an id
 * twice keeps only the later entry, and find returns null for an unknown id. getDelay reads power
 * from the entry it finds, so an unregistered id throws NullPointerException there.
 */
package unnamed;

import java.util.Hashtable;

public final class ItemRegistry
{
    public static void register(GlyphInfo info)
    {
        registry.put(new Short(info.id), info);
    }

    public static GlyphInfo find(short id)
    {
        return (GlyphInfo) registry.get(new Short(id));
    }

    public static short getDelay(short id)
    {
        GlyphInfo gi = find(id);
        return gi.power;
    }

    public static Hashtable registry = new Hashtable();
}
