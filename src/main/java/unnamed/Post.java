package unnamed;

/** One of the player's units: the number the server knows it by, its level and its kind. */
public final class Post
{
    public int number;
    public int level;
    public GlyphInfo source;

    public Post(int number, int level, GlyphInfo source)
    {
        this.number = number;
        this.level = level;
        this.source = source;
    }
}
