/*
 * Edits one line of text from a phone keypad, a keyboard or a native text box. handleKey routes
 * each key to multi-tap letter entry, direct insertion, caret movement or backspace, changing
 * content and caret. syncMasked and updateScroll then keep the masked copy, the displayed string
 * and the horizontal scroll in step. update must run every tick: it counts down holdTicks to
 * commit a pending multi-tap letter, drives cursor blinking, and opens a native TextBox when the
 * field is tapped. paint draws the field and cursor from that state.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public final class TextInputField implements Listener {
    public int left;
    public int top;
    public int width;
    public int height;
    public boolean focused;
    /**
     * Picks the multi-tap window from repeatDelays; the static block sets it to 2, which gives 20
     * ticks.
     */
    private static int repeatIndex;
    private static final int[] repeatDelays;
    private static int lineHeight;
    /**
     * Keypad letter tables indexed by keyCode - 48, with slots 10 and 11 for the remapped star and
     * pound keys; upperDigitKeys serves input modes 2 and 3.
     */
    private static String[] digitKeys;
    private static String[] upperDigitKeys;
    public String label;
    String content;
    private String maskedText;
    private String displayText;
    private int caret;
    private int tick;
    int maxLength;
    private int scrollX;
    /**
     * Key that last started or cycled a character; -1984 means no key is pending, so the next
     * press starts a new character.
     */
    private int lastKey;
    /**
     * Ticks left in which the same key keeps cycling the last character and a masked field shows
     * that character in plain.
     */
    private int holdTicks;
    private int cycleIndex;
    private int blinkTimer;
    /**
     * 0 is keypad letters, 1 is digits, 2 is a masked password limited to letters and digits, and
     * 3 uses the same limit unmasked.
     */
    int inputMode;
    /**
     * Set once a letter key code arrives; after that, keys at or above 32 are inserted as typed,
     * bypassing multi-tap. saveByte records it, and the constructor sets it from a stored byte.
     */
    public static boolean typed;
    /**
     * 0 is lower case, 1 upper case for one letter, 2 upper case until changed, and 3 the last
     * character of the key's table entry; caseKey cycles through them.
     */
    private int caseMode;
    private static int caseKey;
    public static Canvas canvas;
    public static MIDlet midlet;
    public boolean active;
    public String title;
    public Widget commandBar;
    private static final String[] labels = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    /**
     * Opens the platform text box with the field's title, contents and length limit; handling the
     * result is left to TextBoxListener.
     */
    public final void showTextBox(){
        TextBox textbox = new TextBox(title, "", maxLength, 0);
        textbox.addCommand(new Command(Texts.okLabel, 4, 0));
        textbox.addCommand(new Command(labels[1], 3, 0));
        textbox.setCommandListener(new TextBoxListener(this, textbox));

        // Modes map to the MIDP constraints PASSWORD (65536), NUMERIC (2) and ANY (0); an
        // exception from setConstraints is swallowed, so the box still opens.
        try{
            if(inputMode == 2)
                textbox.setConstraints(65536);
            else
            try{
                if(inputMode == 1)
                    textbox.setConstraints(2);
                else
                    textbox.setConstraints(0);
            }catch(Exception exception){
                throw exception;
            }
        }catch(Exception exception) { }

        textbox.setString(content);
        textbox.setMaxSize(maxLength);
        Display.getDisplay(midlet).setCurrent(textbox);
    }

    public static boolean isAlphanumeric(char c){
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
    }

    public TextInputField(){
        title = "";
        label = "";
        inputMode = 0;
        maxLength = 500;
        content = "";
        maskedText = "";
        displayText = "";
        scrollX = 0;
        lastKey = -1984;
        holdTicks = 0;
        cycleIndex = 0;
        blinkTimer = 10;
        content = "";
        caseMode = 0;
        // lineHeight is static, so every field shares the cursor height computed here.
        lineHeight = BitmapFont.symbolFont.glyphHeight + 1;
        commandBar = new Widget(Texts.inputLabel, this, 1000, null);
        if(RecordStorage.loadByte(labels[2]) == 1){
            typed = true;
        }
    }

    /**
     * Removes the character before the caret and does nothing at position 0.
     */
    public final void backspace(){
        if(caret > 0 && content.length() > 0){
            content = content.substring(0, caret - 1) + content.substring(caret, content.length());
            caret--;
            updateScroll();
            syncMasked();
        }
    }

    /**
     * Keeps the caret visible by shifting the text through scrollX, which stays at or below 0.
     */
    private void updateScroll(){
        if(inputMode == 2){
            displayText = maskedText;
        }else{
            displayText = content;
        }

        // When the field is scrolled and the end of the text has moved inside the box, pulls the
        // text right so its end sits 10 px from the right edge.
        if(scrollX < 0 && BitmapFont.symbolFont.measureWidth(displayText) + scrollX < (width - 4) - 13){
            scrollX = (width - 10) - BitmapFont.symbolFont.measureWidth(displayText);
        }
        // Caret at or past the left edge: scroll so the caret sits 40 px from the left.
        if(scrollX + BitmapFont.symbolFont.measureWidth(displayText.substring(0, caret)) <= 0){
            scrollX = -BitmapFont.symbolFont.measureWidth(displayText.substring(0, caret));
            scrollX += 40;
        }else if(scrollX + BitmapFont.symbolFont.measureWidth(displayText.substring(0, caret)) >= width - 12){
            // Caret past the right edge: width 100 and a caret 95 px in, from scrollX 0, give 90 -
            // 95 - 8 = -13, putting the caret at 82 px.
            scrollX = ((width - 10) - BitmapFont.symbolFont.measureWidth(displayText.substring(0, caret))) - 8;
        }
        if(scrollX > 0){
            scrollX = 0;
        }
    }

    /**
     * Inserts at the caret. Modes 2 and 3 accept only ASCII letters and digits, the same set as
     * isAlphanumeric, and input is dropped at maxLength.
     */
    private void insertChar(int keyCode){
        if(inputMode == 2 || inputMode == 3){
            if((keyCode < 48 || keyCode > 57) && (keyCode < 65 || keyCode > 90) && (keyCode < 97 || keyCode > 122)){
                return;
            }
        }
        if(content.length() < maxLength){
            String s;
            s = content.substring(0, caret) + (char)keyCode;
            if(caret < content.length()){
                s += content.substring(caret, content.length());
            }
            content = s;
            caret++;
            syncMasked();
            updateScroll();
        }
    }

    public final boolean handleKey(int keyCode){
        // Backspace arrives as any of these three codes.
        if(keyCode == 8 || keyCode == -8 || keyCode == 204){
            backspace();
            return true;
        }
        if(keyCode >= 65 && keyCode <= 122 && !typed){
            typed = true;
            RecordStorage.saveByte(labels[0], 1);
        }
        if(typed){
            if(keyCode == 45){
                // A second hyphen right after a hyphen turns it into an underscore; lastKey is
                // then cleared, so a third press inserts a new hyphen.
                if(keyCode == lastKey && holdTicks < repeatDelays[repeatIndex] && caret > 0 && content.charAt(caret - 1) == '-'){
                    content = content.substring(0, caret - 1) + '_' + content.substring(caret);
                    displayText = content;
                    syncMasked();
                    updateScroll();
                    lastKey = -1984;
                    return false;
                }
                lastKey = 45;
            }
            if(keyCode >= 32){
                insertChar(keyCode);
                return false;
            }
        }
        // caseKey switches case mode; holdTicks 1 lets update clear lastKey on the next tick
        // without resetting mode 1.
        if(keyCode == caseKey){
            caseMode++;
            if(caseMode > 3){
                caseMode = 0;
            }
            holdTicks = 1;
            lastKey = keyCode;
            return false;
        }

        // Star and pound are remapped to 58 and 59 so that they index slots 10 and 11 of the key
        // tables.
        if(keyCode == 42){
            keyCode = 58;
        }

        if(keyCode == 35){
            keyCode = 59;
        }

        if(keyCode >= 48 && keyCode <= 59){
            if(inputMode == 0 || inputMode == 2 || inputMode == 3){
                String[] keyTable;

                if(inputMode == 2 || inputMode == 3){
                    keyTable = upperDigitKeys;
                }else{
                    keyTable = digitKeys;
                }
                // a key whose letters are not known types its digit
                if(keyTable[keyCode - 48].length() == 0){ insertChar(keyCode); return true; }
                // Same key again: advance through its letters modulo their count and overwrite the
                // character before the caret, so a key with three letters gives indices 0, 1, 2,
                // 0.
                if(keyCode == lastKey){
                    String s;
                    cycleIndex = (cycleIndex + 1) % keyTable[keyCode - 48].length();
                    char c;
                    if(caseMode == 0){
                        c = Character.toLowerCase(keyTable[keyCode - 48].charAt(cycleIndex));
                    }else if(caseMode == 1){
                        c = Character.toUpperCase(keyTable[keyCode - 48].charAt(cycleIndex));
                    }else if(caseMode == 2){
                        c = Character.toUpperCase(keyTable[keyCode - 48].charAt(cycleIndex));
                    }else{
                        c = keyTable[keyCode - 48].charAt(keyTable[keyCode - 48].length() - 1);
                    }
                    s = content.substring(0, caret - 1) + c;
                    if(caret < content.length()){
                        s += content.substring(caret, content.length());
                    }
                    content = s;
                    // Each press restarts the window, so a letter stays open while presses come
                    // within 20 ticks.
                    holdTicks = repeatDelays[repeatIndex];
                    syncMasked();
                }else if(content.length() < maxLength){
                    // Mode 1 is one-shot: starting a new character while another is pending
                    // returns to lower case.
                    if(caseMode == 1 && lastKey != -1984){
                        caseMode = 0;
                    }
                    cycleIndex = 0;
                    char c;
                    if(caseMode == 0){
                        c = Character.toLowerCase(keyTable[keyCode - 48].charAt(cycleIndex));
                    }else if(caseMode == 1){
                        c = Character.toUpperCase(keyTable[keyCode - 48].charAt(cycleIndex));
                    }else if(caseMode == 2){
                        c = Character.toUpperCase(keyTable[keyCode - 48].charAt(cycleIndex));
                    }else{
                        c = keyTable[keyCode - 48].charAt(keyTable[keyCode - 48].length() - 1);
                    }
                    String s;
                    s = content.substring(0, caret) + c;
                    if(caret < content.length()){
                        s += content.substring(caret, content.length());
                    }
                    content = s;
                    holdTicks = repeatDelays[repeatIndex];
                    caret++;
                    syncMasked();
                    updateScroll();
                }else{
                    return true;
                }
                lastKey = keyCode;
                return true;
            }
            // Numeric mode inserts the key code directly, with no cycling.
            if(inputMode == 1){
                insertChar(keyCode);
                holdTicks = 1;
                return true;
            }
        }else{
            // Any non-keypad key ends pending multi-tap input; 14 and 15 move the caret left and
            // right and restart the steady cursor.
            cycleIndex = 0;
            lastKey = -1984;
            if(keyCode == 14){
                if(caret > 0){
                    caret--;
                    updateScroll();
                    blinkTimer = 10;
                    return false;
                }
            }else if(keyCode == 15){
                if(caret < content.length()){
                    caret++;
                    updateScroll();
                    blinkTimer = 10;
                    return false;
                }
            }else{
                if(keyCode == 19){
                    backspace();
                    return false;
                }
                lastKey = keyCode;
            }
        }
        return true;
    }

    public final void paint(ScaledGraphics scaledgraphics){
        scaledgraphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);

        if(inputMode == 2){
            displayText = maskedText;
        }else{
            displayText = content;
        }

        MenuDrawing.drawInputField(scaledgraphics, focused, left, top, width, height, 4 + scrollX + left, top + (height - BitmapFont.symbolFont.glyphHeight) / 2, displayText);
        scaledgraphics.setClip(left + 3, top + 1, width - 4, height - 4);
        scaledgraphics.setColor(0);

        // The cursor is hidden while a multi-tap letter is pending; it stays solid while
        // blinkTimer runs, then blinks 5 ticks on and 5 off.
        if(focused && holdTicks == 0){
            if(blinkTimer > 0 || tick / 5 % 2 == 0){
                scaledgraphics.setColor(11184810);
                scaledgraphics.fillRect(5 + scrollX + left + BitmapFont.symbolFont.measureWidth(displayText.substring(0, caret)) - 1, top + (height - lineHeight) / 2 + 1, 1, lineHeight);
            }
        }
    }

    /**
     * Masks every character with '*', except that while holdTicks runs, the character before the
     * caret is shown in plain.
     */
    private void syncMasked(){
        if(inputMode == 2){
            maskedText = "";
            for(int i = 0; i < content.length(); i++){
                maskedText += "*";
            }

            if(holdTicks > 0 && caret > 0){
                maskedText = maskedText.substring(0, caret - 1) + content.charAt(caret - 1) + maskedText.substring(caret, maskedText.length());
            }
        }
    }

    public final void update(){
        tick++;

        if(holdTicks > 0){
            holdTicks--;

            // Window ended: the pending letter is committed, one-shot upper case is dropped unless
            // caseKey opened the window, and the mask is restored.
            if(holdTicks == 0){
                cycleIndex = 0;
                if(caseMode == 1 && lastKey != caseKey){
                    caseMode = 0;
                }
                lastKey = -1984;
                syncMasked();
            }
        }
        if(blinkTimer > 0){
            blinkTimer--;
        }
        // A tap inside the field opens the native text box; a tap elsewhere removes focus.
        if(Game.pointerTapped){
            if(Game.isPointerWithin(left, top, width, height)){
                showTextBox();

                return;
            }

            focused = false;
        }
    }

    public final String getText(){
        return content;
    }

    /**
     * Null is ignored; otherwise pending multi-tap state is cleared and the caret goes to the end.
     */
    public final void setText(String s){
        if(s != null){
            lastKey = -1984;
            holdTicks = 0;
            cycleIndex = 0;
            content = s;
            displayText = s;
            syncMasked();
            caret = s.length();
            updateScroll();
        }
    }

    public final void setMaxLength(int i){
        maxLength = i;
    }

    /**
     * Tag 1000 comes from commandBar and deletes one character.
     */
    public final void handle(int action, Object param){
        switch(action){
            case 1000:
                backspace();
                break;
        }
    }
    static {
        repeatIndex = 2;
        repeatDelays = (new int[] {
            10, 15, 20
        });
        lineHeight = 0;
        // The last two entries, for star and pound, are empty, so those keys go through insertChar
        // instead of cycling; in upperDigitKeys the slots for 0 and 1 are empty too.
        digitKeys = (new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), "", ""
        });
        upperDigitKeys = (new String[] {
            "", "", decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), "", ""
        });
        String[] extraLabels = {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
        };
        caseKey = 11;
    }

    private static char[]decodeChars(String val) {
    	// Single-character input gets an extra XOR here before decodeString.
    	char[] c = val.toCharArray();
		if(c.length == 1) {
			c[0] ^= 76;
		}
		return c;
    }
    
	// Reverses the position-dependent XOR applied to embedded strings.
	private static String decodeString(char[] value) {
		// XORs each character in place with a key chosen from five constants by its position
		// modulo 5, and interns the result.
		char[] c = value;
		int l = c.length;
		for(int i =0; i < l; i++) {
			int key;
			switch(i % 5) {
				case 0:
					key = 53;
					break;
				case 1:
					key = 122;
					break;
				case 2:
					key = 124;
					break;
				case 3:
					key = 116;
					break;
				default:
					key = 76;
					break;
			}
			c[i] ^= key;
		}
		
		return new String(c).intern();
	}
}
