package unnamed;

public final class DialogScreen extends Panel implements Listener {

   private String[] lines;
   public TextInputField firstPanel;
   public TextInputField secondPanel;
   private int margin;
   private int selected; //选中的文本框
   private int lineCount;
   private int maxWidth;
   
   private static final String[] labels = {xorToString(xorChars("")),xorToString(xorChars("")),xorToString(xorChars(""))};

   public DialogScreen() {
      this.firstPanel = new TextInputField();
      this.secondPanel = new TextInputField();
   }
   
   public final void setTexts(String firstLabel, String secondLabel) { 
      this.maxWidth = BitmapFont.symbolFont.measureWidth(secondLabel) > BitmapFont.symbolFont.measureWidth(firstLabel) ? BitmapFont.symbolFont.measureWidth(secondLabel) : BitmapFont.symbolFont.measureWidth(firstLabel);
      this.margin = 40;
      this.selected = 0;
      if(Game.screenWidth <= 176) {
         this.margin = 10;
      }
      this.firstPanel.left = margin + maxWidth + 10;
      this.firstPanel.width = Game.screenWidth - 2*margin - maxWidth - 20;
      this.firstPanel.top = Game.screenHeight - 2*Screen.rowHeight - 50;
      this.firstPanel.height = Screen.rowHeight + 2;
      this.firstPanel.focused = true;
      this.firstPanel.label = firstLabel;
      this.secondPanel.left = margin + maxWidth + 10;
      this.secondPanel.top = Game.screenHeight - Screen.rowHeight - 43;
      this.secondPanel.width = Game.screenWidth - 2*margin - maxWidth - 20;
      this.secondPanel.height = Screen.rowHeight + 2;
      this.secondPanel.label = secondLabel;
      this.centerButton = this.firstPanel.commandBar;
   }

   public final void open(String msg, Widget buttonLeft, Widget buttonRight, int firstMode, int secondMode) {
      this.firstPanel.setText("");
      this.firstPanel.inputMode = firstMode;
      this.secondPanel.setText("");
      this.secondPanel.inputMode = secondMode;
      
      this.lines = BitmapFont.symbolFont.wrapLines(msg, Game.screenWidth - this.margin*3);
      this.lineCount = BitmapFont.symbolFont.wrapText(msg, Game.screenWidth - this.margin*3).size();
      System.out.println(this.labels[2] + this.lineCount);
      this.leftButton = buttonLeft;
      this.rightButton = buttonRight;
      Game.overlay = this;
   }

   public final void paint(ScaledGraphics g) {
      MenuDrawing.drawTextBox(g, this.margin, Game.screenHeight - 85 - Screen.headerHeight - this.lineCount*13, Game.screenWidth - (this.margin << 1), 80 + this.lineCount*13, this.lines);
      BitmapFont.symbolFont.drawText(g, this.firstPanel.label + labels[1], this.firstPanel.left - maxWidth - 5, this.firstPanel.top + 5, 0);
      this.firstPanel.paint(g);
      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
      BitmapFont.symbolFont.drawText(g, this.secondPanel.label + labels[0], this.secondPanel.left - maxWidth - 5, this.secondPanel.top + 5, 0);
      this.secondPanel.paint(g);
      super.paint(g);
   }

   public final void onKey(int key) {
      if(this.selected == 0) {
         this.firstPanel.handleKey(key);
      } else {
         this.secondPanel.handleKey(key);
      }
      super.onKey(key);
   }

   public final void update() {
      if(Game.keyPressed[2])
         this.selected = 0;
      if(Game.keyPressed[8])
         this.selected = 1;
      if(this.selected == 0) {
         this.firstPanel.focused = true;
         this.secondPanel.focused = false;
         this.centerButton = this.firstPanel.commandBar;
         this.firstPanel.update();
      } else {
         this.firstPanel.focused = false;
         this.secondPanel.focused = true;
         this.centerButton = this.secondPanel.commandBar;
         this.secondPanel.update();
      }
      
      if(Game.touchMode && Game.pointerTapped && Game.pointerValid) {
         if(Game.isPointerWithin(this.firstPanel.left, this.firstPanel.top, this.firstPanel.width, this.firstPanel.height)) {
            this.selected = 0;
         }
         if(Game.isPointerWithin(this.secondPanel.left, this.secondPanel.top, this.secondPanel.width, this.secondPanel.height)) {
            this.selected = 1;
         }
      }
      
      if(this.leftButton != null) {
         this.leftButton.x = Game.screenWidth / 2 - 160;
         this.leftButton.y = Game.screenHeight - 26;
      }

      if(this.rightButton != null) {
         this.rightButton.x = Game.screenWidth / 2 - 35;
         this.rightButton.y = Game.screenHeight - 26;
      }
      
      if(this.centerButton != null) {
         this.centerButton.x = Game.screenWidth / 2 + 88;
         this.centerButton.y = Game.screenHeight - 26;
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
