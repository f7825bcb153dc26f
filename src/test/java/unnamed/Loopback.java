package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

// The test's end of the socket: sends the session key, then reads and writes the client's framing
final class Loopback {
    final ServerSocket listener;
    final byte[] key;
    volatile Socket socket;
    DataInputStream in;
    DataOutputStream out;
    int readPos, writePos;

    private IOException failure;
    private final Thread acceptor = new Thread(this::serve);

    private void serve() {
        try {
            Socket client = listener.accept();
            client.setSoTimeout(10000);
            in = new DataInputStream(client.getInputStream());
            out = new DataOutputStream(client.getOutputStream());
            out.writeByte(0);
            out.writeShort(4 + key.length);
            out.writeInt(key.length);
            out.write(key);
            // at once an unused type: any message ends the login watch, and an older session's
            // watch (ConnectionCloser) cuts whatever session is still logging in when it fires
            send(127);
            socket = client;
        } catch (IOException e) {
            failure = e;
        }
    }

    // Listens at once and answers the client as soon as it connects
    Loopback(byte[] key) throws IOException {
        this.key = key;
        listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        listener.setSoTimeout(10000);
        GameMidlet.serverPort = listener.getLocalPort();
        acceptor.start();
    }

    void accept() throws IOException {
        try {
            acceptor.join(11000);
        } catch (InterruptedException e) {
        }
        if (failure != null) {
            throw failure;
        }
        assertNotNull("no connection", socket);
    }

    private byte read() throws IOException {
        return (byte) (in.readByte() ^ key[readPos++ % key.length]);
    }

    private void write(int b) throws IOException {
        out.writeByte(b ^ key[writePos++ % key.length]);
    }

    // The next message as the type byte followed by its data
    byte[] next() throws IOException {
        byte type = read();
        int length = type == -31 ? in.readUnsignedShort() : (read() & 0xFF) << 8 | read() & 0xFF;
        byte[] message = new byte[length + 1];
        message[0] = type;
        for (int i = 1; i <= length; i++) {
            message[i] = read();
        }
        return message;
    }

    // Skips the client info and returns the data after the type and sub-code of the next request
    DataInputStream expect(int type, int code) throws IOException {
        byte[] message = next();
        if (message[0] == -29 && message[1] == -125) {
            message = next();
        }
        assertEquals(type, message[0]);
        assertEquals(code, message[1]);
        return new DataInputStream(new ByteArrayInputStream(message, 2, message.length - 2));
    }

    // Strings, booleans, shorts, bytes and ints in order
    void send(int type, Object... fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        for (Object f : fields) {
            if (f instanceof String) data.writeUTF((String) f);
            else if (f instanceof Boolean) data.writeBoolean((Boolean) f);
            else if (f instanceof Short) data.writeShort((Short) f);
            else if (f instanceof Byte) data.writeByte((Byte) f);
            else data.writeInt((Integer) f);
        }
        write(type);
        if (type == -31) {
            out.writeShort(bytes.size());
        } else {
            write(bytes.size() >> 8);
            write(bytes.size());
        }
        for (byte b : bytes.toByteArray()) {
            write(b);
        }
        out.flush();
    }

    void close() throws IOException {
        ServerConnection.getInstance().disconnect();
        if (socket != null) {
            socket.close();
        }
        listener.close();
    }
}
