/*
 * Pairs a string with a byte kind, both set by the constructor.
 */
package unnamed;

public final class TaggedString {
    public String text;
    public byte kind;

    public TaggedString(String s, byte b){
        text = s;
        kind = b;
    }
}
