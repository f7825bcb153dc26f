package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.SocketConnection;

public final class ServerConnection {
	public MessageReader reader;
	private final QueueWorker writer = new QueueWorker(this);
	public Thread writerThread;
	public DataInputStream input;
	private DataOutputStream output;
	public int messagesSent, bytesSent;
	SocketConnection socket;
	boolean encrypted = false;
	private byte readKeyPos;
	private byte writeKeyPos;
	private Vector outgoing = new Vector();
	Thread readerThread;
	public String host = "";
	public boolean connected, loggingIn;
	public Thread connectThread;
	// connecting: a connect task is running; aborted: this session's end was already told
	public boolean connecting, aborted;
	// why the connection failed or ended, for the log
	public String endReason;
	public static boolean loginTimedOut;
	public byte[] key = null;
	private static ServerConnection instance;
	long lastActivity;
	static final String constantText;

	public static ServerConnection getInstance() {
		return instance;
	}

	public final boolean isReady() {
		return connected;
	}

	public final void enqueue(PacketBuffer packet) {
		writer.owner.outgoing.addElement(packet);
	}

	private synchronized void sendPacket(PacketBuffer packet) {
		final byte[] data = packet.byteOut.toByteArray();
		try {
			if (encrypted) {
				output.writeByte(encrypt(packet.type));
			} else {
				output.writeByte(packet.type);
			}
			if (data != null) {
				final int len = data.length;
				if (packet.type != -31 && encrypted) {
					output.writeByte(encrypt((byte) (len >> 8)));
					output.writeByte(encrypt((byte) len));
				} else {
					output.writeShort(len);
				}
				if (encrypted) {
					for (int i = 0; i < data.length; ++i) {
						data[i] = encrypt(data[i]);
					}
				}
				output.write(data);
				bytesSent += 5 + data.length;
			} else {
				output.writeShort(0);
				bytesSent += 5;
			}
			output.flush();
		} catch (IOException ex) {
		}
	}

	// XORs an outgoing byte with the rolling session key
	private byte encrypt(final byte value) {
		final byte out = (byte) ((key[writeKeyPos++] & 0xFF) ^ (value & 0xFF));
		if (writeKeyPos >= key.length) {
			writeKeyPos %= key.length;
		}
		return out;
	}

	// XORs an incoming byte with the rolling session key
	static byte decrypt(final ServerConnection connection, final byte value) {
		final byte out = (byte) ((connection.key[connection.readKeyPos++] & 0xFF) ^ (value & 0xFF));
		if (connection.readKeyPos >= connection.key.length) {
			connection.readKeyPos %= connection.key.length;
		}
		return out;
	}

	// Reached by ConnectionCloser, ConnectTask and the writer (QueueWorker)
	static SocketConnection getSocket(final ServerConnection connection) {
		return connection.socket;
	}

	static void attach(final ServerConnection connection, final SocketConnection socket) throws IOException {
		connection.socket = socket;
		connection.input = socket.openDataInputStream();
		connection.output = socket.openDataOutputStream();
	}

	static QueueWorker getWriter(final ServerConnection connection) {
		return connection.writer;
	}

	static Vector getQueue(final ServerConnection connection) {
		return connection.outgoing;
	}

	static void write(final ServerConnection connection, final PacketBuffer packet) {
		connection.sendPacket(packet);
	}

	final void disconnect() {
		key = null;
		readKeyPos = 0;
		writeKeyPos = 0;
		try {
			connected = false;
			loggingIn = false;
			if (socket != null) {
				socket.close();
				socket = null;
			}
			if (output != null) {
				output.close();
				output = null;
			}
			if (input != null) {
				input.close();
				input = null;
			}
			writerThread = null;
			System.gc();
		} catch (Exception ex) {
		}
	}

	static {
		final char[] chars = "".toCharArray();
		if (chars.length == 1) {
			final int n = 0;
			chars[n] ^= 0xF;
		}
		for (int i = 0; i < chars.length; ++i) {
			final int n2 = i;
			chars[n2] ^= (char) "2\u001f1D\u000f".charAt(i % "2\u001f1D\u000f".length());
		}
		constantText = new String(chars).intern();
		ServerConnection.instance = new ServerConnection();
	}
}
