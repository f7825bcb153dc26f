package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Runs the MIDlet once per JVM in MicroEmulator (headless) and presses its keys
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static boolean sawChoice;
    private static boolean started;

    // Splash, then the first-run choice ("Yes, I have": down, down, fire), then the title screen's sound question (left soft key)
    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.GameMidlet"});
            }
        }).start();
        waitFor(() -> Game.difficultyScreen != null && Game.currentScreen == Game.difficultyScreen);
        sawChoice = true;
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor(() -> Game.homeScreen != null && Game.currentScreen == Game.homeScreen && Game.overlay == Game.messageBox);
        press(LEFT_SOFT);
        waitFor(() -> Game.overlay == null);
    }

    // Back to the title screen: nothing open, no session, empty login form with the name focused
    static void home() throws Exception {
        start();
        ServerConnection.getInstance().disconnect();
        waitFor(() -> !ServerConnection.getInstance().connecting);
        Game.mainMenu.visible = false;
        Game.homeScreen.enter();
        Game.overlay = null;
        Game.homeScreen.handle(10021, null);
        set(Game.homeScreen, "selection", 0);
        for (String name : new String[] {"nameField", "passwordField", "confirmField"}) {
            ((TextInputField) get(Game.homeScreen, name)).setText("");
        }
    }

    // Pressed just after a frame's logic, as a key flag set while a screen reads and clears the flags is lost
    static void press(int code) throws InterruptedException {
        int frame = Game.tickCount;
        while (Game.tickCount == frame) {
            Thread.sleep(2);
        }
        Thread.sleep(10);
        GameCanvas.instance.keyPressed(code);
        GameCanvas.instance.keyReleased(code);
        Thread.sleep(120);
    }

    static void type(String digits) throws InterruptedException {
        for (int i = 0; i < digits.length(); i++) {
            press(digits.charAt(i));
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Thread.sleep(80); // a frame or two, so that keys pressed next reach the screen now shown
    }

    // The message box's text
    static String shown() throws Exception {
        if (Game.overlay != Game.messageBox) {
            return null;
        }
        StringBuffer text = new StringBuffer();
        String[] lines = (String[]) get(Game.messageBox, "lines");
        for (int i = 0; i < lines.length; i++) {
            text.append(i > 0 ? " " : "").append(lines[i]);
        }
        return text.toString();
    }

    static void waitShown(String text) throws Exception {
        try {
            waitFor(() -> text.equals(shown()));
        } catch (AssertionError e) {
            assertEquals("overlay " + Game.overlay + " on " + Game.currentScreen, text, shown());
        }
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    private static Field field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
