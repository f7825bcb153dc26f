/*
 * Holds one level's tile grid as shared static state, turns its raw tile codes into per-cell bit
 * flags, and draws the level, its animated cells, overlays and a scrolling minimap. The expected
 * order is loadMapData, which reads width, height and codes for levelIndex, then loadTileSheets
 * and loadSprites for the images, then classifyTiles, which fills tileFlags and renders mapImage.
 * After that, drawTiles, drawEffects and drawMinimap read tiles and tileFlags each frame, while
 * aimMinimap and easeScroll move the minimap window toward the player. The pixel-based queries
 * divide by tileSize to find the cell.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TileMap2
{
    /**
     * Number of tile columns, taken from the first byte of the map resource; it is also the row
     * stride of tiles and tileFlags.
     */
    public static int mapWidth;
    public static int mapHeight;
    /**
     * Set by classifyTiles as mapWidth * tileSize, and likewise mapPixelHeight.
     */
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    /**
     * Selects the tile and minimap sheet files and which special-case branch of drawTiles runs (1,
     * 2 or 3).
     */
    public static int stage;
    /**
     * One code per cell in row-major order (index y * mapWidth + x). Code 0 draws nothing, and any
     * other code n is drawn from sheet row n - 1.
     */
    public static char[] tiles;
    /**
     * Bit flags parallel to tiles. classifyTiles ORs in the static bits, while markBlocked and
     * clearBlocked toggle bit 512 at run time.
     */
    public static int[] tileFlags;
    /**
     * Vertical strip of 24x24 tiles, where sheet index n sits at source y = n * 24.
     */
    private static Image tileSheet;
    /**
     * Strip of scale-by-scale swatches, one per tile code, copied into mapImage.
     */
    private static Image minimapSheet;
    /**
     * Minimap of the whole level, built once per level in classifyTiles.
     */
    public static Image mapImage;
    /**
     * Animated frames drawn for cells with flag 32 and for the cells below them.
     */
    private static Image spriteSheet;
    private static Image markerSheet;
    /**
     * Two-frame animation drawn over cells with flag 64 in drawEffects.
     */
    private static Image effectSheet;
    /**
     * Tile edge in world pixels, which matches the literal 24s passed as region sizes throughout
     * the drawing code.
     */
    public static byte tileSize;
    // How far below a creature's home the ground is
    public static int groundOffset;
    /**
     * Scratch values for the shifted drawing of flag-16 cells in drawTiles; they are kept only
     * between two statements.
     */
    private static int offsetDelta;
    private static int parallaxX;
    public static String pendingName;
    public static String statusText;
    public static byte hudMode;
    public static byte hudVariant;
    public static byte colorMode;
    /**
     * Appended to the map resource name and tested by classifyTiles and drawEffects to choose
     * level-specific effects.
     */
    public static short levelIndex;
    /**
     * Minimap scroll in minimap pixels. aimMinimap sets the target and easeScroll moves the
     * current value toward it. The velocity field keeps a sub-pixel remainder in sixteenths.
     */
    private static int targetScrollY;
    private static int scrollY;
    private static int scrollVelY;
    private static int scrollDeltaY;
    private static int targetScrollX;
    private static int scrollX;
    private static int scrollVelX;
    private static int scrollDeltaX;
    /**
     * Minimap rectangle on screen, stored by setViewport.
     */
    public static int viewWidth;
    public static int viewHeight;
    public static int viewX;
    public static int viewY;
    public static Vector pendingEvents;
    public static String[] labels;
    /**
     * Filler sheet index chosen in classifyTiles (the last matching cell in scan order wins).
     * drawEffects uses it for the strip below the map's bottom rows.
     */
    private static int tileCode;
    /**
     * Minimap pixels per tile. With tileSize 24 this gives 24 / 2 = 12 world pixels per minimap
     * pixel, the divisor used for actor positions.
     */
    public static int scale;
    public static int cursorX;
    public static int cursorY;
    public static int lastCursorX;
    public static int lastCursorY;
    /**
     * Border colours for the minimap frame; the outer ring is drawn first.
     */
    private static int[] palette;
    // Resource names and messages, decoded when the class is loaded
    private static final String[] strings = new String[] {
        decodeXor(toCharKeyArray("")), decodeXor(toCharKeyArray("")),
        decodeXor(toCharKeyArray("")), decodeXor(toCharKeyArray("")), decodeXor(toCharKeyArray("")),
        decodeXor(toCharKeyArray("")), decodeXor(toCharKeyArray("")), decodeXor(toCharKeyArray("")),
        decodeXor(toCharKeyArray(""))
    };

    static {
        // tileSize must be assigned before groundOffset, which derives from it: 24 / 2 = 12.
        tileSize = 24;
        groundOffset = tileSize / 2;
        pendingName = null;
        statusText = "";
        pendingEvents = new Vector();
        scale = 2;
        palette = new int[] { 5257738, 8807192 };
    }

    /**
     * Must run before aimMinimap and drawMinimap, because both clamp and clip against viewWidth
     * and viewHeight.
     */
    public static void setViewport(int aX, int aY, int aWidth, int aHeight) {
        viewWidth = aWidth;
        viewHeight = aHeight;
        viewX = aX;
        viewY = aY;
    }
    
    /**
     * Centres the minimap window on the player, clamped to the map. Example: mapWidth 100 gives a
     * 200-pixel-wide minimap; with viewWidth 60 a player at x 1200 maps to 100 and the target
     * becomes 100 - 30 = 70. A player at x 2280 maps to 190, which is past 170, so the target is
     * pinned at 200 - 60 = 140.
     */
    public static void aimMinimap() {
        targetScrollX = Actor.getInstance().posX/12;
        targetScrollY = Actor.getInstance().posY/12;

        // A target past mapWidth*scale - viewWidth/2 means a centred window would run off the
        // right edge, so the last viewWidth pixels are shown instead.
        if (targetScrollX > mapWidth*scale - viewWidth/2) {
            targetScrollX = mapWidth*scale - viewWidth;
        }
        else if (targetScrollX < viewWidth/2) {
            targetScrollX = 0;
        }
        else {
            targetScrollX -= viewWidth/2;
        }
        
        if (targetScrollY < viewHeight/2) {
            targetScrollY = 0;
        }
        else {
            targetScrollY -= viewHeight/2;
        }

        // The bottom clamp runs after the half-view subtraction, so it tests the final top edge of
        // the window.
        if (targetScrollY > mapHeight*scale - viewHeight) {
            targetScrollY = mapHeight*scale - viewHeight;
        }
    }
    
    /**
     * Fixed-point easing: four times the remaining distance is added to the velocity, and the
     * velocity divided by 16 moves the scroll, so each call covers about a quarter of the gap.
     * Example from 0 toward 100: the first call adds 400 and moves 25. The second adds 300, moves
     * 18 and keeps a remainder of 12.
     */
    public static void easeScroll() {
        // When the whole minimap fits in the view both ways, the scroll stays where it is.
        if (mapWidth * scale < viewWidth && mapHeight * scale < viewHeight) {
            return;
        }
        
        if (scrollY != targetScrollY) {
            scrollDeltaY = targetScrollY - scrollY;
            scrollDeltaY <<= 2;
            scrollVelY += scrollDeltaY;
            scrollY += scrollVelY >> 4;
            // Only the low four bits survive, as a sub-pixel carry, so each call restarts from the
            // current distance and cannot overshoot. At a distance of 1 the carry grows 4, 8, 12,
            // 16, giving one pixel every fourth call until the target is reached.
            scrollVelY &= 15;
        }
        
        if (scrollX != targetScrollX) {
            scrollDeltaX = targetScrollX - scrollX;
            scrollDeltaX <<= 2;
            scrollVelX += scrollDeltaX;
            scrollX += scrollVelX >> 4;
            scrollVelX &= 15;
        }
    }
    
    /**
     * Releases only the tile sheet; the sprite, marker, effect and minimap sheets stay loaded.
     */
    public static void unloadImages() {
        tileSheet = null;
        System.gc();
    }

    /**
     * Each sheet is loaded only while its field is null, so repeated calls reuse what is already
     * held.
     */
    final static void loadSprites() {
        if (spriteSheet == null) {
            spriteSheet = Game.loadImage((strings[0]));
        }
        if (markerSheet == null) {
            markerSheet = Game.loadImage((strings[2]));
        }
        if (effectSheet == null) {
            effectSheet = Game.loadImage((strings[1]));
        }
        System.gc();
    }

    // Sets the behaviour flags of every tile for the given map type, renders the minimap image
    // and queues the level's ambient effects
    public static void classifyTiles(int mapType) {
        // The pixel extents depend on mapWidth and mapHeight, so loadMapData must have run first.
        mapPixelHeight = mapHeight * tileSize;
        TileMap2.mapPixelWidth = mapWidth * tileSize;
        int index = 0;
        try {
            // Flags are ORed in and never cleared here, so the pass relies on the zeroed array
            // that loadMapData allocates. A mapType other than 1 to 3 leaves all flags zero but
            // still builds the minimap.
            while (index < TileMap2.mapWidth * TileMap2.mapHeight) {
                if (mapType == 1) {
                    // Stores the sheet index (code - 1) for drawEffects' bottom filler.
                    if (tiles[index] == 22) {
                        tileCode = tiles[index]-1;
                    }
                    if (tiles[index] == 1 || tiles[index] == 2 || tiles[index] == 3
                            || tiles[index] == 4 || tiles[index] == 5 || tiles[index] == 6
                            || tiles[index] == 7 || tiles[index] == 36 || tiles[index] == 37
                            || tiles[index] == 54 || tiles[index] == 91 || tiles[index] == 92
                            || tiles[index] == 93 || tiles[index] == 94 || tiles[index] == 73
                            || tiles[index] == 74 || tiles[index] == 97 || tiles[index] == 98
                            || tiles[index] == 116 || tiles[index] == 117 || tiles[index] == 118
                            || tiles[index] == 120 || tiles[index] == 61) {
                        // drawEffects replaces cells with bit 2 or bit 64 in the second-last row
                        // with the tileCode filler.
                        TileMap2.tileFlags[index] |= 2;
                    }
                    if (tiles[index] == 2 || tiles[index] == 3 || tiles[index] == 4
                            || tiles[index] == 5 || tiles[index] == 6 || tiles[index] == 20
                            || tiles[index] == 21 || tiles[index] == 22 || tiles[index] == 23
                            || tiles[index] == 36 || tiles[index] == 37 || tiles[index] == 38
                            || tiles[index] == 39 || tiles[index] == 61) {
                        // Bit 4096 on the cell above a flag-64 or flag-2048 cell makes drawTiles
                        // draw a substitute graphic in that lower cell.
                        TileMap2.tileFlags[index] |= 4096;
                    }
                    if (tiles[index] == 8 || tiles[index] == 9 || tiles[index] == 10
                            || tiles[index] == 12 || tiles[index] == 13 || tiles[index] == 14
                            || tiles[index] == 30) {
                        // drawTiles draws flag-16 cells with a horizontal shift relative to the
                        // grid.
                        TileMap2.tileFlags[index] |= 16;
                    }
                    if (tiles[index] == 17) {
                        // drawTiles draws flag-32 cells from the animated sprite sheet instead of
                        // the tile sheet.
                        TileMap2.tileFlags[index] |= 32;
                    }
                    if (tiles[index] == 18) {
                        TileMap2.tileFlags[index] |= 128;
                    }
                    if (tiles[index] == 37 || tiles[index] == 38 || tiles[index] == 61) {
                        TileMap2.tileFlags[index] |= 4;
                    }
                    if (tiles[index] == 36 || tiles[index] == 39 || tiles[index] == 61) {
                        TileMap2.tileFlags[index] |= 8;
                    }
                    if (tiles[index] == 19) {
                        // This code inherits 4096 from the cell directly above. For a cell in the
                        // top row, index - mapWidth is negative, and the resulting exception
                        // reaches the catch block at the end of the method.
                        TileMap2.tileFlags[index] |= 64;
                        if ((TileMap2.tileFlags[index - TileMap2.mapWidth] & 4096) == 4096) {
                            TileMap2.tileFlags[index] |= 4096;
                        }
                    }
                    // drawTiles treats 2048 the same way as 64 when it looks at the cell above.
                    if (tiles[index] == 35)
                        TileMap2.tileFlags[index] |= 2048;
                    if (tiles[index] == 7)
                        TileMap2.tileFlags[index] |= 1024;
                    if (tiles[index] == 32 || tiles[index] == 33 || tiles[index] == 34) {
                        // drawTiles skips cells with 256 and drawEffects draws them afterwards, so
                        // these codes appear above the layers drawn in between.
                        TileMap2.tileFlags[index] |= 256;
                    }
                } else if (mapType == 2) {
                    if (tiles[index] == 22 || tiles[index] == 103 || tiles[index] == 111) {
                        tileCode = tiles[index]-1;
                    }
                    if (tiles[index] == 1 || tiles[index] == 2 || tiles[index] == 3
                            || tiles[index] == 4 || tiles[index] == 5 || tiles[index] == 6
                            || tiles[index] == 7 || tiles[index] == 36 || tiles[index] == 37
                            || tiles[index] == 54 || tiles[index] == 61 || tiles[index] == 73
                            || tiles[index] == 76 || tiles[index] == 77 || tiles[index] == 78
                            || tiles[index] == 79 || tiles[index] == 82 || tiles[index] == 83
                            || tiles[index] == 98 || tiles[index] == 99 || tiles[index] == 100
                            || tiles[index] == 102 || tiles[index] == 103 || tiles[index] == 108
                            || tiles[index] == 109 || tiles[index] == 110 || tiles[index] == 112
                            || tiles[index] == 113 || tiles[index] == 116 || tiles[index] == 117
                            || tiles[index] == 125 || tiles[index] == 126 || tiles[index] == 127
                            || tiles[index] == 129 || tiles[index] == 130) {
                        TileMap2.tileFlags[index] |= 2;
                    }
                    if (tiles[index] == 1 || tiles[index] == 3 || tiles[index] == 4
                            || tiles[index] == 5 || tiles[index] == 6 || tiles[index] == 20
                            || tiles[index] == 21 || tiles[index] == 22 || tiles[index] == 23
                            || tiles[index] == 36 || tiles[index] == 37 || tiles[index] == 38
                            || tiles[index] == 39 || tiles[index] == 55 || tiles[index] == 109
                            || tiles[index] == 111 || tiles[index] == 112 || tiles[index] == 113
                            || tiles[index] == 114 || tiles[index] == 115 || tiles[index] == 116
                            || tiles[index] == 127 || tiles[index] == 129 || tiles[index] == 130) {
                        TileMap2.tileFlags[index] |= 4096;
                    }
                    if (tiles[index] == 8 || tiles[index] == 9 || tiles[index] == 10
                            || tiles[index] == 12 || tiles[index] == 13 || tiles[index] == 14
                            || tiles[index] == 30 || tiles[index] == 135) {
                        TileMap2.tileFlags[index] |= 16;
                    }
                    if (tiles[index] == 17) {
                        TileMap2.tileFlags[index] |= 32;
                    }
                    if (tiles[index] == 18) {
                        TileMap2.tileFlags[index] |= 128;
                    }
                    if (tiles[index] == 61 || tiles[index] == 37 || tiles[index] == 38
                            || tiles[index] == 127 || tiles[index] == 130 || tiles[index] == 131) {
                        TileMap2.tileFlags[index] |= 4;
                    }
                    if (tiles[index] == 61 || tiles[index] == 36 || tiles[index] == 39
                            || tiles[index] == 127 || tiles[index] == 129 || tiles[index] == 132) {
                        TileMap2.tileFlags[index] |= 8;
                    }
                    if (tiles[index] == 19) {
                        TileMap2.tileFlags[index] |= 64;
                        if ((TileMap2.tileFlags[index - TileMap2.mapWidth] & 4096) == 4096) {
                            TileMap2.tileFlags[index] |= 4096;
                        }
                    }
                    // Code 134 gets the same treatment as code 19: flag 64 plus an inherited 4096.
                    if (tiles[index] == 134) {
                        TileMap2.tileFlags[index] |= 64;
                        if ((TileMap2.tileFlags[index - TileMap2.mapWidth] & 4096) == 4096) {
                            TileMap2.tileFlags[index] |= 4096;
                        }
                    }
                    if (tiles[index] == 35)
                        TileMap2.tileFlags[index] |= 2048;
                    if (tiles[index] == 7)
                        TileMap2.tileFlags[index] |= 1024;
                    
                    if (tiles[index] == 32 || tiles[index] == 33 || tiles[index] == 34) {
                        TileMap2.tileFlags[index] |= 256;
                    }
                    if (tiles[index] == 61 || tiles[index] == 127) {
                        TileMap2.tileFlags[index] |= 8192;
                    }
                } else if (mapType == 3) {
                    if (tiles[index] == 12 || tiles[index] == 51 || tiles[index] == 88
                            || tiles[index] == 116 || tiles[index] == 128) {
                        tileCode = tiles[index]-1;
                    }
                    // Unlike the codes above, 109 and 110 store the code itself, which is one
                    // sheet index further down.
                    if (tiles[index] == 109 || tiles[index] == 110) {
                        tileCode = tiles[index];
                    }
                    if (tiles[index] == 1 || tiles[index] == 2 || tiles[index] == 3
                            || tiles[index] == 4 || tiles[index] == 5 || tiles[index] == 6
                            || tiles[index] == 7 || tiles[index] == 11 || tiles[index] == 14
                            || tiles[index] == 17 || tiles[index] == 43 || tiles[index] == 51
                            || tiles[index] == 63 || tiles[index] == 65 || tiles[index] == 67
                            || tiles[index] == 68 || tiles[index] == 71 || tiles[index] == 72
                            || tiles[index] == 83 || tiles[index] == 84 || tiles[index] == 85
                            || tiles[index] == 87 || tiles[index] == 91 || tiles[index] == 94
                            || tiles[index] == 97 || tiles[index] == 98 || tiles[index] == 106
                            || tiles[index] == 107 || tiles[index] == 111 || tiles[index] == 113
                            || tiles[index] == 117 || tiles[index] == 118 || tiles[index] == 119
                            || tiles[index] == 125 || tiles[index] == 126 || tiles[index] == 129
                            || tiles[index] == 130 || tiles[index] == 131 || tiles[index] == 133
                            || tiles[index] == 136 || tiles[index] == 138 || tiles[index] == 139
                            || tiles[index] == 142) {
                        TileMap2.tileFlags[index] |= 2;
                    }
                    if (tiles[index] == 124 || tiles[index] == 116 || tiles[index] == 123
                            || tiles[index] == 44 || tiles[index] == 12 || tiles[index] == 15
                            || tiles[index] == 16 || tiles[index] == 45 || tiles[index] == 10
                            || tiles[index] == 9) {
                        TileMap2.tileFlags[index] |= 4096;
                    }
                    if (tiles[index] == 23) {
                        TileMap2.tileFlags[index] |= 32;
                    }
                    if (tiles[index] == 24) {
                        TileMap2.tileFlags[index] |= 128;
                    }
                    if (tiles[index] == 6 || tiles[index] == 15 || tiles[index] == 51
                            || tiles[index] == 95 || tiles[index] == 97 || tiles[index] == 106
                            || tiles[index] == 111 || tiles[index] == 123 || tiles[index] == 125
                            || tiles[index] == 138 || tiles[index] == 140) {
                        TileMap2.tileFlags[index] |= 4;
                    }
                    if (tiles[index] == 7 || tiles[index] == 16 || tiles[index] == 51
                            || tiles[index] == 96 || tiles[index] == 98 || tiles[index] == 107
                            || tiles[index] == 111 || tiles[index] == 124 || tiles[index] == 126
                            || tiles[index] == 139 || tiles[index] == 141) {
                        TileMap2.tileFlags[index] |= 8;
                    }
                    if (tiles[index] == 25) {
                        TileMap2.tileFlags[index] |= 64;
                        if ((TileMap2.tileFlags[index - TileMap2.mapWidth] & 4096) == 4096) {
                            TileMap2.tileFlags[index] |= 4096;
                        }
                    }
                    if (tiles[index] == 34)
                        TileMap2.tileFlags[index] |= 2048;
                    if (tiles[index] == 17)
                        TileMap2.tileFlags[index] |= 1024;
                    
                    if (tiles[index] == 33 || tiles[index] == 103 || tiles[index] == 104
                            || tiles[index] == 105 || tiles[index] == 26 || tiles[index] == 33) {
                        TileMap2.tileFlags[index] |= 256;
                    }
                    if (tiles[index] == 51 || tiles[index] == 111 || tiles[index] == 68) {
                        TileMap2.tileFlags[index] |= 8192;
                    }
                    if (tiles[index] == 82 || tiles[index] == 110 || tiles[index] == 143) {
                        TileMap2.tileFlags[index] |= 16384;
                    }
                    if (tiles[index] == 113) {
                        TileMap2.tileFlags[index] |= 0x10000;
                    }
                    if (tiles[index] == 142) {
                        TileMap2.tileFlags[index] |= 0x8000;
                    }
                    if (tiles[index] == 40 || tiles[index] == 41) {
                        TileMap2.tileFlags[index] |= 0x20000;
                    }
                    if (tiles[index] == 110) {
                        TileMap2.tileFlags[index] |= 0x40000;
                    }
                    if (tiles[index] == 143) {
                        TileMap2.tileFlags[index] |= 0x80000;
                    }
                }
                index++;
            }
            // The image size includes the ScaledGraphics.scale factor, while the fill and the
            // swatch draws below pass the unmultiplied size mapWidth * scale through the
            // ScaledGraphics wrapper.
            mapImage = Image.createImage(
                    TileMap2.mapWidth * scale * ScaledGraphics.scale,
                    TileMap2.mapHeight * scale * ScaledGraphics.scale);
            ScaledGraphics scaledGraphics;
            (scaledGraphics = new ScaledGraphics(mapImage.getGraphics()))
                .setColor(0);
            scaledGraphics.fillRect(0, 0,
                    TileMap2.mapWidth * scale, TileMap2.mapHeight * scale);
            // Each non-empty cell copies a scale-square swatch from minimapSheet row (code - 1) *
            // scale. Example: code 5 at column 3, row 4 with scale 2 reads source y 8 and lands at
            // (6, 8).
            int column = 0;
            while (column < TileMap2.mapWidth) {
                int row = 0;
                while (row < TileMap2.mapHeight) {
                    int tile;
                    if ((tile = TileMap2.tiles[row * TileMap2.mapWidth
                            + column]-1) != -1) {
                        scaledGraphics.drawRegion(
                            minimapSheet, 0, tile * scale,
                            scale, scale,
                            0, column * scale, row * scale, 0);
                    }
                    row++;
                }
                column++;
            }
            // Lite mode still gets flags and the minimap but no ambient effects.
            if (Game.liteMode) {
                return;
            }
            // The first two tests together cover every index up to 4.
            if (levelIndex == 0 || levelIndex <= 4
                    || (levelIndex >= 16 && levelIndex <= 18)
                    || (levelIndex >= 24 && levelIndex <= 27)
                    || levelIndex == 22 || levelIndex == 33
                    || levelIndex == 34 || levelIndex == 38
                    || levelIndex == 57 || levelIndex == 58
                    || levelIndex == 60 || levelIndex == 68
                    || (levelIndex >= 70 && levelIndex <= 75)
                    || levelIndex == 81) {
                // Ambient effect type 1 with the value 10.
                Battlefield.effects.addElement(new MapEffect((byte) 1, 10));
            }
            if ((levelIndex >= 39 && levelIndex <= 44)
                    || (levelIndex >= 46 && levelIndex <= 48)
                    || levelIndex == 56
                    || (levelIndex >= 62 && levelIndex <= 65)) {
                // Ambient effect type 3, with a second value taken from MathUtil.randomRange(150,
                // 200).
                Battlefield.effects.addElement(new MapEffect((byte) 3, MathUtil.randomRange(150, 200)));
            }
        } catch (Exception ex) {
            // Any exception in classification or minimap building ends the MIDlet, including an
            // out-of-range index or a failed image creation.
            System.out.println(strings[8]);
            GameMidlet.instance.notifyDestroyed();
        }
    }
    
    /**
     * Draws the visible cells Battlefield.minX..maxX-1 by minY..maxY-1. Stage-specific cases are
     * tried first and each ends with continue. Cells that fall through use the generic shifted,
     * pushed-down or plain drawing at the end.
     */
    public static final void drawTiles(ScaledGraphics scaledGraphics) {
        int i = Battlefield.minX;
        while (i < Battlefield.maxX) {
            for (int j = Battlefield.minY; j < Battlefield.maxY; j++) {
                // -1 marks an empty cell (code 0).
                int tile = TileMap2.tiles[j * TileMap2.mapWidth + i]-1;
                // flagAt returns 1000 for out-of-range cells, and 1000 has bits 8, 32, 64, 128,
                // 256 and 512 set. The row-above checks below therefore see bit 32 for any cell in
                // row 0.
                if ((flagAt(i, j) & 0x100) != 256) {
                    // tickCount % 4 picks frame 0 to 3 and advances every tick; at tick 5 that is
                    // frame 1, source y 24.
                    if (stage == 1) {
                        if ((flagAt(i, j) & 0x20) == 32) {
                            scaledGraphics.drawRegion(spriteSheet, 0,
                                    24*(Game.tickCount%4), 24, 24,
                                0, i * tileSize, j * tileSize, 0);
                            continue;
                        }
                        if ((flagAt(i, j) & 0x40) == 64 ||
                                (flagAt(i, j) & 0x800) == 2048) {
                            if ((flagAt(i, j-1) & 0x20) == 32) {
                                scaledGraphics.drawRegion(spriteSheet, 0,
                                        24*(Game.tickCount%4), 24, 24,
                                    0, i * tileSize, j * tileSize, 0);
                                continue;
                            }
                            if ((flagAt(i, j-1) & 0x1000) == 4096) {
                                // A cell under a 4096 cell shows sheet index 21 (source y 504) in
                                // stage 1.
                                scaledGraphics.drawRegion(TileMap2.tileSheet, 0,
                                        21*24, 24, 24, 0,
                                    i * tileSize, j * tileSize, 0);
                                continue;
                            }
                        }
                    }
                    
                    if (stage == 2) {
                        if ((flagAt(i, j) & 0x20) == 32) {
                            // (tickCount % 8) >> 1 also gives frames 0 to 3, but each frame lasts
                            // two ticks; at tick 5 that is frame 2, source y 48.
                            scaledGraphics.drawRegion(spriteSheet, 0,
                                    24 * ((Game.tickCount%8)>>1), 24, 24,
                                    0,
                                    i * tileSize, j * tileSize, 0);
                            continue;
                        }
                        if (tile == 17) {
                            scaledGraphics.drawRegion(markerSheet, 0,
                                    24 * ((Game.tickCount%8)>>1), 24, 24,
                                    0, i * tileSize, j * tileSize, 0);
                            continue;
                        }
                        // Code 134 is drawn from sheet index 132, one row above its own.
                        if (tile == 133) {
                            scaledGraphics.drawRegion(tileSheet, 0,
                                    132*tileSize, 24, 24,
                                    0, i * tileSize, j * tileSize, 0);
                            continue;
                        }
                        if ((flagAt(i, j) & 0x40) == 64 ||
                            (flagAt(i, j) & 0x800) == 2048) {
                            if ((flagAt(i, j-1) & 0x20) == 32) {
                                scaledGraphics.drawRegion(spriteSheet, 0,
                                        24*(Game.tickCount%4), 24, 24,
                                        0, i * tileSize, j * tileSize, 0);
                                continue;
                            }
                            if ((flagAt(i, j-1) & 0x1000) == 4096) {
                                // Picks the substitute from the code above. Code 55 gives 54.
                                // Codes 19 and 35 defer to the cell two rows up. Other codes under
                                // 40 give 21, and the rest give 110. Example: code 36 above gives
                                // 21, and code 19 above with 55 two up gives 54. A code of 40 or
                                // more two rows up is used unchanged as the sheet index.
                                int above = tileAt(i, j-1);
                                if (above == 55) {
                                    above = 54;
                                }
                                else if (above == 19 || above == 35) {
                                    above = tileAt(i, j-2);
                                    if (above == 55) {
                                        above = 54;
                                    }
                                    else if (above < 40) {
                                        above = 21;
                                    }
                                }
                                else if (above < 40) {
                                    above = 21;
                                }
                                else {
                                    above = 110;
                                }
                                scaledGraphics.drawRegion(TileMap2.tileSheet, 0,
                                        above * 24, 24, 24, 0,
                                    i * tileSize, j * tileSize, 0);
                                continue;
                            }
                        }
                    }
                    if (stage == 3) {
                        if ((flagAt(i, j) & 0x20) == 32) {
                            scaledGraphics.drawRegion(spriteSheet, 0,
                                    24*((Game.tickCount%8)>>1), 24, 24,
                                0, i * tileSize, j * tileSize, 0);
                            continue;
                        }
                        if (tile == 23) {
                            scaledGraphics.drawRegion(markerSheet, 0,
                                    24*((Game.tickCount%8)>>1), 24, 24,
                                    0, i * tileSize, j * tileSize, 0);
                            continue;
                        }
                        if ((flagAt(i, j) & 0x40) == 64 || (flagAt(i, j) & 0x800) == 2048) {
                            if ((flagAt(i, j - 1) & 0x20) == 32) {
                                scaledGraphics.drawRegion(spriteSheet, 0,
                                        24*(Game.tickCount%4), 24, 24,
                                    0, i * tileSize, j * tileSize, 0);
                                continue;
                            } else if ((flagAt(i, j - 1) & 0x1000) == 4096) {
                                // Stage 3 looks past a code-25 cell to the one above it, maps 45
                                // to 44, and then converts the code to a sheet index. Example:
                                // code 44 gives 43, code 45 also gives 43, and 25 with 124 above
                                // gives 123.
                                int above;
                                
                                if ((above = tileAt(i, j - 1))==25) {
                                    above = tileAt(i, j - 2);
                                }
                                
                                if (above == 45) {
                                    above = 44;
                                }
                                above-=1;
                                scaledGraphics.drawRegion(TileMap2.tileSheet, 0,
                                        above * 24, 24, 24, 0,
                                    i * tileSize, j * tileSize, 0);
                                continue;
                            }
                        }
                    }
                    if ((flagAt(i, j) & 0x10) == 16) {
                        // The cell is drawn at 22/24 of its distance from baseX. Example: x 240,
                        // offsetX 100, baseX 20 gives a delta of 120, which becomes 22 * 120 / 24
                        // + 20 = 130, so the tile is drawn at 230, ten pixels left of its grid
                        // position.
                        offsetDelta = i * tileSize - Battlefield.offsetX - Battlefield.baseX;
                        parallaxX = (tileSize - 2) * offsetDelta / tileSize + Battlefield.baseX;
                        scaledGraphics.drawRegion(TileMap2.tileSheet, 0,
                                tile * tileSize, 24, 24,
                            0, parallaxX + Battlefield.offsetX, j * tileSize, 0);
                    } else if ((flagAt(i, j) & 0x200) == 512) {
                        // Flag 512, set by markBlocked, draws the tile one pixel lower, with its
                        // top pixel row repeated in the gap.
                        if (tile != -1) {
                            scaledGraphics.drawRegion(TileMap2.tileSheet, 0,
                                    tile * tileSize, 24, 1,
                                0, i * tileSize, j * tileSize, 0);
                            scaledGraphics.drawRegion(TileMap2.tileSheet, 0,
                                    tile * tileSize, 24, 24,
                                0, i * tileSize, j * tileSize + 1, 0);
                        }
                    } else if (tile != -1) {
                        scaledGraphics.drawRegion(TileMap2.tileSheet, 0,
                                tile * tileSize, 24, 24,
                            0, i * tileSize, j * tileSize, 0);
                    }
                }
            }
            i++;
        }
    }
    
    /**
     * Skipped on screens 176 pixels wide or narrower. Otherwise it draws a framed, clipped minimap
     * with the player marked red and the other avatars green, then the HUD overlay.
     */
    public static final void drawMinimap(ScaledGraphics scaledGraphics) {
        if (Game.screenWidth <= 176) {
            return;
        }
        MathUtil.resetGraphics(scaledGraphics);

        scaledGraphics.translate(TileMap2.viewX + 1, TileMap2.viewY + 2);
        // The player's world position divided by 12 gives minimap pixels, as in aimMinimap.
        int localX = Actor.getInstance().posX/12;
        int localY = Actor.getInstance().posY/12;
        scaledGraphics.setColor(0);
        scaledGraphics.fillRect(-2, -2, TileMap2.viewWidth + 2, TileMap2.viewHeight);
        scaledGraphics.setClip(-2, -2, TileMap2.viewWidth + 4, TileMap2.viewHeight + 4);
        for (int i = 0; i < 2; i++) {
            scaledGraphics.setColor(palette[i]);
            // i = 0 draws the outer ring in palette[0], and i = 1 draws a ring one pixel further
            // in with palette[1].
            scaledGraphics.drawRect(i - 2, i - 2, TileMap2.viewWidth + 2 - (i << 1), TileMap2.viewHeight - (i << 1));
        }
        // This narrower clip keeps the map and markers inside the frame.
        scaledGraphics.setClip(0, 0, TileMap2.viewWidth - 2, TileMap2.viewHeight - 3);
        if (ScaledGraphics.getImageWidth(TileMap2.mapImage) > TileMap2.viewWidth
            || ScaledGraphics.getImageHeight(TileMap2.mapImage) > TileMap2.viewHeight) {
            // The scroll offset applies only when the image is larger than the view. The player
            // marker is drawn after the translate, so it moves with the map.
            scaledGraphics.translate(-scrollX, -scrollY);
        }
        scaledGraphics.drawImage(TileMap2.mapImage, 0, 0, 0);
        scaledGraphics.setColor(16777215);
        scaledGraphics.fillRect(localX - 2, localY - 2, 5, 5);
        scaledGraphics.setColor(16711680);
        scaledGraphics.fillRect(localX - 1, localY - 1, 3, 3);
        for (int i = 0; i < Battlefield.players.size(); i++) {
            PlayerEntry playerEntry;
            if ((playerEntry = ((PlayerEntry) Battlefield.players.elementAt(i)))
                .avatar != null
                &&
                playerEntry.avatar != Actor.getInstance()) {
                // Other players are clamped to the visible part of the minimap
                int markerX = playerEntry.avatar.posX/12;
                int markerY = playerEntry.avatar.posY/12;
                // Example: with scrollX 70 and viewWidth 60, other markers are pinned to x 70
                // through 130.
                if (markerX < scrollX) {
                    markerX = scrollX;
                }
                if (markerY < scrollY) {
                    markerY = scrollY;
                }
                if (markerX > scrollX + TileMap2.viewWidth) {
                    markerX = scrollX + TileMap2.viewWidth;
                }
                if (markerY > scrollY + TileMap2.viewHeight) {
                    markerY = scrollY + TileMap2.viewHeight;
                }
                // Other players' markers blink, visible for 8 ticks out of every 10.
                if (Game.tickCount % 10 < 8) {
                    scaledGraphics.setColor(16777215);
                    scaledGraphics.fillRect(markerX - 2, markerY - 2, 5, 5);
                    scaledGraphics.setColor(65280);
                    scaledGraphics.fillRect(markerX - 1, markerY - 1, 3, 3);
                }
            }
        }
        MathUtil.resetGraphics(scaledGraphics);
        if (!Game.liteMode) {
            // The HUD image is drawn after the reset, so it is not affected by the scroll
            // translation or the clip.
            scaledGraphics.drawImage(Battlefield.hudImage, viewX - 1, viewY, 0);
        }
    }
    
    /**
     * Runs after drawTiles for the same visible cells. It adds the flag-64 animation and the
     * flag-256 tiles on top, then extends the bottom of the map with filler.
     */
    public static final void drawEffects(ScaledGraphics scaledGraphics) {
        if (Game.liteMode) {
            return;
        }
        for (int i = Battlefield.minX; i < Battlefield.maxX; i++) {
            for (int j = Battlefield.minY; j < Battlefield.maxY; j++) {
                if ((flagAt(i, j) & 64) == 64) {
                    // (tickCount % 8) >> 2 alternates between two frames every four ticks.
                    scaledGraphics.drawRegion(TileMap2.effectSheet, 0,
                        ((Game.tickCount % 8) >> 2) * 24,
                            24, 24, 0, i * tileSize, j * tileSize, 0);
                }
                if ((flagAt(i, j) & 0x100) == 256) {
                    scaledGraphics.drawRegion(TileMap2.tileSheet, 0,
                            (tiles[j * mapWidth + i]-1) * tileSize, 24, 24,
                        0, i * tileSize, j * tileSize, 0);
                }
            }
        }
        if (!Game.liteMode
            &&
            !Game.liteMode
            &&
            Battlefield.maxY >= mapHeight - 2) {
            // Repeats each second-last-row cell into the four rows below it. Example: with
            // mapHeight 20 the source row is 18 and the copies fill rows 19 to 22.
            for (int i = Battlefield.minX; i < Battlefield.maxX; i++) {
                int row;
                int tile = tiles[(row = mapHeight - 2) * mapWidth + i]-1;
                if ((flagAt(i, row) & 0x20) == 32) {
                    for (int k = 1; k <= 4; k++) {
                        scaledGraphics.drawRegion(spriteSheet, 0,
                                24 * (Game.tickCount % 4), 24, 24,
                            0, i * tileSize, (row + k) * tileSize, 0);
                    }
                } else {
                    // This assignment is not undone, so the filler stays 115 until classifyTiles
                    // sets tileCode again.
                    if (levelIndex == 64) {
                    	tileCode = 115;
                    }
                    // Cells with bit 2 or bit 64 are replaced by the filler; other cells repeat
                    // their own tile, and empty ones draw nothing.
                    if ((flagAt(i, row) & 0x2) == 2 ||
                        (flagAt(i, row) & 0x40) == 64) {
                        tile = TileMap2.tileCode;
                    }
                    if (tile >= 0) {
                        for (int k = 1; k <= 4; k++) {
                            scaledGraphics.drawRegion(TileMap2.tileSheet, 0,
                                tile * tileSize, 24, 24,
                                0, i * tileSize, (row + k) * tileSize, 0);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * An index outside the array yields 1000. An x of mapWidth or more that stays inside the array
     * reads the next row instead of failing.
     */
    private static int tileAt(int x, int y) {
        try {
            return tiles[y * mapWidth + x];
        } catch (Exception ex) {
            return 1000;
        }
    }
    
    /**
     * Same lookup and 1000 fallback as tileAt, but on tileFlags.
     */
    private static int flagAt(int x, int y) {
        try {
            return tileFlags[y * mapWidth + x];
        } catch (Exception ex) {
            return 1000;
        }
    }
    
    /**
     * Converts pixels to a cell: (50, 30) reads cell (2, 1). Division truncates toward zero, so x
     * from -23 to -1 still reads column 0 rather than failing.
     */
    public static final int flagAtPixel(int x, int y) {
        try {
            return tileFlags[y / tileSize * mapWidth + x / tileSize];
        } catch (Exception ex) {
            return 1000;
        }
    }
    
    public static final boolean hasFlag(int x, int y, int flag) {
        try {
            // True only when every bit of flag is set; for flag 0 any in-range cell matches. An
            // out-of-range cell gives false.
            return (tileFlags[y / tileSize * TileMap2.mapWidth + x / tileSize] & flag) == flag;
        } catch (Exception ex) {
            return false;
        }
    }
    
    public static final void markBlocked(int x, int y) {
        // Has no range guard, so a pixel outside the map throws.
        tileFlags[y / tileSize * mapWidth + x / tileSize] |= 512;
    }
    
    public static final void clearBlocked(int x, int y) {
        // The mask clears bit 512 alone and keeps every other flag.
        tileFlags[y / tileSize * mapWidth + x / tileSize] &= 0xFFFFFDFF;
    }
    
    /**
     * Rounds a pixel down to its cell's edge for non-negative input, so 50 gives 48. Negative
     * values round toward zero, so -5 gives 0.
     */
    public static final int snapToTile(int n) {
        return n / tileSize * tileSize;
    }
    
    /**
     * Gives the same result as snapToTile, so 71 gives 48.
     */
    public static final int snapToTileEnd(int n) {
        return n / tileSize * tileSize;
    }
    
    public static void loadMapData() {
        try {
            // The resource name is strings[7] followed by the decimal levelIndex.
            InputStream resourceAsStream = "".getClass()
                    .getResourceAsStream(new StringBuffer((strings[7])).append(levelIndex).toString());
            DataInputStream dataInputStream;
            // Width and height are each one unsigned byte.
            mapWidth = (char) (dataInputStream = new DataInputStream(resourceAsStream)).read();
            mapHeight = ((char) dataInputStream.read());
            // The array is sized from available(), which must be at least mapWidth * mapHeight for
            // the loop below. Any bytes beyond that stay as code 0.
            tiles = new char[dataInputStream.available()];
            for (int i = 0; i < mapWidth * mapHeight; i++) {
                tiles[i] = ((char) dataInputStream.read());
            }
            dataInputStream.close();
            // A fresh array zeroes every flag, which classifyTiles relies on because it only ORs
            // bits in.
            tileFlags = new int[TileMap2.tiles.length];
        } catch (Throwable th) {
            // Rethrows any failure unchecked, so callers need no throws clause.
            throw sneakyThrow(th);
        }
    }
    
    public static void loadTileSheets() {
        // Releasing the old sheet and requesting collection before the load keeps both sheets from
        // being held at once.
        tileSheet = null;
        System.gc();
        // The tile and minimap sheet names both embed the stage number between a prefix and a
        // suffix.
        tileSheet = Game.loadImage(
                (new StringBuffer((strings[6])).append(stage).append((strings[3]))).toString());
        minimapSheet = Game.loadImage(
                (new StringBuffer((strings[4])).append(stage).append((strings[5]))).toString());
    }

    // A one-character string gets its character masked before decoding
    private static char[] toCharKeyArray(String s) {
        // toCharArray gives a fresh array, which decodeXor then overwrites in place.
        char arr[] = s.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ 'q');
        }
        return arr;
    }
    
    // XORs each character with a five-value key cycling by position
    private static String decodeXor(char[] s) {
        // Position i uses key index i % 5; for example, position 7 uses 70. Applying the same XOR
        // again would restore the input.
        int length = s.length;
        char[] charArray = s;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 113;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        // intern returns the shared canonical instance of the decoded text.
        return new String(charArray).intern();
    }

    /**
     * The unchecked cast lets a checked exception escape without being declared. Returning
     * RuntimeException lets callers write throw sneakyThrow(th), so the language treats that path
     * as ending there.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
