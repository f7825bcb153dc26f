/*
 * Shows a framed two-entry menu over the scrolling backdrop and stores the chosen difficulty.
 * enter sets the theme, picks a new random HUD variant, sizes and centres the panel, and builds
 * the soft keys. paint draws the panel, the title plate and one box per menu item, highlighting
 * selectedIndex. handleInput moves or taps the selection, and handle(1000) saves the choice,
 * rebuilds texts and screens, and opens the home screen.
 */
package unnamed;

public final class DifficultyScreen extends Screen implements Listener
{

    private int panelWidth;

    private int panelHeight;

    private int panelX;

    private int panelY;

    private int selectedIndex;

    /**
     * Record key built by the static block at the end of the class; handle stores the difficulty
     * under it.
     */
    private static final String difficultyKey;

    public DifficultyScreen()
    {
        // -1 means nothing is selected; enter resets it and chooses 0 when not in touch mode.
        this.selectedIndex = -1;
    }

    public final void enter()
    {
        Battlefield.viewHeight = Game.screenHeight;
        // Theme 2 falls back to theme 0. Otherwise the HUD variant left from the previous entry
        // becomes the theme, before a new variant is drawn below.
        if (Game.themeId == 2) {
            Game.setTheme(0);
        } else {
            Game.setTheme(TileMap2.hudVariant);
        }
        super.enter();
        if (Battlefield.pendingMessage != null)
        {
            Battlefield.pendingMessage = null;
        }
        // Current time modulo 9 gives a variant from 0 to 8. Values 5 and 6 become 4, so 4 comes
        // up three times as often as the others.
        TileMap2.hudVariant = (byte)(int)(System.currentTimeMillis() % 9L);
        if (TileMap2.hudVariant == 5 || TileMap2.hudVariant == 6)
        {
            TileMap2.hudVariant = 4;
        }
        Battlefield.setActive(true);
        Battlefield.offsetX = 100;
        this.panelWidth = 170;
        this.panelHeight = 175;
        // Small screens (128 wide or at most 208 high) get a 126x160 panel instead of 170x175. On
        // a 176x208 screen, panelX is 88 - 63 = 25 and panelY is 104 - 80 - 10 = 14.
        if (Game.screenWidth == 128 || Game.screenHeight <= 208)
        {
            this.panelWidth = 126;
            this.panelHeight = 160;
        }
        this.panelX = Game.screenWidth / 2 - this.panelWidth / 2;
        this.panelY = Game.screenHeight / 2 - this.panelHeight / 2;
        if (Game.screenHeight <= 250)
        {
            this.panelY -= 10;
        }
        // In touch mode the centre key has no label. Its id 1000 routes back to handle here, while
        // the back key's 8885 goes to the Game instance.
        this.centerButton = new Widget(Game.touchMode ? "" : Texts.playLabel, this, 1000, null);
        this.rightButton = new Widget(Texts.backLabel, Game.instance, 8885, null);
        this.selectedIndex = -1;
        if (!Game.touchMode)
        {
            this.selectedIndex = 0;
        }
        // Wide touch screens put both keys on one row 26 above the bottom: the centre key 35 left
        // of the middle and the back key 88 right of it.
        if (Game.touchMode && Game.screenWidth >= 320)
        {
            this.centerButton.x = ((short)(Game.screenWidth / 2 - 35));
            this.rightButton.x = ((short)(Game.screenWidth / 2 + 88));
            this.centerButton.y = this.rightButton.y = ((short)(Game.screenHeight - 26));
        }
    }

    public final void paint(ScaledGraphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        Game.paintLayers(graphics);
        MenuDrawing.drawFrame(this.panelX, this.panelY, this.panelWidth, this.panelHeight, graphics);
        graphics.setColor(MenuDrawing.shadowColor);
        // The title plate is the title width plus 22 wide and starts 12 left of the text's left
        // edge, 7 below the panel top.
        graphics.fillRoundRect(Game.centerX - BitmapFont.symbolFont.measureWidth(Texts.titleText) / 2 - 12, this.panelY + 7, BitmapFont.symbolFont.measureWidth(Texts.titleText) + 22, 24, 6, 6);
        graphics.setColor(MenuDrawing.highlightColor);
        graphics.drawRoundRect(Game.centerX - BitmapFont.symbolFont.measureWidth(Texts.titleText) / 2 - 12, this.panelY + 7, BitmapFont.symbolFont.measureWidth(Texts.titleText) + 22, 24, 6, 6);
        BitmapFont.symbolFont.drawText(graphics, Texts.titleText, Game.centerX, this.panelY + 12, 2);
        String[] menuItems = Texts.menuItems;
        // Item boxes start 50 below the panel top, 35 apart, 28 high and inset 10 on each side;
        // item 1 spans panelY+85 to panelY+113.
        int listTop = this.panelY + 50;
        for (int item = 0; item < menuItems.length; item++)
        {
            graphics.setColor(MenuDrawing.shadowColor);
            graphics.fillRect(this.panelX + 10, listTop + item * 35, this.panelWidth - 20, 28);
            graphics.setColor(5720393);
            graphics.drawRect(this.panelX + 10, listTop + item * 35, this.panelWidth - 20, 28);
            // The selected box is filled and outlined again in highlight colours over the plain
            // one.
            if (item == this.selectedIndex)
            {
                graphics.setColor(MenuDrawing.highlightColor);
                graphics.fillRect(this.panelX + 10, listTop + item * 35, this.panelWidth - 20, 28);
                graphics.setColor(11053224);
                graphics.drawRect(this.panelX + 10, listTop + item * 35, this.panelWidth - 20, 28);
            }
            BitmapFont.plainFont.drawText(graphics, menuItems[item], this.panelX + this.panelWidth / 2, listTop + item * 35 + 8, 2);
        }

        super.paint(graphics);
        MenuDrawing.drawSoftKeys(graphics, this.leftButton, this.centerButton, this.rightButton);
    }

    public final void tick()
    {
        // Moves the backdrop one unit per tick and wraps it back to 100 once it passes three
        // screen widths plus 100.
        if (++Battlefield.offsetX > Game.screenWidth * 3 + 100){
            Battlefield.offsetX = 100;
        }
        super.tick();
    }

    public final void handleInput()
    {
        // Keys 2, 4, 6 and 8 all toggle between the two entries; from -1, any of them selects 0.
        if(Game.keyPressed[2] || Game.keyPressed[4] || Game.keyPressed[6] || Game.keyPressed[8]){
            this.selectedIndex = this.selectedIndex != 0 ? 0 : 1;
        }
        // The tap area starts 45 below the panel top and is 70 high, covering both boxes; a tap
        // inside confirms at once.
        if (Game.pointerTapped && Game.isPointerWithin(this.panelX + 10, this.panelY + 45, this.panelWidth - 10, 70))
        {
            if (Game.touchMode){
                // Offsets 0..34 into the area pick entry 0 and 35..69 pick entry 1; a tap 50 below
                // the area top gives 50 / 35 = 1.
                this.selectedIndex = (Game.pointerY - (this.panelY + 45)) / 35;
            }
            this.handle(1000, null);
        }
        super.handleInput();
        Game.clearKeysPressed();
    }

    public final void handle(int id, Object data)
    {
        switch (id){
        case 1000: 
            // Closes any overlay. Selection 0 maps to difficulty 0 and anything else, including
            // -1, maps to 1; the value is kept in Texts.difficulty and written to the record
            // store.
            Game.overlay = null;
            int choice = Texts.difficulty = this.selectedIndex == 0 ? 0 : 1;
            RecordStorage.saveByte(difficultyKey, choice);
            // Texts are rebuilt for the new difficulty before the screens are reloaded and the
            // home screen is entered.
            Texts.initTables();
            RecordStorage.deleteAllRecords();
            Game.reloadScreens();
            Game.homeScreen.enter();
            break;
        }
    }

    static {
        // Builds difficultyKey once at class load. A single-character literal is first XORed with
        // 0x72. Each character is then XORed with a key picked by position modulo 5 (120, 125, 66,
        // 38, 114), and the result is interned.
        char chars[] = "".toCharArray();
        if (chars.length == 1){
            chars[0] ^= 0x72;
        }
        int length = chars.length;
        char[] work = chars;
        for (int i = 0; (length = length) > i; i++){
            int key;
            switch (i % 5){
            case 0: 
                key = 120;
                break;

            case 1: 
                key = 125;
                break;

            case 2: 
                key = 66;
                break;

            case 3: 
                key = 38;
                break;

            default: 
                key = 114;
                break;
            }
            work[i] = (char)(work[i] ^ key);
        }

        difficultyKey = new String(work).intern();
    }
}
