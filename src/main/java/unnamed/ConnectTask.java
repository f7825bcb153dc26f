package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

// Opens the connection to the chosen server, takes the session key (the server's first message),
// then starts the writer, the reader and the 20-second login watch
final class ConnectTask implements Runnable {
	final ServerConnection client;
	private final String address;

	ConnectTask(final ServerConnection client, final String address) {
		this.client = client;
		this.address = address;
	}

	public final void run() {
		final ServerConnection client = this.client;
		final int frame = Game.tickCount;
		client.connecting = true;
		try {
			client.host = GameMidlet.serverHost;
			ServerConnection.attach(client, (SocketConnection) Connector.open("socket://" + client.host + ":" + GameMidlet.serverPort));
			client.loggingIn = true;
			new Thread(new ConnectionCloser(this)).start();
			final MessageReader reader = new MessageReader(client);
			client.encrypted = false;
			client.key = Utils.readByteArray(reader.read());
			client.encrypted = true;
			client.reader = reader;
			client.connected = true;
			client.writerThread = new Thread(ServerConnection.getWriter(client));
			client.writerThread.start();
			client.readerThread = new Thread(reader);
			client.readerThread.start();
		} catch (Exception e) {
			// the frame that started the session queues its request and shows its message first
			while (Game.tickCount == frame) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException ie) {
				}
			}
			client.endReason = this.address + " " + e;
			ServerConnection.getQueue(client).removeAllElements();
			client.disconnect();
			MessageReader.showDisconnected();
		}
		client.connecting = false;
	}
}
