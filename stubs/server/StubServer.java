// A stand-in of the game server, for trying the client by hand. Not the real server.
// Start: java stubs/server/StubServer.java 14444   (listens on 127.0.0.1 at the given port)
// It speaks the client's framing (type byte, 2-byte length, data) and its XOR session key:
// the first message it sends carries the key, then everything is encrypted both ways (the
// length stays plain for type -31). It logs each request on one line, keeps accounts in memory,
// answers login, register and name login, relays the player's chat lines back to their logs,
// and sends what its console is told to (type "help").
//
// Server-to-client types (read by the client's MessageReader):
//   0  session key: int length, key bytes
//   1  notice: UTF text for the message box
//   2  character list: 3 slots, each a boolean (filled), then UTF name, short level,
//      UTF detail, bytes head, body, leg, weapon and flag
//   3  world: short map number, byte theme, shorts map width and height, int player id,
//      UTF name, shorts x and y
//   4  player added or moved: int id, byte icon, UTF name, shorts x and y
//   5  player removed: int id
//   6  creature: byte number, unsigned byte type, the type's byte move type, short range,
//      byte speed, short base progress; booleans highlight, tracking, mark, locked, timer,
//      byte level, short progress, byte sub-type, short max progress, shorts x and y,
//      bytes state and badge, boolean mobile
//   7  sprites of a creature type (answer to the -108 request): unsigned byte type, byte
//      count, then each image as int length and PNG bytes (placeholders made here)
//   8  a creature attacks: byte number, int target person id, shorts damage min and max
//   9  a creature is hit: byte number, int attacker id, short progress left, byte pause ticks
//   10 a creature is killed: byte number
//   11 the player's stock: int allowed count, byte count, each unit byte number, short level
//   20 chat line: byte channel (2 private), UTF sender, UTF text
//   21 an NPC's words: int person id, UTF text (line breaks part it)
//   22 menu: int NPC id (0 none), byte count, each item UTF label, int action, data
//   23 banner: boolean waiting, short frames, int countdown ms, short world action,
//      UTF detail, UTF message
//   24 choice: int yes action, data, int no action, data, UTF text
//   25 prompt: int action, UTF text
//   26 link dialog: UTF confirm and cancel labels, UTF link, UTF text
//   27 value dialog: UTF confirm and cancel labels, short value, UTF number, UTF text
//   28 text input: int action, data, byte mode, UTF button label, UTF title
//   29 two-field input: int action, data, bytes modes, UTF button label, UTF field labels,
//      UTF text
//   (data: a kind byte, then 1 int, 2 short, 3 UTF, 4 byte count and UTFs, 5 int person id,
//   6 byte count and unit number bytes; 0 none)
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
        "-28/-122:", "-28/-121:", "-28/-120:", "-28/-119:", "-28/-101:", "-28/-109:b", "-28/-99:uu:chatLine",
        "-30/-109:bs", "-30/-108:sb", "-30/-77:", "-30/-103:b", "-30/-106:", "-30/-79:i", "-30/-93:b",
        "-30/-87:b", "-30/-86:b", "-30/-76:z", "-30/-83:u", "-30/-67:ua", "-30/-65:u", "-30/-62:i",
        "-30/-60:i",
    };
    // Console commands: name, message type, fields (as above; the last u takes the rest of
    // the line; d an action's data word, m menu items; in words _ is a space, - alone empty,
    // in the last \n a line break), help, and optionally the default words of the fields not
    // typed. A word x or y (also x+N, y-N) is the client's last reported place. One line adds
    // a message kind.
    static final String[][] COMMANDS = {
        {"notice", "1", "u", "notice TEXT: show TEXT in the message box"},
        {"world", "3", "sbssiuss", "world MAP THEME WIDTH HEIGHT ID NAME X Y: enter a world"},
        {"player", "4", "ibuss", "player ID ICON NAME X Y: add or move a player (X/Y may be x+N, y-N)"},
        {"unplayer", "5", "i", "unplayer ID: remove a player"},
        {"spawn", "6", "bbbsbszzzzzbsbsssbbz", "spawn N TYPE [MOVE RANGE SPEED BASE 5xFLAG LEVEL PROGRESS SUB MAX X Y STATE BADGE MOBILE]: creature N near the player",
            "0 0 1 60 1 100 false false false false false 1 100 0 100 x+60 y 2 0 false"},
        {"attack", "8", "biss", "attack N [ID MIN MAX]: creature N attacks person ID (the player)", "0 1 5 10"},
        {"hit", "9", "bisb", "hit N [ID PROGRESS PAUSE]: creature N is hit by ID, PROGRESS left", "0 1 50 6"},
        {"kill", "10", "b", "kill N: creature N dies"},
        {"stock", "11", "iw", "stock MAX N/LEVEL,...: the player's allowed count and units (number, level)"},
        {"chat", "20", "buu", "chat CHANNEL NAME TEXT: a chat line (0 guild, 1 party, 3 trade, 4 system; 2 private from NAME)"},
        {"say", "21", "iu", "say ID TEXT: person ID says TEXT (\\n parts it)"},
        {"menu", "22", "im", "menu NPC LABEL/ACTION/DATA;...: a menu of Game actions (of NPC, or 0)"},
        {"banner", "23", "zsisuu", "banner WAIT FRAMES MS ACTION DETAIL TEXT: a banner for FRAMES frames (0 stays); after MS ms (0 none) world ACTION"},
        {"choice", "24", "ididu", "choice YES DATA NO DATA TEXT: a yes/no choice"},
        {"prompt", "25", "iu", "prompt ACTION TEXT: a message whose OK does ACTION"},
        {"link", "26", "uuuu", "link OK CANCEL URL TEXT: a link dialog"},
        {"sms", "27", "uusuu", "sms OK CANCEL VALUE NUMBER TEXT: a value (SMS) dialog"},
        {"input", "28", "idbuu", "input ACTION DATA MODE BUTTON TITLE: a text input (MODE 0 text, 1 digits, 2 password, 3 name)"},
        {"pair", "29", "idbbuuuu", "pair ACTION DATA MODE1 MODE2 BUTTON LABEL1 LABEL2 TEXT: a two-field input"},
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
                if (cmd.length > 4) {
                    String[] typed = rest.isEmpty() ? new String[0] : rest.split(" ");
                    String[] words = cmd[4].split(" ");
                    System.arraycopy(typed, 0, words, 0, Math.min(typed.length, words.length));
                    rest = String.join(" ", words);
                }
                for (Client c : clients.toArray(new Client[0])) {
                    c.send(Integer.parseInt(cmd[1]), encode(cmd[2], c.place(cmd[2], rest)));
                    if (cmd[0].equals("world")) { // the player's place until it reports one
                        String[] v = rest.split(" ");
                        c.x = Integer.parseInt(v[6]);
                        c.y = Integer.parseInt(v[7]);
                    }
                }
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
                case 'd': data(out, w[0]); break;
                case 'w': // units NUMBER/LEVEL separated by ,
                    String[] units = w[0].split(",");
                    out.writeByte(units.length);
                    for (String unit : units) {
                        String[] p = unit.split("/", 2);
                        out.writeByte(Integer.parseInt(p[0]));
                        out.writeShort(Integer.parseInt(p[1]));
                    }
                    break;
                case 'm': // items LABEL/ACTION/DATA separated by ;
                    String[] items = w[0].split(";");
                    out.writeByte(items.length);
                    for (String item : items) {
                        String[] p = item.split("/", 3);
                        out.writeUTF(p[0]);
                        out.writeInt(Integer.parseInt(p[1]));
                        data(out, p.length > 2 ? p[2] : "-");
                    }
                    break;
                default: out.writeUTF(f == fields.length() - 1 ? w[0].replace("\\n", "\n") : w[0].equals("-") ? "" : w[0].replace('_', ' '));
            }
        }
        return bytes.toByteArray();
    }

    // An action's data (MessageReader.readData): - none, i5 int, s5 short, uWORD text, lA,B texts,
    // a1 person id, n1,2 unit numbers
    static void data(DataOutputStream out, String word) throws IOException {
        String v = word.length() > 1 ? word.substring(1) : "";
        int kind = "-isulan".indexOf(word.charAt(0));
        out.writeByte(kind);
        switch (kind) {
            case 1: case 5: out.writeInt(Integer.parseInt(v)); break;
            case 2: out.writeShort(Integer.parseInt(v)); break;
            case 3: out.writeUTF(v.replace('_', ' ')); break;
            case 4: case 6:
                String[] list = v.split(",");
                out.writeByte(list.length);
                for (String e : list) if (kind == 4) out.writeUTF(e.replace('_', ' ')); else out.writeByte(Integer.parseInt(e));
                break;
        }
    }

    static final class Client extends Thread {
        final Socket socket;
        final byte[] key = new byte[16];
        DataInputStream in;
        DataOutputStream out;
        int readPos, writePos;
        boolean encrypted;
        String name;
        String character = ""; // the character played
        int x, y; // the player's place as last reported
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
                    x = 240;
                    y = 180;
                    character = who;
                    log(id + " sent world for " + who);
                    break;
                case "-28/-99": // a chat line: text, the title of its log; back to that log (a private one is named by its sender)
                    String title = String.valueOf(fields.get(1));
                    int channel = Arrays.asList("Guild", "Party", null, "Trade", "System").indexOf(title);
                    ByteArrayOutputStream line = new ByteArrayOutputStream();
                    DataOutputStream o = new DataOutputStream(line);
                    o.writeByte(channel < 0 ? 2 : channel);
                    o.writeUTF(channel < 0 ? title : character);
                    o.writeUTF(who);
                    send(20, line.toByteArray());
                    log(id + " sent the chat line back to " + title);
                    break;
                case "1": // position: x, then y only if it changed
                    x = (Short) fields.get(0);
                    if (fields.size() > 1) y = (Short) fields.get(1);
                    break;
                case "-29/-108": // sprites of a creature type
                    sendSprites((Byte) fields.get(0) & 0xFF);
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

        // Console words of short fields that read x, y, x+N, y-N put at the player's place
        String place(String fields, String words) {
            String[] w = words.split(" ", -1);
            for (int i = 0; i < w.length && i < fields.length(); i++) {
                if (fields.charAt(i) == 's' && w[i].matches("[xy]([+-]\\d+)?")) w[i] = "" + ((w[i].charAt(0) == 'x' ? x : y) + (w[i].length() > 1 ? Integer.parseInt(w[i].substring(w[i].charAt(1) == '+' ? 2 : 1)) : 0));
            }
            return String.join(" ", w);
        }

        // Placeholder sprites: frames 0-3 (stand, step, hit, strike), a box in the type's colour
        void sendSprites(int type) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bytes);
            o.writeByte(type);
            o.writeByte(4);
            for (int frame = 0; frame < 4; frame++) {
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(24, 24, java.awt.image.BufferedImage.TYPE_INT_ARGB);
                java.awt.Graphics2D g = image.createGraphics();
                g.setColor(java.awt.Color.getHSBColor(type * 0.13f, 0.8f, frame == 2 ? 1f : 0.7f));
                g.fillRect(2, frame == 1 ? 4 : 2, 20, frame == 1 ? 20 : 22);
                g.setColor(frame == 3 ? java.awt.Color.RED : java.awt.Color.BLACK);
                g.drawRect(2, frame == 1 ? 4 : 2, 19, frame == 1 ? 19 : 21);
                g.fillRect(14, 7, 4, 4);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, "png", png);
                o.writeInt(png.size());
                png.writeTo(o);
            }
            send(7, bytes.toByteArray());
            log(id + " sent sprites of type " + type);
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
