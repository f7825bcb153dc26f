package unnamed;

import java.util.Random;

// Small maths and text helpers (also read as Numbers).
public final class MathUtil
{

    private static final Random random = new Random();

    public static int abs(int value)
    {
        return value < 0 ? -value : value;
    }

    // random number from 0 to max - 1
    public static int random(int max)
    {
        return (random.nextInt() >>> 1) % max;
    }

    // random number from min to max, both included
    public static int randomRange(int min, int max)
    {
        return min + random(max - min + 1);
    }

    // direction from the origin to (dx, dy) in degrees, 0 along +x, 90 along +y (down the screen)
    public static int angleTo(int dx, int dy)
    {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int ax = abs(dx);
        int ay = abs(dy);
        double ratio = ax > ay ? (double) ay / ax : (double) ax / ay;
        // arctangent of a ratio in 0..1, in degrees
        double angle = 45.0 * ratio - ratio * (ratio - 1.0) * (14.02 + 3.79 * ratio);
        if (ay > ax) {
            angle = 90.0 - angle;
        }
        if (dx < 0) {
            angle = 180.0 - angle;
        }
        if (dy < 0) {
            angle = 360.0 - angle;
        }
        return ((int) (angle + 0.5)) % 360;
    }

    // x part of a step of the given length in the given direction (degrees)
    public static int xComponent(int angle, int length)
    {
        return (int) Math.floor(length * Math.cos(Math.toRadians(angle)) + 0.5);
    }

    public static int yComponent(int angle, int length)
    {
        return (int) Math.floor(length * Math.sin(Math.toRadians(angle)) + 0.5);
    }

    // back to the whole screen: no translation, no clip
    public static void resetGraphics(ScaledGraphics graphics)
    {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

    // the parts of text between separators, searched from index start on
    public static String[] split(String text, String separator, int start)
    {
        return Utils.splitString(text.substring(start), separator);
    }
}
