package unnamed;

/** One of the player's units: the number the server knows it by, its level and its kind. */
public final class Post
{
    public int power;
    public int level;
    public GlyphInfo source;

    public Post(int power, int level, GlyphInfo source)
    {
        this.power = power;
        this.level = level;
        this.source = source;
    }
}
