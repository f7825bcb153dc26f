/*
 * Presents three character slots side by side, lets the player pick one and asks the server to
 * start with it. resetSlots gives each per-slot array three fresh entries. paint draws each filled
 * slot's figure from four slot tables positioned by Actor.frameTable, plus its name, level and
 * details. Keys and drags move the selection. A tap on the row waits five ticks before tick starts
 * the game, and the play key starts it at once. Starting a filled slot queues a packet with its
 * name and freezes the game behind a connecting message; an empty slot returns home.
 */
package unnamed;

public final class MainMenuScreen extends Screen implements Listener
{

    /**
     * Single shared screen, created on the first getInstance call.
     */
    private static MainMenuScreen instance;

    private int itemWidth;

    private int itemHeight;

    private int itemGap;

    private int originX;

    private int originY;

    private int selected;

    /**
     * Per-slot indices into Battlefield.slotTables for head, body, legs and weapon; after
     * resetSlots every per-slot array holds three entries.
     */
    public int[] headIndex;

    public int[] bodyIndex;

    public int[] legIndex;

    public int[] weaponIndex;

    public int[] levels;

    public String[] slotNames;

    public String[] slotDetails;

    /**
     * Per-slot byte passed to Actor.slotFor when the slot's head set cannot be drawn.
     */
    public byte[] slotFlags;

    private Widget startButton;

    /**
     * Countdown set to 5 by a tap on the slot row; tick starts the selected game when it reaches
     * 0.
     */
    private int pendingTicks;

    /**
     * Four strings built at class load through prepareChars and unmaskString. paint appends
     * entries 0, 1 and 2 after label texts, and enter prints entry 3 before the host.
     */
    private static final String[] labels = {
        unmaskString(prepareChars("")),
        unmaskString(prepareChars("")),
        unmaskString(prepareChars("")),
        unmaskString(prepareChars(""))
    };

    public static MainMenuScreen getInstance()
    {
        if (instance == null){
            instance = new MainMenuScreen();
        }
        return instance;
    }

    /**
     * Must run before paint, which reads slotNames and the index arrays. The fresh arrays leave
     * every name null, so all three slots show as empty. It also resets the battle and loads
     * images.
     */
    public final void resetSlots()
    {
        this.slotNames = new String[3];
        this.headIndex = new int[3];
        this.bodyIndex = new int[3];
        this.legIndex = new int[3];
        this.weaponIndex = new int[3];
        this.levels = new int[3];
        this.slotDetails = new String[3];
        this.slotFlags = new byte[3];
        // Touch mode starts with no slot selected (-1); key mode starts on slot 0.
        if (Game.touchMode){
            this.selected = -1;
        } else{
            this.selected = 0;
        }
        Battlefield.getInstance();
        Battlefield.resetBattle();
        ImageDrawer.loadImages();
    }

    public MainMenuScreen()
    {
        // Default slots are 48x85, or 32 wide below 160 pixels. On a 176-wide screen, originX =
        // (176 - 144) / 2 - 5 = 11.
        this.itemWidth = 48;
        this.itemHeight = 85;
        if (Game.screenWidth < 160){
            this.itemWidth = 32;
        }

        this.itemGap = 7;
        this.originX = ((Game.screenWidth - 3 * this.itemWidth >> 1) - 5);
        this.originY = (Game.centerY - (this.itemHeight >> 1) + 10);
        // Wide touch screens use larger 74x110 slots with a gap of 25, or 6 under 320 wide. At 240
        // wide, originX = (240 - 222) / 2 - 6 = 3.
        if (Game.touchMode && Game.screenWidth > 200){
            this.itemWidth = 74;
            this.itemGap = 25;
            this.itemHeight = 110;
            this.originX = ((Game.screenWidth - 3 * this.itemWidth >> 1) - 20);
            this.originY = (Game.centerY - (this.itemHeight >> 1));
            if (Game.screenWidth < 320){
                this.itemGap = 6;
                this.originX = ((Game.screenWidth - 3 * this.itemWidth >> 1) - 6);
            }
        }
        // In key mode the left soft key is the play button and the centre key is an unlabeled
        // second trigger for 1000. Touch mode drops both and keeps only back (1001).
        super.leftButton = null;
        this.startButton = new Widget(Texts.playLabel, this, 1000, null);
        this.centerButton = new Widget("", this, 1000, null);
        this.rightButton = new Widget(Texts.backLabel, this, 1001, null);
        super.leftButton = this.startButton;
        if (Game.touchMode){
            this.centerButton = null;
            super.leftButton = null;
        }
        // Wide touch screens move the back key 88 right of centre, 26 above the bottom.
        if (Game.touchMode && Game.screenWidth >= 320){
            this.rightButton.x = ((short) (Game.screenWidth / 2 + 88));
            this.rightButton.y = ((short) (Game.screenHeight - 26));
        }
    }

    /**
     * Requires selected in 0..2; both callers check selected >= 0 first.
     */
    private void startSelectedGame()
    {
        if (this.slotNames[this.selected] != null){
            Dispatcher dispatcher = Dispatcher.getInstance();
            String name = this.slotNames[this.selected];
            // Packet type -28 carries sub-code byte -126 followed by the slot name written with
            // writeUTF. A write failure is swallowed and the packet is still queued.
            PacketBuffer packet = new PacketBuffer((byte)-28);
            try{
                packet.dataOut.writeByte(-126);
                packet.dataOut.writeUTF(name);
            } catch(Exception ex){
            }
            dispatcher.connection.enqueue(packet);
            Game.showMessage(Texts.connectMsg);
            Game.frozen = true;
        } else{
            Game.homeScreen.enter();
        }
    }

    public final void handleInput()
    {
        super.handleInput();
        // Nothing here runs while an overlay is showing, including the key clearing at the end.
        if (Game.overlay == null){
            // Keys 6 and 4 step right and left, wrapping 2 to 0 and 0 to 2. From -1, key 6 gives 0
            // and key 4 gives 2.
            if (Game.keyPressed[6]){
                this.selected += 1;
                if (this.selected >= 3){
                    this.selected = 0;
                }
            }
            if (Game.keyPressed[4]){
                this.selected -= 1;
                if (this.selected < 0){
                    this.selected = 2;
                }
            }
            // While the pointer is held over the row, the column under it becomes selected,
            // clamped to 0..2. With width 74 and gap 25, an x offset of 210 gives 210 / 99 = 2.
            if (Game.pointerDown && Game.isPointerWithin(this.originX, this.originY, 3 * (this.itemWidth + this.itemGap), this.itemHeight)){
                int slot = (Game.pointerX - this.originX) / (this.itemWidth + this.itemGap);
                if (slot > 2){
                    slot = 2;
                }
                if (slot < 0){
                    slot = 0;
                }
                this.selected = slot;
            }
            // A tap on the row starts the five-tick delay. A tap elsewhere clears the selection,
            // so a running delay then ends without starting a game.
            if (Game.pointerTapped){
                if (Game.isPointerWithin(this.originX, this.originY, 3 * (this.itemWidth + this.itemGap), this.itemHeight)){
                    this.pendingTicks = 5;
                } else{
                    this.selected = -1;
                }
            }
            Game.clearKeysHeld();
            Game.clearKeysPressed();
        }
    }

    public final void tick()
    {
        if (++Battlefield.offsetX > Game.screenWidth * 3 + 100){
            Battlefield.offsetX = 100;
        }
        if (this.pendingTicks > 0){
            this.pendingTicks -= 1;
            // Starts only when the countdown hits zero while a slot is still selected.
            if (this.pendingTicks == 0 && this.selected >= 0){
                this.startSelectedGame();
            }
        }
    }

    public final void enter()
    {
        // Unloads map images and requests garbage collection before entering; the printed line
        // joins labels[3] with the server host.
        TileMap2.unloadImages();
        System.out.println(new StringBuffer().append(labels[3]).append(ServerConnection.getInstance().host).toString());
        System.gc();
        super.enter();
    }

    public final void paint(ScaledGraphics graphics)
    {
        Game.paintLayers(graphics);
        // First pass draws all three frames, highlighting the selected one; the second pass draws
        // filled slots' contents on top.
        for (int slot = 0; slot < 3; slot++){
            if (this.selected == slot){
                MenuDrawing.fillHighlight(this.originX + slot * (this.itemWidth + this.itemGap), this.originY, this.itemWidth, this.itemHeight, graphics);
            } else{
                MenuDrawing.fillPanel(this.originX + slot * (this.itemWidth + this.itemGap), this.originY, this.itemWidth, this.itemHeight, graphics);
            }
            MenuDrawing.drawInsetFrame(this.originX + slot * (this.itemWidth + this.itemGap), this.originY, this.itemWidth, this.itemHeight, graphics);
        }

        for (int slot = 0; slot < 3; slot++){
            if (this.slotNames[slot] != null){
                SlotTable head = Battlefield.slotTables[this.headIndex[slot]];
                SlotTable body = Battlefield.slotTables[this.bodyIndex[slot]];
                SlotTable leg = Battlefield.slotTables[this.legIndex[slot]];
                SlotTable weapon = Battlefield.slotTables[this.weaponIndex[slot]];
                // Fall back to the default look when the head set is incomplete or not drawable
                if (head.slots == null || head.slots.length < 8)
                {
                    Actor.getInstance();
                    head = Actor.slotFor(this.slotFlags[slot]);
                } else
                {
                    // Any null or undrawable piece in the head set switches the whole slot to the
                    // same default look as above.
                    for (int index = 0; index < head.slots.length; index++)
                    {
                        if (head.slots[index] != null && ImageDrawer.isDrawable(head.slots[index].spriteId))
                        {
                            continue;
                        }
                        Actor.getInstance();
                        head = Actor.slotFor(this.slotFlags[slot]);
                        break;
                    }

                }
                // Horizontal centre of the slot; for slot 1 with width 48, gap 7 and originX 11,
                // this is 11 + 55 + 24 = 90.
                int centerX = this.originX + slot * (this.itemWidth + this.itemGap) + this.itemWidth / 2;
                if (!Game.touchMode)
                {
                    // Key mode puts the figure's base 16 below the slot centre. Each part draws
                    // the sprite chosen by Actor.frameTable[0][part][0], shifted by the table's x
                    // and y and the sprite's own offsets. Parts are drawn weapon, head, body, then
                    // legs, so later parts cover earlier ones.
                    int baseY = this.originY + this.itemHeight / 2 + 16;
                    ImageDrawer.drawFrame(graphics, weapon.slots[Actor.frameTable[0][3][0]].spriteId, centerX + Actor.frameTable[0][3][1] + weapon.slots[Actor.frameTable[0][3][0]].offsetX, (baseY - Actor.frameTable[0][3][2]) + weapon.slots[Actor.frameTable[0][3][0]].offsetY, 0, 0);
                    ImageDrawer.drawFrame(graphics, head.slots[Actor.frameTable[0][0][0]].spriteId, centerX + Actor.frameTable[0][0][1] + head.slots[Actor.frameTable[0][0][0]].offsetX, (baseY - Actor.frameTable[0][0][2]) + head.slots[Actor.frameTable[0][0][0]].offsetY, 0, 0);
                    ImageDrawer.drawFrame(graphics, body.slots[Actor.frameTable[0][1][0]].spriteId, centerX + Actor.frameTable[0][1][1] + body.slots[Actor.frameTable[0][1][0]].offsetX, (baseY - Actor.frameTable[0][1][2]) + body.slots[Actor.frameTable[0][1][0]].offsetY, 0, 0);
                    ImageDrawer.drawFrame(graphics, leg.slots[Actor.frameTable[0][2][0]].spriteId, centerX + Actor.frameTable[0][2][1] + leg.slots[Actor.frameTable[0][2][0]].offsetX, (baseY - Actor.frameTable[0][2][2]) + leg.slots[Actor.frameTable[0][2][0]].offsetY, 0, 0);
                    // Only the selected slot's name, level and details are written, centred above
                    // the row at 45, 28 and 16 above originY.
                    if (this.selected == slot){
                        BitmapFont.symbolFont.drawText(graphics, new StringBuffer().append(Texts.detailLabels[0]).append(labels[2]).append(this.slotNames[slot]).toString(), Game.centerX, this.originY - 45, 2);
                        BitmapFont.plainFont.drawTextWithShadow(graphics, new StringBuffer().append(Texts.detailLabels[1]).append(labels[1]).append(this.levels[slot]).toString(), Game.centerX, this.originY - 28, 2, BitmapFont.mediumFont);
                        BitmapFont.plainFont.drawTextWithShadow(graphics, this.slotDetails[slot], Game.centerX, this.originY - 16, 2, BitmapFont.mediumFont);
                    }
                } else
                {
                    // Touch mode puts the figure's base 5 above the slot centre. Name and level
                    // are always written under it; details appear only on screens wider than 200.
                    int baseY = (this.originY + this.itemHeight / 2) - 5;
                    ImageDrawer.drawFrame(graphics, weapon.slots[Actor.frameTable[0][3][0]].spriteId, centerX + Actor.frameTable[0][3][1] + weapon.slots[Actor.frameTable[0][3][0]].offsetX, (baseY - Actor.frameTable[0][3][2]) + weapon.slots[Actor.frameTable[0][3][0]].offsetY, 0, 0);
                    ImageDrawer.drawFrame(graphics, head.slots[Actor.frameTable[0][0][0]].spriteId, centerX + Actor.frameTable[0][0][1] + head.slots[Actor.frameTable[0][0][0]].offsetX, (baseY - Actor.frameTable[0][0][2]) + head.slots[Actor.frameTable[0][0][0]].offsetY, 0, 0);
                    ImageDrawer.drawFrame(graphics, body.slots[Actor.frameTable[0][1][0]].spriteId, centerX + Actor.frameTable[0][1][1] + body.slots[Actor.frameTable[0][1][0]].offsetX, (baseY - Actor.frameTable[0][1][2]) + body.slots[Actor.frameTable[0][1][0]].offsetY, 0, 0);
                    ImageDrawer.drawFrame(graphics, leg.slots[Actor.frameTable[0][2][0]].spriteId, centerX + Actor.frameTable[0][2][1] + leg.slots[Actor.frameTable[0][2][0]].offsetX, (baseY - Actor.frameTable[0][2][2]) + leg.slots[Actor.frameTable[0][2][0]].offsetY, 0, 0);
                    BitmapFont.symbolFont.drawText(graphics, this.slotNames[slot], centerX, this.originY + this.itemHeight / 2 + 5, 2);
                    BitmapFont.plainFont.drawText(graphics, new StringBuffer().append(Texts.detailLabels[1]).append(labels[0]).append(this.levels[slot]).toString(), centerX, this.originY + this.itemHeight / 2 + 22, 2);
                    if (Game.screenWidth > 200){
                        BitmapFont.plainFont.drawText(graphics, this.slotDetails[slot], centerX, this.originY + this.itemHeight / 2 + 34, 2);
                    }
                }
            }
        }

        super.paint(graphics);
    }

    public final void handle(int id, Object data)
    {
        switch (id){
        case 1000: 
            // The play key does nothing while no slot is selected.
            if (this.selected >= 0){
                this.startSelectedGame();
            }
            break;

        case 1001: 
            // Back disconnects from the server before returning home.
            ServerConnection.getInstance().disconnect();
            Game.homeScreen.enter();
            break;
        }
    }

    /**
     * A one-character input is XORed with 0x38 first; other lengths pass through unchanged.
     */
    private static char[] prepareChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // Undoes the repeating five-key XOR mask on the given characters
    private static String unmaskString(char[] input)
    {
        // Keys by position modulo 5 are 3, 61, 106, 59 and 56; the array passed in is changed in
        // place, then interned as a string.
        int length = input.length;
        char[] work = input;
        for (int i = 0; (length = length) > i; i++){
            int key;
            switch (i % 5){
            case 0: 
                key = 3;
                break;

            case 1: 
                key = 61;
                break;

            case 2: 
                key = 106;
                break;

            case 3: 
                key = 59;
                break;

            default: 
                key = 56;
                break;
            }
            work[i] = (char)(work[i] ^ key);
        }

        return new String(work).intern();
    }
}
