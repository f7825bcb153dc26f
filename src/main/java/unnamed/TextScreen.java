/*
 * A single-field text input screen that shows a wrapped message box above one text field, with an
 * OK, confirm and right button on the bottom row. The constructor fixes the layout from the screen
 * size at construction time. open then resets the field, sets the buttons and installs the screen
 * as Game.overlay. update and onKey forward to the field before Panel.
 */
package unnamed;

public final class TextScreen extends Panel {
   private String[] lines;
   public TextInputField panel;
   private int margin = 40;

   public TextScreen() {
      // The margin is read from screenWidth only once, here. For width 240, the field gets left 50
      // and width 140, so it ends 50 pixels from the right edge.
      if (Game.screenWidth <= 176) {
         this.margin = 10;
      }

      this.panel = new TextInputField();
      this.panel.left = this.margin + 10;
      this.panel.top = Game.screenHeight - Screen.rowHeight - 43;
      this.panel.width = Game.screenWidth - 2*(this.margin + 10);
      this.panel.height = Screen.rowHeight + 2;
      this.panel.focused = true;
      // The right button is the field's own command bar.
      this.rightButton = this.panel.commandBar;
   }

   public final void open(String text, Widget confirmButton, int mode) {
      this.panel.setText("");
      this.panel.inputMode = mode;
      this.lines = BitmapFont.symbolFont.wrapLines(text, Game.screenWidth - (this.margin << 1));
      // A new OK widget is built on each open, reporting to Game.instance with id 8882.
      this.leftButton = new Widget(Texts.okLabel, Game.instance, 8882, null);
      this.centerButton = confirmButton;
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

      Game.overlay = this;
   }

   public final void paint(ScaledGraphics g) {
      // Unlike DialogScreen, the box has a fixed height of 69, so lines beyond its space are not
      // given extra room.
      MenuDrawing.drawTextBox(g, this.margin, Game.screenHeight - 77 - Screen.headerHeight, Game.screenWidth - (this.margin << 1), 69, this.lines);
      this.panel.paint(g);
      super.paint(g);
   }

   public final void onKey(int key) {
      this.panel.handleKey(key);
      super.onKey(key);
   }

   public final void update() {
      this.panel.update();
      super.update();
   }
}
