package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet the phone starts: it makes the canvas and the frame loop, runs the loop on its own
// thread and shows the canvas, beginning with the splash screen.
public final class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    // host of the server chosen on the title screen
    public static String serverHost;
    // the default server
    public static String defaultHost;
    public static String primaryHost;
    public static String secondHost;
    public static String thirdHost;
    public static String fourthHost;
    public static String fifthHost;
    public static int serverPort = 14444;
    public static int level = 1;
    public static String buildId;

    public GameMidlet() {
        instance = this;
        // the servers all point at the machine named by the setting game.host
        String host = System.getProperty("game.host");
        if (host == null) {
            host = "127.0.0.1";
        }
        defaultHost = primaryHost = secondHost = thirdHost = fourthHost = fifthHost = serverHost = host;
        buildId = getAppProperty("MIDlet-Version");
        if (buildId == null) {
            buildId = "";
        }
    }

    public static void startWorker(final String message, final String address, final Widget sent, final Widget failed) {
        new Thread(new Runnable() {
            public void run() {
                if (Platform.sendMessage(address, message)) {
                    sent.fire();
                } else {
                    failed.fire();
                }
            }
        }).start();
    }

    protected void startApp() {
        if (GameCanvas.instance == null) {
            GameCanvas.instance = new GameCanvas();
            Display.getDisplay(this).setCurrent(GameCanvas.instance);
            Game game = Game.getInstance();
            new SplashScreen().enter();
            new Thread(game).start();
        } else {
            Display.getDisplay(this).setCurrent(GameCanvas.instance);
        }
    }

    protected void pauseApp() {
        Game.clearKeysHeld();
    }

    protected void destroyApp(boolean unconditional) {
        Game.running = false;
    }
}
