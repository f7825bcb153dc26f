/*
 * Runs the login flows against a Loopback that listens before the client connects. setUp returns
 * to the title screen and opens the listener. Each flow types into, or calls actions on, the home
 * screen. The test then reads the client's request, either type -29 (login -127, register -126,
 * name login -122) or type -28, and answers with message 1 to show a text or message 2 to list
 * characters. tearDown disconnects and closes both sockets.
 */
package unnamed;

import java.io.DataInputStream;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

// Login, register, name login and character select against a loopback socket
public class NetworkTest {
    private Loopback server;

    @Before
    public void setUp() throws Exception {
        home();
        server = new Loopback(new byte[] {5, -77, 100}); // three bytes: the key wraps round inside the messages
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static void fill(String name, String password, String confirm) throws Exception {
        ((TextInputField) get(Game.homeScreen, "nameField")).setText(name);
        ((TextInputField) get(Game.homeScreen, "passwordField")).setText(password);
        ((TextInputField) get(Game.homeScreen, "confirmField")).setText(confirm);
    }

    // Logs in through the first server of the list and shows the server's character list
    private void selectScreen() throws Exception {
        fill("12345", "678", "");
        // Action 20001 submits the filled form, so accept then sees the connection and expect
        // reads the login request, which is ignored here.
        Game.homeScreen.handle(20001, null);
        server.accept();
        server.expect(-29, -127);
        byte look = 0;
        // Three slots, each opened by a boolean: an occupied slot carries a name, a short level, a
        // class and five look bytes, and the trailing false leaves the third slot empty.
        server.send(2, true, "alpha", (short) 3, "warrior", look, look, look, look, look,
                true, "beta", (short) 7, "mage", look, look, look, look, look, false);
        waitFor(() -> Game.currentScreen == MainMenuScreen.getInstance());
    }

    @Test
    public void login() throws Exception {
        type("12345");
        press(DOWN);
        type("678");
        press('X'); // a keyboard's capital
        press(RIGHT_SOFT); // the server list
        press(DOWN);
        press(FIRE);
        // The connection opens only once a server is picked, so accept waits for it after the key
        // presses.
        server.accept();
        DataInputStream login = server.expect(-29, -127);
        assertEquals("12345", login.readUTF());
        assertEquals("as typed", "678X", login.readUTF());
        server.send(1, "Wrong password.");
        // Message 1 carries a text that the client shows in its message box.
        waitShown("Wrong password.");
    }

    @Test
    public void register() throws Exception {
        press(LEFT_SOFT); // the menu: register
        press(DOWN);
        press(FIRE);
        // Picking register hides the menu; the form then takes name, password and confirm in turn.
        waitFor(() -> !Game.mainMenu.visible);
        type("12345");
        press(DOWN);
        type("678");
        press(DOWN);
        type("678");
        press(RIGHT_SOFT); // checks pass, asks to confirm
        waitFor(() -> Game.overlay != null);
        press(LEFT_SOFT);
        server.accept();
        DataInputStream register = server.expect(-29, -126);
        assertEquals("12345", register.readUTF());
        assertEquals("678", register.readUTF());
        server.send(1, "Name taken.");
        waitShown("Name taken.");
    }

    @Test
    public void nameLogin() throws Exception {
        press(LEFT_SOFT); // the menu: name login
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor(() -> Game.overlay == Game.textInputScreen);
        type("777");
        press(FIRE);
        waitShown(Texts.confirmNameLogin);
        press(LEFT_SOFT); // yes
        server.accept();
        assertEquals("777", server.expect(-29, -122).readUTF());
        server.send(1, "Hello 777");
        waitShown("Hello 777");
    }

    @Test
    public void formChecks() throws Exception {
        TitleScreen title = Game.homeScreen;
        title.handle(1002, null); // register
        // Each row holds name, password, confirm and the expected message. The rows cover an empty
        // name, a '-' character, an empty password, an empty confirm, a four-character name (the
        // five-character ones pass) and unequal passwords.
        String[][] cases = {{"", "1", "1", Texts.enterUsername}, {"abc-de", "1", "1", Texts.invalidChars},
                {"abcde", "", "1", Texts.enterPassword}, {"abcde", "1", "", Texts.enterConfirm},
                {"abcd", "1", "1", Texts.usernameTooShort}, {"abcde", "1", "2", Texts.passwordMismatch}};
        for (String[] c : cases) {
            fill(c[0], c[1], c[2]);
            // Action 2002 submits the register form, and a failing check shows its message.
            title.handle(2002, null);
            assertEquals(c[3], shown());
        }
        title.handle(2004, null); // name login with an empty name
        // 20041 submits the name input, and 200422 declines the confirmation that the second
        // submit asks for.
        title.handle(20041, null);
        assertEquals(Texts.enterUsername, shown());
        title.handle(2004, null);
        Game.textInputScreen.panel.setText("777");
        title.handle(20041, null);
        title.handle(200422, null); // declined
        assertEquals("Not logged in as 777.", shown());
    }

    @Test
    public void framingMinus31KeepsItsLengthPlain() throws Exception {
        selectScreen();
        server.send(-31, "skipped");
        server.send(1, "In step");
        waitShown("In step");
        // Message -31's length is written plain, not combined with the key, and the key position
        // does not advance over it. The client can only show the following message 1 if it also
        // skips those two bytes.
        PacketBuffer packet = new PacketBuffer((byte) -31);
        packet.dataOut.writeUTF("xy");
        ServerConnection.getInstance().enqueue(packet);
        // writeUTF gives the length bytes 0, 2 and then x and y, so the client also sends this
        // length unkeyed.
        assertArrayEquals(new byte[] {-31, 0, 2, 'x', 'y'}, server.next());
    }

    @Test
    public void disconnects() throws Exception {
        // A port that is taken and then closed has no listener, so the login attempt cannot
        // connect.
        ServerSocket gone = new ServerSocket(0);
        GameMidlet.serverPort = gone.getLocalPort();
        gone.close();
        fill("12345", "678", "");
        Game.homeScreen.handle(20001, null); // nobody listens
        waitShown(Texts.disconnectedMsg);

        // Points the client back at the loopback listener, which is still accepting, for a session
        // that the server then ends.
        GameMidlet.serverPort = server.listener.getLocalPort();
        Game.overlay = null;
        selectScreen();
        server.socket.close(); // the server ends the session
        waitShown(Texts.disconnectedMsg);
        assertSame(Game.homeScreen, Game.currentScreen);
    }

    @Test
    public void characterListAndPlaying() throws Exception {
        selectScreen();
        MainMenuScreen menu = MainMenuScreen.getInstance();
        assertArrayEquals(new String[] {"alpha", "beta", null}, menu.slotNames);
        assertEquals(7, menu.levels[1]);
        assertEquals("mage", menu.slotDetails[1]);
        // Centre of the second slot: past the first slot's width and the gap, then half of the
        // second slot, and halfway down the row.
        int x = (Integer) get(menu, "originX") + (Integer) get(menu, "itemWidth") * 3 / 2 + (Integer) get(menu, "itemGap");
        int y = (Integer) get(menu, "originY") + (Integer) get(menu, "itemHeight") / 2;
        GameCanvas.instance.pointerPressed(x, y); // a tap on the second slot plays it
        Thread.sleep(130);
        GameCanvas.instance.pointerReleased(x, y);
        // The play request, -28 with sub-code -126, names the tapped character.
        assertEquals("beta", server.expect(-28, -126).readUTF());
    }

    @Test
    public void selectionWrapsAndAnEmptySlotLeadsHome() throws Exception {
        selectScreen();
        MainMenuScreen menu = MainMenuScreen.getInstance();
        menu.handle(1000, null); // start with nothing selected (touch): nothing happens
        assertSame(menu, Game.currentScreen);
        press(LEFT); // nothing selected (touch): left wraps to the last slot, the empty one
        menu.handle(1000, null); // start
        assertSame(Game.homeScreen, Game.currentScreen);
        Game.overlay = null;
        byte look = 0;
        // A list with only the first slot occupied, sent while the session stays open, brings the
        // menu back.
        server.send(2, true, "alpha", (short) 3, "warrior", look, look, look, look, look, false, false);
        waitFor(() -> Game.currentScreen == menu);
        for (int i = 0; i < 4; i++) {
            press(RIGHT); // slots 0, 1, 2, then round to 0
        }
        menu.handle(1000, null);
        assertEquals("alpha", server.expect(-28, -126).readUTF());
    }
}
