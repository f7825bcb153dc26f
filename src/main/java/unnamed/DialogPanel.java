package unnamed;

// The message box: wrapped text over up to three buttons. A timer closes it by itself; a scrolled box
// sits at the bottom of the screen so that what the screen shows above it stays visible.
public final class DialogPanel extends Panel {
    public int timer;
    public boolean scrolled;
    private String[] lines = new String[0];

    public final void setContent(String text, Widget left, Widget center, Widget right) {
        lines = BitmapFont.symbolFont.wrapLines(text, Game.screenWidth - 40);
        leftButton = left;
        centerButton = center;
        rightButton = right;
        scrolled = false;
        selectedIndex = -1;
        int y = Game.screenHeight - 26;
        if (!Game.touchMode) {
            return;
        }
        if (left != null) {
            left.x = 2;
            left.y = y;
        }
        if (center != null) {
            center.x = Game.centerX - 35;
            center.y = y;
        }
        if (right != null) {
            right.x = Game.screenWidth - 72;
            right.y = y;
        }
    }

    public final void update() {
        if (timer > 0 && --timer == 0 && Game.overlay == this) {
            Game.overlay = null;
        }
        super.update();
    }

    public final void paint(ScaledGraphics g) {
        int height = lines.length * (BitmapFont.symbolFont.glyphHeight + 2) + 16;
        int top = scrolled ? Game.screenHeight - headerHeight - height - 6 : (Game.screenHeight - height) / 2;
        MenuDrawing.drawTextBox(g, 10, top, Game.screenWidth - 20, height, lines);
        super.paint(g);
    }
}
