/*
 * Static helpers draw each menu piece straight onto the ScaledGraphics they are given, using
 * shared colours and the bar height, which are public and can be changed. The constructor has to
 * run before drawBottomBar to build its per-row gradient; until then the bar is filled flat in
 * shadowColor. drawSoftKeys finds one text row centred in the bar and hands each soft-key widget
 * to drawSlot, which either draws the text at its slot or draws the widget as a button at its own
 * bounds.
 */
package unnamed;

// Plain drawing of the menus: panels, frames, text boxes, fields, check boxes and the bottom
// soft-key bar with its item slots.
public final class MenuDrawing
{

    public static int barHeight = 20;

    public static int highlightColor = 0x8C6A3C;

    public static int shadowColor = 0x2E2622;

    public static final int panelColor = 0x1C1A20;

    public static final int borderColor = 0xC8B490;

    // the bottom bar's colour for each of its rows
    private static int[] barShades;

    /**
     * Builds the gradient from the barHeight current at that moment; if barHeight changes later,
     * drawBottomBar reuses these rows by wrapping the row index.
     */
    public MenuDrawing()
    {
        barShades = new int[barHeight];
        for (int row = 0; row < barHeight; row++) {
            // Brightness falls from 0x60 at the top by a total of 0x40 over the bar. With
            // barHeight 20: row 0 gives 96, row 10 gives 64 and row 19 gives 36.
            int level = 0x60 - row * 0x40 / barHeight;
            // Blue gets 8 more than red and green, so row 0 is 0x606068.
            barShades[row] = (level << 16) | (level << 8) | (level + 8);
        }
    }

    public static void fillPanel(int x, int y, int w, int h, ScaledGraphics g)
    {
        g.setColor(panelColor);
        g.fillRect(x, y, w, h);
    }

    public static void fillHighlight(int x, int y, int w, int h, ScaledGraphics g)
    {
        g.setColor(highlightColor);
        g.fillRect(x, y, w, h);
    }

    // a sunken edge: dark above and left, light below and right
    public static void drawInsetFrame(int x, int y, int w, int h, ScaledGraphics g)
    {
        g.setColor(0);
        // Each edge ends at w - 1 or h - 1, so the frame stays inside the w by h box.
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y, x, y + h - 1);
        g.setColor(borderColor);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
    }

    public static void drawFrame(int x, int y, int w, int h, ScaledGraphics g)
    {
        g.setColor(panelColor);
        g.fillRoundRect(x, y, w, h, 8, 8);
        g.setColor(borderColor);
        g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
        g.setColor(shadowColor);
        // A second, darker ring is inset 2 pixels from the border.
        g.drawRoundRect(x + 2, y + 2, w - 5, h - 5, 6, 6);
    }

    public static void drawTextBox(ScaledGraphics g, int x, int y, int w, int h, String[] lines)
    {
        drawFrame(x, y, w, h, g);
        for (int i = 0; i < lines.length; i++) {
            // Lines are drawn 13 pixels apart from an 8-pixel inset, with no wrapping or clipping,
            // so the caller must size the box to fit its lines.
            BitmapFont.symbolFont.drawText(g, lines[i], x + 8, y + 8 + i * 13, 0);
        }
    }

    // an input field: its box, then its text clipped to the inside
    public static void drawInputField(ScaledGraphics g, boolean highlighted, int left, int top, int width, int height, int textX, int textY, String text)
    {
        g.setColor(0x101010);
        g.fillRect(left, top, width, height);
        g.setColor(highlighted ? highlightColor : 0x606060);
        g.drawRect(left, top, width - 1, height - 1);
        if (highlighted) {
            g.drawRect(left + 1, top + 1, width - 3, height - 3);
        }
        // The clip keeps text 2 pixels in from the sides and 1 from the top and bottom.
        g.setClip(left + 2, top + 1, width - 4, height - 2);
        BitmapFont.symbolFont.drawText(g, text, textX, textY, 0);
        // This resets the clip to the whole screen, not to the clip the caller had before.
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

    public static void drawCheckBox(ScaledGraphics g, int x, int y, boolean checked, boolean focused)
    {
        g.setColor(0x101010);
        g.fillRect(x, y, 11, 11);
        g.setColor(focused ? highlightColor : borderColor);
        // drawRect with size 10 covers 11 pixels, matching the 11 by 11 fill.
        g.drawRect(x, y, 10, 10);
        if (checked) {
            g.setColor(0xFFFFFF);
            g.drawLine(x + 2, y + 5, x + 4, y + 8);
            g.drawLine(x + 4, y + 8, x + 8, y + 2);
        }
    }

    public static void drawBottomBar(ScaledGraphics g)
    {
        int top = Game.screenHeight - barHeight;
        for (int row = 0; row < barHeight; row++) {
            g.setColor(barShades == null ? shadowColor : barShades[row % barShades.length]);
            g.fillRect(0, top + row, Game.screenWidth, 1);
        }
        g.setColor(borderColor);
        g.drawLine(0, top, Game.screenWidth, top);
    }

    // the texts of the left, centre and right soft keys; a placed widget (y set) is drawn as a button
    public static void drawSoftKeys(ScaledGraphics g, Widget left, Widget center, Widget right)
    {
        // Centres the glyph row in the bar. For example, a bar of 20 with a glyph height of 12
        // puts the text 4 pixels below the bar's top.
        int textY = Game.screenHeight - barHeight + (barHeight - BitmapFont.symbolFont.glyphHeight) / 2;
        drawSlot(g, left, 3, textY, 0);
        drawSlot(g, center, Game.screenWidth / 2, textY, 2);
        drawSlot(g, right, Game.screenWidth - 3, textY, 1);
    }

    private static void drawSlot(ScaledGraphics g, Widget widget, int x, int y, int anchor)
    {
        if (widget == null || widget.text == null || widget.text.length() == 0) {
            return;
        }
        // A widget with y of 0 counts as unplaced and is drawn as text only at the slot position.
        if (widget.y != 0) {
            g.setColor(shadowColor);
            g.fillRoundRect(widget.x, widget.y, widget.width, widget.height, 6, 6);
            g.setColor(borderColor);
            g.drawRoundRect(widget.x, widget.y, widget.width - 1, widget.height - 1, 6, 6);
            BitmapFont.symbolFont.drawText(g, widget.text, widget.x + widget.width / 2, widget.y + (widget.height - BitmapFont.symbolFont.glyphHeight) / 2, 2);
            return;
        }
        BitmapFont.symbolFont.drawTextWithShadow(g, widget.text, x, y, anchor, BitmapFont.mediumFont);
    }
}
