package unnamed;

// A button or menu item: a label, the listener its action goes to, and its place on touch screens
public final class Widget {
    public String text;
    public String[] lines;
    public Listener handler;
    public int action;
    public Object data;
    public ScaledImage icon;
    public int x;
    public int y;
    public int width = 70;
    public int height = 24;

    public Widget(String text, Listener handler, int action, Object data) {
        this.text = text;
        this.handler = handler;
        this.action = action;
        this.data = data;
    }

    public Widget(String text, Listener handler, int action, int x, int y) {
        this(text, handler, action, null);
        this.x = x;
        this.y = y;
    }

    public Widget(String text, int action) {
        this(text, null, action, null);
    }

    public Widget(String text, int x, int y) {
        this(text, null, 0, x, y);
    }

    public Widget(String text, int action, ScaledImage icon) {
        this(text, null, action, null);
        this.icon = icon;
    }

    // items without a listener belong to the world screen
    public final void fire() {
        if (handler != null) {
            handler.handle(action, data);
        } else {
            Battlefield.getInstance().handle(action, data);
        }
    }
}
