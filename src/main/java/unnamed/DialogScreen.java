/*
 * A two-field input dialog that shows a wrapped message box with a label and a text field on each
 * of two rows, and left, center and right buttons along the bottom. setTexts lays out the fields
 * and must run before open, because open wraps the message using the margin that setTexts sets.
 * open clears and configures both fields, wraps the message and installs the dialog as
 * Game.overlay. After that, update picks the active field from keys or taps and keeps the right
 * button bound to that field's command bar, while onKey sends keys only to the selected field.
 */
package unnamed;

public final class DialogScreen extends Panel implements Listener {

   private String[] lines;
   public TextInputField firstField;
   public TextInputField secondField;
   private int margin;
   private int selected; //选中的文本框
   private int lineCount;
   private int maxWidth;
   
   /**
    * Each entry is decoded once, at class load, by xorToString.
    */
   private static final String[] labels = {xorToString(xorChars("")),xorToString(xorChars("")),xorToString(xorChars(""))};

   public DialogScreen() {
      this.firstField = new TextInputField();
      this.secondField = new TextInputField();
   }
   
   /**
    * Label column width is the wider of the two labels. For screenWidth 240 and maxWidth 60, the
    * margin is 40, so each field starts at 40+60+10=110 and is 240-80-60-20=80 wide, ending at
    * 190, ten pixels inside the right margin.
    */
   public final void setTexts(String firstLabel, String secondLabel) { 
      this.maxWidth = BitmapFont.symbolFont.measureWidth(secondLabel) > BitmapFont.symbolFont.measureWidth(firstLabel) ? BitmapFont.symbolFont.measureWidth(secondLabel) : BitmapFont.symbolFont.measureWidth(firstLabel);
      this.margin = 40;
      this.selected = 0;
      if(Game.screenWidth <= 176) {
         this.margin = 10;
      }
      this.firstField.left = margin + maxWidth + 10;
      this.firstField.width = Game.screenWidth - 2*margin - maxWidth - 20;
      this.firstField.top = Game.screenHeight - 2*Screen.rowHeight - 50;
      this.firstField.height = Screen.rowHeight + 2;
      this.firstField.focused = true;
      this.firstField.label = firstLabel;
      this.secondField.left = margin + maxWidth + 10;
      this.secondField.top = Game.screenHeight - Screen.rowHeight - 43;
      this.secondField.width = Game.screenWidth - 2*margin - maxWidth - 20;
      this.secondField.height = Screen.rowHeight + 2;
      this.secondField.label = secondLabel;
      // Starts on the first field's command bar, matching selected = 0.
      this.rightButton = this.firstField.commandBar;
   }

   public final void open(String msg, Widget buttonLeft, Widget buttonRight, int firstMode, int secondMode) {
      this.firstField.setText("");
      this.firstField.inputMode = firstMode;
      this.secondField.setText("");
      this.secondField.inputMode = secondMode;
      
      // Wrap width leaves one and a half margins of slack beyond the box's own two margins.
      this.lines = BitmapFont.symbolFont.wrapLines(msg, Game.screenWidth - this.margin*3);
      this.lineCount = BitmapFont.symbolFont.wrapText(msg, Game.screenWidth - this.margin*3).size();
      System.out.println(this.labels[2] + this.lineCount);
      this.leftButton = buttonLeft;
      this.centerButton = buttonRight;
      Game.overlay = this;
   }

   public final void paint(ScaledGraphics g) {
      // The box grows upward as lines are added, and its bottom stays fixed. For example, 3 lines
      // give a height of 80+39=119 and a top of screenHeight-85-headerHeight-39, so the bottom is
      // always at screenHeight-5-headerHeight.
      MenuDrawing.drawTextBox(g, this.margin, Game.screenHeight - 85 - Screen.headerHeight - this.lineCount*13, Game.screenWidth - (this.margin << 1), 80 + this.lineCount*13, this.lines);
      BitmapFont.symbolFont.drawText(g, this.firstField.label + labels[1], this.firstField.left - maxWidth - 5, this.firstField.top + 5, 0);
      this.firstField.paint(g);
      // Resets to a full-screen clip so the second label is not cut off by whatever clip the first
      // field's painting leaves.
      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
      BitmapFont.symbolFont.drawText(g, this.secondField.label + labels[0], this.secondField.left - maxWidth - 5, this.secondField.top + 5, 0);
      this.secondField.paint(g);
      super.paint(g);
   }

   /**
    * Keys go to one field only, then to Panel for button handling.
    */
   public final void onKey(int key) {
      if(this.selected == 0) {
         this.firstField.handleKey(key);
      } else {
         this.secondField.handleKey(key);
      }
      super.onKey(key);
   }

   /**
    * Focus and the right button are set from the selection before touch is checked. A field picked
    * by a tap therefore becomes focused on the next update.
    */
   public final void update() {
      if(Game.keyPressed[2])
         this.selected = 0;
      if(Game.keyPressed[8])
         this.selected = 1;
      if(this.selected == 0) {
         this.firstField.focused = true;
         this.secondField.focused = false;
         this.rightButton = this.firstField.commandBar;
         this.firstField.update();
      } else {
         this.firstField.focused = false;
         this.secondField.focused = true;
         this.rightButton = this.secondField.commandBar;
         this.secondField.update();
      }
      
      if(Game.touchMode && Game.pointerTapped && Game.pointerValid) {
         if(Game.isPointerWithin(this.firstField.left, this.firstField.top, this.firstField.width, this.firstField.height)) {
            this.selected = 0;
         }
         if(Game.isPointerWithin(this.secondField.left, this.secondField.top, this.secondField.width, this.secondField.height)) {
            this.selected = 1;
         }
      }
      
      // Bottom-row button positions are recomputed every frame from the current screen size.
      if(this.leftButton != null) {
         this.leftButton.x = Game.screenWidth / 2 - 160;
         this.leftButton.y = Game.screenHeight - 26;
      }

      if(this.centerButton != null) {
         this.centerButton.x = Game.screenWidth / 2 - 35;
         this.centerButton.y = Game.screenHeight - 26;
      }
      
      if(this.rightButton != null) {
         this.rightButton.x = Game.screenWidth / 2 + 88;
         this.rightButton.y = Game.screenHeight - 26;
      }

      super.update();
   }

   public final void handle(int identifier, Object data) {
   }
   
   private static char[] xorChars(String str) {
      char[] charArray = str.toCharArray();
      if(charArray.length == 1) charArray[0] ^= 0x71;
      return charArray;
   }
   
   /**
    * XORs each char in place with a key chosen by its position modulo 5, using five fixed keys in
    * rotation, then interns the result.
    */
   private static String xorToString(char[] str) {
      int len=str.length;
      int round=0;
      while(len>round){
       switch(round%5) {
        case 0:
          str[round]=(char)(str[round]^0x47);break;
        case 1:
          str[round]=(char)(str[round]^0x35);break;
        case 2:
          str[round]=(char)(str[round]^0xE);break;
        case 3:
          str[round]=(char)(str[round]^0x7D);break;
        default:
          str[round]=(char)(str[round]^0x71);break;
       }
       round=round+1;
     }
      return new String(str).intern();
   }

}
