package unnamed;

// The phone's services. openLink asks the phone to open a link. sendMessage is a stand-in for the
// SMS billing service: it sends nothing and always answers "not paid".
public final class Platform {

    public static void openLink(String url) {
        try {
            GameMidlet.instance.platformRequest(url);
        } catch (Exception e) {
        }
    }

    public static boolean sendMessage(String address, String text) {
        System.out.println("SMS stand-in, not sent: " + address + " " + text);
        return false;
    }

    public static boolean sendMessage(String address, int value) {
        return sendMessage(address, String.valueOf(value));
    }
}
