package unnamed;

public final class TouchResult {
    public int snapIndex = -1;
    public boolean flung = false;
    public boolean dragging;
}
