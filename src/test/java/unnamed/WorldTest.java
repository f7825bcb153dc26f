/*
 * Tests the world screen by entering a world through Play over a loopback socket, holding keys on
 * the canvas, and reading back the messages the client sends. Each test stores its Loopback in
 * server, so tearDown can unfreeze the player and end the session even after a failed assertion.
 * The data helper drops a message's type byte so its fields can be read as shorts. The checks
 * depend on timing: waitFor and sleeps give the game thread time to move, send and redraw.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.waitFor;

// The world screen, the player's moves, the camera and the other players
public class WorldTest {
    private Loopback server;

    @After
    public void tearDown() throws Exception {
        // frozen is static, so a test that fails while frozen would leave it set for later tests.
        Actor.frozen = false;
        Play.leave(server);
    }

    private static DataInputStream data(byte[] message) {
        // Offset 1 skips the type byte; a 3-byte type-1 message leaves two bytes, one short x.
        return new DataInputStream(new ByteArrayInputStream(message, 1, message.length - 1));
    }

    @Test
    public void worldMessagePlacesThePlayer() throws Exception {
        server = Play.enter(40, 30, 300, 200);
        Actor player = Actor.getInstance();
        assertEquals(Play.ME, player.id);
        assertEquals("me", player.name);
        assertEquals(300, player.posX);
        assertEquals(200, player.posY);
        // Each tile is 24 pixels wide, so 40 tiles give 960.
        assertEquals(40 * 24, TileMap2.mapPixelWidth);
        assertSame(player, Battlefield.findActor(Play.ME));
        assertSame(player, ((PlayerEntry) Battlefield.players.elementAt(Battlefield.playerIndex)).avatar);
        Play.hold(200, '5'); // picks (no creature here): the player stays
        assertEquals(300, player.posX);
    }

    @Test
    public void holdingADirectionKeySendsThePosition() throws Exception {
        server = Play.enter(40, 30, 300, 200);
        Play.hold(300, '6');
        byte[] right = Play.next(server, 1);
        // Type byte plus one short: moving right changed only x, so no y follows.
        assertEquals("x only: y did not change", 3, right.length);
        int x = data(right).readShort();
        assertTrue(x > 300);
        Actor player = Actor.getInstance();
        waitFor(() -> player.lastSentX == player.posX);
        // The hold may have sent several updates; reading up to the one that matches the final
        // posX makes the next type-1 message come from the up move.
        while (x != player.posX) { // to the last step's update
            x = data(Play.next(server, 1)).readShort();
        }
        Play.hold(300, '2');
        DataInputStream up = data(Play.next(server, 1));
        assertEquals(x, up.readShort());
        assertTrue(up.readShort() < 200);
    }

    @Test
    public void positionIsSentOnlyOnChangeAndNotWhileFrozen() throws Exception {
        server = Play.enter(40, 30, 300, 200);
        Actor.frozen = true;
        Play.hold(300, '4');
        Thread.sleep(300);
        Actor.frozen = false;
        // No update goes out while frozen; after unfreezing, a single update carries the end of
        // the whole move.
        DataInputStream update = data(Play.next(server, 1)); // the whole frozen move in one update
        assertEquals(Actor.getInstance().posX, update.readShort());
        assertTrue(Actor.getInstance().posX < 300);
        Thread.sleep(400); // standing still
        Dispatcher.getInstance().sendMenuChoice(1, 2, 3);
        // Had a position update been sent while standing still, it would arrive before the menu
        // choice and fail here.
        assertEquals("no update while standing still", 29, server.next()[0]);
    }

    @Test
    public void cameraAndPlayerStayWithinTheMap() throws Exception {
        server = Play.enter(40, 30, 2, 2);
        // From (2, 2), moving left and up stops at 0 on both axes, and so does the camera.
        Play.hold(200, '4', '2');
        Actor player = Actor.getInstance();
        assertEquals(0, player.posX);
        assertEquals(0, player.posY);
        assertEquals(0, Battlefield.offsetX);
        assertEquals(0, Battlefield.offsetY);
        // From 957, 717, moving right and down stops at 959, 719, the map's last pixel.
        player.moveTo(40 * 24 - 3, 30 * 24 - 3);
        Play.hold(200, '6', '8');
        assertEquals(40 * 24 - 1, player.posX);
        assertEquals(30 * 24 - 1, player.posY);
        assertEquals(40 * 24 - Battlefield.viewWidth, Battlefield.offsetX);
        assertEquals(30 * 24 - Battlefield.viewHeight, Battlefield.offsetY);
        assertEquals(40, Battlefield.maxX);
        player.moveTo(400, 300);
        Thread.sleep(100);
        // In mid-map the camera puts the player half a view from the left and two thirds of a view
        // from the top.
        assertEquals(400 - Battlefield.viewWidth / 2, Battlefield.offsetX);
        assertEquals(300 - Battlefield.viewHeight * 2 / 3, Battlefield.offsetY);
    }

    @Test
    public void otherPlayersLinkAndUnlinkTheirAvatars() throws Exception {
        server = Play.enter(40, 30, 300, 200);
        server.send(4, 20, (byte) 1, "ann", (short) 100, (short) 120);
        waitFor(() -> Battlefield.findActor(20) != null);
        Actor ann = Battlefield.findActor(20);
        PlayerEntry entry = (PlayerEntry) Battlefield.players.lastElement();
        assertEquals(20, entry.id);
        assertSame(ann, entry.avatar);
        server.send(4, 20, (byte) 1, "ann", (short) 130, (short) 120); // moved
        waitFor(() -> ann.posX == 130);
        assertEquals(2, Battlefield.players.size());
        server.send(5, 20);
        // A removal message with the player's own id leaves the player's avatar in place.
        server.send(5, Play.ME); // the player itself stays
        waitFor(() -> Battlefield.findActor(20) == null);
        Thread.sleep(100);
        // The entry stays in the list with its avatar cleared, so the count is still 2.
        assertNull(entry.avatar);
        assertNotNull(Battlefield.findActor(Play.ME));
        server.send(4, 20, (byte) 1, "ann", (short) 50, (short) 120); // back: the entry links the new avatar
        waitFor(() -> Battlefield.findActor(20) != null);
        assertSame(Battlefield.findActor(20), entry.avatar);
        assertEquals(2, Battlefield.players.size());
    }
}
