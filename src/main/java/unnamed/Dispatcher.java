/*
 * Builds binary request messages for a game server and hands them to the shared ServerConnection.
 * Each send method creates a PacketBuffer whose constructor byte is the command code. It writes
 * its arguments in a fixed order through the buffer's dataOut stream, calls enqueue and, in most
 * methods, close. Three static helpers put a second command byte under one of three outer codes
 * (-29, -28, -30), so the same inner byte can mean different requests under different outer codes.
 * Most methods catch and drop exceptions, so a failed write just means nothing is queued. Some
 * methods also read static game state from Actor, Battlefield and Game, or start the Game.banner
 * waiting state first.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class Dispatcher {
    /**
     * Taken from ServerConnection.getInstance once, when the Dispatcher is built; every send
     * method queues its packet through this reference.
     */
    ServerConnection connection = ServerConnection.getInstance();
    /**
     * Filled lazily by getInstance and kept for the life of the class, so all callers share one
     * Dispatcher and therefore one connection reference.
     */
    private static Dispatcher instance;
    // Obfuscated string table, decoded when the class is loaded.
    static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * Returns the shared Dispatcher, constructing it on the first call only; later calls return
     * the same object.
     */
    public static Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    /**
     * Starts a packet with outer code -29 and writes the given sub-code as its first payload byte;
     * callers append their own fields after it. sendClientInfo uses it with -125, giving a packet
     * that begins with -29 then the byte 0x83.
     */
    static PacketBuffer newBytePacket(byte code) throws IOException {
        PacketBuffer packet;
        (packet = new PacketBuffer((byte) -29)).dataOut.writeByte(code);
        return packet;
    }

    /**
     * Same shape as newBytePacket but under outer code -28. The sub-codes used here overlap with
     * those under -30 (for example -109 or -93), and the outer code is what keeps them apart.
     */
    static PacketBuffer newCheckedBytePacket(byte code) throws IOException {
        PacketBuffer packet;
        (packet = new PacketBuffer((byte) -28)).dataOut.writeByte(code);
        return packet;
    }

    /**
     * Same shape as the other two helpers, with outer code -30; most -30 requests carry a single
     * byte, int, boolean or string after the sub-code.
     */
    static PacketBuffer newTaggedBytePacket(byte code) throws IOException {
        PacketBuffer packet;
        (packet = new PacketBuffer((byte) -30)).dataOut.writeByte(code);
        return packet;
    }

    /**
     * Sends the client's device description in one fixed field order. After the -29/-125 header it
     * writes a leading byte 1, then scale, touch mode, screen size as two ints, the input flag,
     * lite mode, a system property, two constant zeros, protocol version, level and build id. Any
     * IOException drops the whole message silently.
     */
    public final void sendClientInfo() {
        try {
            PacketBuffer packet;
            (packet = newBytePacket((byte) -125)).dataOut.writeByte(1);
            packet.dataOut.writeByte(ScaledGraphics.scale);
            packet.dataOut.writeBoolean(Game.touchMode);
            // Width and height go as full 4-byte ints, unlike most other numeric fields in this
            // class, which are bytes or shorts.
            packet.dataOut.writeInt(Game.screenWidth);
            packet.dataOut.writeInt(Game.screenHeight);
            packet.dataOut.writeBoolean(TextInputField.typed);
            packet.dataOut.writeBoolean(Game.liteMode);
            // The property key comes from the string table. If getProperty throws a
            // RuntimeException, or returns null so that writeUTF throws NullPointerException
            // before writing, an empty string is written instead. Either way the field stays
            // present and the following fields keep their positions.
            try { packet.dataOut.writeUTF(System.getProperty(strings[2])); } catch (RuntimeException e) { packet.dataOut.writeUTF(""); }
            // A zero byte and a zero int are always written here, whatever the game state, so the
            // message length does not vary.
            packet.dataOut.writeByte(0);
            packet.dataOut.writeInt(0);
            // Protocol version, level and build id close the message. The build id is a
            // length-prefixed UTF string like every writeUTF field.
            packet.dataOut.writeByte(Texts.protocolVersion);
            packet.dataOut.writeByte(GameMidlet.level);
            packet.dataOut.writeUTF(GameMidlet.buildId);
            // Queued only after every field is written. An exception earlier in the method skips
            // both enqueue and close.
            this.connection.enqueue(packet);
            packet.close();
        } catch (IOException e) {
        }
    }

    /**
     * A header-only message: code -17 with no payload bytes, so the code alone carries the
     * meaning.
     */
    public final void sendSignal() {
        PacketBuffer packet = new PacketBuffer((byte) -17);
        this.connection.enqueue(packet);
        packet.close();
    }

    /**
     * Code 28 with two bytes. writeByte keeps only the low 8 bits, so an argument of 300 goes out
     * as 44, and -1 as 0xFF.
     */
    public final void sendBytePair(int first, int second) {
        PacketBuffer packet = new PacketBuffer((byte) 28);

        try {
            packet.dataOut.writeByte(first);
            packet.dataOut.writeByte(second);
            this.connection.enqueue(packet);
            packet.close();
        } catch (Exception e) {
        }

    }

    // Sends the player's movement since the last update; unusually large jumps are logged first.
    public final void sendPositionUpdate() {
        // The deltas are measured against the last position actually sent, not the previous frame,
        // so several small moves skipped earlier add up here.
        int dx = Actor.getInstance().posX - Actor.getInstance().lastSentX;
        int dy = Actor.getInstance().posY - Actor.getInstance().lastSentY;

        // Only logs; a jump of more than 100 on either axis, for example dx = 150 and dy = 0, is
        // still sent. The log line joins dx and dy with an empty string between them and wraps
        // them in two table strings.
        if (dx > 100 || dy > 100 || dx < -100 || dy < -100) {
            System.out.println(strings[3] + dx + "" + dy + strings[4]);
        }

        // Nothing is sent when frozen or when both deltas are zero. lastSent is left as it was, so
        // on the next unfrozen call the whole accumulated movement is measured at once.
        if (Actor.frozen || dx == 0 && dy == 0) {
            return;
        }

        try {
            PacketBuffer packet = new PacketBuffer((byte) 1);

            try {
                // The last-sent position is copied before the packet is written, so the next delta
                // starts from the position in this message.
                Actor.getInstance().lastSentX = Actor.getInstance().posX;
                Actor.getInstance().lastSentY = Actor.getInstance().posY;
                // X is always written, even when only Y changed; writeShort keeps the low 16 bits
                // of the coordinate.
                packet.dataOut.writeShort(Actor.getInstance().posX);
                // Y is written only when it changed, so the payload is 2 bytes for a purely
                // horizontal move and 4 bytes otherwise. Moving from (50, 80) to (60, 80) sends
                // just the short 60; moving to (60, 90) sends 60 then 90.
                if (dy != 0) {
                    packet.dataOut.writeShort(Actor.getInstance().posY);
                }
            } catch (Exception e) {
                throw e;
            }

            this.connection.enqueue(packet);
            packet.close();
        } catch (Exception e) {
        }
    }

    /**
     * Code 42 carrying two raw bytes, the same layout as sendBytePair and sendByteByteCode12 but
     * with another command code.
     */
    public final void sendDualByte(int first, int second) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 42)).dataOut.writeByte(first);
            packet.dataOut.writeByte(second);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -30, sub-code -109, then a byte and a 2-byte short. The same sub-code under outer -28
     * is the unrelated single-byte request in sendByteNeg109.
     */
    public final void sendByteAndShort(int first, int second) {
        PacketBuffer packet = null;

        try {
            (packet = newTaggedBytePacket((byte) -109)).dataOut.writeByte(first);
            packet.dataOut.writeShort(second);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -30, sub-code -108, with the same two field widths as sendByteAndShort in reverse
     * order: short first, then byte.
     */
    public final void sendShortAndByte(int first, int second) {
        PacketBuffer packet = null;

        try {
            (packet = newTaggedBytePacket((byte) -108)).dataOut.writeShort(first);
            packet.dataOut.writeByte(second);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Code 15 followed by one byte holding the low 8 bits of the value.
     */
    public final void sendByteCode(int value) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 15)).dataOut.writeByte(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Code 108 with one byte; same layout as codes 15, 16 and 17, told apart only by the command
     * code.
     */
    public final void sendIndexCode(int value) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 108)).dataOut.writeByte(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Code 16 with a single byte.
     */
    public final void sendByteCode16(int value) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 16)).dataOut.writeByte(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Code 17 with a single byte.
     */
    public final void sendByteCode17(int value) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 17)).dataOut.writeByte(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Sends code 11 with the slot index, then checks the local player's post in that slot. If its
     * source has category 24, the battlefield selection is cleared and an empty command text is
     * shown. This local update runs after the packet is queued. An exception from the post lookup,
     * such as an index outside the posts array, passes through the rethrowing catches to the
     * caller.
     */
    public final void sendUnitSelection(int index) {
        try {
            PacketBuffer packet = null;

            try {
                (packet = new PacketBuffer((byte) 11)).dataOut.writeByte(index);
                this.connection.enqueue(packet);
            } catch (Exception e) {
            } finally {
                packet.close();
            }

            try {
                // An empty slot skips the local update; only the packet is sent.
                if (Actor.getInstance().posts[index] != null) {
                    try {
                        if (Actor.getInstance().posts[index].source.category == 24) {
                            Battlefield.getInstance().clearSelection();
                            CommandManager.show("");
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Starts the banner's waiting state, then sends code 14 with a byte. The count is added as a
     * 4-byte int only when it is greater than 1, so value 3 with count 5 gives 5 payload bytes and
     * with count 1 just the single byte 3.
     */
    public final void sendByteAndOptionalInt(int value, int count) {
        Game.banner.startWaiting();
        PacketBuffer packet = null;

        try {
            try {
                (packet = new PacketBuffer((byte) 14)).dataOut.writeByte(value);
                // A count of 1, 0 or a negative number is left out entirely, so the message length
                // shows whether a count is present.
                if (count > 1) {
                    packet.dataOut.writeInt(count);
                }
            } catch (Exception e) {
                throw e;
            }

            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code 13 with two bytes and, only for counts above 1, a 2-byte short. A count of 1000 adds
     * the short 1000, while 40000 keeps only its low 16 bits and reads back as -25536 as a signed
     * short.
     */
    public final void sendThreeValues(int first, int second, int count) {
        Game.banner.startWaiting();
        PacketBuffer packet = null;

        try {
            try {
                (packet = new PacketBuffer((byte) 13)).dataOut.writeByte(first);
                packet.dataOut.writeByte(second);
                if (count > 1) {
                    packet.dataOut.writeShort(count);
                }
            } catch (Exception e) {
                throw e;
            }

            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code 41 with a single 2-byte short.
     */
    public final void sendShortValue(int value) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 41)).dataOut.writeShort(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Outer -30 with sub-code -77 and no payload.
     */
    public final void sendLastRequest() {
        PacketBuffer packet = null;

        try {
            packet = newTaggedBytePacket((byte) -77);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code 36 with nothing after the code.
     */
    public final void sendEmptyRequest36() {
        PacketBuffer packet = null;

        try {
            packet = new PacketBuffer((byte) 36);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code 12 with two bytes in argument order.
     */
    public final void sendByteByteCode12(int first, int second) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 12)).dataOut.writeByte(first);
            packet.dataOut.writeByte(second);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Code 40 with one short; same layout as code 41 and code 113.
     */
    public final void sendShortCode40(int value) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 40)).dataOut.writeShort(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Code 29 with three single bytes in argument order: npcId, item, option. Each is cut to its
     * low 8 bits.
     */
    public final void sendMenuChoice(int npcId, int item, int option) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 29)).dataOut.writeByte(npcId);
            packet.dataOut.writeByte(item);
            packet.dataOut.writeByte(option);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Code 34 with one short; the parameter is already a short, so no bits are dropped.
     */
    public final void sendShortCode34(short value) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 34)).dataOut.writeShort(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code 92: a short, then the text as a 2-byte length prefix and modified UTF-8 bytes.
     */
    public final void sendShortString(short value, String text) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 92)).dataOut.writeShort(value);
            packet.dataOut.writeUTF(text);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -30, sub-code -103, one byte. Under outer -28 the same sub-code carries an int
     * (sendIntNeg103).
     */
    public final void sendByteCodeB103(int value) {
        PacketBuffer packet = null;

        try {
            (packet = newTaggedBytePacket((byte) -103)).dataOut.writeByte(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -30, sub-code -106, no payload. Plain code 106 in sendIntCode106 is a different
     * message.
     */
    public final void sendRequest106() {
        PacketBuffer packet = null;

        try {
            packet = newTaggedBytePacket((byte) -106);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code 19: one byte per non-null post, holding its number. There is no count prefix, so the
     * payload length is the number of posts sent. For [post 3, null, post 7] the payload is 3, 7.
     */
    public final void sendUnitIdList(Post[] posts) {
        Game.banner.startWaiting();
        PacketBuffer packet = null;

        try {
            packet = new PacketBuffer((byte) 19);

            for (int i = 0; i < posts.length; ++i) {
                if (posts[i] != null) {
                    try {
                        packet.dataOut.writeByte(posts[i].number);
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }

            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code 21: the flag as one byte (0 or 1), the leader's number, then the numbers of all
     * non-null posts in array order, again with no count.
     */
    public final void sendUnitMoveOrder(Post leader, Post[] posts, boolean flag) {
        Game.banner.startWaiting();
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 21)).dataOut.writeBoolean(flag);
            packet.dataOut.writeByte(leader.number);

            for (int i = 0; i < posts.length; ++i) {
                if (posts[i] != null) {
                    try {
                        packet.dataOut.writeByte(posts[i].number);
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }

            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code 20 with the same layout as code 19: non-null post numbers only, nulls skipped, no
     * count.
     */
    public final void sendUnitIdListAlt(Post[] posts) {
        Game.banner.startWaiting();
        PacketBuffer packet = null;

        try {
            packet = new PacketBuffer((byte) 20);

            for (int i = 0; i < posts.length; ++i) {
                if (posts[i] != null) {
                    try {
                        packet.dataOut.writeByte(posts[i].number);
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }

            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code 22 with the single post number, after the banner's waiting state is started.
     */
    public final void sendUnitId(Post post) {
        Game.banner.startWaiting();
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 22)).dataOut.writeByte(post.number);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code 99 with one 4-byte int.
     */
    public final void sendIntCode99(int value) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 99)).dataOut.writeInt(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Code 106 with one 4-byte int.
     */
    public final void sendIntCode106(int value) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 106)).dataOut.writeInt(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Chooses one of four command codes from which lists are non-empty. Mode 0 sends nothing. With
     * both lists non-empty, mode picks the code and only this layout carries a count byte.
     * Creatures-only or actors-only selections use codes 60 and 61, whatever the non-zero mode.
     */
    public final void sendSelectionBatch(Vector creatures, Vector actors, int mode) {
        PacketBuffer packet = null;

        try {
            // A zero mode returns without building or sending any packet.
            if (mode != 0) {
                try {
                    // Both lists non-empty: count byte, creature numbers, then actor ids. For mode
                    // 1 with creatures numbered 2 and 5 and actors [id 900, null], the payload is
                    // 2, 2, 5, 900, -1 (ints for the ids).
                    if (creatures.size() > 0 && actors.size() > 0) {
                        try {
                            // Mode 1 gives code 4 and mode 2 gives code 73. The mode is only
                            // consulted in this branch.
                            if (mode == 1) {
                                packet = new PacketBuffer((byte) 4);
                            } else if (mode == 2) {
                                packet = new PacketBuffer((byte) 73);
                            }

                            // Only the creature count is written; the number of actor ids is not,
                            // so it follows from the bytes left after the creature numbers.
                            packet.dataOut.writeByte(creatures.size());

                            for (int i = 0; i < creatures.size(); ++i) {
                                Creature creature = (Creature) creatures.elementAt(i);
                                packet.dataOut.writeByte(creature.number);
                            }

                            for (int i = 0; i < actors.size(); ++i) {
                                Actor actor = (Actor) actors.elementAt(i);
                                if (actor != null) {
                                    packet.dataOut.writeInt(actor.id);
                                } else {
                                    // A null actor is written as -1, so the slot still takes four
                                    // bytes and later ids keep their positions.
                                    packet.dataOut.writeInt(-1);
                                }
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    } else if (creatures.size() > 0) {
                        // Creatures only: code 60 with one byte per creature number and no count.
                        packet = new PacketBuffer((byte) 60);

                        for (int i = 0; i < creatures.size(); ++i) {
                            Creature creature = (Creature) creatures.elementAt(i);
                            packet.dataOut.writeByte(creature.number);
                        }
                    } else if (actors.size() > 0) {
                        // Actors only: code 61 with one int per actor, -1 for null entries, and no
                        // count.
                        packet = new PacketBuffer((byte) 61);

                        for (int i = 0; i < actors.size(); ++i) {
                            Actor actor = (Actor) actors.elementAt(i);
                            if (actor != null) {
                                packet.dataOut.writeInt(actor.id);
                            } else {
                                packet.dataOut.writeInt(-1);
                            }
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }

                try {
                    // The packet is still null when both lists are empty, and then nothing is
                    // queued.
                    if (packet != null) {
                        this.connection.enqueue(packet);
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Outer code -14 written directly, not through a helper, followed by one short.
     */
    public final void sendShortCodeNeg14(int value) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) -14)).dataOut.writeShort(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code -9 with no payload.
     */
    public final void sendRequestNeg9() {
        PacketBuffer packet = null;

        try {
            packet = new PacketBuffer((byte) -9);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code -10 with no payload.
     */
    public final void sendRequestNeg10() {
        PacketBuffer packet = null;

        try {
            packet = new PacketBuffer((byte) -10);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code 47 with two bytes.
     */
    public final void sendByteCode47(int first, int second) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 47)).dataOut.writeByte(first);
            packet.dataOut.writeByte(second);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -78, one length-prefixed string.
     */
    public final void sendStringNeg78(String text) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -78)).dataOut.writeUTF(text);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -122, no payload. The -28 requests that follow are the same apart from
     * their sub-code.
     */
    public final void sendRequestNeg122() {
        PacketBuffer packet = null;

        try {
            packet = newCheckedBytePacket((byte) -122);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Outer -28, sub-code -121, no payload.
     */
    public final void sendRequestNeg121() {
        PacketBuffer packet = null;

        try {
            packet = newCheckedBytePacket((byte) -121);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -120, no payload.
     */
    public final void sendRequestNeg120() {
        PacketBuffer packet = null;

        try {
            packet = newCheckedBytePacket((byte) -120);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -119, no payload.
     */
    public final void sendRequestNeg119() {
        PacketBuffer packet = null;

        try {
            packet = newCheckedBytePacket((byte) -119);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -101, no payload.
     */
    public final void sendRequestNeg101() {
        PacketBuffer packet = null;

        try {
            packet = newCheckedBytePacket((byte) -101);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Code 59 with one length-prefixed string.
     */
    public final void sendStringCode59(String text) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 59)).dataOut.writeUTF(text);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Outer -30, sub-code -79, one int. Under -28 the same sub-code has no payload
     * (sendRequestNeg79).
     */
    public final void sendIntNeg79(int value) {
        PacketBuffer packet = null;

        try {
            (packet = newTaggedBytePacket((byte) -79)).dataOut.writeInt(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Code 79 with one string.
     */
    public final void sendStringCode79(String text) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 79)).dataOut.writeUTF(text);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -109, one byte.
     */
    public final void sendByteNeg109(int value) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -109)).dataOut.writeByte(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -30, sub-code -93, one byte. Under -28, -93 carries a string instead
     * (sendStringNeg93).
     */
    public final void sendByteNeg93(int value) {
        PacketBuffer packet = null;

        try {
            (packet = newTaggedBytePacket((byte) -93)).dataOut.writeByte(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -30, sub-code -87, one byte. Under -28, -87 carries a string (sendStringNeg87).
     */
    public final void sendByteNeg87(int value) {
        PacketBuffer packet = null;

        try {
            (packet = newTaggedBytePacket((byte) -87)).dataOut.writeByte(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -30, sub-code -86, one byte.
     */
    public final void sendByteNeg86(int value) {
        PacketBuffer packet = null;

        try {
            (packet = newTaggedBytePacket((byte) -86)).dataOut.writeByte(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Code 74 whose only field is the low byte of the static Battlefield.playerIndex, read when
     * the method runs.
     */
    public final void sendPlayerValue() {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 74)).dataOut.writeByte(Battlefield.playerIndex);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Outer -30, sub-code -76, the flag as a single byte, 1 for true and 0 for false.
     */
    public final void sendBooleanFlag(boolean flag) {
        PacketBuffer packet = null;

        try {
            (packet = newTaggedBytePacket((byte) -76)).dataOut.writeBoolean(flag);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code 83 with no payload.
     */
    public final void sendCodeI83() {
        PacketBuffer packet = null;

        try {
            packet = new PacketBuffer((byte) 83);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Code 25: a count byte, then one int id per element. The count keeps only 8 bits, so 256
     * actors would be announced as 0. There is no -1 substitute here: a null element throws during
     * the write, the catch drops it, and the packet is not queued.
     */
    public final void sendIdVector(Vector actors) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 25)).dataOut.writeByte(actors.size());

            for (int i = 0; i < actors.size(); ++i) {
                Actor actor = (Actor) actors.elementAt(i);
                packet.dataOut.writeInt(actor.id);
            }

            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -30, sub-code -83, one string.
     */
    public final void sendStringNeg83(String text) {
        PacketBuffer packet = null;

        try {
            (packet = newTaggedBytePacket((byte) -83)).dataOut.writeUTF(text);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code 93 with one string.
     */
    public final void sendStringCode93(String text) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 93)).dataOut.writeUTF(text);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -99, two strings in argument order. Each has its own 2-byte length
     * prefix, so the boundary between them is recoverable.
     */
    public final void sendTwoStrings(String first, String second) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -99)).dataOut.writeUTF(first);
            packet.dataOut.writeUTF(second);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Outer -30, sub-code -67: the name string, then an explicit int length, then the raw bytes.
     * Raw bytes have no prefix of their own, so a 3-byte array goes out as int 3 followed by those
     * 3 bytes.
     */
    public final void sendStringWithBytes(String name, byte[] data) {
        PacketBuffer packet = null;

        try {
            (packet = newTaggedBytePacket((byte) -67)).dataOut.writeUTF(name);
            packet.dataOut.writeInt(data.length);
            packet.dataOut.write(data);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -30, sub-code -65, one string.
     */
    public final void sendStringNeg65(String text) {
        PacketBuffer packet = null;

        try {
            (packet = newTaggedBytePacket((byte) -65)).dataOut.writeUTF(text);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -97. The int is written before the string, the reverse of the parameter
     * order.
     */
    public final void sendStringAndInt(String text, int value) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -97)).dataOut.writeInt(value);
            packet.dataOut.writeUTF(text);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -115, one int.
     */
    public final void sendIntNeg115(int value) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -115)).dataOut.writeInt(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -112, no payload.
     */
    public final void sendRequestNeg112() {
        PacketBuffer packet = null;

        try {
            packet = newCheckedBytePacket((byte) -112);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -111, no payload.
     */
    public final void sendRequestNeg111() {
        PacketBuffer packet = null;

        try {
            packet = newCheckedBytePacket((byte) -111);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -114, no payload.
     */
    public final void sendRequestNeg114() {
        PacketBuffer packet = null;

        try {
            packet = newCheckedBytePacket((byte) -114);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -30, sub-code -62, one int. Under -28 the same sub-code has no payload
     * (sendRequestNeg62).
     */
    public final void sendIntNeg62(int value) {
        PacketBuffer packet = null;

        try {
            (packet = newTaggedBytePacket((byte) -62)).dataOut.writeInt(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -30, sub-code -60, one int. Under -28, -60 carries the player index
     * (sendUnitTypeRequest).
     */
    public final void sendIntNeg60(int value) {
        PacketBuffer packet = null;

        try {
            (packet = newTaggedBytePacket((byte) -60)).dataOut.writeInt(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -95, one string.
     */
    public final void sendStringNeg95(String text) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -95)).dataOut.writeUTF(text);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -94: string first, then one byte.
     */
    public final void sendStringAndByte(String text, int value) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -94)).dataOut.writeUTF(text);
            packet.dataOut.writeByte(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -93, one string.
     */
    public final void sendStringNeg93(String text) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -93)).dataOut.writeUTF(text);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -92, no payload.
     */
    public final void sendRequestNeg92() {
        PacketBuffer packet = null;

        try {
            packet = newCheckedBytePacket((byte) -92);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -90, one int.
     */
    public final void sendIntNeg90(int value) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -90)).dataOut.writeInt(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -89, one int.
     */
    public final void sendIntNeg89(int value) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -89)).dataOut.writeInt(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -91, no payload.
     */
    public final void sendRequestNeg91() {
        PacketBuffer packet = null;

        try {
            packet = newCheckedBytePacket((byte) -91);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -87, one string.
     */
    public final void sendStringNeg87(String text) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -87)).dataOut.writeUTF(text);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Outer -28, sub-code -70, one string.
     */
    public final void sendStringNeg70(String text) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -70)).dataOut.writeUTF(text);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -68, no payload.
     */
    public final void sendRequestNeg68() {
        PacketBuffer packet = null;

        try {
            packet = newCheckedBytePacket((byte) -68);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -69, no payload.
     */
    public final void sendRequestNeg69() {
        PacketBuffer packet = null;

        try {
            packet = newCheckedBytePacket((byte) -69);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -62, no payload.
     */
    public final void sendRequestNeg62() {
        PacketBuffer packet = null;

        try {
            packet = newCheckedBytePacket((byte) -62);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -85: the unit index as one byte, then the level as a full int, so levels
     * are not cut to 8 bits as the index is.
     */
    public final void sendUnitLevel(int unitIndex, int level) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -85)).dataOut.writeByte(unitIndex);
            packet.dataOut.writeInt(level);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -105, one int.
     */
    public final void sendIntNeg105(int value) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -105)).dataOut.writeInt(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -102, one int.
     */
    public final void sendIntNeg102(int value) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -102)).dataOut.writeInt(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -104, two ints: 8 payload bytes in argument order.
     */
    public final void sendIntPair(int first, int second) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -104)).dataOut.writeInt(first);
            packet.dataOut.writeInt(second);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -103, one int.
     */
    public final void sendIntNeg103(int value) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -103)).dataOut.writeInt(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -82, no payload.
     */
    public final void sendRequestNeg82() {
        PacketBuffer packet = null;

        try {
            packet = newCheckedBytePacket((byte) -82);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -79, no payload.
     */
    public final void sendRequestNeg79() {
        PacketBuffer packet = null;

        try {
            packet = newCheckedBytePacket((byte) -79);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Code 102: the post's number as a byte, then a 4-byte int.
     */
    public final void sendUnitIntCode102(Post post, int value) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 102)).dataOut.writeByte(post.number);
            packet.dataOut.writeInt(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Code 105 with one int.
     */
    public final void sendIntCode105(int value) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 105)).dataOut.writeInt(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -72, with Battlefield.playerIndex as its only byte.
     */
    public final void sendHeaderUnitType() {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -72)).dataOut.writeByte(Battlefield.playerIndex);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Outer -28, sub-code -61: the player index byte, then the string.
     */
    public final void sendUnitTypeString(String text) {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -61)).dataOut.writeByte(Battlefield.playerIndex);
            packet.dataOut.writeUTF(text);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Outer -28, sub-code -60, with the player index as its only byte.
     */
    public final void sendUnitTypeRequest() {
        PacketBuffer packet = null;

        try {
            (packet = newCheckedBytePacket((byte) -60)).dataOut.writeByte(Battlefield.playerIndex);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    /**
     * Code 111: the leader's number, then the numbers of the posts whose source id is 455, 456 or
     * 457; nulls and other ids are skipped. For ids [455, 300, 457] with numbers [1, 2, 3], the
     * payload is the leader, 1, 3. The message is queued even when nothing matched, leaving just
     * the leader byte.
     */
    public final void sendUnitGroupOrder(Post leader, Post[] posts) {
        Game.banner.startWaiting();
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 111)).dataOut.writeByte(leader.number);

            try {
                for (int i = 0; i < posts.length; ++i) {
                    try {
                        if (posts[i] != null) {
                            try {
                                // The three nested tests reach the continue only when the id
                                // differs from all three values. A match falls through to the
                                // write below.
                                if (posts[i].source.id != 455) {
                                    if (posts[i].source.id != 456) {
                                        if (posts[i].source.id != 457) {
                                            continue;
                                        }
                                    }
                                }

                                try {
                                    packet.dataOut.writeByte(posts[i].number);
                                } catch (Exception e) {
                                    throw e;
                                }
                                continue;
                            } catch (Exception e) {
                                throw e;
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                }

                this.connection.enqueue(packet);
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
        } finally {
            packet.close();
        }
    }

    /**
     * Code 112: the leader's number, then the numbers of posts whose source id is 454, counted as
     * they are written. The packet is queued only when at least 20 posts matched; otherwise the
     * game shows Texts.errorNotEnough and nothing is sent. With 19 matches only the message
     * appears; with 20 the payload is the leader plus 20 bytes.
     */
    public final void sendUnitGroupFilter(Post leader, Post[] posts) {
        Game.banner.startWaiting();
        PacketBuffer packet = null;

        try {
            try {
                (packet = new PacketBuffer((byte) 112)).dataOut.writeByte(leader.number);
                int count = 0;

                try {
                    for (int i = 0; i < posts.length; ++i) {
                        try {
                            if (posts[i] != null) {
                                try {
                                    if (posts[i].source.id != 454) {
                                        continue;
                                    }

                                    packet.dataOut.writeByte(posts[i].number);
                                    ++count;
                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }

                // The threshold of 20 counts only matching posts; null entries and other ids do
                // not add to it.
                if (count < 20) {
                    Game.showMessage(Texts.errorNotEnough);
                } else {
                    this.connection.enqueue(packet);
                }
            } catch (Exception e) {
            } finally {
                packet.close();
            }
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Code 113 with one short.
     */
    public final void sendShortCode113(int value) {
        PacketBuffer packet = null;

        try {
            (packet = new PacketBuffer((byte) 113)).dataOut.writeShort(value);
            this.connection.enqueue(packet);
        } catch (Exception e) {
        } finally {
            packet.close();
        }

    }

    // First decoding step: a single-character string is flipped with 0x12.
    private static char[] decodeChars(String text) {
        // The array comes from the input string, and decodeString then changes it in place. Empty
        // or multi-character input is returned unchanged, so only a single character goes through
        // two XOR steps, this one and the key step.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x12;
        }

        return chars;
    }

    // Second decoding step: XOR with a five-byte repeating key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            // The key byte depends on the position modulo 5. Index 7 gives 7 % 5 = 2 and uses 40,
            // index 4 falls to the default and uses 18. Applying the same XOR twice restores a
            // char, so this routine also reverses itself.
            switch (i % 5) {
                case 0:
                    c = (char) (c ^ 119);
                    break;
                case 1:
                    c = (char) (c ^ 87);
                    break;
                case 2:
                    c = (char) (c ^ 40);
                    break;
                case 3:
                    c = (char) (c ^ 96);
                    break;
                default:
                    c = (char) (c ^ 18);
            }

            chars[i] = c;
        }

        // intern returns the pooled canonical instance, so equal decoded strings share one String
        // object.
        return (new String(chars)).intern();
    }
}
