/*
 * Holds text, a font and a size; the one-argument constructor defaults to hudFont and size 20.
 */
package unnamed;

public final class TextLabel {
    public String text;
    BitmapFont font;
    public int size;

    public TextLabel(String s){
        font = BitmapFont.hudFont;
        text = s;
        size = 20;
    }

    public TextLabel(String s, BitmapFont f, int i){
        font = f;
        text = s;
        size = i;
    }
}
