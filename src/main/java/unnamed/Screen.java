package unnamed;

// Base of the screens and overlays: the three soft-key buttons (left soft key, fire, right soft key),
// fired by their keys or a tap, drawn in the bar at the bottom
public class Screen {
    public static int headerHeight = 20;
    public static int rowHeight = 18;
    // slot pressed this frame, fired on the next so that it is drawn pressed once
    public static int selectedIndex = -1;
    // slot under the pointer while it is held down
    public static int focusIndex = -1;
    private static final int[] SLOT_KEYS = { 12, 5, 13 };
    public Widget leftButton;
    public Widget centerButton;
    public Widget rightButton;

    public static void initScreens() {
        rowHeight = BitmapFont.symbolFont.glyphHeight + 4;
    }

    // a placed widget (y set) is a button; the others sit in their third of the bottom bar
    public static boolean isHit(Widget widget) {
        return widget != null && widget.y != 0 && Game.pointerTapped && Game.isPointerWithin(widget.x, widget.y, widget.width, widget.height);
    }

    private static boolean isSlotHit(Widget widget, int slot) {
        return widget.y == 0 ? Game.pointerTapped && Game.isPointerWithin(slot * Game.screenWidth / 3, Game.screenHeight - headerHeight, Game.screenWidth / 3, headerHeight) : isHit(widget);
    }

    // entering a screen ends the freeze a request to the server started (Game.frozen)
    public void enter() {
        Game.currentScreen = this;
        Game.frozen = false;
        selectedIndex = -1;
        Game.clearKeysPressed();
    }

    public void tick() {
        Game.updateClouds();
    }

    public void postUpdate() {
        update();
    }

    public void update() {
        handleInput();
        Game.clearKeysPressed();
    }

    public void handleInput() {
        if (Game.overlay != null && Game.overlay != this) {
            return;
        }
        if (selectedIndex >= 0) {
            Widget pressed = button(selectedIndex);
            selectedIndex = -1;
            Game.clearKeysPressed();
            if (pressed != null) {
                pressed.fire();
            }
            return;
        }
        for (int slot = 0; slot < 3; slot++) {
            Widget widget = button(slot);
            if (widget == null) {
                continue;
            }
            if (Game.keyPressed[SLOT_KEYS[slot]] || isSlotHit(widget, slot)) {
                selectedIndex = slot;
                Game.clearKeysPressed();
                return;
            }
            if (Game.pointerDown && widget.y != 0 && Game.isPointerWithin(widget.x, widget.y, widget.width, widget.height)) {
                focusIndex = slot;
            }
        }
    }

    private Widget button(int slot) {
        return slot == 0 ? leftButton : slot == 1 ? centerButton : slot == 2 ? rightButton : null;
    }

    public void onKeyPressed(int key) {
        focusIndex = -1;
    }

    public void paint(ScaledGraphics g) {
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        if (!Game.touchMode) {
            MenuDrawing.drawBottomBar(g);
        }
        MenuDrawing.drawSoftKeys(g, leftButton, centerButton, rightButton);
        Widget pressed = button(selectedIndex >= 0 ? selectedIndex : focusIndex);
        if (Game.touchMode && pressed != null) {
            g.setColor(MenuDrawing.highlightColor);
            g.drawRect(pressed.x, pressed.y, pressed.width, pressed.height);
        }
        MessageBanner.paint(g);
    }
}
