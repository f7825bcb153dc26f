/*
 * Helpers used across the game: random numbers from one Random, length-prefixed byte-array reads,
 * string replace, split and formatting, and starting a dialog or platform request through
 * GameMidlet. The static block builds linkPrefix from a literal by XOR with a key that repeats
 * every five positions. It also creates the Random, so both exist before any method runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

public final class Utils
{
    static
    {
        char[] chars = "".toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= '\u002c';
        }

        char[] decoded = chars;

        for (int i = 0, j = decoded.length; j > i; i++)
        {
            decoded[i] = (char) (decoded[i] ^ (((i % 5) == 0) ? '\036'
                                  : (((i % 5) == 1) ? '{'
                                  : (((i % 5) == 2) ? '-'
                                  : (((i % 5) == 3) ? 't'
                                  : ',')))));
        }
        linkPrefix = new String(decoded).intern();
        random = new Random();
    }

    private static final String linkPrefix;
    private static Random random;

    public static int randomInt(int bound)
    {
        return random.nextInt(bound);
    }

    public static final int randomJitter()
    {
        // Returns -7 through 6, since nextInt(14) gives 0 to 13.
        return -7 + random.nextInt(14);
    }

    public static byte[] readByteArray(PacketBuffer packet)
    {
        try
        {
            // Reads an int length, then that many bytes into a new array; a negative length or any
            // stream error yields null.
            byte[] r = new byte[packet.dataIn.readInt()];
            packet.dataIn.read(r);
            return r;
        }
        catch (Exception _e)
        {
            return null;
        }
    }

    public static byte[] readStreamBytes(DataInputStream in)
    {
        try
        {
            // readFully either fills the whole array or throws; a throw, like a negative length,
            // gives null.
            byte[] r = new byte[in.readInt()];
            in.readFully(r);
            return r;
        }
        catch (Exception _e)
        {
            return null;
        }
    }

    public static String replaceAll(String text, String old, String repl)
    {
        StringBuffer sb = new StringBuffer();
        int index;
        // Cuts the text at each first match and scans only the remainder, so inserted text is
        // never searched again: replaceAll("a-b-c", "-", "+") gives "a+b+c".
        while ((index = text.indexOf(old)) != -1)
        {
            sb.append(text.substring(0, index) + repl);
            text = text.substring(index + old.length());
        }
        sb.append(text);
        return sb.toString();
    }

    public static String formatThousands(String text)
    {
        String result = "";
        String sign = "";

        // Empty input returns at once, so charAt(0) below never sees it.
        if (text.equals(""))
        {
            return result;
        }

        // A leading '-' is removed from the digits before they are rebuilt.
        if (text.charAt(0) == '-')
        {
            sign = "";
            text = text.substring(1);
        }

        for (int i = text.length() - 1; i >= 0; i--)
        {
            // Positions count from the right end; the first branch runs at 3, 6, 9 and so on,
            // never for the last digit.
            if ((text.length() - 1 - i) % 3 == 0 && (text.length() - 1 - i) > 0)
            {
                result = text.charAt(i) + "" + result;
            }
            else
            {
                result = text.charAt(i) + result;
            }
        }

        return new StringBuffer().append(sign).append(result).toString();
    }

    /**
     * Passes the message and a link made of the prefix and the id to the midlet,
     * together with two buttons.
     * 
     * @param message The message text to show.
     * @param id      Appended to the link prefix.
     */
    public static void showDialog(String message, short id)
    {
        GameMidlet.startWorker(message, linkPrefix + id,
                new Widget("", Game.instance, 88827, null),
                new Widget("", Game.instance, 88828, null));
    }

    public static void openUrl(String url)
    {
        try
        {
            // notifyDestroyed is in finally, so the midlet asks to exit whether platformRequest
            // succeeds or throws.
            GameMidlet.instance.platformRequest(url);
        }
        catch (Exception _e)
        {

        }
        finally
        {
            GameMidlet.instance.notifyDestroyed();
        }
    }

    public static String formatTime(int seconds)
    {
        // split seconds into minutes, hours and days
        int hours = 0, days = 0, minutes = 0;

        // Each unit carries over only when it overflows: 3725 seconds become 62 minutes 5 seconds,
        // then 1 hour 2 minutes, and 90000 becomes 1 day 1 hour.
        if (seconds >= 60)
        {
            minutes = seconds / 60;
            seconds = seconds % 60;
        }

        if (minutes >= 60)
        {
            hours = minutes / 60;
            minutes = minutes % 60;
        }

        if (hours >= 24)
        {
            days = hours / 24;
            hours = hours % 24;
        }

        String result = "";

        // Only the two largest units are written: days with hours, hours with minutes, or else
        // minutes with seconds. So 3725 drops its 5 seconds.
        if (days > 0)
        {
            result = result + days;
            result = result + "";
            result = result + hours;
            result = result + "";
        }
        else if (hours > 0)
        {
            result = result + hours;
            result = result + "";
            result = result + minutes;
            result = result + "";
        }
        else
        {
            if (minutes > 9)
            {
                result = result + minutes;
            }
            else
            {
                result = result + "" + minutes;
            }

            result = result + "";
            if (seconds > 9)
            {
                result = result + seconds;
            }
            else
            {
                result = result + "" + seconds;
            }
        }
        return result;

    }

    public static String[] splitString(String source, String separator)
    {
        Vector list = new Vector();

        // Each separator cuts off one element and the rest is always appended. So "a,,b" split on
        // "," gives "a", "" and "b", and text with no separator gives a one-element array.
        for (int index = source.indexOf(separator); index >= 0; index = source.indexOf(separator))
        {
            list.addElement(source.substring(0, index));
            source = source.substring(index + separator.length());
        }

        list.addElement(source);
        String arr[] = new String[list.size()];
        if (list.size() > 0)
        {
            for (int i = 0; i < list.size(); i++)
            {
                arr[i] = (String) list.elementAt(i);
            }
        }
        return arr;
    }

}
