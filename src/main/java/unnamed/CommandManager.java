package unnamed;

// The banner at the top of the screen (Game.paint draws it): a message with an optional detail line,
// or a waiting line with a spinner while a request is answered. timeout counts frames down to reset().
// delayedAction, a world action, runs when timerDeadline passes while timerActive.
public final class CommandManager {
    public static String message;
    public static String detail;
    public static boolean waiting;
    public static boolean showBanner;
    public static int timeout;
    public static boolean timerActive;
    public static long timerDeadline;
    public static int delayedAction;

    public static void show(String text) {
        reset();
        message = text;
        showBanner = true;
        timeout = 75;
    }

    // a request went out: the spinner shows if the answer takes longer than ten frames
    public final void startWaiting() {
        message = Texts.sendingMsg;
        detail = null;
        waiting = true;
        showBanner = true;
        timeout = 5000;
    }

    public static void reset() {
        message = null;
        detail = null;
        waiting = false;
        showBanner = false;
        timeout = 0;
    }
}
