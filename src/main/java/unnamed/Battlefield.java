/*
 * The world screen and the shared state it runs on. enterWorld clears the lists, loads the map (or
 * builds an empty grid of the sent size), adds the local player as the first actor and player
 * entry, then enters the screen. Each frame handleInput turns keys and taps into steps, target
 * picks, attacks or chat scrolling. tick then sends the position every fourth tick, places the
 * camera, works out the tiles in view and updates creatures, missiles, effects and UI elements.
 * paint draws the world shifted by the camera, then the screen-fixed layers on top. handle runs
 * the soft-key and log-menu actions by their codes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The world screen: the map, the player and the other people, creatures, missiles and effects.
 * Its statics are also the view the background is drawn in on the menu screens: offsetX scrolls
 * it there, and viewWidth/viewHeight are its size.
 */
public final class Battlefield extends Screen implements Listener
{
    /**
     * Built by getInstance; clearBattle sets it to null, so the next getInstance makes a new
     * screen.
     */
    public static Battlefield battlefield;
    public static int viewWidth;
    public static int viewHeight;
    /**
     * The camera's top-left corner in world pixels. tick sets it, paint subtracts it, and tap
     * positions add it to get world coordinates.
     */
    public static int offsetX;
    public static int offsetY;
    // The tiles in view, in columns and rows
    public static int minX;
    public static int maxX;
    public static int minY;
    public static int maxY;
    /**
     * setActive sets baseX to half the view width and bottomY to the view height; tick then makes
     * bottomY the map's bottom edge measured from the camera.
     */
    public static int baseX;
    public static int bottomY;
    /**
     * Set in enterWorld right after players is cleared and the player's entry is added, so it is 0
     * there.
     */
    public static int playerIndex;
    public static boolean lockedInput;
    public static boolean logsMenuOpen;
    public static boolean hideHud;
    public static boolean chatOpen;
    /**
     * The last chat line shown; paintChat draws the five lines ending at it.
     */
    public static int scrollIndex;
    public static boolean reconnecting;
    /**
     * Actor.receiveAttack sets this to 1 and hitFlashTime to 0 when the local player is hit; tick
     * clears it on the seventh tick after that.
     */
    public static int hitFlash;
    public static int hitFlashTime;
    /**
     * Shown once, on the next enter, and then dropped.
     */
    public static String pendingMessage;
    public static Image hudImage;
    public static SlotTable[] slotTables;
    public static Vector missiles = new Vector();
    // The people in the world, the player first
    public static Vector actors = new Vector();
    public static Vector players = new Vector();
    public static Vector creatures = new Vector();
    public static Vector entities = new Vector();
    public static Vector effects = new Vector();
    public static Vector markers = new Vector();
    public static Vector labels = new Vector();
    /**
     * -1 means there is no tap target to walk to; walkY is only read while walkX is 0 or more.
     */
    private int walkX = -1;
    private int walkY;
    // in the chat view the left soft key lists the logs
    private final Widget logsButton = new Widget(Texts.chatsLabel, this, 12000, null);
    private final Widget backButton = new Widget(Texts.backLabel, this, 1001, null);

    static {
        // Actor.look entries index this array, so each look must stay within 0..15.
        slotTables = new SlotTable[16];
        for (int i = 0; i < slotTables.length; i++){
            slotTables[i] = new SlotTable(i * 8, 8);
        }
        // Indexed by type id, so defineType only takes ids 0..255.
        Creature.creatureTypes = new CreatureType[256];
    }

    public static Battlefield getInstance()
    {
        if (battlefield == null){
            battlefield = new Battlefield();
        }
        return battlefield;
    }

    public Battlefield()
    {
        // Only the starting key; handleInput picks both soft keys again on every frame.
        this.rightButton = this.backButton;
    }

    // The view covers the whole screen, or leaves the bottom bar free
    public static void setActive(boolean full)
    {
        viewWidth = Game.screenWidth;
        // Without full, the bottom headerHeight pixels stay free for the bar.
        viewHeight = full ? Game.screenHeight : Game.screenHeight - Screen.headerHeight;
        baseX = viewWidth / 2;
        bottomY = viewHeight;
    }

    // The server's world message: the map, its theme and size in tiles, and the player
    public static void enterWorld(int level, int theme, int mapWidth, int mapHeight, int id, String name, int x, int y)
    {
        // Runs first, so nothing from the last world is left; through Actor.clearAll it also
        // empties actors before the player is added.
        resetBattle();
        TileMap2.levelIndex = (short) level;
        TileMap2.stage = theme;
        try{
            TileMap2.loadMapData();
            TileMap2.loadTileSheets();
            TileMap2.loadSprites();
        } catch(Throwable t){
            // the map's resource cannot be found: the world runs without its tiles
            TileMap2.mapWidth = mapWidth;
            TileMap2.mapHeight = mapHeight;
            TileMap2.tiles = new char[mapWidth * mapHeight];
            TileMap2.tileFlags = new int[mapWidth * mapHeight];
        }
        // Runs on both the loaded map and the empty fallback.
        TileMap2.classifyTiles(theme);
        Game.setTheme(theme);
        Actor player = Actor.getInstance();
        player.id = id;
        player.name = name;
        // moveTo also counts a step and may turn the player to face the spawn point.
        player.moveTo(x, y);
        player.lastSentX = x;
        player.lastSentY = y;
        actors.addElement(player);
        PlayerEntry entry = new PlayerEntry(id, (byte) 0, name, true);
        players.addElement(entry);
        player.stats = entry;
        // Taken after the clears above, so the player's entry is index 0.
        playerIndex = players.indexOf(entry);
        getInstance().enter();
    }

    public static void addPlayer(int id, byte iconType, String name, int x, int y)
    {
        // Looking the actor up by id first means a repeated message moves and renames the same
        // actor instead of adding a second one.
        Actor actor = findActor(id);
        if (actor == null){
            actor = new Actor();
            actor.id = id;
            actors.addElement(actor);
        }
        actor.name = name;
        actor.moveTo(x, y);
        // If this id already has an entry, only the avatars are refreshed; that entry keeps its
        // old name and icon type.
        for (int i = 0; i < players.size(); i++){
            if (((PlayerEntry) players.elementAt(i)).id == id){
                PlayerEntry.refreshAvatars();
                return;
            }
        }
        actor.stats = new PlayerEntry(id, iconType, name, false);
        players.addElement(actor.stats);
    }

    public static void removePlayer(int id)
    {
        Actor actor = findActor(id);
        // The local player can never be removed this way.
        if (actor != null && actor != Actor.getInstance()){
            actors.removeElement(actor);
            PlayerEntry.removeById(id);
        }
    }

    public static Actor findActor(int id)
    {
        // A linear search that returns the first actor with this id, or null.
        for (int i = 0; i < actors.size(); i++){
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.id == id){
                return actor;
            }
        }
        return null;
    }

    public static Creature findCreature(int number)
    {
        for (int i = 0; i < creatures.size(); i++){
            Creature creature = (Creature) creatures.elementAt(i);
            if (creature.number == number){
                return creature;
            }
        }
        return null;
    }

    // A creature from the server; its type is made from the same message the first time it is seen
    public static void addCreature(Creature creature)
    {
        creatures.addElement(creature);
    }

    public static void defineType(int type, byte moveType, int range, byte speed, int baseProgress)
    {
        // The first definition of a type wins; later messages with the same id change nothing.
        if (Creature.creatureTypes[type] == null){
            Creature.creatureTypes[type] = new CreatureType(type, moveType, range, speed, baseProgress);
        }
    }

    // Clears what is in the world
    public static void resetBattle()
    {
        creatures.removeAllElements();
        missiles.removeAllElements();
        players.removeAllElements();
        ProjectileLauncher.shots.removeAllElements();
        EffectSpawner.active.removeAllElements();
        UiElement.updateList.removeAllElements();
        effects.removeAllElements();
        Actor.clearAll();
        hitFlash = 0;
        chatOpen = false;
        lockedInput = false;
    }

    // Drops the map and the world screen
    public static void clearBattle()
    {
        // Unlike resetBattle, this drops the map and the screen but leaves the lists as they are.
        TileMap2.unloadImages();
        TileMap2.tiles = null;
        TileMap2.tileFlags = null;
        TileMap2.mapImage = null;
        TileMap2.mapWidth = 0;
        TileMap2.mapHeight = 0;
        TileMap2.mapPixelWidth = 0;
        TileMap2.mapPixelHeight = 0;
        offsetY = 0;
        battlefield = null;
    }

    // Places the minimap in the top right corner of the view
    public static void refreshHud()
    {
        // The minimap takes a quarter of the view's width and a fifth of its height, 4 pixels from
        // the top and right edges: a 240x280 view gives 60x56 at x 176.
        int width = viewWidth / 4;
        int height = viewHeight / 5;
        TileMap2.setViewport(viewWidth - width - 4, 4, width, height);
        // the frame's art is named by a hidden string: a blank placeholder stands in
        if (hudImage == null){
            hudImage = Image.createRGBImage(new int[1], 1, 1, true);
        }
    }

    public static void sendCommand(String text, String message)
    {
        Dispatcher.getInstance().sendTwoStrings(text, message);
    }

    public final void resetSession()
    {
        // The connection is closed before the reset is scheduled.
        ServerConnection.getInstance().disconnect();
        Game.getInstance().scheduleReset();
    }

    // Keeps the chat view on the last line of the selected log
    public final void refresh()
    {
        // This is -1 when the selected log has no lines.
        scrollIndex = MenuList.getInstance().getSelected().lines.size() - 1;
    }

    public final void clearSelection()
    {
        Actor.getInstance().selectedCreature = null;
        Actor.getInstance().selectedTarget = null;
    }

    public final void enter()
    {
        // The view size must be set before refreshHud, which sizes the minimap from it.
        setActive(false);
        refreshHud();
        super.enter();
        // Shown after super.enter, so the message is raised over this screen.
        if (pendingMessage != null){
            Game.showMessage(pendingMessage);
            pendingMessage = null;
        }
    }

    // In the chat view a key that types opens the text box with it; while the box is open, keys type into it
    public final void onKeyPressed(int key)
    {
        super.onKeyPressed(key);
        Frame frame = Frame.getInstance();
        if (frame.busy){
            frame.panel.handleKey(key);
        } else if (chatOpen && !Game.mainMenu.visible && (key > 48 && key <= 57 || key == 42 || key == 35 || key >= 65 && key <= 122)){
            frame.show(key, this, MenuList.getInstance().getSelected().title);
        }
    }

    public final void handleInput()
    {
        // a bubble of several parts: its Next button on the left soft key; the text box's Send and Close while it is open
        Frame frame = Frame.getInstance();
        // The left soft key goes by priority: text box first, then a speech bubble's Next, then
        // the logs key in the chat view, otherwise none.
        this.leftButton = frame.busy ? frame.okButton : SpeechBubble.current != null ? SpeechBubble.current.nextButton : chatOpen ? this.logsButton : null;
        this.rightButton = frame.busy ? frame.cancelButton : this.backButton;
        super.handleInput();
        // While the text box is open, world and chat input are skipped for the frame.
        if (frame.busy){
            frame.panel.update();
            return;
        }
        Actor player = Actor.getInstance();
        if (Game.keyPressed[0]){
            // the logs are made (on first use) before the view opens: made while it is open, their first lines would ask for them again
            this.refresh();
            chatOpen = !chatOpen;
        }
        if (chatOpen){
            MenuList chat = MenuList.getInstance();
            // Left and right switch logs and jump to the new log's last line; up and down scroll,
            // kept between 0 and the last line.
            if (Game.keyPressed[4] || Game.keyPressed[6]){
                if (Game.keyPressed[4]){
                    chat.selectPrevious();
                } else{
                    chat.selectNext();
                }
                this.refresh();
            }
            if (Game.keyPressed[2] && scrollIndex > 0){
                scrollIndex--;
            }
            if (Game.keyPressed[8] && scrollIndex < chat.getSelected().lines.size() - 1){
                scrollIndex++;
            }
        } else{
            // Held keys move 3 pixels a frame on each axis, so diagonals combine; left wins over
            // right and up over down.
            int dx = 0;
            int dy = 0;
            if (Game.keyHeld[4]){
                dx = -3;
            } else if (Game.keyHeld[6]){
                dx = 3;
            }
            if (Game.keyHeld[2]){
                dy = -3;
            } else if (Game.keyHeld[8]){
                dy = 3;
            }
            if (dx != 0 || dy != 0){
                // Walking with the keys cancels any tap target.
                this.walkX = -1;
                this.step(player, player.posX + dx, player.posY + dy);
            }
            if (Game.keyPressed[5]){
                this.attackOrPick(player, null);
            }
        }
        // Inside the chat box, a tap goes to the text box only while the chat view is open; any
        // other tap lands in the world.
        if (Game.pointerTapped && chatOpen && Game.pointerY >= chatTop() && Game.pointerY < viewHeight){
            // a tap on the chat box opens the phone's text box
            frame.gameState = this;
            frame.showMessage(MenuList.getInstance().getSelected().title);
        } else if (Game.pointerTapped){
            // Screen to world coordinates by adding the camera offset.
            int x = Game.pointerX + offsetX;
            int y = Game.pointerY + offsetY;
            Creature tapped = null;
            // Each creature is hit in a 40x40 box standing on its feet; when boxes overlap, the
            // last creature in the list wins.
            for (int i = 0; i < creatures.size(); i++){
                Creature creature = (Creature) creatures.elementAt(i);
                if (creature.isVisible() && Game.isPointerIn(creature.posX - 20, creature.posY - 40, 40, 40)){
                    tapped = creature;
                }
            }
            if (tapped != null){
                this.attackOrPick(player, tapped);
            } else{
                this.walkX = x;
                this.walkY = y;
            }
        }
        // Steps toward the target at most 3 pixels per axis. From 10 pixels away it steps 3, 3, 3,
        // then at 1 the target is cleared and the last step is exact.
        if (this.walkX >= 0){
            int dx = this.walkX - player.posX;
            int dy = this.walkY - player.posY;
            if (MathUtil.abs(dx) <= 3 && MathUtil.abs(dy) <= 3){
                this.walkX = -1;
            }
            this.step(player, player.posX + (dx > 3 ? 3 : dx < -3 ? -3 : dx), player.posY + (dy > 3 ? 3 : dy < -3 ? -3 : dy));
        }
    }

    private void step(Actor player, int x, int y)
    {
        // The map's far edges only clamp once its pixel size is known; with a size of 0 just the 0
        // limits apply.
        if (x < 0){
            x = 0;
        }
        if (y < 0){
            y = 0;
        }
        if (TileMap2.mapPixelWidth > 0 && x > TileMap2.mapPixelWidth - 1){
            x = TileMap2.mapPixelWidth - 1;
        }
        if (TileMap2.mapPixelHeight > 0 && y > TileMap2.mapPixelHeight - 1){
            y = TileMap2.mapPixelHeight - 1;
        }
        player.moveTo(x, y);
    }

    // The first press picks the nearest creature in view (or the one tapped), the next attacks it
    private void attackOrPick(Actor player, Creature tapped)
    {
        Creature picked = player.selectedCreature;
        // It picks again when a different creature is tapped, when nothing is picked, or when the
        // picked one's state is 1 or less; otherwise it attacks.
        if (tapped != null && tapped != picked || picked == null || picked.state <= 1){
            picked = tapped;
            // With no tap, this takes the first visible creature with state above 1 in list order,
            // not by distance; picking sends nothing.
            for (int i = 0; picked == null && i < creatures.size(); i++){
                Creature creature = (Creature) creatures.elementAt(i);
                if (creature.isVisible() && creature.state > 1){
                    picked = creature;
                }
            }
            player.selectedCreature = picked;
            return;
        }
        Vector chosen = new Vector();
        // An attack sends a batch that holds just the picked creature, with an empty second list.
        chosen.addElement(picked);
        Dispatcher.getInstance().sendSelectionBatch(chosen, new Vector(), 1);
    }

    public final void tick()
    {
        Actor player = Actor.getInstance();
        // The position is sent on every fourth tick, not each frame.
        if (Game.tickCount % 4 == 0){
            Dispatcher.getInstance().sendPositionUpdate();
        }
        // the camera keeps the player in the middle, within the map
        offsetX = player.posX - viewWidth / 2;
        // The player sits at mid width and two thirds down: with a 240x280 view and the player at
        // (500,300), the offset is (380,114).
        offsetY = player.posY - viewHeight * 2 / 3;
        // The far edge only clamps when the map is larger than the view; the zero clamps after it
        // keep a small map at the top-left.
        if (TileMap2.mapPixelWidth > viewWidth && offsetX > TileMap2.mapPixelWidth - viewWidth){
            offsetX = TileMap2.mapPixelWidth - viewWidth;
        }
        if (TileMap2.mapPixelHeight > viewHeight && offsetY > TileMap2.mapPixelHeight - viewHeight){
            offsetY = TileMap2.mapPixelHeight - viewHeight;
        }
        if (offsetX < 0){
            offsetX = 0;
        }
        if (offsetY < 0){
            offsetY = 0;
        }
        // maxX and maxY are exclusive and gain one tile for a part-shown tile, capped at the map
        // size; with 16-pixel tiles, offset 380 and width 240 give columns 23 to 39.
        minX = offsetX / TileMap2.tileSize;
        minY = offsetY / TileMap2.tileSize;
        maxX = Math.min(TileMap2.mapWidth, (offsetX + viewWidth) / TileMap2.tileSize + 1);
        maxY = Math.min(TileMap2.mapHeight, (offsetY + viewHeight) / TileMap2.tileSize + 1);
        bottomY = TileMap2.mapPixelHeight - offsetY;
        TileMap2.aimMinimap();
        TileMap2.easeScroll();
        // Walks backwards so removing a creature does not skip the next one; state 0 removes it
        // and drops the player's selection of it.
        for (int i = creatures.size() - 1; i >= 0; i--){
            Creature creature = (Creature) creatures.elementAt(i);
            creature.update();
            if (creature.state == 0){
                creatures.removeElementAt(i);
                if (player.selectedCreature == creature){
                    player.selectedCreature = null;
                }
            }
        }
        for (int i = missiles.size() - 1; i >= 0; i--){
            // The size check covers an update that removes more than one element; any element that
            // is not a Missile is cast to HomingMissile.
            if (i < missiles.size()){
                Object missile = missiles.elementAt(i);
                if (missile instanceof Missile){
                    ((Missile) missile).update();
                } else{
                    ((HomingMissile) missile).update();
                }
            }
        }
        ProjectileLauncher.update();
        EffectSpawner.updateAll();
        for (int i = 0; i < effects.size(); i++){
            ((MapEffect) effects.elementAt(i)).update();
        }
        for (int i = UiElement.updateList.size() - 1; i >= 0; i--){
            if (i < UiElement.updateList.size()){
                ((UiElement) UiElement.updateList.elementAt(i)).update();
            }
        }
        // Counts ticks from the hit; the flash ends when the count passes 6.
        if (hitFlash != 0 && ++hitFlashTime > 6){
            hitFlash = 0;
        }
        Game.updateFlash();
        Game.getInstance().updateAnimations();
        super.tick();
    }

    public final void paint(ScaledGraphics g)
    {
        // World items are drawn with the camera shift in place; the effects list, minimap, red
        // frame, chat and text box come after it is undone, in screen pixels.
        Game.paintLayers(g);
        g.translate(-offsetX, -offsetY);
        TileMap2.drawTiles(g);
        for (int i = 0; i < actors.size(); i++){
            ((Actor) actors.elementAt(i)).draw(g);
        }
        for (int i = 0; i < creatures.size(); i++){
            Creature creature = (Creature) creatures.elementAt(i);
            if (creature.isVisible()){
                creature.draw(g);
            }
        }
        for (int i = 0; i < missiles.size(); i++){
            // Only Missile elements are drawn here; other entries in missiles are not.
            if (missiles.elementAt(i) instanceof Missile){
                ((Missile) missiles.elementAt(i)).render(g);
            }
        }
        EffectSpawner.drawAll(g);
        TileMap2.drawEffects(g);
        for (int i = 0; i < UiElement.updateList.size(); i++){
            ((UiElement) UiElement.updateList.elementAt(i)).draw(g);
        }
        Game.getInstance().drawAnimations(g);
        g.translate(offsetX, offsetY);
        for (int i = 0; i < effects.size(); i++){
            ((MapEffect) effects.elementAt(i)).draw(g);
        }
        if (!hideHud && TileMap2.mapImage != null){
            TileMap2.drawMinimap(g);
        }
        MathUtil.resetGraphics(g);
        if (hitFlash != 0){
            g.setColor(0xff0000);
            // Three nested rectangles make a 3-pixel red border round the view.
            for (int i = 0; i < 3; i++){
                g.drawRect(i, i, viewWidth - 1 - 2 * i, viewHeight - 1 - 2 * i);
            }
        }
        if (chatOpen){
            this.paintChat(g);
        }
        Frame.getInstance().draw(g);
        super.paint(g);
    }

    // The top of the chat box: its title and 5 lines over the bottom of the view
    private static int chatTop()
    {
        // Five 12-pixel lines plus 22 for the title and frame: a 280-pixel view puts the top at
        // 198.
        return viewHeight - 5 * 12 - 22;
    }

    // The selected chat log, its lines up to scrollIndex, in a box over the bottom of the view
    private void paintChat(ScaledGraphics g)
    {
        ChatLog log = MenuList.getInstance().getSelected();
        int rows = 5;
        int top = chatTop();
        // The frame is 80 pixels tall, which leaves 2 pixels below it inside the view.
        MenuDrawing.drawFrame(2, top, viewWidth - 4, rows * 12 + 20, g);
        BitmapFont.symbolFont.drawText(g, log.title, viewWidth / 2, top + 3, 2);
        int first = scrollIndex - rows + 1;
        for (int i = 0; i < rows; i++){
            if (first + i >= 0 && first + i < log.lines.size()){
                BitmapFont.hudFont.drawText(g, (String) log.lines.elementAt(first + i), 8, top + 17 + i * 12, 0);
            }
        }
    }

    public final void handle(int action, Object data)
    {
        MenuList chat = MenuList.getInstance();
        switch (action){
        case 1001:
            // Back from the world ends the session.
            this.resetSession();
            break;
        case 12000: {
            // the logs, new private names blinking, to read, open or close one
            Vector items = new Vector();
            for (int i = 0; i < chat.items.size(); i++){
                // Each entry carries its log's index as an Integer, which 12001 reads back.
                items.addElement(new Widget(((ChatLog) chat.items.elementAt(i)).title, null, 12001, new Integer(i)));
            }
            items.addElement(new Widget(Texts.menuAddLabel, null, 12006, null));
            items.addElement(new Widget(Texts.menuRemoveLabel, null, 12008, null));
            Game.mainMenu.setItems(items);
            logsMenuOpen = true;
            break;
        }
        case 12001:
            chat.setIndex(((Integer) data).intValue());
            chat.removeName(chat.getSelected().title);
            this.refresh();
            break;
        case 12006:
            Game.textInputScreen.open(Texts.menuAddLabel, new Widget(Texts.okLabel, this, 12007, null), 3);
            break;
        case 12007: {
            // A blank name only closes the input screen; a name that already has a log selects it
            // instead of adding a second one.
            String name = Game.textInputScreen.panel.content.trim();
            Game.resetScreens();
            if (name.length() > 0){
                ChatLog log = chat.findItem(name);
                chat.select(log != null ? log : chat.addItem(name));
                this.refresh();
            }
            break;
        }
        case 12008: {
            // only a private log can be closed
            ChatLog log = chat.getSelected();
            // After a private log is closed, the first log becomes the selected one.
            if (log.channel == 2){
                chat.removeName(log.title);
                chat.items.removeElement(log);
                chat.setIndex(0);
                this.refresh();
            }
            break;
        }
        }
    }
}
