package unnamed;

import java.util.Vector;

public final class ListScreen implements Listener {

    public boolean visible;
    Vector items;
    public int selected;
    int topY;
    int targetY;
    int rowHeight;
    int itemHeight;
    int currentY;
    static int scrollOffset;
    static int scrollTarget;
    static int maxScrollOffset;
    static int scrollDecay;
    Widget firstItem;
    Widget helpItem;
    Widget extraItem;
    boolean dragging;
    int maxScroll;
    int lastIndex;
    int hoverIndex;
    int dragHistory[];
    boolean pressed;
    boolean wasFlinging;
    int touchStartY;
    int touchY;
    int touchX;
    int touchLimit;

    public ListScreen(){
        firstItem = new Widget(Texts.listTitle, 0);
        helpItem = Game.touchMode ? null : new Widget(Texts.closeLabel,
            Game.screenWidth - 71, Game.screenHeight - Screen.headerHeight + 1);
        extraItem = null;
        dragHistory = new int[3];
    }

    public final void setItems(Vector v){
        dragging = false;
        SpeechBubble.current = null;
        CommandManager.reset();
        if(v.size() == 0) return;
        
        items = v;
        rowHeight = 60;
        itemHeight = 60;
        for(int i = 0; i < v.size(); i++){
            Widget w = (Widget)v.elementAt(i);
            if(BitmapFont.menuFont.measureWidth(w.text) > rowHeight - 8){
                w.lines = BitmapFont.menuFont.wrapLines(
                    w.text, rowHeight - 8);
            }
        }
        topY = (Game.screenWidth - v.size() * rowHeight) / 2;
        if(topY <= 0){
            topY = 1;
        }
        targetY = (Game.screenHeight - itemHeight) - (MenuDrawing.barHeight + 1);
        if(Game.touchMode){
            targetY -= 3;
        }
        currentY = targetY;
        visible = true;
        selected = 0;
        maxScrollOffset = items.size() * rowHeight - Game.screenWidth;
        if(maxScrollOffset < 0){
            maxScrollOffset = 0;
        }
        scrollOffset = 0;
        scrollTarget = 0;
        scrollDecay = 50;
        maxScroll = (v.size() * rowHeight) - 1;
        if(maxScroll > Game.screenWidth - 2){
        	maxScroll = Game.screenWidth - 2;
        }

        if(Game.touchMode){
        	selected = -1;
        }
        Screen.selectedIndex = -1;
    }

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
                if(BitmapFont.menuFont.measureWidth(w.text) > rowHeight - 8){
                    w.lines = BitmapFont.menuFont.wrapLines(
                        w.text, rowHeight - 8);
                }
            }
            maxScrollOffset = items.size() * rowHeight - Game.screenWidth;
            scrollOffset = (selected * rowHeight + rowHeight) - Game.screenWidth / 2;
            if(scrollOffset > maxScrollOffset){
                scrollOffset = maxScrollOffset;
            }
            if(scrollOffset < 0){
                scrollOffset = 0;
            }
            if(selected == items.size() - 1 || selected == 0){
                scrollTarget = scrollOffset;
            }
        }
    }
}
