/*
 * Drives the game end to end through a Loopback server: world() enters play and adds an NPC, the
 * Phone helpers press and type keys, and each test checks the game's state or the messages it
 * sends back. Server messages take effect later, so the tests poll with waitFor instead of
 * asserting at once. The covered paths are the server's NPC popup menu, the chat logs and their
 * view, the chat input box, NPC speech bubbles and the banner with its countdown. tearDown closes
 * the chat view and leaves the server after every test.
 */
package unnamed;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

// The popup menu from the server, chat logs, NPC words in bubbles and the banner
public class ChatTest {
    /**
     * Set by world(); JUnit makes a new instance per test, so it stays null in tests that never
     * call world().
     */
    private Loopback server;

    /**
     * Runs after each test, including failed ones, so later tests start with the chat view closed.
     */
    @After
    public void tearDown() throws Exception {
        Battlefield.chatOpen = false; // the logs are made anew with the view closed
        Play.leave(server);
    }

    // The world with an NPC (a person the server added) whose id is 30
    private void world() throws Exception {
        // The player starts at x 300, which the chat-box test checks is still the position after
        // holding '6'.
        server = Play.enter(40, 30, 300, 200);
        server.send(4, 30, (byte) 0, "npc", (short) 340, (short) 200);
        // The add-person message is handled later, so this waits until id 30 can be found before
        // any test talks to it.
        waitFor(() -> Battlefield.findActor(30) != null);
    }

    /**
     * Counts entries equal to name, so a test can tell that one name or log was added once, not
     * twice.
     */
    private static int count(Vector names, Object name) {
        int n = 0;
        for (int i = 0; i < names.size(); i++) {
            n += names.elementAt(i).equals(name) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void npcMenuFromTheServerSendsTheChosenItem() throws Exception {
        world();
        byte none = 0, list = 4;
        server.send(22, 30, (byte) 3, "a", 88822, none, "b", 88822, none, "c", 88820, list, (byte) 3, "c", "x", "y");
        waitFor(() -> Game.mainMenu.visible);
        press(DOWN); // nothing selected (touch): the first
        press(DOWN);
        press('5'); // fires, as FIRE does
        // Reply traced from the presses: type 29, the NPC's id 30, index 1 for "b" (first DOWN
        // selects item 0, the second item 1), then 0.
        assertArrayEquals(new byte[] {29, 30, 1, 0}, Play.next(server, 29));
        server.send(22, 30, (byte) 3, "a", 88822, none, "b", 88822, none, "c", 88820, list, (byte) 3, "c", "x", "y");
        waitFor(() -> Game.mainMenu.visible);
        press(UP); // round to "c": its options open as a menu
        press(FIRE);
        waitFor(() -> Game.mainMenu.visible && Game.mainMenu.items.size() == 2);
        press(UP);
        press(FIRE);
        // Item "c" has index 2; UP from nothing wraps to the last of its two options, index 1.
        assertArrayEquals(new byte[] {29, 30, 2, 1}, Play.next(server, 29));
    }

    @Test
    public void menuScrollStaysWithinItsLimits() throws Exception {
        home();
        Vector items = new Vector();
        for (int i = 0; i < 10; i++) {
            items.addElement(new Widget("item", null, 0, null));
        }
        Game.mainMenu.setItems(items);
        // The full scroll range: ten items' width less one screen.
        int max = 10 * Game.mainMenu.itemWidth - Game.screenWidth;
        assertEquals(max, ListScreen.maxScrollOffset);
        // With nothing selected, UP wraps to the last item and the view jumps straight to the end,
        // not only its target.
        press(UP); // the last item: the end of the list
        assertEquals(max, ListScreen.scrollTarget);
        assertEquals(max, ListScreen.scrollOffset);
        press(DOWN); // round to the first: the start
        assertEquals(0, ListScreen.scrollTarget);
        assertEquals(0, ListScreen.scrollOffset);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals(3, Game.mainMenu.selected);
        // Item 3 spans 3·itemWidth to 4·itemWidth; this target places its right edge at the middle
        // of the screen.
        assertEquals(4 * Game.mainMenu.itemWidth - Game.screenWidth / 2, ListScreen.scrollTarget);
        // Hidden again so the next test does not start with a menu open.
        Game.mainMenu.visible = false;
    }

    @Test
    public void chatLinesReachTheirLogsAndTheViewKeepsToTheBottom() throws Exception {
        MenuList.reset();
        world();
        MenuList chat = MenuList.getInstance();
        ChatLog guild = chat.getSelected();
        press('0'); // the chat view, on the guild log
        assertTrue(Battlefield.chatOpen);
        server.send(20, (byte) 1, "bob", "to the party");
        server.send(20, (byte) 0, "bob", "to the guild");
        // Two lines means the log's first line plus "to the guild"; the party line went to its own
        // log by the channel byte 1.
        waitFor(() -> guild.lines.size() == 2);
        assertEquals("bob: to the party", chat.findItem(Texts.partyTitles[0]).lines.lastElement());
        assertEquals("bob: to the guild", guild.lines.lastElement());
        // The view follows new lines to the bottom: index 1 is the last of the two lines.
        assertEquals(1, Battlefield.scrollIndex);
        press(UP); // scrolled up: a new line leaves the view where it is
        server.send(20, (byte) 0, "bob", "again");
        waitFor(() -> guild.lines.size() == 3);
        // After scrolling up, the third line arrives and the index stays at 0.
        assertEquals(0, Battlefield.scrollIndex);
        // Closes the chat view again.
        press('0');

        server.send(20, (byte) 2, "ann", "one");
        server.send(20, (byte) 2, "ann", "two");
        waitFor(() -> chat.findItem("ann") != null && chat.findItem("ann").lines.size() == 4);
        // Two messages from the same name share one log and one name entry.
        assertEquals(1, count(chat.items, chat.findItem("ann")));
        assertEquals(1, count(chat.uniqueNames, "ann"));
        assertEquals("two", chat.findItem("ann").lines.lastElement());

        press('0'); // the chat view again: its left soft key lists the logs, new names blinking
        press(LEFT_SOFT);
        waitFor(() -> Game.mainMenu.visible);
        assertTrue(Battlefield.logsMenuOpen);
        // Removing ann's log below takes this count from 7 to 6.
        assertEquals(5 + 2, Game.mainMenu.items.size());
        // Action 1000 with the log as data removes the log.
        Game.mainMenu.handle(1000, chat.findItem("ann")); // removed from the menu: the list is rebuilt
        Game.mainMenu.visible = false;
        assertNull(chat.findItem("ann"));
        assertEquals(0, count(chat.uniqueNames, "ann"));
        assertEquals(4 + 2, Game.mainMenu.items.size());
        assertEquals(12008, ((Widget) Game.mainMenu.items.lastElement()).action);
    }

    @Test
    public void aKeyTypedInTheChatViewOpensTheBoxAndSendSendsTheLineWithTheLogsTitle() throws Exception {
        MenuList.reset();
        world();
        press('0');
        press(RIGHT); // the party log
        type("h6"); // the box opens with h; 6 types and the player does not walk
        Frame box = Frame.getInstance();
        assertTrue(box.busy);
        // Holding '6' types into the box (the line reads "h66") and leaves the player at x 300.
        Play.hold(200, '6');
        assertEquals(300, Actor.getInstance().posX);
        press(LEFT_SOFT); // Send
        java.io.DataInputStream line = server.expect(-28, -99);
        assertEquals("h66", line.readUTF());
        assertEquals(Texts.partyTitles[0], line.readUTF());
        // The box is cleared after sending but stays open for the next line.
        waitFor(() -> box.panel.content.length() == 0);
        assertTrue(box.busy);
        press(RIGHT_SOFT);
        assertFalse(box.busy);
    }

    @Test
    public void closeErasesOneCharacterAPressAndClosesTheEmptyBoxSendingNothing() throws Exception {
        world();
        press('0');
        type("ab");
        Frame box = Frame.getInstance();
        press(RIGHT_SOFT);
        assertEquals("a", box.panel.content);
        assertTrue(box.busy);
        press(RIGHT_SOFT);
        assertFalse(box.busy);
        assertTrue(Battlefield.chatOpen);
        // Sends a type-29 message as a marker; reading up to it drains every message sent before
        // and checks that none was a chat line (-28).
        Dispatcher.getInstance().sendMenuChoice(1, 2, 3);
        for (byte[] m = server.next(); m[0] != 29; m = server.next()) {
            assertNotEquals(-28, m[0]);
        }
    }

    @Test
    public void logsKeepTheirFirstLineAndTheLast49() throws Exception {
        MenuList.reset();
        start();
        ChatLog log = MenuList.getInstance().findItem(Texts.guildTitles[0]);
        Object intro = log.lines.elementAt(0);
        for (int i = 0; i < 60; i++) {
            log.appendText("line " + i);
        }
        // 60 lines appended to a log that already had one: it keeps its first line and drops the
        // oldest appended ones down to 50 in total.
        assertEquals(50, log.lines.size());
        assertSame(intro, log.lines.elementAt(0));
        // The 49 kept appended lines are 11 to 59 (59 − 11 + 1 = 49).
        assertEquals("line 11", log.lines.elementAt(1));
        assertEquals("line 59", log.lines.lastElement());
    }

    @Test
    public void npcWordsInThreePartsStepWithNext() throws Exception {
        world();
        Actor npc = Battlefield.findActor(30);
        server.send(21, 30, "one\ntwo\nthree");
        waitFor(() -> SpeechBubble.current != null);
        for (String part : new String[] {"one", "two", "three"}) {
            waitFor(() -> npc.bubble != null && ((String[]) Play.get(SpeechBubble.class, npc.bubble, "lines"))[0].equals(part));
            assertTrue("shown for its own time", UiElement.updateList.contains(npc.bubble));
            if (part.equals("one")) {
                SpeechBubble first = npc.bubble;
                // Once its timer runs out the bubble leaves the update list, yet Next still moves
                // on to the next part.
                Play.set(SpeechBubble.class, first, "timer", 1); // its time runs out before Next
                waitFor(() -> !UiElement.updateList.contains(first));
            }
            press(LEFT_SOFT); // Next
        }
        // After the third part, Next ends the words and the NPC has no bubble.
        waitFor(() -> SpeechBubble.current == null);
        assertNull(npc.bubble);
    }

    @Test
    public void bannerEndsAfterItsFramesAndItsCountdownRunsTheWorldsAction() throws Exception {
        world();
        server.send(23, false, (short) 5, 0, (short) 0, "detail", "hello");
        waitFor(() -> "hello".equals(CommandManager.message));
        assertEquals("detail", CommandManager.detail);
        waitFor(() -> CommandManager.message == null);
        // The first banner goes away after its frames with no countdown.
        assertFalse(CommandManager.showBanner);

        long start = System.currentTimeMillis();
        server.send(23, true, (short) 0, 400, (short) 1001, "", "leaving"); // 1001: back to the title
        waitFor(() -> "leaving".equals(CommandManager.message));
        // While the countdown runs, the world stays on screen.
        assertSame(Battlefield.battlefield, Game.currentScreen);
        assertTrue(CommandManager.waiting);
        waitFor(() -> Game.currentScreen == Game.homeScreen);
        // The title screen comes back only after at least the 400 given in the message, counted
        // here in milliseconds.
        assertTrue(System.currentTimeMillis() - start >= 400);
    }
}
