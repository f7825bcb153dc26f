package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// The reader and handler of the server's messages. They come in the framing of
// ServerConnection.sendPacket (type, 2-byte length, data; the key undone once encrypted).
// Server-to-client types:
//   0  session key: int length, key bytes (the first message, sent plain)
//   1  notice: UTF text for the message box
//   2  character list: for each of 3 slots a boolean (filled), then UTF name, short level,
//      UTF detail, bytes head, body, leg, weapon (Battlefield.slotTables indexes) and flag
//   3  world (answer to playing a character): short map number, byte theme, shorts map width
//      and height in tiles, int player id, UTF name, shorts x and y
final class Midlet implements Runnable {
	private final ServerConnection client;

	Midlet(final ServerConnection client) {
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
			if (this.client.session == this && this.client.connected) {
				this.client.response = e.toString();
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
		}
	}

	// Tells the user once that the session ended and goes back to the title screen
	static synchronized void showDisconnected() {
		final ServerConnection client = ServerConnection.getInstance();
		if (client.aborted) {
			return;
		}
		client.aborted = true;
		if (client.response != null) {
			System.out.println(client.response);
		}
		if (Game.currentScreen != Game.homeScreen) {
			Game.homeScreen.enter();
		}
		Game.showMessage(Texts.disconnectedMsg);
	}
}
