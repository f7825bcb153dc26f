/*
 * Splash that shows the application name centred on black for a few ticks. It then moves on: to
 * the home screen, after reloading screens, when RecordStorage.loadByte(recordKey) is
 * non-negative, and to the difficulty screen otherwise.
 */
package unnamed;

public final class SplashScreen extends Screen
{

    /**
     * Static and shared by all instances; resetCounter sets it back to 0.
     */
    private static int frameCounter;

    private static final String recordKey;

    public static void resetCounter()
    {
        frameCounter = 0;
    }

    public final void tick()
    {
        // The switch first happens on the seventh tick after a reset, when the counter has reached
        // 6.
        if (frameCounter > 5){
            if (RecordStorage.loadByte(recordKey) >= 0){
                Game.reloadScreens();
                Game.homeScreen.enter();
            } else{
                Game.difficultyScreen.enter();
            }
        }
        frameCounter++;
    }

    public final void paint(ScaledGraphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        // Name comes from the MIDlet-Name application property; if that property is absent, the
        // screen stays plain black.
        String name = GameMidlet.instance.getAppProperty("MIDlet-Name");
        if (name != null){
            BitmapFont.symbolFont.drawText(g, name, Game.centerX, Game.centerY, 2);
        }
    }

    static {
        // Builds recordKey once at class load. A single-character literal is first XORed with
        // 0x24, then each character is XORed by position modulo 5 with 118, 16, 89, 85 or 36, and
        // the result is interned.
        char chars[] = "".toCharArray();
        if (chars.length == 1){
            chars[0] ^= 0x24;
        }
        int length = chars.length;
        char[] work = chars;
        for (int i = 0; (length = length) > i; i++){
            int key;
            switch (i % 5){
            case 0: 
                key = 118;
                break;

            case 1: 
                key = 16;
                break;

            case 2: 
                key = 89;
                break;

            case 3: 
                key = 85;
                break;

            default: 
                key = 36;
                break;
            }
            work[i] = (char)(work[i] ^ key);
        }

        recordKey = new String(work).intern();
    }
}
