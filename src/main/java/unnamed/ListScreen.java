/*
 * Lays out a horizontal row of 60-pixel menu items along the bottom of the screen and keeps its
 * scroll state. setItems wraps labels, centres the row and resets selection and scrolling. handle
 * rebuilds the row when a chat log is removed, listing the remaining logs from the MenuList
 * singleton plus add and remove entries. The scroll fields are static, so every instance shares
 * them.
 */
package unnamed;

import java.util.Vector;

public final class ListScreen implements Listener {

    public boolean visible;
    Vector items;
    public int selected;
    int leftX;
    int targetY;
    int itemWidth;
    int itemHeight;
    int currentY;
    /**
     * Static, so the scroll position and its limit are shared by all ListScreen instances;
     * setItems resets them.
     */
    static int scrollOffset;
    static int scrollTarget;
    static int maxScrollOffset;
    static int scrollDecay;
    Widget firstItem;
    Widget closeItem;
    Widget extraItem;
    boolean dragging;
    int panelWidth;
    int holdTicks;
    int pressedX;
    int dragHistory[];
    boolean pressed;
    boolean wasFlinging;
    int fireDelay;
    int flingSpeed;
    int touchX;
    int touchLimit;

    public ListScreen(){
        firstItem = new Widget(Texts.selectLabel, 0);
        closeItem = Game.touchMode ? null : new Widget(Texts.closeLabel,
            Game.screenWidth - 71, Game.screenHeight - Screen.headerHeight + 1);
        extraItem = null;
        dragHistory = new int[3];
    }

    /**
     * Replaces the shown items and resets selection and scrolling; the speech bubble and
     * CommandManager are reset even when the vector is empty.
     */
    public final void setItems(Vector v){
        dragging = false;
        SpeechBubble.current = null;
        CommandManager.reset();
        // An empty vector leaves the previous items, position and visibility untouched.
        if(v.size() == 0) return;
        
        items = v;
        itemWidth = 60;
        itemHeight = 60;
        for(int i = 0; i < v.size(); i++){
            Widget w = (Widget)v.elementAt(i);
            // Labels wider than the item width less 8 px of padding (52 px) are wrapped into
            // lines.
            if(BitmapFont.menuFont.measureWidth(w.text) > itemWidth - 8){
                w.lines = BitmapFont.menuFont.wrapLines(
                    w.text, itemWidth - 8);
            }
        }
        // Centres the row: 3 items on a 240 px screen give (240 - 180) / 2 = 30; a row wider than
        // the screen starts at x = 1.
        leftX = (Game.screenWidth - v.size() * itemWidth) / 2;
        if(leftX <= 0){
            leftX = 1;
        }
        targetY = (Game.screenHeight - itemHeight) - (MenuDrawing.barHeight + 1);
        if(Game.touchMode){
            targetY -= 3;
        }
        currentY = targetY;
        visible = true;
        selected = 0;
        // How far the row can scroll: 6 items on 240 px give 360 - 240 = 120; a row that fits
        // gives 0.
        maxScrollOffset = items.size() * itemWidth - Game.screenWidth;
        if(maxScrollOffset < 0){
            maxScrollOffset = 0;
        }
        scrollOffset = 0;
        scrollTarget = 0;
        scrollDecay = 50;
        panelWidth = (v.size() * itemWidth) - 1;
        if(panelWidth > Game.screenWidth - 2){
        	panelWidth = Game.screenWidth - 2;
        }

        // Touch mode starts with nothing selected.
        if(Game.touchMode){
        	selected = -1;
        }
        Screen.selectedIndex = -1;
    }

    /**
     * Tag 1000 carries the ChatLog being removed; it is dropped from MenuList before the rebuild,
     * so it no longer appears.
     */
    public final void handle(int tag, Object param){ 
        if(tag == 1000){
            ChatLog chl = (ChatLog)param;
            items.removeAllElements();
            MenuList.getInstance().removeName(chl.title);
            MenuList.getInstance().items.removeElement(chl);
            for(int i = 0; i < MenuList.getInstance().items.size(); i++){
                ChatLog log = (ChatLog)MenuList.getInstance().items.elementAt(i);
                items.addElement(new Widget(log.title, null, 12001,
                    new Integer(i)));
            }
            items.addElement(new Widget(Texts.menuAddLabel, null, 12006, null));
            items.addElement(new Widget(Texts.menuRemoveLabel, null, 12008, null));
            for(int i = 0; i < items.size(); i++){
                Widget w = (Widget)items.elementAt(i);
                if(BitmapFont.menuFont.measureWidth(w.text) > itemWidth - 8){
                    w.lines = BitmapFont.menuFont.wrapLines(
                        w.text, itemWidth - 8);
                }
            }
            maxScrollOffset = items.size() * itemWidth - Game.screenWidth;
            // Centres the selected item: selected 4 on 240 px gives 4*60 + 60 - 120 = 180, then
            // clamped to maxScrollOffset and to 0.
            scrollOffset = (selected * itemWidth + itemWidth) - Game.screenWidth / 2;
            if(scrollOffset > maxScrollOffset){
                scrollOffset = maxScrollOffset;
            }
            if(scrollOffset < 0){
                scrollOffset = 0;
            }
            // At either end of the row, the scroll target is set to the new offset as well.
            if(selected == items.size() - 1 || selected == 0){
                scrollTarget = scrollOffset;
            }
        }
    }
}
