/*
 * Checks creatures two ways. In a client session, the Loopback server sends spawn (6), sprite (7)
 * and kill (10) messages, and the test reads the client's requests and Battlefield's state.
 * Directly, still() holds the game at its title screen and make() builds a creature whose update()
 * the test calls tick by tick.
 */
package unnamed;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.waitFor;

// Creatures from the server's messages, the attack request and the state machine's rules
public class CreatureTest {
    private Loopback server;

    @After
    public void tearDown() throws Exception {
        Play.leave(server);
    }

    // A walking creature (move type 1, range 30, speed 2, base progress 50) in state 5
    private void spawn(int number, int type, int x, int y) throws Exception {
        // Loopback writes each field at its boxed width, so number, type and state go out as
        // single bytes and x and y as shorts, in the order the client parses message 6.
        server.send(6, (byte) number, (byte) type, (byte) 1, (short) 30, (byte) 2, (short) 50,
                false, false, false, false, false, (byte) 1, (short) 40, (byte) 0, (short) 50,
                (short) x, (short) y, (byte) 5, (byte) 0, false);
        waitFor(() -> Battlefield.findCreature(number) != null);
    }

    // Three frames of bytes that are no image: each becomes a placeholder
    private void sprites(int type) throws Exception {
        // Frame count 3, then for each frame an int length of 1 and one zero byte.
        server.send(7, (byte) type, (byte) 3, 1, (byte) 0, 1, (byte) 0, 1, (byte) 0);
        waitFor(() -> Creature.creatureTypes[type].images.length == 3);
    }

    // No world ticking: the view's tiles are the test's
    private static void still() throws Exception {
        Phone.home();
        Battlefield.minX = 0;
        Battlefield.maxX = 10;
        Battlefield.maxY = 10;
    }

    private static Creature make(int type, int moveType, int x, int y) {
        // Range 30 and speed 3: wandersWithinItsRange expects the walk to overshoot its bounds by
        // at most the speed.
        Battlefield.defineType(type, (byte) moveType, 30, (byte) 3, 50);
        // A creature without images does not update, as the first session test shows, so every
        // made creature gets three.
        Creature.creatureTypes[type].setImages(new byte[][] {{0}, {0}, {0}});
        return new Creature((byte) 0, false, false, false, false, false, type, 1, 40, (byte) 0, 50,
                (short) x, (short) y, (byte) 5, (byte) 0, false);
    }

    @Test
    public void creaturesSpawnedByTheServerAskForTheirTypesSpritesOnceAndWander() throws Exception {
        server = Play.enter(40, 30, 300, 200);
        spawn(1, 40, 320, 200);
        spawn(2, 40, 250, 200);
        spawn(3, 44, 280, 200);
        // The first creature of type 40 asks for that type's sprites with request -29, sub-code
        // -108, followed by the type.
        assertArrayEquals(new byte[] {-29, -108, 40}, Play.next(server, -29));
        assertArrayEquals("none for the second of a type", new byte[] {-29, -108, 44}, Play.next(server, -29));
        Creature first = Battlefield.findCreature(1);
        // Sprites have not arrived yet, so after 100 ms the creature must still stand at 320.
        Thread.sleep(100);
        assertEquals("no sprites, no update", 320, first.posX);
        sprites(40);
        waitFor(() -> first.posX != 320);
        assertTrue(first.isVisible());
        Actor.getInstance().selectedCreature = first;
        server.send(10, (byte) 1); // killed: thrown off the map and dropped
        waitFor(() -> Battlefield.findCreature(1) == null);
        assertNull(Actor.getInstance().selectedCreature);
        assertEquals(2, Battlefield.creatures.size());
    }

    @Test
    public void fireOnceAndAgainAttacksTheNearestCreature() throws Exception {
        server = Play.enter(40, 30, 300, 200);
        spawn(9, 41, 330, 200);
        sprites(41);
        Phone.press(Phone.FIRE); // picks
        assertSame(Battlefield.findCreature(9), Actor.getInstance().selectedCreature);
        Phone.press(Phone.FIRE); // attacks
        // The attack request is type 60 followed by the creature's number.
        assertArrayEquals(new byte[] {60, 9}, Play.next(server, 60));
    }

    @Test
    public void wandersWithinItsRange() throws Exception {
        still();
        Creature c = make(45, 1, 100, 50);
        int min = 100, max = 100;
        for (int i = 0; i < 200; i++) {
            c.update();
            min = Math.min(min, c.posX);
            max = Math.max(max, c.posX);
        }
        // Range 30 around the start 100 gives 70 to 130. A step can be up to speed 3, so min must
        // lie in 67..69 and max in 131..133, and both bounds must be passed.
        assertTrue(min + " " + max, min >= 70 - 3 && min < 70 && max > 130 && max <= 130 + 3);
    }

    @Test
    public void anAttackOwedIsDeliveredWhenTheAttackStateIsLeft() throws Exception {
        still();
        Creature c = make(46, 1, 100, 50);
        Actor target = new Actor();
        target.moveTo(150, 50);
        c.damageMin = 7;
        c.damageMax = 7;
        c.setTarget(target);
        c.update(); // approaching: no strike yet
        assertEquals(3, c.state);
        // A third of the gap of 50 in integer division is 16, so 100 becomes 116.
        assertEquals("closes a third of the gap", 116, c.posX);
        assertEquals(0, Play.get(Actor.class, target, "damage"));
        c.state = 7; // hit by the player (message 9)
        c.update();
        assertEquals(7, Play.get(Actor.class, target, "damage"));
        // Reset through reflection, so a second delivery would show up again as 7.
        Play.set(Actor.class, target, "damage", 0);
        c.state = 7;
        c.update();
        assertEquals("delivered once", 0, Play.get(Actor.class, target, "damage"));
    }

    @Test
    public void typesNinetyEightAndNinetyNineFadeInPlaceFor1200Ms() throws Exception {
        still();
        for (int type = 98; type <= 99; type++) {
            Creature c = make(type, 1, 100, 50);
            c.beginExit();
            c.update();
            assertEquals(1, c.state);
            assertEquals(50, c.posY);
            // Backdating exitTime simulates elapsed time: at 1100 ms the fade is still running,
            // and at 1201 ms it is past the 1200 ms limit, which ends it in state 0.
            Play.set(Creature.class, c, "exitTime", System.currentTimeMillis() - 1100);
            c.update();
            assertEquals(1, c.state);
            Play.set(Creature.class, c, "exitTime", System.currentTimeMillis() - 1201);
            c.update();
            assertEquals(0, c.state);
        }
        Creature other = make(47, 1, 100, 50);
        other.beginExit();
        other.update();
        // One tick lifts an ordinary type by 4, from 50 to 46.
        assertEquals("other types are thrown up", 46, other.posY);
    }

    @Test
    public void aThrownCreatureLeavingTheMapIsReset() throws Exception {
        still();
        Creature c = make(48, 1, 100, 200);
        c.progress = 30;
        c.beginExit();
        int ticks = 0;
        // The tick cap ends the loop if the creature never leaves state 1; while thrown, posY
        // stays at most 240.
        while (c.state == 1 && ticks++ < 100) {
            assertTrue(c.posY <= 240);
            c.update();
        }
        // Leaving the map ends the exit in state 0, at position 0,0 and with progress back at the
        // type's base of 50.
        assertEquals(0, c.state);
        assertEquals(0, c.posX);
        assertEquals(0, c.posY);
        assertEquals(50, c.progress);
    }
}
