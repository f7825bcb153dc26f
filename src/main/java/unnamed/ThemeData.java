package unnamed;

// Per-theme background data for Game.setTheme: the sky colour and, for each of the four
// layers, the number of its image (-1: the theme has no such layer or loads it by name).
public final class ThemeData
{

    public static final int[] backgroundColors = {
        0x78C8F0, 0xF0A060, 0x102040, 0x88B8E0, 0x507850, 0x202020, 0xF0D890,
        0x181818, 0xD0E0F0, 0x405838, 0x303048, 0x401008, 0x083858
    };

    public static final int[][] layerIndices = {
        {0, 0, 0, 0},
        {1, 1, 0, 0},
        {-1, -1, -1, -1},
        {3, 3, 3, 3},
        {4, 4, 4, 4},
        {5, 5, 5, 5},
        {6, 6, 6, 6},
        {7, 7, 7, 7},
        {8, 8, -1, -1},
        {9, 9, 9, 9},
        {10, -1, -1, 10},
        {11, -1, -1, 11},
        {12, -1, -1, -1}
    };
}
