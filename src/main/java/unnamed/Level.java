/*
 * Plain data holder for a level's id, name and LevelItem array.
 */
package unnamed;

public final class Level
{
    public int id;
    public String name;

    public LevelItem[] items;
}
