package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// The reader and handler of the server's messages. They come in the framing of
// ServerConnection.sendPacket (type, 2-byte length, data; the key undone once encrypted).
// Server-to-client types:
//   0  session key: int length, key bytes (the first message, sent plain)
//   1  notice: UTF text for the message box
//   2  character list: for each of 3 slots a boolean (filled), then UTF name, short level,
//      UTF detail, bytes head, body, leg, weapon (Battlefield.slotTables indexes) and flag
//   3  world (answer to playing a character): short map number, byte theme, shorts map width
//      and height in tiles, int player id, UTF name, shorts x and y
//   4  player added or moved: int id, byte icon, UTF name, shorts x and y
//   5  player removed: int id
//   6  creature: byte number, unsigned byte type, the type's byte move type, short range,
//      byte speed, short base progress; booleans highlight, tracking, mark, locked, timer,
//      byte level, short progress, byte sub-type, short max progress, shorts x and y,
//      bytes state and badge, boolean mobile
//   7  sprites of a creature type (answer to -108): unsigned byte type, byte count, then
//      each image as int length and PNG bytes
//   8  a creature attacks: byte number, int target person id, shorts damage min and max
//   9  a creature is hit: byte number, int attacker id, short progress left, byte pause ticks
//   10 a creature is killed: byte number
//   11 the player's stock: int allowed count, byte count, each unit byte number, short level
//   20 chat line: byte channel (ChatLog.channel; 2 = private, to the sender's own log), UTF
//      sender, UTF text
//   21 an NPC's words: int person id, UTF text (line breaks part it, stepped with Next)
//   22 menu: int NPC id (its menu; 0 none), byte count, each item UTF label, int action (a
//      Game.handle code), data (see readData)
//   23 banner: boolean waiting, short frames shown (0 until replaced), int countdown ms (0 none)
//      and short world action when it ends, UTF detail ("" none), UTF message
//   24 choice: int yes action, data, int no action, data, UTF text
//   25 prompt: int action of its OK, UTF text
//   26 link dialog: UTF confirm and cancel labels, UTF link, UTF text
//   27 value dialog (SMS): UTF confirm and cancel labels, short value, UTF number, UTF text
//   28 text input: int action, data, byte input mode, UTF button label, UTF title
//   29 two-field input: int action, data, bytes input modes of the fields, UTF button label,
//      UTF labels of the fields, UTF text
final class MessageReader implements Runnable {
	private final ServerConnection client;

	MessageReader(final ServerConnection client) {
		this.client = client;
	}

	final PacketBuffer read() throws IOException {
		final DataInputStream in = this.client.input;
		final boolean encrypted = this.client.encrypted;
		byte type = in.readByte();
		if (encrypted) {
			type = ServerConnection.decrypt(this.client, type);
		}
		int length;
		if (type != -31 && encrypted) {
			final int high = ServerConnection.decrypt(this.client, in.readByte()) & 0xFF;
			length = high << 8 | ServerConnection.decrypt(this.client, in.readByte()) & 0xFF;
		} else {
			length = in.readUnsignedShort();
		}
		final byte[] data = new byte[length];
		in.readFully(data);
		if (encrypted) {
			for (int i = 0; i < length; ++i) {
				data[i] = ServerConnection.decrypt(this.client, data[i]);
			}
		}
		return new PacketBuffer(type, data);
	}

	public final void run() {
		try {
			while (true) {
				final PacketBuffer message = this.read();
				this.client.lastActivity = System.currentTimeMillis();
				this.handle(message);
				message.close();
			}
		} catch (Exception e) {
			if (this.client.reader == this && this.client.connected) {
				this.client.endReason = e.toString();
				this.client.disconnect();
				showDisconnected();
			}
		}
	}

	final void handle(final PacketBuffer message) throws IOException {
		final DataInputStream in = message.dataIn;
		// any answer ends the login watch
		this.client.loggingIn = false;
		switch (message.type) {
		case 1:
			Game.showMessage(in.readUTF());
			break;
		case 2:
			final MainMenuScreen menu = MainMenuScreen.getInstance();
			menu.resetSlots();
			for (int i = 0; i < 3; ++i) {
				if (in.readBoolean()) {
					menu.slotNames[i] = in.readUTF();
					menu.levels[i] = in.readShort();
					menu.slotDetails[i] = in.readUTF();
					menu.headIndex[i] = in.readByte();
					menu.bodyIndex[i] = in.readByte();
					menu.legIndex[i] = in.readByte();
					menu.weaponIndex[i] = in.readByte();
					menu.slotFlags[i] = in.readByte();
				}
			}
			Game.resetScreens();
			menu.enter();
			break;
		case 3:
			Game.resetScreens();
			Battlefield.enterWorld(in.readShort(), in.readByte(), in.readShort(), in.readShort(), in.readInt(), in.readUTF(), in.readShort(), in.readShort());
			break;
		case 20: {
			final byte channel = in.readByte();
			final String sender = in.readUTF();
			final String line = in.readUTF();
			final MenuList chat = MenuList.getInstance();
			if (channel == 2) {
				chat.addText(sender, sender, line);
				chat.addName(sender);
				break;
			}
			for (int i = 0; i < chat.items.size(); ++i) {
				final ChatLog log = (ChatLog) chat.items.elementAt(i);
				if (log.channel == channel) {
					log.appendText(sender + ": " + line);
				}
			}
			break;
		}
		case 21: {
			final Actor speaker = Battlefield.findActor(in.readInt());
			final String words = in.readUTF();
			if (speaker != null) {
				SpeechBubble.show(words, speaker);
			}
			break;
		}
		case 22: {
			final int npc = in.readInt();
			if (npc != 0) {
				Actor.getInstance().selectedTarget = Battlefield.findActor(npc);
			}
			final Vector items = new Vector();
			for (int n = in.readByte(); n > 0; --n) {
				items.addElement(new Widget(in.readUTF(), Game.instance, in.readInt(), readData(in)));
			}
			Game.mainMenu.setItems(items);
			break;
		}
		case 23: {
			CommandManager.reset();
			CommandManager.waiting = in.readBoolean();
			CommandManager.timeout = in.readShort();
			final int countdown = in.readInt();
			CommandManager.timerActive = countdown > 0;
			CommandManager.timerDeadline = System.currentTimeMillis() + countdown;
			CommandManager.delayedAction = in.readShort();
			final String detail = in.readUTF();
			CommandManager.detail = detail.length() > 0 ? detail : null;
			CommandManager.message = in.readUTF();
			CommandManager.showBanner = true;
			break;
		}
		case 24: {
			final int yes = in.readInt();
			final Object yesData = readData(in);
			final int no = in.readInt();
			final Object noData = readData(in);
			Game.showChoice(in.readUTF(), yes, yesData, no, noData);
			break;
		}
		case 25: {
			final int action = in.readInt();
			Game.showPrompt(in.readUTF(), action);
			break;
		}
		case 26:
			Game.instance.showDialog(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF());
			break;
		case 27:
			Game.instance.showDialogWithValue(in.readUTF(), in.readUTF(), in.readShort(), in.readUTF(), in.readUTF());
			break;
		case 28:
		case 29: {
			final int action = in.readInt();
			final Object data = readData(in);
			final byte mode = in.readByte();
			final byte secondMode = message.type == 29 ? in.readByte() : 0;
			final Widget button = new Widget(in.readUTF(), Game.instance, action, data);
			if (message.type == 28) {
				Game.textInputScreen.open(in.readUTF(), button, mode);
				break;
			}
			Game.pairInputScreen.setTexts(in.readUTF(), in.readUTF());
			Game.pairInputScreen.open(in.readUTF(), new Widget(Texts.closeLabel, Game.instance, 8882, null), button, mode, secondMode);
			break;
		}
		case 4:
			Battlefield.addPlayer(in.readInt(), in.readByte(), in.readUTF(), in.readShort(), in.readShort());
			break;
		case 5:
			Battlefield.removePlayer(in.readInt());
			break;
		case 6: {
			final byte number = in.readByte();
			final int type = in.readUnsignedByte();
			Battlefield.defineType(type, in.readByte(), in.readShort(), in.readByte(), in.readShort());
			Battlefield.addCreature(new Creature(number, in.readBoolean(), in.readBoolean(), in.readBoolean(), in.readBoolean(), in.readBoolean(), type, in.readByte(), in.readShort(), in.readByte(), in.readShort(), in.readShort(), in.readShort(), in.readByte(), in.readByte(), in.readBoolean()));
			break;
		}
		case 7: {
			final int type = in.readUnsignedByte();
			final byte[][] images = new byte[in.readByte()][];
			for (int i = 0; i < images.length; ++i) {
				images[i] = Utils.readByteArray(message);
			}
			Creature.creatureTypes[type].setImages(images);
			break;
		}
		case 11: {
			final Actor player = Actor.getInstance();
			player.maxCount = in.readInt();
			player.posts = new Post[in.readByte()];
			for (int i = 0; i < player.posts.length; ++i) {
				player.posts[i] = new Post(in.readByte(), in.readShort(), null);
			}
			break;
		}
		case 8:
		case 9:
		case 10: {
			final Creature creature = Battlefield.findCreature(in.readByte());
			if (creature == null) {
				break;
			}
			if (message.type == 10) {
				creature.beginExit();
				break;
			}
			final Actor actor = Battlefield.findActor(in.readInt());
			if (actor == null) {
				break;
			}
			if (message.type == 8) {
				creature.damageMin = in.readShort();
				creature.damageMax = in.readShort();
				creature.setTarget(actor);
			} else {
				creature.progress = in.readShort();
				creature.pause = in.readByte();
				creature.attacker = actor;
				creature.state = 7;
			}
			break;
		}
		}
	}

	// An action's data: a kind byte, then 1 int, 2 short, 3 UTF, 4 byte count and UTFs,
	// 5 a person's int id, 6 byte count and unit numbers (bytes); 0 none
	static Object readData(final DataInputStream in) throws IOException {
		switch (in.readByte()) {
		case 1:
			return new Integer(in.readInt());
		case 2:
			return new Short(in.readShort());
		case 3:
			return in.readUTF();
		case 4: {
			final String[] list = new String[in.readByte()];
			for (int i = 0; i < list.length; ++i) {
				list[i] = in.readUTF();
			}
			return list;
		}
		case 5:
			return Battlefield.findActor(in.readInt());
		case 6: {
			final Post[] units = new Post[in.readByte()];
			for (int i = 0; i < units.length; ++i) {
				units[i] = new Post(in.readByte(), 0, null);
			}
			return units;
		}
		}
		return null;
	}

	// Tells the user once that the session ended and goes back to the title screen
	static synchronized void showDisconnected() {
		final ServerConnection client = ServerConnection.getInstance();
		if (client.aborted) {
			return;
		}
		client.aborted = true;
		if (client.endReason != null) {
			System.out.println(client.endReason);
		}
		if (Game.currentScreen != Game.homeScreen) {
			Game.homeScreen.enter();
		}
		Game.showMessage(Texts.disconnectedMsg);
	}
}
