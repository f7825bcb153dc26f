/*
 * Holds the fixed strings the screens show, plus two pieces of state and one helper. The state is
 * protocolVersion and difficulty, the first-run choice. difficulty decides which tip set
 * initTables loads, so it has to be set before initTables runs, and tips stays null until then.
 * joinWithHash puts a value into a format string at its first '#', which is how texts such as
 * errorFormat are completed.
 */
package unnamed;

// The labels, messages and tips shown by the screens (also read as Constants and StringTable).
public final class Texts
{

    public static final int protocolVersion = 1;

    // the first-run choice: 0 new player, 1 experienced
    public static int difficulty;

    /**
     * Title of the first-run question; menuItems lists its answers in the same order as
     * difficulty's values, so item 0 is the new player.
     */
    public static final String titleText = "Played before?";
    public static final String[] menuItems = {"No, I am new", "Yes, I have"};

    public static final String okLabel = "OK";
    public static final String yesLabel = "Yes";
    public static final String noLabel = "No";
    public static final String closeLabel = "Close";
    public static final String backLabel = "Back";
    public static final String sendLabel = "Send";
    public static final String playLabel = "Play";
    public static final String infoLabel = "Info";
    public static final String nextLabel = "Next";
    public static final String inputLabel = "Edit";
    public static final String selectLabel = "Select";
    public static final String menuAddLabel = "New chat";
    public static final String menuRemoveLabel = "Close chat";
    public static final String chatsLabel = "Chats";

    // login form
    public static final String userLabel = "Name:";
    public static final String passwordLabel = "Password:";
    public static final String confirmLabel = "Repeat password";
    public static final String confirmHeader = "Repeat";
    public static final String userLabelSmall = "Name";
    public static final String passLabelSmall = "Pass";
    public static final String confirmLabelSmall = "Again";
    public static final String loginLongLabel = "Log in";
    public static final String loginShortLabel = "Login";
    // remember-me box: check / uncheck
    public static final String checkLabel = "Check";
    public static final String uncheckLabel = "Uncheck";
    public static final String rememberLabel = "Remember me";
    public static final String confirmRegister = "Register";
    public static final String menuLabel = "Menu";
    public static final String nameLoginLabel = "Name login";
    public static final String registerItem = "Register";
    public static final String websiteItem = "Website";
    public static final String optionsItem = "Options";
    public static final String quitItem = "Quit";
    public static final String toggleOn = "Keyboard: on";
    public static final String toggleOff = "Keyboard: off";
    public static final String soundItem = "Sound";
    public static final String aboutItem = "About";
    public static final String clearDataItem = "Clear data";
    public static final String versionText = "Server 4";
    public static final String extraServerLabel = "Server 5";
    public static final String startupPrompt = "Play with sound?";
    public static final String exitConfirm = "The game will close. Go on?";
    public static final String restartNotice = "Start the game again to use the change.";
    public static final String namePrompt = "Your name:";
    public static final String confirmNameLogin = "Log in with this name?";
    /**
     * Written for joinWithHash, e.g. joinWithHash(errorFormat, "bob") cuts at the '#' and gives
     * "Not logged in as " + "bob" + "." = "Not logged in as bob.".
     */
    public static final String errorFormat = "Not logged in as #.";
    public static final String[] confirmTexts = {"Create the account", "?"};
    public static final String enterUsername = "Enter a name.";
    public static final String invalidChars = "Use letters and digits only.";
    public static final String enterPassword = "Enter a password.";
    public static final String enterConfirm = "Repeat the password.";
    public static final String usernameTooShort = "The name needs 5 letters or more.";
    public static final String passwordMismatch = "The passwords differ.";
    public static final String connectMsg = "Connecting...";
    public static final String loginSentMsg = "Logging in...";
    public static final String registerSentMsg = "Creating the account...";
    public static final String sendingMsg = "Please wait...";
    public static final String disconnectedMsg = "Disconnected from the server.";

    // world
    public static final String[] statusLabels = {"", "Elite", "Champion", "Boss"};
    public static final String[] detailLabels = {"Name: ", "Level: "};
    /**
     * Element 0 of each of these arrays is the title a chat log is found by; ChatTest looks logs
     * up with MenuList.findItem(guildTitles[0]) and partyTitles[0].
     */
    public static final String[] guildTitles = {"Guild", "Your guild talks here."};
    public static final String[] partyTitles = {"Party", "Your party talks here."};
    public static final String[] tradeTitles = {"Trade", "Buy and sell here.", "Be polite.", "No cheating."};
    public static final String[] systemTitles = {"System", "News from the game."};
    public static final String newMessageHint = "Select a line to answer.";
    public static final String errorNotEnough = "You need at least 20.";
    public static final String promptTitle = "Code (6 digits or more):";
    public static final String tooShortMessage = "Enter 6 digits or more.";
    public static final String numberTooSmallMessage = "The numbers are too small.";
    public static final String invalidNumberMessage = "Enter digits only.";
    public static final String emptyInputMessage = "Nothing entered.";
    public static final String confirmMessage = "Are you sure?";
    public static final String requestSentMessage = "Your request was sent.";
    public static final String requestRefusedMessage = "Your request was refused.";
    public static final String notAvailableMessage = "Not available yet.";
    public static final String tryLaterMessage = "Try again later.";
    public static final String sentThanksMessage = "Sent. Thank you!";
    public static final String sendFailedMessage = "Sending failed.";
    public static final String notThatManyMessage = "You do not have that many.";
    public static final String levelNotBelowMessage = "Enter a level below the current one.";

    /**
     * Null until initTables has run; afterwards it holds one of the two tip sets chosen by
     * difficulty.
     */
    public static String[] tips;

    /**
     * Builds a new array on each call, so calling it again after difficulty changes swaps the tips
     * in.
     */
    public static void initTables()
    {
        // Only 0 gets the five beginner tips; 1 and any other value fall to the three-tip set
        // below.
        if (difficulty == 0) {
            tips = new String[] {
                "Arrows walk, fire acts on what is in front of you.",
                "The soft keys open the menus.",
                "Talk to people to get quests.",
                "Rest to heal between fights.",
                "Join a party to fight stronger creatures."
            };
        } else {
            tips = new String[] {
                "Bosses hit hard: bring a party.",
                "Trade in the trade chat.",
                "Guilds share a chat of their own."
            };
        }
    }

    /**
     * Only the first '#' is replaced, e.g. ("a#b#", "X") gives "aXb#"; a format with no '#' gets
     * the value appended, e.g. ("Hi ", "X") gives "Hi X"; a null value is concatenated as the text
     * "null".
     */
    public static String joinWithHash(String format, String value)
    {
        int at = format.indexOf('#');
        if (at < 0) {
            return format + value;
        }
        return format.substring(0, at) + value + format.substring(at + 1);
    }
}
