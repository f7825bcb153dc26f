package unnamed;

import java.util.Vector;

public final class ListScreen implements Listener {

    public boolean scrollable;
    Vector items;
    public int selected;
    int topY;
    int listBottom;
    int rowHeight;
    int itemHeight;
    int scrollStart;
    static int scrollOffset;
    static int scrollTarget;
    static int scrollMax;
    static int scrollSpeed;
    Widget firstItem;
    Widget helpItem;
    Widget extraItem;
    boolean dragging;
    int maxScroll;
    int lastIndex;
    int hoverIndex;
    int rowOffsets[];
    boolean pressed;
    boolean wasPressed;
    int touchStartY;
    int touchY;
    int touchX;
    int touchLimit;

    public ListScreen(){
        firstItem = new Widget(Constants.listTitle, 0);
        helpItem = Game.touchMode ? null : new Widget(Constants.helpLabel,
            Game.screenWidth - 71, Game.screenHeight - Screen.headerHeight + 1);
        extraItem = null;
        rowOffsets = new int[3];
    }

    public final void setItems(Vector v){
        dragging = false;
        SpeechBubble.current = null;
        AppState.reset();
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
        listBottom = (Game.screenHeight - itemHeight) - (MenuDrawing.barHeight + 1);
        if(Game.touchMode){
            listBottom -= 3;
        }
        scrollStart = listBottom;
        scrollable = true;
        selected = 0;
        scrollMax = items.size() * rowHeight - Game.screenWidth;
        if(scrollMax < 0){
            scrollMax = 0;
        }
        scrollOffset = 0;
        scrollTarget = 0;
        scrollSpeed = 50;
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
            items.addElement(new Widget(Constants.menuAddLabel, null, 12006, null));
            items.addElement(new Widget(Constants.menuRemoveLabel, null, 12008, null));
            for(int i = 0; i < items.size(); i++){
                Widget w = (Widget)items.elementAt(i);
                if(BitmapFont.menuFont.measureWidth(w.text) > rowHeight - 8){
                    w.lines = BitmapFont.menuFont.wrapLines(
                        w.text, rowHeight - 8);
                }
            }
            scrollMax = items.size() * rowHeight - Game.screenWidth;
            scrollOffset = (selected * rowHeight + rowHeight) - Game.screenWidth / 2;
            if(scrollOffset > scrollMax){
                scrollOffset = scrollMax;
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
