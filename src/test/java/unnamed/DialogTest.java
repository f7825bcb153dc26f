/*
 * Drives the dialogs and inputs that server messages 24, 27, 28 and 29 open, either through key
 * presses or by calling Game.instance.handle with an action code. It then checks the request the
 * client sends or the text the message box or banner shows. setUp gives the player one post
 * through message 11, which the count and level checks measure against.
 */
package unnamed;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

// Dialogs and inputs the server opens, the requests of their actions and their checks
public class DialogTest {
    private static final byte NONE = 0;
    private Loopback server;

    @Before
    public void setUp() throws Exception {
        server = Play.connect();
        Actor.getInstance().posts = null;
        server.send(11, 100, (byte) 1, (byte) 5, (short) 10); // allowed count 100; unit 5 at level 10
        // posts is nulled first, so this wait sees the array from this message and not one left by
        // an earlier test.
        waitFor(() -> Actor.getInstance().posts != null && Actor.getInstance().posts.length == 1);
    }

    @After
    public void tearDown() throws Exception {
        Game.overlay = null;
        Play.leave(server);
    }

    @Test
    public void choiceFromTheServerSendsItsYesAction() throws Exception {
        server.send(24, 8890, (byte) 1, 7, 8882, NONE, "Sure?");
        waitShown("Sure?");
        press(LEFT_SOFT); // yes
        // Yes sends request 107 with the value 7 carried in the message, and closes the dialog.
        assertArrayEquals(new byte[] {107, 7}, server.next());
        assertNull(Game.overlay);
    }

    @Test
    public void countTypedIntoTheServersInputReachesIt() throws Exception {
        server.send(28, 88833, NONE, (byte) 1, "Send", "How many?");
        waitFor(() -> Game.overlay == Game.textInputScreen);
        type("42");
        press(FIRE);
        // 42 is within the allowed count of 100, so request -28, sub-code -90, carries it as an
        // int.
        assertEquals(42, server.expect(-28, -90).readInt());
    }

    @Test
    public void twoNumbersTypedIntoTheServersInputsReachIt() throws Exception {
        server.send(29, 88838, NONE, (byte) 1, (byte) 1, "Send", "From", "To", "Two numbers");
        waitFor(() -> Game.overlay == Game.pairInputScreen);
        type("123456");
        press(DOWN);
        type("234567");
        press(FIRE);
        DataInputStream pair = server.expect(-28, -104);
        assertEquals(123456, pair.readInt());
        assertEquals(234567, pair.readInt());
    }

    /**
     * The typed text serves as the assertion's label, so a failing case names its input.
     */
    private static void text(int action, Object data, String text, String message) throws Exception {
        Game.textInputScreen.panel.setText(text);
        Game.instance.handle(action, data);
        assertEquals(text, message, shown());
    }

    private static void pair(String first, String second, String message) throws Exception {
        Game.pairInputScreen.firstField.setText(first);
        Game.pairInputScreen.secondField.setText(second);
        Game.instance.handle(88838, null);
        assertEquals(first + " " + second, message, shown());
    }

    private static void banner(int action, String text, String message) throws Exception {
        // The static banner text is nulled first, so the assertion reads only what this handle
        // call set.
        Play.set(MessageBanner.class, null, "text", null);
        Game.textInputScreen.panel.setText(text);
        Game.instance.handle(action, null);
        assertEquals(text, message, Play.get(MessageBanner.class, null, "text"));
    }

    @Test
    public void inputChecksShowTheirMessagesAndSendNothing() throws Exception {
        text(88843, null, "", Texts.emptyInputMessage);
        text(888361, null, "12345", Texts.tooShortMessage);
        text(888361, null, "abcdef", Texts.invalidNumberMessage);
        // For the pair, five digits are too short and letters are invalid, just as for the single
        // field.
        pair("12345", "123456", Texts.tooShortMessage);
        pair("100000", "012345", Texts.numberTooSmallMessage);
        pair("abcdef", "123456", Texts.invalidNumberMessage);
        banner(88833, "101", Texts.notThatManyMessage); // over the allowed count
        banner(88839, "x", Texts.invalidNumberMessage);
        // Level 10 equals the unit's level and 0 is refused as well, while 9 passes and is sent
        // after the byte 0 under sub-code -85.
        text(88835, "0", "10", Texts.levelNotBelowMessage); // not below the unit's level
        text(88835, "0", "0", Texts.levelNotBelowMessage);
        // Closes the message box that the last check left open before the accepted case.
        Game.overlay = null;
        Game.textInputScreen.panel.setText("9");
        Game.instance.handle(88835, "0");
        DataInputStream level = server.expect(-28, -85);
        assertEquals(0, level.readByte());
        assertEquals(9, level.readInt());
    }

    @Test
    public void smsDialogsConfirmIsUnpaidAndSendsNothing() throws Exception {
        server.send(27, "Buy", "No", (short) 5, "8888", "Pay 5?");
        waitShown("Pay 5?");
        press(LEFT_SOFT); // confirm: the billing stand-in answers unpaid
        waitFor(() -> Game.overlay == null);
        // Any request sent by the confirm would arrive ahead of this menu choice, so type 29 must
        // be the first byte read.
        Dispatcher.getInstance().sendMenuChoice(1, 2, 3);
        assertEquals("nothing before it", 29, server.next()[0]);
    }
}
