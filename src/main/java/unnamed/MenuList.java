/*
 * Keeps the chat logs shown in the chat menu, with a wrapping selection index and a list of
 * distinct names. A lazily built singleton starts with four seeded logs. addText finds or creates
 * a log by title, appends a sender line and the wrapped message, and refreshes the open chat view
 * when the reader was on the last line. reset drops the singleton, so the next getInstance starts
 * over.
 */
package unnamed;

import java.util.Vector;

public final class MenuList{

    public Vector items;
    private static MenuList instance;
    public int selectedIndex;
    public static boolean flagQ;
    public static boolean flagF;
    public static boolean flagR;
    public static boolean flagS;
    public Vector uniqueNames;
    /**
     * Prefixes for the seeded intro lines, decoded once at class load through decodeChars and then
     * decodeString.
     */
    private static final String[] labelTable = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    /**
     * Wraps past the last log back to 0; selectPrevious wraps the other way.
     */
    public final void selectNext(){
        selectedIndex++;

        if(selectedIndex > items.size() - 1){
            selectedIndex = 0;
        }
    }

    public final void selectPrevious(){
        selectedIndex--;

        if(selectedIndex < 0){
            selectedIndex = items.size() - 1;
        }
    }

    public final void setIndex(int i){
        selectedIndex = i;
    }

    /**
     * indexOf gives -1 for a log not in the list, and getSelected then throws, so only pass logs
     * held in items.
     */
    public final void select(ChatLog chl){
        selectedIndex = items.indexOf(chl);
    }

    public final void selectLast(){
        selectedIndex = items.size() - 1;
    }

    public static MenuList getInstance(){
        if(instance == null){
            instance = new MenuList();
            return instance;
        }

        return instance;
    }

    public MenuList(){
        selectedIndex = 0;
        items = new Vector();
        uniqueNames = new Vector();
        // Seeded logs get kinds 0, 1, 3 and 4; logs created later by addItem get kind 2.
        items.addElement(new ChatLog(Texts.guildTitles[0], 0));
        items.addElement(new ChatLog(Texts.partyTitles[0], 1));
        items.addElement(new ChatLog(Texts.tradeTitles[0], 3));
        items.addElement(new ChatLog(Texts.systemTitles[0], 4));
        ChatLog chl;
        (chl = findItem(Texts.tradeTitles[0])).appendText("" + labelTable[0] + Texts.tradeTitles[1]);
        chl.appendText("" + labelTable[4] + Texts.tradeTitles[2]);
        chl.appendText("" + labelTable[5] + Texts.tradeTitles[3]);
        findItem(Texts.partyTitles[0]).appendText("" + labelTable[2] + Texts.partyTitles[1]);
        findItem(Texts.systemTitles[0]).appendText("" + labelTable[3] + Texts.systemTitles[1]);
        findItem(Texts.guildTitles[0]).appendText("" + labelTable[1] + Texts.guildTitles[1]);
        
    }

    /**
     * Linear search by title that returns the first match, or null when none matches.
     */
    public final ChatLog findItem(String s){
        for(int i = 0; i < items.size(); i++){
            ChatLog chl;
            if((chl = (ChatLog)items.elementAt(i)).title.equals(s)){
                return chl;
            }
        }

        return null;
    }

    public final void addText(String pmTitle, String sender, String text){
        ChatLog pm;
        if((pm = findItem(pmTitle)) == null){
            pm = addItem(pmTitle);
        }


        // Checked before appending, since the scroll test compares against the current last line.
        boolean keepAtEnd = false;

        if(Battlefield.chatOpen){
            if(getInstance().getSelected() == pm && Battlefield.scrollIndex == pm.lines.size() - 1) {
                keepAtEnd = true;
            }
        }

        pm.lines.addElement(ChatLog.labels[0] + sender);
        // Wraps the message at 160 px; the sender line and each wrapped line carry different
        // ChatLog.labels prefixes.
        Vector wrappedText = BitmapFont.hudFont.wrapText(text, 160);
        for(int i = 0; i < wrappedText.size(); i++){
            pm.lines.addElement(ChatLog.labels[1] + wrappedText.elementAt(i));
        }
        
        if(keepAtEnd) {
            Battlefield.getInstance().refresh();
        }

        // Runs after every append, so the log's own trimming rule applies to each new message.
        pm.trimLines();
    }

    public final ChatLog getSelected(){
        return (ChatLog)items.elementAt(selectedIndex);
    }

    /**
     * Creates a kind-2 log; without touch mode it first gets a hint line.
     */
    public final ChatLog addItem(String s){
        ChatLog chl = new ChatLog(s, 2);

        if(!Game.touchMode){
            chl.appendText("" + labelTable[6] + Texts.newMessageHint);
        }

        items.addElement(chl);
        return chl;
    }

    /**
     * Adds the name only if it is not already present, so removeName need only remove the first
     * match.
     */
    public final void addName(String s){
        for(int i = 0; i < uniqueNames.size(); i++){
            if(((String)uniqueNames.elementAt(i)).equals(s)){
                return;
            }
        }

        uniqueNames.addElement(s);
    }

    public final void removeName(String s){
        for(int i = 0; i < uniqueNames.size(); i++){
            if(((String)uniqueNames.elementAt(i)).equals(s)){
                uniqueNames.removeElementAt(i);
                return;
            }
        }
    }

    public static void reset() {
        instance = null;
    }

    private static char[]decodeChars(String val) {
    	// Single-character input is XORed here and then again by decodeString with its position-0
    	// key; longer input passes through unchanged.
    	char[] c = val.toCharArray();
		if(c.length == 1) {
			c[0] ^= 52;
		}
		return c;
    }
    
	// Reverses the position-dependent XOR applied to embedded strings.
	private static String decodeString(char[] value) {
		// XORs each character in place with a key chosen from five constants by its position
		// modulo 5; the interned result gives one shared instance per distinct string.
		char[] c = value;
		int l = c.length;
		for(int i =0; i < l; i++) {
			int key;
			switch(i % 5) {
				case 0:
					key = 113;
					break;
				case 1:
					key = 113;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 125;
					break;
				default:
					key = 52;
					break;
			}
			c[i] ^= key;
		}
		
		return new String(c).intern();
	}
}
