/*
 * Provides one shared chat-style text box that opens over the current screen. show passes a key
 * into the input field and opens the box (busy) only once the field holds text and no overlay is
 * up; showMessage opens it without a key. draw paints a frame, a title and the field while busy.
 * handle reacts to the two widgets' action ids: 8000 sends the text through
 * Battlefield.sendCommand at most once per second, and 8001 deletes a character and closes the box
 * when the field empties. Game's key handling reads busy to keep keypad digits away from the
 * battlefield while typing.
 */
package unnamed;

public final class Frame implements Listener {

   private static Frame instance;
   public TextInputField panel;
   /**
    * True while the box is open; draw paints nothing and Game passes digits through to the
    * battlefield while it is false.
    */
   public boolean busy = false;
   Battlefield gameState;
   /**
    * Time of the last accepted send, used to drop a second send within 1000 ms.
    */
   private long lastTime = 0L;
   /**
    * The ids 8000 and 8001 given here are the cases handle switches on.
    */
   public Widget okButton = new Widget(Texts.sendLabel, this, 8000, 1, Game.screenHeight - Screen.headerHeight + 1);
   public Widget cancelButton = new Widget(Texts.closeLabel, this, 8001, Game.screenWidth - 37 - 16, Game.screenHeight - Screen.headerHeight + 1);
   public Widget actionButton = null;
   String chatTitle;
   
   /**
    * Built once at class load through xorChars and xorToString; index 1 becomes the field title
    * and index 0 prefixes chatTitle in draw.
    */
   private static final String[] labels = {xorToString(xorChars("")),xorToString(xorChars(""))};
   

   public static Frame getInstance() {
      return instance == null?(instance = new Frame()):instance;
   }

   protected Frame() {
      this.panel = new TextInputField();
      this.panel.left = 16;
      // the box's frame starts 2 pixels below the top of the screen
      this.panel.top = 20;
      this.panel.title = labels[1];
      this.panel.width = GameCanvas.instance.getScreenWidth() - 32;
      this.panel.height = Screen.rowHeight + 2;
      this.panel.focused = true;
      this.panel.maxLength = 40;
   }

   /**
    * The key goes into the field first, so the first character typed is what opens the box.
    */
   public final void show(int key, Battlefield gameState, String chatTitle) {
      this.cancelButton.text = Texts.okLabel;
      this.chatTitle = chatTitle;
      this.panel.handleKey(key);
      if(!this.panel.content.equals("") && Game.overlay == null) {
         this.gameState = gameState;
         this.busy = true;
      }
   }

   public final void showMessage(String chatTitle) {
      this.cancelButton.text = Texts.okLabel;
      this.chatTitle = chatTitle;
      if(Game.overlay == null) {
         this.busy = true;
         if(Game.touchMode) {
            this.panel.showTextBox();
         }
      }
   }

   public final void draw(ScaledGraphics g) {
      if(this.busy) {
         MenuDrawing.drawFrame(this.panel.left - 14, this.panel.top - 18, this.panel.width + 28, this.panel.height + 26, g);
         BitmapFont.plainFont.drawText(g, labels[0] + this.chatTitle, this.panel.left, this.panel.top - 13, 0);
         this.panel.paint(g);
      }
   }

   public final void handle(int identifier, Object data) {
      switch(identifier) {
      case 8001:
         this.panel.backspace();
         // Closing happens only when backspace leaves the field empty; while reconnecting it also
         // resets the session and drops the shared action button.
         if(this.panel.content.equals("")) {
            this.busy = false;
            if(Battlefield.reconnecting) {
               this.gameState.resetSession();
               Battlefield.reconnecting = false;
               getInstance().actionButton = null;
            }

         }
         break;
      case 8000:
         if(this.gameState != null) {
            long time = System.currentTimeMillis();
            if(time - this.lastTime < 1000L) {
               return;
            }

            this.lastTime = time;
            Battlefield.sendCommand(this.panel.content, this.chatTitle);
            this.panel.setText("");
            this.cancelButton.text = Texts.okLabel;
         }
      }

   }
   
   /**
    * A one-character input gets an extra XOR with 0x24 before xorToString runs.
    */
   private static char[] xorChars(String str) {
      char[] charArray = str.toCharArray();
      if(charArray.length == 1) charArray[0] ^= 0x24;
      return charArray;
   }
   
   /**
    * XORs each char in place with one of five keys picked by its position modulo 5, then returns
    * the interned string.
    */
   private static String xorToString(char[] str) {
      int len=str.length;
      int round=0;
      while(len>round){
       switch(round%5) {
        case 0:
          str[round]=(char)(str[round]^0x28);break;
        case 1:
          str[round]=(char)(str[round]^0xA);break;
        case 2:
          str[round]=(char)(str[round]^0x5D);break;
        case 3:
          str[round]=(char)(str[round]^0x40);break;
        default:
          str[round]=(char)(str[round]^0x24);break;
       }
       round=round+1;
     }
      return new String(str).intern();
   }
}
