/*
 * Runs the game's startup account screen. It lays out a name field, a password field and, in
 * register mode, a confirm field, slides and animates them, and turns key, pointer and soft-button
 * input into login, registration, name-login and settings actions. Each Widget built here carries
 * a numeric event id and a listener, mostly this class, so choices come back through handle.
 * handle fills Game.mainMenu, writes RecordStorage bytes and strings, and enqueues login or
 * register packets through Dispatcher. The static instance, accountState and connecting fields
 * share state with other classes, and the strings table supplies record keys and labels by index.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The initial login/startup screen: account form and menu navigation
public final class TitleScreen extends Screen implements Listener {


    private TextInputField nameField;
    private TextInputField passwordField;
    private TextInputField confirmField;
    private Image logo;
    private boolean rememberMe;
    private boolean registerMode;
    /**
     * Row with focus. 0 is the name field and 1 is the password field. 2 is the confirm field in
     * register mode, or the remember-me checkbox otherwise, which is when tick shows the toggle
     * button.
     */
    private int selection;
    private int fieldWidth;
    private int offsetY;
    /**
     * tick eases offsetY toward this value by half the remaining gap each tick.
     */
    private int targetY;
    private Widget primaryButton;
    private Widget secondaryButton;
    private Widget nameLoginButton;
    private Widget registerButton;
    private Widget menuButton;
    /**
     * Set only by submitLogin and read by event 2000. Value 1 adds a 200041 server entry at the
     * top of the list, value 2 adds a 200042 entry, and anything else adds neither.
     */
    private static int accountState;
    private int buttonY;
    private static TitleScreen instance;
    /**
     * Table indexed by position and built once at class load by passing each literal through
     * toXorChars and then xorDecode. Indexes serve as RecordStorage keys and menu labels.
     */
    private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) , xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    private String[] tipLines;
    /**
     * -1 until submitLogin picks a first tip. tick cycles tips and paint draws them only after
     * that.
     */
    private int tipIndex;
    /**
     * bounceTimer works as the bounce speed: added to bounceOffset each tick, while bounceSpeed is
     * added to or taken from it.
     */
    private int bounceTimer;
    private int bounceOffset;
    private int bounceSpeed;
    private int bounceDir;
    /**
     * Set true once a login packet has been enqueued. paint then shows ServerConnection's host in
     * the top-right corner instead of the status string.
     */
    public static boolean connecting;
    /**
     * Name typed in the name-login dialog, kept between event 20041 and the yes/no answers 200421
     * and 200422.
     */
    private String pendingText;

    /**
     * Restarts the slide-in from -50 each time the screen is shown. Theme 2 is switched to 0, and
     * any other theme is replaced by the hudVariant chosen in the constructor. Game.mainMenu is
     * replaced with a fresh ListScreen only when a menu already exists.
     */
    public final void enter() {
		this.offsetY = -50;
		Battlefield.viewHeight = Game.screenHeight;
		if(Game.themeId == 2) Game.setTheme(0);
        else Game.setTheme(TileMap2.hudVariant);
		super.enter();
		if(Battlefield.pendingMessage != null) Battlefield.pendingMessage = null;
		if(Game.mainMenu != null) Game.mainMenu = new ListScreen();
        int soundSetting;
        // A stored byte of 0 or less means no sound choice yet, so the two-button prompt is shown.
        // 1 turns sound on and 2 turns it off, the same codes storeSoundSetting writes. Other
        // values leave Game.soundEnabled as it is.
        if((soundSetting = RecordStorage.loadByte(strings[8])) <= 0)
        		this.showStartupPrompt();
        else if(soundSetting == 1) Game.soundEnabled = true;
        else if(soundSetting == 2) Game.soundEnabled = false;
    }

    public TitleScreen() {
        // Registers the newest screen as the shared instance returned by getInstance, before any
        // field is built.
        instance = this;
        

        this.logo = Game.loadImage(strings[11]);
        this.rememberMe = false;
        this.registerMode = false;
        this.tipIndex = -1;
        this.bounceSpeed = 2;
        this.bounceTimer = 0;
        this.bounceOffset = -40;
        this.bounceDir = 1;
        this.pendingText = "";
        // Pick a random HUD theme (avoid themes 5 and 6)
        TileMap2.hudVariant = (byte)(System.currentTimeMillis() % 9L);
        // currentTimeMillis % 9 gives 0 to 8, and both 5 and 6 become 4, so theme 4 comes up for
        // three of the nine residues.
        if(TileMap2.hudVariant == 5 || TileMap2.hudVariant == 6) TileMap2.hudVariant = 4;
        Battlefield.setActive(true);
        // tick raises offsetX by one per tick and wraps it back to this same 100.
        Battlefield.offsetX = 100;
        // Screens taller than 200 px aim the form 80 px above the centre, and shorter ones aim it
        // 65 px above.
        if(Game.screenHeight > 200) this.targetY = Game.centerY - 80;
        else this.targetY = Game.centerY - 65;
        this.offsetY = -50;
        // Screen width minus 30, clamped to 70..99. A 176 px wide screen gives 146, which becomes
        // 99. A 96 px wide screen gives 66, which becomes 70.
        this.fieldWidth = Game.screenWidth - 30;
        if(this.fieldWidth < 70) this.fieldWidth = 70;
        if(this.fieldWidth > 99) this.fieldWidth = 99;

        // Username field
        this.buttonY = Game.centerY - headerHeight - 5;
        // Very short screens (160 px or less) start the form at y 20. buttonY then steps down 35
        // per field, so it ends 70 below the name field, where paint puts the remember-me row.
        if(Game.screenHeight <= 160) this.buttonY = 20;
        this.nameField = new TextInputField();
        this.nameField.title = Texts.userLabel;
        this.nameField.left = Game.centerX - 20;
        this.nameField.top = this.buttonY;
        this.nameField.width = this.fieldWidth;
        this.nameField.height = Screen.headerHeight + 2;
        this.nameField.focused = true;
        this.nameField.inputMode = 3;
        // Static, so these two assignments serve every TextInputField instance.
        TextInputField.midlet = GameMidlet.instance;
        TextInputField.canvas = GameCanvas.instance;

        // Password field
        this.passwordField = new TextInputField();
        this.passwordField.title = Texts.passwordLabel;
        this.passwordField.left = Game.centerX - 20;
        // The compound assignment moves buttonY first, so the password field sits 35 px below the
        // name field and the confirm field 70 px below it.
        this.passwordField.top = this.buttonY += 35;
        this.passwordField.width = this.fieldWidth;
        this.passwordField.height = Screen.headerHeight + 2;
        this.passwordField.focused = false;
        this.passwordField.inputMode = 2;

        this.confirmField = new TextInputField();
        this.confirmField.title = Texts.confirmLabel;
        this.confirmField.left = Game.centerX - 20;
        this.confirmField.top = this.buttonY += 35;
        this.confirmField.width = this.fieldWidth;
        this.confirmField.height = Screen.headerHeight + 2;
        this.confirmField.focused = false;
        this.confirmField.inputMode = 2;

        // Restore remember-me state
        this.rememberMe = true;
        int lastSavedState;
        if((lastSavedState = RecordStorage.loadByte(strings[9])) == 1) this.rememberMe = true;
        else if(lastSavedState == 2) this.rememberMe = false;

        // Pre-fill saved credentials
        this.nameField.setText(RecordStorage.loadString(strings[12]));
        this.passwordField.setText(RecordStorage.loadString(strings[10]));

        this.nameField.setText(null);
        this.passwordField.setText(null);
        this.selection = 0;
        // Event ids wire each button to a case in handle: 2000 server list, 2001 remember-me
        // toggle, 2002 register check, 2004 name login, 2003 main menu. Wider screens (over 200
        // px) get the long login label.
        this.primaryButton = new Widget(Game.screenWidth > 200 ? Texts.loginLongLabel : Texts.loginShortLabel, this, 2000, null);
        this.secondaryButton = new Widget(Texts.checkLabel, this, 2001, null);
        this.registerButton = new Widget(Texts.confirmRegister, this, 2002, null);
        this.nameLoginButton = new Widget(Texts.nameLoginLabel, this, 2004, null);
        // The menu widget is kept in menuButton too, so event 10021 can put it back after register
        // mode replaces the left button with Back.
        this.leftButton = this.menuButton = new Widget(Texts.menuLabel, this, 2003, null);
        
        // Set initial focus
        if(Game.touchMode && Game.screenWidth >= 320) {
            this.centerButton = null;
            this.rightButton = this.primaryButton;
            return;
        }

        this.centerButton = this.primaryButton;
        this.rightButton = this.nameField.commandBar;
    }

    /**
     * Returns the most recently constructed screen, or null if none has been built yet.
     */
    public static TitleScreen getInstance() {
        return instance;
    }

    private void showStartupPrompt() {
        // Answer 3000 saves sound off and answer 3001 saves sound on, and both then reset the
        // screens (see handle).
        Game.showOptions(Texts.startupPrompt, new Widget(strings[14], this, 3000, null), new Widget(strings[13], this, 3001, null));
    }

    private static void storeSoundSetting(boolean enabled) {
        Game.soundEnabled = enabled;
        // Saves 1 for on and 2 for off, so a byte of 0 or less still means no choice, as enter
        // reads it.
        RecordStorage.saveByte(strings[37], enabled ? 1 : 2);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with its message: empty name, a
     * non-alphanumeric character, empty password, empty confirm, name under 5 characters, confirm
     * not equal to password. For example "ab1" passes the character check and fails the length
     * check. Only when all checks pass is the confirm dialog shown, whose OK sends event 4000 and
     * whose Close goes to Game.instance as 8882.
     */
    private void validateForm() {
        if(this.nameField.content.equals("")) {
            Game.showMessage(Texts.enterUsername);
            return;
        }

        // Validate username characters (alphanumeric only)
        char[] chars = this.nameField.content.toCharArray();
        for(int i = 0; i < chars.length; i++)
            if(!TextInputField.isAlphanumeric(chars[i])) {
                Game.showMessage(Texts.invalidChars);
                return;
            }

        if(this.passwordField.content.equals("")) {
            Game.showMessage(Texts.enterPassword);
            return;
        }

        if(this.confirmField.content.equals("")) {
            Game.showMessage(Texts.enterConfirm);
            return;
        }

        if(this.nameField.content.length() < 5) {
            Game.showMessage(Texts.usernameTooShort);
            return;
        }

        if(!this.passwordField.content.equals(this.confirmField.content)) {
            Game.showMessage(Texts.passwordMismatch);
            return;
        }

        Game.messageBox.setContent(Texts.confirmTexts[0] + " " + this.nameField.content + strings[0] + Texts.confirmTexts[1], new Widget(Texts.okLabel, this, 4000, null), null, new Widget(Texts.closeLabel, Game.instance, 8882, null));
        // With overlay set, paint draws tip lines in place of the form until the overlay is
        // cleared.
        Game.overlay = Game.messageBox;
    }

    // Perform login: validate credentials, send to server
    private void submitLogin() {
        // The first tip comes from tickCount modulo the number of tips and is wrapped to the
        // screen width minus 40. Making tipIndex non-negative also starts the cycling in tick.
        this.tipIndex = Game.tickCount % Texts.tips.length;
        this.tipLines = BitmapFont.hudFont.wrapLines(Texts.tips[this.tipIndex], Game.screenWidth - 40);

        // Only the name is lowercased. Both values are trimmed, so " Bob " is sent as "bob" while
        // the password keeps its case.
        String username = this.nameField.content.toLowerCase().trim();
        String password = this.passwordField.content.trim();

        if(username.equals("") && password.equals("")) {
            accountState = 1;
        } else if(username.equals("") && password.equals("")) {
            accountState = 2;
        }

        // An empty name returns without any message. An empty password moves focus and the right
        // soft key to the password field and returns before any connection is made.
        if (username == null || password == null) return;
			if (username.equals("")) return;
			if (password.equals("")) {
				this.selection = 1;
				this.nameField.focused = false;
				this.passwordField.focused = true;
				this.rightButton = this.passwordField.commandBar;
				return;
			}

			// A session is started and client info is sent before the login packet is enqueued on
			// dispatcher.connection.
			Game.showErrorMessage(Texts.connectMsg);
			Game.startSession();
			Game.showErrorMessage(Texts.loginSentMsg);
			Dispatcher.getInstance().sendClientInfo();
			Dispatcher dispatcher = Dispatcher.getInstance();
			String extraField = strings[3];
			// The password is left out of the log
			System.out.println(Dispatcher.strings[0] + username + " " + extraField);
			try {
				// Packet type -127 carries three UTF strings in this order: name, password, extra
				// field. An IOException is caught and ignored, so connecting is still set to true
				// below.
				PacketBuffer message = Dispatcher.newBytePacket((byte) -127);
				message.dataOut.writeUTF(username);
				message.dataOut.writeUTF(password);
				message.dataOut.writeUTF(extraField);
				dispatcher.connection.enqueue(message);
				message.close();
			} catch (IOException e) {
			}
			connecting = true;
			// With remember-me on, flag 1 and both credentials are stored. With it off, flag 2 and
			// empty strings are stored under separate keys.
			if(this.rememberMe){
				RecordStorage.saveByte(strings[5], 1);
				RecordStorage.saveString(strings[2], username);
				RecordStorage.saveString(strings[1], password);
			} else {
				RecordStorage.saveByte(strings[7], 2);
				RecordStorage.saveString(strings[6], "");
				RecordStorage.saveString(strings[4], "");
			}
			this.selection = 0;
    }

    /**
     * With a 240 px wide screen, offsetX passes 3*240+100 = 820 and wraps to 100, so it scrolls
     * through 720 values.
     */
    public final void tick() {
        if(++Battlefield.offsetX > Game.screenWidth * 3 + 100) Battlefield.offsetX = 100;
        this.nameField.update();
        this.passwordField.update();
        if(this.registerMode) this.confirmField.update();

        // The step is the gap shifted right by one. From -50 toward 40 the value goes -5, 17, 28,
        // 34, 37, 38, 39, then stops, because a gap of 1 shifts to 0. A gap of -1 shifts to -1, so
        // approaching from above does land on the target.
        if(this.targetY != this.offsetY) this.offsetY += (this.targetY - this.offsetY) >> 1;

        // Touch mode puts register or login on the right key. Keypad mode centres register in
        // register mode, the toggle on the checkbox row (its label names the opposite of the
        // current state), and login otherwise.
        if(Game.touchMode) {
            this.centerButton = null;
            if(this.registerMode) this.rightButton = this.registerButton;
            else this.rightButton = this.primaryButton;
        } else if(this.registerMode) this.centerButton = this.registerButton;
        else if(this.selection == 2) {
            this.centerButton = this.secondaryButton;
            if(this.rememberMe) this.centerButton.text = Texts.uncheckLabel;
            else this.centerButton.text = Texts.checkLabel;
        } else this.centerButton = this.primaryButton;

        // Bouncing animation
        if(this.bounceTimer >= 0) {
            // Starting at offset -40, timer 0, direction 1 and speed 2, the offset climbs -40,
            // -38, -34, -28, -20, -10, then reaches +2. That flips the direction and cuts the
            // timer from 14 to 10. It then falls to -28, where the timer hits 0 and flips upward
            // again.
            this.bounceOffset += this.bounceDir * this.bounceTimer;
            this.bounceTimer += this.bounceDir * this.bounceSpeed;
            if(this.bounceTimer <= 0) this.bounceDir = -this.bounceDir;
            if(this.bounceOffset > 0) {
                this.bounceDir = -this.bounceDir;
                this.bounceTimer -= 2 * this.bounceSpeed;
            }
        }

        // Cycle tips
        if(this.tipIndex >= 0 && Game.tickCount % 100 == 0) {
            // On every 100th tick the tip advances, wrapping to 0 past the last one, and is
            // re-wrapped to the screen width.
            this.tipIndex++;
            if(this.tipIndex >= Texts.tips.length) this.tipIndex = 0;
            this.tipLines = BitmapFont.hudFont.wrapLines(Texts.tips[this.tipIndex], Game.screenWidth - 40);
        }
    }

    /**
     * Only one field receives the key, checked in the order name, password, confirm. Confirm is
     * checked only in register mode. Screen's handler runs afterwards in every case.
     */
    public final void onKeyPressed(int code) {
        if(this.nameField.focused) this.nameField.handleKey(code);
        else if(this.passwordField.focused) this.passwordField.handleKey(code);
        else if(this.registerMode && this.confirmField.focused) this.confirmField.handleKey(code);
        super.onKeyPressed(code);
    }

    public final void update() {
        super.update();
    }

    public final void paint(ScaledGraphics gfx) {
        // The whole screen is cleared to black before the background layers so nothing from
        // earlier frames is left.
        gfx.setColor(0);
        gfx.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        Game.paintLayers(gfx);
        // The logo sits 45 px above the name field, 5 px lower on screens up to 220 px tall, and
        // is skipped entirely at 160 px or less.
        int iconY = this.nameField.top - 45;
        if(Game.screenHeight <= 220) iconY += 5;
        if(Game.overlay == null) {
        		// The form, frame, fields and labels are drawn only when no overlay is open.
        		// Otherwise tip lines take their place.
        		MenuDrawing.drawFrame(Game.centerX - 85, this.nameField.top - 15, 170, 115, gfx);
			
			// Draw logo
			if (Game.screenHeight > 160 && this.logo != null) gfx.drawImage(this.logo, Game.centerX, iconY, Graphics.HCENTER | Graphics.VCENTER);
			
            this.nameField.paint(gfx);
            this.passwordField.paint(gfx);
            if(this.registerMode) this.confirmField.paint(gfx);
            
			// Resets the clip to the full screen after the fields paint, before the labels are
			// drawn.
			gfx.setClip(0, 0, Game.screenWidth, Game.screenHeight);
			int offsetX = 0;
			// Screens wider than 200 px use long labels 57 to 58 px left of the fields and move
			// the checkbox 10 px right. Narrower screens use short labels 35 px left. The confirm
			// label is drawn in two lines, at the field top minus 1 and plus 13.
			if(Game.screenWidth > 200) {
                BitmapFont.plainFont.drawText(gfx, Texts.userLabel, this.nameField.left - 57, this.nameField.top + 7, 0);
                BitmapFont.plainFont.drawText(gfx, Texts.passwordLabel, this.passwordField.left - 57, this.passwordField.top + 7, 0);
				if(this.registerMode) {
                    BitmapFont.plainFont.drawText(gfx, Texts.confirmHeader, this.confirmField.left - 58, this.confirmField.top - 1, 0);
                    BitmapFont.plainFont.drawText(gfx, Texts.passwordLabel, confirmField.left - 58, confirmField.top + 13, 0);
				}
				offsetX = 10;
            } else {
                BitmapFont.plainFont.drawText(gfx, Texts.userLabelSmall, this.nameField.left - 35, this.nameField.top + 7, 0);
                BitmapFont.plainFont.drawText(gfx, Texts.passLabelSmall, this.passwordField.left - 35, this.passwordField.top + 7, 0);
				if(this.registerMode) {
                    BitmapFont.plainFont.drawText(gfx, Texts.confirmLabelSmall, this.confirmField.left - 35, this.confirmField.top - 1, 0);
                    BitmapFont.plainFont.drawText(gfx, Texts.passLabelSmall, this.confirmField.left - 35, this.confirmField.top + 13, 0);
				}
			}
			if(!this.registerMode) {
                // The checkbox row uses buttonY, which after the constructor lies 70 px below the
                // name field. It is highlighted when selection is 2.
                MenuDrawing.drawCheckBox(gfx, this.nameField.left - 20 + offsetX, this.buttonY + 7, this.rememberMe, this.selection == 2);
                BitmapFont.symbolFont.drawText(gfx, Texts.rememberLabel, this.nameField.left + offsetX, this.buttonY + 4, 0);
			}
        }
        
        else if(this.tipLines != null) for(int i = 0; i < this.tipLines.length; i++) BitmapFont.hudFont.drawTextWithShadow(gfx, this.tipLines[i], Game.screenWidth / 2, this.nameField.top - 15 + i * 10, 2, BitmapFont.labelFont);
		// The status text is drawn right-aligned 5 px from the top-right corner.
		String status = strings[36];
		if(connecting) status = ServerConnection.getInstance().host;
		BitmapFont.labelFont.drawText(gfx, status, Game.screenWidth - 5, 5, 1);
            
        // Soft buttons are placed relative to the password field on every paint, 68 px left and 37
        // px right of its left edge and 80 px below its top, because the right button object
        // changes with focus.
        this.leftButton.x = this.passwordField.left - 68;
        this.rightButton.x = this.passwordField.left + 37;
        this.leftButton.y = this.rightButton.y = this.passwordField.top + 80;
        super.paint(gfx);
    }

    public final void handleInput() {
        // keyPressed[2] steps selection back and keyPressed[8] steps it forward, wrapping over
        // 0..2, so pressing [2] at 0 gives 2.
        if(Game.keyPressed[2]) {
            this.selection--;
            if(this.selection < 0) this.selection = 2;
        } else if(Game.keyPressed[8]) {
            this.selection++;
            if(this.selection > 2) this.selection = 0;
        }

        if(Game.keyPressed[2] || Game.keyPressed[8]) {
            // Keys are cleared so one press moves one row. On row 2 outside register mode both
            // fields lose focus and the right key keeps its previous widget.
            Game.clearKeysPressed();
            switch (this.selection) {
                case 0:
                    this.nameField.focused = true;
                    this.passwordField.focused = false;
                    this.confirmField.focused = false;
                    this.rightButton = this.nameField.commandBar;
                    break;
                case 1:
                    this.nameField.focused = false;
                    this.passwordField.focused = true;
                    this.confirmField.focused = false;
                    this.rightButton = this.passwordField.commandBar;
                    break;
                case 2:
                default:
                    this.nameField.focused = false;
                    this.passwordField.focused = false;
                    if(this.registerMode) {
                        this.confirmField.focused = true;
                        this.rightButton = this.confirmField.commandBar;
                    }
                    break;
            }
        }

        // A tap on the name field selects 0 and a tap on the password field selects 1. Any other
        // tap ends with selection 2. In login mode a tap in the 80x20 box at name.left-20,
        // centerY+40 also flips remember-me.
        if(Game.pointerTapped) {
            if(Game.isPointerWithin(this.nameField.left, this.nameField.top, this.nameField.width, this.nameField.height)) this.selection = 0;
            else if(Game.isPointerWithin(this.passwordField.left, this.passwordField.top, this.passwordField.width, this.passwordField.height)) this.selection = 1;
            else {
                if(this.registerMode) {
                    if(Game.isPointerWithin(this.confirmField.left, this.confirmField.top, this.confirmField.width, this.confirmField.height)) this.selection = 2;
                } else if(Game.isPointerWithin(this.nameField.left - 20, Game.centerY + 40, 80, 20)) this.rememberMe = !this.rememberMe;
                this.selection = 2;
            }
        }

        super.handleInput();
        // Keys are cleared again after Screen's handler so no press carries into the next call.
        Game.clearKeysPressed();
    }

    /**
     * Every widget built by this class reports here. The eventId picks the action, and arg is not
     * read.
     */
    public final void handle(int eventId, Object arg) {
        Vector buttonsVector;
        int setting;
        Dispatcher dispatcher;
        PacketBuffer message;
        switch(eventId) {
            case 1002:
                // Enters register mode with focus on the name field. A Back widget (10021)
                // replaces the menu button.
                this.registerMode = true;
                this.confirmField.focused = false;
                this.passwordField.focused = false;
                this.nameField.focused = true;
                this.rightButton = this.nameField.commandBar;
                this.leftButton = new Widget(Texts.backLabel, this, 10021, null);
                break;
            case 1003:
                try {
                    // Opens the stored address through the MIDlet. ConnectionNotFoundException is
                    // ignored, so nothing is shown when the platform cannot open it.
                    GameMidlet.instance.platformRequest(strings[30]);
                } catch (ConnectionNotFoundException e) {
                }
                break;
            case 1004:
                buttonsVector = new Vector();
                // The toggle item depends on the saved setting
                setting = RecordStorage.loadByte(strings[34]);
                // The toggle entry appears only without touch. Saved byte 1 shows toggleOn, whose
                // 10041 stores 0. Any other value shows toggleOff, whose 10042 stores 1.
                // Clear-data is offered only while this screen is current.
                if (!Game.touchMode) {
                    if (setting == 1) {
                        buttonsVector.addElement(new Widget(Texts.toggleOn, this, 10041, null));
                    } else {
                        buttonsVector.addElement(new Widget(Texts.toggleOff, this, 10042, null));
                    }
                }

                buttonsVector.addElement(new Widget(Texts.soundItem, this, 1005, null));

                buttonsVector.addElement(new Widget(Texts.aboutItem, this, 1006, null));

                if (Game.currentScreen == this) {
                    buttonsVector.addElement(new Widget(Texts.clearDataItem, this, 1009, null));
                }

                Game.mainMenu.setItems(buttonsVector);
                break;
            case 1005:
                this.showStartupPrompt();
                break;
            case 1006:
                // OK (10061) ends the application. Close goes to the Game instance as 8882.
                Game.showOptions(Texts.exitConfirm, new Widget(Texts.okLabel, this, 10061, null), new Widget(Texts.closeLabel, Game.getInstance(), 8882, null));
                break;
            case 1009:
                RecordStorage.deleteAllRecords();
                break;
            case 2000:
                buttonsVector = new Vector();
                // Builds the server list: an optional entry chosen by accountState, then five
                // fixed entries 20001 to 20005.
                if (accountState == 1) buttonsVector.addElement(new Widget(strings[24], this, 200041, null));
                else if (accountState == 2) buttonsVector.addElement(new Widget(strings[32], this, 200042, null));
                buttonsVector.addElement(new Widget(strings[18], this, 20001, null));
                buttonsVector.addElement(new Widget(strings[35], this, 20002, null));
                buttonsVector.addElement(new Widget(strings[22], this, 20003, null));
                buttonsVector.addElement(new Widget(strings[16] + Texts.versionText + "", this, 20004, null));
                buttonsVector.addElement(new Widget(Texts.extraServerLabel, this, 20005, null));
                Game.mainMenu.setItems(buttonsVector);
                // Preselect the last chosen entry
                if (RecordStorage.loadByte(strings[29]) != -1 && !Game.touchMode) {
                    Game.mainMenu.selected = RecordStorage.loadByte(strings[15]);
                }
                break;
            case 2001:
                this.rememberMe = !this.rememberMe;
                break;
            case 2002:
                this.validateForm();
                break;
            case 2003:
                buttonsVector = new Vector();
                buttonsVector.addElement(new Widget(Texts.registerItem, this, 1002, null));
                // The name-login widget from the constructor is reused each time the main menu is
                // rebuilt.
                buttonsVector.addElement(this.nameLoginButton);
                buttonsVector.addElement(new Widget(Texts.websiteItem, this, 1003, null));
                buttonsVector.addElement(new Widget(Texts.optionsItem, this, 1004, null));
                buttonsVector.addElement(new Widget(Texts.quitItem, Game.instance, 8885, null));
                Game.mainMenu.setItems(buttonsVector);
                break;
            case 2004:
                Game.textInputScreen.open(Texts.namePrompt, new Widget(Texts.okLabel, this, 20041, null), 0);
                break;
            case 3000:
            	TitleScreen.storeSoundSetting(false);
            	Game.resetScreens();
            	break;
            case 3001:
            	TitleScreen.storeSoundSetting(true);
            	Game.resetScreens();
            	break;
            case 4000:
            	// Registration sends the raw field contents, with no trim or lowercasing, unlike
            	// submitLogin. It always uses the default host, and packet type -126 carries name,
            	// password and extra field.
            	String name = this.nameField.content;
            	GameMidlet.serverHost = GameMidlet.defaultHost;
            	Game.showErrorMessage(Texts.connectMsg);
            	Game.startSession();
            	Game.showErrorMessage(Texts.registerSentMsg);
            	Dispatcher.getInstance().sendClientInfo();
            	dispatcher = Dispatcher.getInstance();
            	String pass = this.passwordField.content;
            	String registerExtra = strings[33];
            	// The password is left out of the log
            	System.out.println(Dispatcher.strings[1] + name + " " + registerExtra);
            	try {
            		message = Dispatcher.newBytePacket((byte) -126);
            		message.dataOut.writeUTF(name);
            		message.dataOut.writeUTF(pass);
            		message.dataOut.writeUTF(registerExtra);
            		dispatcher.connection.enqueue(message);
            		message.close();
            	} catch (IOException e) {
            	}
            	// falls through: back to the login form
            case 10021:
            	// Leaves register mode, puts focus back on the name field and restores the menu
            	// button as the left soft key.
            	this.registerMode = false;
            	this.confirmField.focused = false;
            	this.passwordField.focused = false;
            	this.nameField.focused = true;
            	this.rightButton = this.nameField.commandBar;
            	this.leftButton = this.menuButton;
            	break;
            case 10041:
            	// Both toggle entries store the opposite value and ask for a restart through event
            	// 8885.
            	RecordStorage.saveByte(strings[27], 0);
            	Game.showPrompt(Texts.restartNotice, 8885);
            	break;
            case 10042:
            	RecordStorage.saveByte(strings[26], 1);
            	Game.showPrompt(Texts.restartNotice, 8885);
            	break;
            case 10061:
            	// Resets screens and stores -1 under a record key before notifyDestroyed ends the
            	// MIDlet.
            	Game.resetScreens();
            	RecordStorage.saveByte(strings[20], -1);
            	GameMidlet.instance.notifyDestroyed();
            	break;
            case 20001:
            	// Events 20001 to 20005 differ only in host and record key. Each hides the menu,
            	// picks a server host, saves the menu index for preselection and then logs in.
            	Game.mainMenu.visible = false;
            	GameMidlet.serverHost = GameMidlet.defaultHost;
            	setting = Game.mainMenu.selected;
            	RecordStorage.saveByte(strings[17], setting);
            	submitLogin();
            	break;
            case 20002:
            	Game.mainMenu.visible = false;
            	GameMidlet.serverHost = GameMidlet.secondHost;
            	setting = Game.mainMenu.selected;
            	RecordStorage.saveByte(strings[28], setting);
            	submitLogin();
            	break;
            case 20003:
            	Game.mainMenu.visible = false;
            	GameMidlet.serverHost = GameMidlet.thirdHost;
            	setting = Game.mainMenu.selected;
            	RecordStorage.saveByte(strings[21], setting);
            	submitLogin();
            	break;
            case 20004:
            	Game.mainMenu.visible = false;
            	GameMidlet.serverHost = GameMidlet.fourthHost;
            	setting = Game.mainMenu.selected;
            	RecordStorage.saveByte(strings[25], setting);
            	submitLogin();
            	break;
            case 20005:
            	Game.mainMenu.visible = false;
            	GameMidlet.serverHost = GameMidlet.fifthHost;
            	setting = Game.mainMenu.selected;
            	RecordStorage.saveByte(strings[19], setting);
            	submitLogin();
            	break;
            case 20041:
            	// An empty name only shows a message. Otherwise a yes/no dialog asks for
            	// confirmation, with yes sending 200421 and no sending 200422.
            	this.pendingText = Game.textInputScreen.panel.content.toString();
            	Game.resetScreens();
            	if(this.pendingText.equals("")) Game.showMessage(Texts.enterUsername);
            	else Game.showOptions(Texts.confirmNameLogin, new Widget(Texts.yesLabel, this, 200421, null), new Widget(Texts.closeLabel, this, 200422, null));
            	break;
            case 200041:
            	Game.mainMenu.visible = false;
            	GameMidlet.serverHost = GameMidlet.primaryHost;
            	// 200041 and 200042 are the only cases that set serverPort, so the port chosen
            	// here stays in effect for later logins through the other hosts.
            	GameMidlet.serverPort = 14444;
            	setting = Game.mainMenu.selected;
            	RecordStorage.saveByte(strings[23], setting);
            	submitLogin();
            	break;
            case 200042:
            	Game.mainMenu.visible = false;
            	GameMidlet.serverHost = GameMidlet.primaryHost;
            	GameMidlet.serverPort = 14446;
            	setting = Game.mainMenu.selected;
            	RecordStorage.saveByte(strings[31], setting);
            	submitLogin();
            	break;
            case 200421:
                Game.resetScreens();
                String socialName = this.pendingText;
                GameMidlet.serverHost = GameMidlet.defaultHost;
                Game.showErrorMessage(Texts.connectMsg);
                Game.startSession();
                Game.showErrorMessage(Texts.sendingMsg);
                dispatcher = Dispatcher.getInstance();
                try {
                    // Name login sends packet type -122 with only the name, and it skips the
                    // sendClientInfo call made before login and register packets.
                    message = Dispatcher.newBytePacket((byte) -122);
                    message.dataOut.writeUTF(socialName);
                    dispatcher.connection.enqueue(message);
                    message.close();
                } catch (IOException e) {
                }
                break;
            case 200422:
            	// Joins errorFormat and the pending name into a message.
            	Game.showMessage(Texts.joinWithHash(Texts.errorFormat, this.pendingText));
            	break;
        }
    }

    /**
     * Returns the string's characters. A one-character string gets that character XORed with 0x25
     * before xorDecode runs.
     */
    private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1) chars[0] ^= 0x25;
		return chars;
	}

    /**
     * XORs each character in place with one of five constant keys chosen by index mod 5, so index
     * 7 uses the key for 2. This changes the caller's array. The result is interned, so equal
     * results share one String instance.
     */
    private static String xorDecode(char[] chars) {
		for(int i = 0, length = chars.length; length > i; i++) {
			char[] buffer = chars;
			int index = i;
			char ch = buffer[index];
			int key;
			switch(i % 5) {
				case 0: key = 64; break;
				case 1: key = 40; break;
				case 2: key = 17; break;
				case 3: key = 88; break;
				default: key = 37; break;
			}
			buffer[index] = (char)(ch ^ key);
		}
		String s = new String(chars);
        return s.intern();
	}
}
