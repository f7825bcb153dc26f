/*
 * Holds a text entry's kind, frame ids, labels and spacing, with its main and alternate text
 * wrapped at width 155 in the plain and outline fonts when built.
 */
package unnamed;

public final class TextBlock
{

    public int kind;

    public short[] frames;

    public String[] lines;

    public String[] altLines;

    public String[] labels;

    public short spacing;

    public TextBlock(byte kind, String text, String altText, String[] labels, short[] frames, short spacing)
    {
        this.kind = kind;
        this.lines = BitmapFont.plainFont.wrapLines(text, 155);
        this.altLines = BitmapFont.outlineFont.wrapLines(altText, 155);
        this.labels = labels;
        this.frames = frames;
        this.spacing = spacing;
    }
}
