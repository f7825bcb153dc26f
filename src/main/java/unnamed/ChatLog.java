/*
 * Keeps one chat channel's title, channel number and a list of display lines. appendText wraps
 * incoming text with the HUD font at width 160 and appends the pieces. It refreshes the
 * battlefield view when the reader was at the bottom of this log in the open chat. It then trims
 * the list back to 50 entries.
 */
package unnamed;

import java.util.Vector;

public final class ChatLog
{

    public int channel;

    public String title;

    /**
     * Wrapped lines in arrival order; appendText grows it and trimLines caps it.
     */
    public Vector lines;

    /**
     * Two strings built once at class load, each literal going through prepareChars and then
     * unmaskString.
     */
    static final String[] labels = {
        unmaskString(prepareChars("")),
        unmaskString(prepareChars(""))
    };

    public ChatLog(String title, int channel)
    {
        this.lines = new Vector();
        this.title = title;
        this.channel = channel;
    }

    /**
     * Title stays null and channel stays 0; only the line list is created.
     */
    public ChatLog()
    {
        this.lines = new Vector();
    }

    /**
     * Removes the entry at index 1 while more than 50 remain, so the first entry is kept and the
     * oldest lines after it go; e.g. 53 lines lose three and end at 50.
     */
    final void trimLines()
    {
        for (; this.lines.size() > 50; this.lines.removeElementAt(1)){
        }
    }

    public final void appendText(String text)
    {
        // Decided before the new lines are added, because afterwards size() - 1 would no longer
        // match the scroll index of a reader sitting on the last line.
        int keepAtEnd = 0;
        if (Battlefield.chatOpen && MenuList.getInstance().getSelected() == this && Battlefield.scrollIndex == this.lines.size() - 1){
            keepAtEnd = 1;
        }
        Vector wrapped = BitmapFont.hudFont.wrapText(text, 160);
        for (int index = 0; index < wrapped.size(); index++){
            this.lines.addElement(wrapped.elementAt(index));
        }
        if (keepAtEnd != 0){
            Battlefield.getInstance().refresh();
        }
        this.trimLines();
    }

    /**
     * A single-character input is XORed with 3 before unmaskString runs; empty or longer input
     * passes through unchanged.
     */
    private static char[] prepareChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 3;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by position modulo 5 (22, 27, 119, 20, 3) and
     * returns the interned result; the array passed in is modified.
     */
    private static String unmaskString(char[] input)
    {
        int length = input.length;
        char[] work = input;
        for (int i = 0; (length = length) > i; i++){
            int key;
            switch (i % 5){
            case 0: 
                key = 22;
                break;

            case 1: 
                key = 27;
                break;

            case 2: 
                key = 119;
                break;

            case 3: 
                key = 20;
                break;

            default: 
                key = 3;
                break;
            }
            work[i] = (char)(work[i] ^ key);
        }

        return new String(work).intern();
    }
}
