// A stand-in of the game server, for trying the client by hand. Not the real server.
// Start: java stubs/server/StubServer.java 14444   (listens on 127.0.0.1 at the given port)
// It speaks the client's framing (type byte, 2-byte length, data) and its XOR session key:
// the first message it sends carries the key, then everything is encrypted both ways (the
// length stays plain for type -31). It logs each request on one line, keeps accounts in memory,
// answers login, register and name login, and sends what its console is told to (type "help").
//
// Server-to-client types (read by the client's Midlet):
//   0  session key: int length, key bytes
//   1  notice: UTF text for the message box
//   2  character list: 3 slots, each a boolean (filled), then UTF name, short level,
//      UTF detail, bytes head, body, leg, weapon and flag
//   3  world: short map number, byte theme, shorts map width and height, int player id,
//      UTF name, shorts x and y
import java.io.*;
import java.net.*;
import java.util.*;

public class StubServer {
    // Client requests: "type[/sub-code]:fields[:name]". Types -28, -29 and -30 carry a sub-code
    // byte first. Fields: b byte, s short, i int, z boolean, u UTF, p password (not logged),
    // a int length + bytes, n count byte + that many bytes; a trailing * repeats to the end.
    // Fields missing at the end were optional.
    static final String[] REQUESTS = {
        "-29/-125:bbziizzubibbu:clientInfo", "-29/-127:upu:login", "-29/-126:upu:register",
        "-29/-122:u:nameLogin", "-29/-108:b:creatureSprites", "-28/-126:u:selectCharacter",
        "1:ss:position", "-17::signal", "28:bb", "42:bb", "15:b", "108:b", "16:b", "17:b", "11:b",
        "14:bi", "13:bbs", "41:s", "36:", "12:bb", "40:s", "29:bbb", "34:s", "92:su", "19:b*",
        "20:b*", "21:zbb*", "22:b", "99:i", "106:i", "4:ni*", "73:ni*", "60:b*", "61:i*", "-14:s",
        "-9:", "-10:", "47:bb", "59:u", "79:u", "74:b", "83:", "25:bi*", "93:u", "102:bi", "105:i",
        "111:bb*", "112:bb*", "113:s", "80:i", "81:i", "24:u", "107:b", "44:i", "56:", "66:i",
        "-28/-97:iu", "-28/-115:i", "-28/-112:", "-28/-111:", "-28/-114:", "-28/-95:u", "-28/-94:ub",
        "-28/-93:u", "-28/-92:", "-28/-90:i", "-28/-89:i", "-28/-91:", "-28/-87:u", "-28/-70:u",
        "-28/-68:", "-28/-69:", "-28/-62:", "-28/-85:bi", "-28/-105:i", "-28/-102:i", "-28/-104:ii",
        "-28/-103:i", "-28/-82:", "-28/-79:", "-28/-72:b", "-28/-61:bu", "-28/-60:b", "-28/-78:u",
        "-28/-122:", "-28/-121:", "-28/-120:", "-28/-119:", "-28/-101:", "-28/-109:b", "-28/-99:uu",
        "-30/-109:bs", "-30/-108:sb", "-30/-77:", "-30/-103:b", "-30/-106:", "-30/-79:i", "-30/-93:b",
        "-30/-87:b", "-30/-86:b", "-30/-76:z", "-30/-83:u", "-30/-67:ua", "-30/-65:u", "-30/-62:i",
        "-30/-60:i",
    };
    // Console commands: name, message type, fields (as above; the last u takes the rest of
    // the line), help. One line adds a message kind.
    static final String[][] COMMANDS = {
        {"notice", "1", "u", "notice TEXT: show TEXT in the message box"},
        {"world", "3", "sbssiuss", "world MAP THEME WIDTH HEIGHT ID NAME X Y: enter a world"},
    };

    static final Map<String, String> accounts = new HashMap<>();
    static final List<Client> clients = Collections.synchronizedList(new ArrayList<>());
    static final Map<String, String[]> requests = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 14444;
        for (String r : REQUESTS) {
            String[] p = r.split(":", -1);
            requests.put(p[0], p);
        }
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        log("stand-in game server on 127.0.0.1:" + port + " (type help)");
        Thread console = new Thread(StubServer::console);
        console.setDaemon(true);
        console.start();
        while (true) {
            new Client(server.accept()).start();
        }
    }

    static synchronized void log(String line) {
        System.out.println(String.format("%tT ", new Date()) + line);
    }

    static void console() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.trim().split(" ", 2);
                String rest = w.length > 1 ? w[1] : "";
                if (w[0].equals("chars")) {
                    for (Client c : clients.toArray(new Client[0])) if (c.name != null) c.sendCharacters();
                    continue;
                }
                String[] cmd = null;
                for (String[] c : COMMANDS) if (c[0].equals(w[0])) cmd = c;
                if (cmd == null) {
                    if (!w[0].isEmpty()) System.out.println("unknown command");
                    System.out.println("chars: send the character list again");
                    for (String[] c : COMMANDS) System.out.println(c[3]);
                    continue;
                }
                byte[] data = encode(cmd[2], rest);
                for (Client c : clients.toArray(new Client[0])) c.send(Integer.parseInt(cmd[1]), data);
                log("sent " + cmd[0] + " to " + clients.size() + " client(s)");
            }
        } catch (Exception e) {
            System.out.println("console: " + e);
        }
    }

    // Writes console words as the given fields; the last u takes what is left
    static byte[] encode(String fields, String words) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String rest = words;
        for (int f = 0; f < fields.length(); f++) {
            String[] w = f == fields.length() - 1 ? new String[] {rest} : rest.split(" ", 2);
            rest = w.length > 1 ? w[1] : "";
            switch (fields.charAt(f)) {
                case 'b': out.writeByte(Integer.parseInt(w[0])); break;
                case 's': out.writeShort(Integer.parseInt(w[0])); break;
                case 'i': out.writeInt(Integer.parseInt(w[0])); break;
                case 'z': out.writeBoolean(Boolean.parseBoolean(w[0])); break;
                default: out.writeUTF(w[0]);
            }
        }
        return bytes.toByteArray();
    }

    static final class Client extends Thread {
        final Socket socket;
        final byte[] key = new byte[16];
        DataInputStream in;
        DataOutputStream out;
        int readPos, writePos;
        boolean encrypted;
        String name;
        final String id;

        Client(Socket socket) {
            this.socket = socket;
            this.id = "#" + socket.getPort();
            new Random().nextBytes(key);
        }

        public void run() {
            log(id + " connected");
            clients.add(this);
            try {
                in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                ByteArrayOutputStream k = new ByteArrayOutputStream();
                new DataOutputStream(k).writeInt(key.length);
                k.write(key);
                send(0, k.toByteArray());
                encrypted = true;
                while (true) {
                    int type = crypt(in.readByte(), true);
                    int length = type != -31 ? (crypt(in.readByte(), true) & 0xFF) << 8 | crypt(in.readByte(), true) & 0xFF
                            : in.readUnsignedShort();
                    byte[] data = new byte[length];
                    in.readFully(data);
                    for (int i = 0; i < length; i++) data[i] = crypt(data[i], true);
                    handle((byte) type, new DataInputStream(new ByteArrayInputStream(data)));
                }
            } catch (IOException e) {
                log(id + " closed (" + e.getClass().getSimpleName() + ")");
            } finally {
                clients.remove(this);
                try { socket.close(); } catch (IOException e) { }
            }
        }

        byte crypt(byte b, boolean reading) {
            if (!encrypted) return b;
            int pos = reading ? readPos++ : writePos++;
            return (byte) (key[pos % key.length] ^ b);
        }

        synchronized void send(int type, byte[] data) throws IOException {
            out.writeByte(crypt((byte) type, false));
            if ((byte) type != -31 && encrypted) {
                out.writeByte(crypt((byte) (data.length >> 8), false));
                out.writeByte(crypt((byte) data.length, false));
            } else {
                out.writeShort(data.length);
            }
            for (byte b : data) out.writeByte(crypt(b, false));
            out.flush();
        }

        void handle(byte type, DataInputStream data) throws IOException {
            String code = "" + type;
            if (type >= -30 && type <= -28 && data.available() > 0) code += "/" + data.readByte();
            String[] spec = requests.getOrDefault(code, new String[] {code, "", "unknown"});
            List<Object> fields = decode(spec[1], data);
            log(id + " " + code + (spec.length > 2 ? " " + spec[2] : "") + " " + fields);
            String who = fields.isEmpty() ? null : String.valueOf(fields.get(0));
            switch (code) {
                case "-29/-127": // login
                    if (!accounts.containsKey(who)) notice("There is no account named " + who + ".");
                    else if (!accounts.get(who).equals(((Password) fields.get(1)).text)) notice("Wrong password.");
                    else login(who);
                    break;
                case "-29/-126": // register
                    if (accounts.containsKey(who)) notice("The name " + who + " is taken.");
                    else {
                        accounts.put(who, ((Password) fields.get(1)).text);
                        notice("Account " + who + " created. You can log in now.");
                    }
                    break;
                case "-29/-122": // name login
                    login(who);
                    break;
                case "-28/-126": // play a character
                    send(3, encode("sbssiuss", "1 0 40 30 1 " + who + " 240 180"));
                    log(id + " sent world for " + who);
                    break;
            }
        }

        List<Object> decode(String spec, DataInputStream data) throws IOException {
            List<Object> fields = new ArrayList<>();
            for (int f = 0; f < spec.length() && data.available() > 0; f++) {
                char c = spec.charAt(f);
                if (c == '*') { f -= 2; continue; }
                switch (c) {
                    case 'b': fields.add(data.readByte()); break;
                    case 's': fields.add(data.readShort()); break;
                    case 'i': fields.add(data.readInt()); break;
                    case 'z': fields.add(data.readBoolean()); break;
                    case 'u': fields.add(data.readUTF()); break;
                    case 'p': fields.add(new Password(data.readUTF())); break;
                    case 'a': fields.add(data.readNBytes(data.readInt()).length + " bytes"); break;
                    case 'n': fields.add(Arrays.toString(data.readNBytes(data.readByte() & 0xFF))); break;
                }
            }
            if (data.available() > 0) fields.add("+" + data.available() + " bytes");
            return fields;
        }

        void notice(String text) throws IOException {
            send(1, encode("u", text));
            log(id + " sent notice: " + text);
        }

        void login(String who) throws IOException {
            name = who;
            sendCharacters();
        }

        // Two filled slots and an empty one
        void sendCharacters() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bytes);
            Object[][] slots = {{"Aldric", 12, "Knight of the north", 0, 1, 2, 3, 0}, {"Brina", 7, "Archer", 1, 0, 1, 2, 1}};
            for (Object[] s : slots) {
                o.writeBoolean(true);
                o.writeUTF((String) s[0]);
                o.writeShort((Integer) s[1]);
                o.writeUTF((String) s[2]);
                for (int i = 3; i < 8; i++) o.writeByte((Integer) s[i]);
            }
            o.writeBoolean(false);
            send(2, bytes.toByteArray());
            log(id + " sent character list to " + name);
        }
    }

    // A decoded password: logged as ***
    record Password(String text) {
        public String toString() { return "***"; }
    }
}
