/*
 * Shows a text bubble above an actor; the bubble follows the actor and slides up over its first
 * frames. create builds a bubble, registers it on the actor and in updateList. update tracks the
 * actor and removes the bubble once its timer ends or the actor points at another bubble. Text
 * from show that holds several lines is paged one part at a time through nextButton, whose tag
 * 8000 reaches handle.
 */
package unnamed;

public final class SpeechBubble extends UiElement implements Listener{
    private int width = 100;
    private int timer;
    private int fadeSteps;
    private String[] lines;
    private int anchorX;
    private int anchorY;
    private int offsetY;
    private Actor anchor;
    private int lineIndex;
    private String[] allLines;
    public Widget nextButton;
    public static SpeechBubble current;

    public static void show(String text, Actor anchor){
        String[] parts;
        // A single part gets a plain bubble that is not kept in current, so only multi-part text
        // can be paged.
        if((parts = MathUtil.split(text, "\n", 0)).length == 1){
            create(parts[0], 1000, anchor);
            return;
        }
        current = create(parts[0], 1000, anchor);
        current.lineIndex = 0;
        current.allLines = parts;
        current.nextButton = new Widget(Texts.nextLabel, current, 8000, null);
    }

    public static SpeechBubble create(String s, int timer, Actor anchor){
        SpeechBubble bubble = new SpeechBubble();
        // Short text (under 10 chars) gets a 64 px bubble; a 128 px wide screen overrides either
        // width to 128.
        if(s.length() < 10){
            bubble.width = 64;
        }
        if(Game.screenWidth == 128){
            bubble.width = 128;
        }
        bubble.lines = BitmapFont.captionFont.wrapLines(s, bubble.width - 10);
        bubble.timer = timer;
        bubble.anchor = anchor;
        bubble.anchorX = anchor.posX;
        bubble.anchorY = anchor.posY;
        anchor.bubble = bubble;
        // fadeSteps counts down from 7 to 1 in update, so the bubble is drawn 6 px lower at first
        // and then slides up.
        bubble.fadeSteps = 7;
        updateList.addElement(bubble);
        return bubble;
    }

    public final void update(){
        if(anchor != null){
            anchorX = anchor.posX;
            anchorY = anchor.posY;
            offsetY = anchor.height + 10;
        }
        if(timer > 0){
            timer--;
        }
        if(fadeSteps > 1){
            fadeSteps--;
        }
        // The bubble ends when a newer bubble takes the actor, when anchor.bubble is cleared, or
        // when its timer (1000 ticks from show) runs out.
        if(anchor != null && anchor.bubble != null && anchor.bubble != this || anchor != null && anchor.bubble == null || timer == 0){
            textLines.removeElement(this);
            updateList.removeElement(this);
        }
    }

    public final void draw(ScaledGraphics g){
        int drawX = anchorX;
        int drawY = anchorY;
        g.setColor(0xffffff);
        // Worked box: 2 lines, anchorY 200, offsetY 40 and fadeSteps 1 give a base of 146, a top
        // of 146 - 24 - 10 = 112 and a height of 37.
        g.fillRoundRect((drawX - width / 2) - 1, ((drawY - offsetY) - 15 + fadeSteps) - (lines.length * 12) - 10, width + 2, (lines.length + 1) * 12 + 1, 12,12 );
        g.setColor(0);
        g.drawRoundRect((drawX - width / 2) - 1, ((drawY - offsetY) - 15 + fadeSteps) - (lines.length * 12) - 10, width + 1, (lines.length + 1) * 12, 12, 12);
        ImageDrawer.drawFrame(g, 941, drawX - 3, ((drawY - offsetY) - 15 + fadeSteps) + 2, 0, 17);
        for(int i = 0; i < lines.length; i++){
            BitmapFont.outlineFont.drawText(g, lines[i], drawX, ((drawY - offsetY) - 15 + fadeSteps + i * 12) - lines.length * 12 - 4, 2);
        }

    }

    public final void handle(int action, Object data){
        switch(action){
           case 8000: 
                int newIndex = current.lineIndex;
                newIndex++;
                // Past the last part, clearing anchor.bubble makes the shown bubble remove itself
                // on its next update.
                if(newIndex >= current.allLines.length){
                    current.anchor.bubble = null;
                    current = null;
                    return;
                }
                // The new bubble takes over anchor.bubble, which retires the old one; it inherits
                // the parts and the button.
                SpeechBubble newBubble = create(current.allLines[newIndex], 1000, current.anchor);
                newBubble.lineIndex = newIndex;
                newBubble.allLines = current.allLines;
                newBubble.nextButton = current.nextButton;
                current = newBubble;
                break;
        }
    }
}
