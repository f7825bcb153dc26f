package unnamed;

// A short message drawn over the screen in a given font for a number of frames
public final class MessageBanner {
    private static String text;
    private static int frames;
    private static BitmapFont font;

    public static void showWithFont(String message, int duration, BitmapFont messageFont) {
        text = message;
        frames = duration;
        font = messageFont;
    }

    static void paint(ScaledGraphics g) {
        if (frames > 0 && text != null) {
            frames--;
            font.drawText(g, text, Game.centerX, Game.screenHeight / 3, 2);
        }
    }
}
