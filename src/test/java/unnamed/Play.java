package unnamed;

import java.io.IOException;
import java.lang.reflect.Field;

// A session on a loopback socket, and the world entered by the server's message (type 3)
final class Play {
    static final int ME = 7;

    static Loopback connect() throws Exception {
        Phone.home();
        ServerConnection.getQueue(ServerConnection.getInstance()).removeAllElements();
        Loopback server = new Loopback(new byte[] {9, -3});
        GameMidlet.serverHost = "127.0.0.1";
        Game.startSession();
        server.accept();
        return server;
    }

    // Ends the session and the world; a request the world queued after the socket closed stays in the
    // queue (disconnect keeps it) and would go out first in the next session: it is dropped
    static void leave(Loopback server) throws Exception {
        if (server != null) {
            server.close();
        }
        Game.homeScreen.enter();
        Thread.sleep(60);
        ServerConnection.getQueue(ServerConnection.getInstance()).removeAllElements();
    }

    // A map of width x height tiles (no tile art: its resource name is hidden), the player at x, y
    static Loopback enter(int width, int height, int x, int y) throws Exception {
        Loopback server = connect();
        server.send(3, (short) 1, (byte) 1, (short) width, (short) height, ME, "me", (short) x, (short) y);
        Phone.waitFor(() -> Game.currentScreen != null && Game.currentScreen == Battlefield.battlefield);
        return server;
    }

    static void hold(int ms, int... codes) throws InterruptedException {
        for (int code : codes) {
            GameCanvas.instance.keyPressed(code);
        }
        Thread.sleep(ms);
        for (int code : codes) {
            GameCanvas.instance.keyReleased(code);
        }
        Thread.sleep(60);
    }

    // The next message of a type, skipping the others (position updates, sprite requests...)
    static byte[] next(Loopback server, int type) throws IOException {
        byte[] message = server.next();
        while (message[0] != type) {
            message = server.next();
        }
        return message;
    }

    static Object get(Class<?> owner, Object of, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    static void set(Class<?> owner, Object of, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(of, value);
    }
}
