/*
 * Persists byte arrays in MIDP record stores, one store per name, with the data always held as
 * record 1. Small byte and string helpers are built on top. Every failure is swallowed, and the
 * loaders report it only as null or -1. Store names are formed by prefixing the caller's name with
 * an entry of the strings table built in the static block. Instances are separate holders of a
 * position, type, flags and id.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStorage
{
    private static final String strings[];

    /**
     * Fills the 18-entry table once at class load by running each literal through prepare and then
     * decode. The entries serve below as name prefixes, charset names and store names.
     */
    static
    {
        String xorDecode[] = new String[18];

        char[] chars = prepare("");
        xorDecode[0] = decode(chars);

        chars = prepare("");
        xorDecode[1] = decode(chars);

        chars = prepare("");
        xorDecode[2] = decode(chars);

        chars = prepare("");
        xorDecode[3] = decode(chars);

        chars = prepare("");
        xorDecode[4] = decode(chars);

        chars = prepare("");
        xorDecode[5] = decode(chars);

        chars = prepare("");
        xorDecode[6] = decode(chars);

        chars = prepare("");
        xorDecode[7] = decode(chars);

        chars = prepare("");
        xorDecode[8] = decode(chars);

        chars = prepare("");
        xorDecode[9] = decode(chars);

        chars = prepare("");
        xorDecode[10] = decode(chars);

        chars = prepare("");
        xorDecode[11] = decode(chars);

        chars = prepare("");
        xorDecode[12] = decode(chars);

        chars = prepare("");
        xorDecode[13] = decode(chars);

        chars = prepare("");
        xorDecode[14] = decode(chars);

        chars = prepare("");
        xorDecode[15] = decode(chars);

        chars = prepare("");
        xorDecode[16] = decode(chars);

        chars = prepare("");
        xorDecode[17] = decode(chars);

        strings = xorDecode;
    }

    /**
     * posX, posY and type come from the constructors; flags starts at 0 and id at -1.
     */
    public int posX;
    public int posY;
    public byte type;
    public byte flags = 0;
    public short id = -1;

    public RecordStorage(int _posX, int _posY)
    {
        posX = _posX;
        posY = _posY;
    }

    public RecordStorage(int _posX, int _posY, int _type)
    {
        posX = _posX;
        posY = _posY;
        type = (byte) _type;
    }

    public static void saveRecord(String name, byte[] data)
    {
        RecordStore storage = null;
        try
        {
            // Opened with create set, so the first save makes the store. Later saves overwrite
            // record 1 rather than adding records, which keeps the fixed id read by loadRecord
            // valid.
            storage = RecordStore.openRecordStore(strings[17] + name, true);
            if (storage.getNumRecords() > 0)
            {
                storage.setRecord(1, data, 0, data.length);
            }
            else
            {
                storage.addRecord(data, 0, data.length);
            }
            storage.closeRecordStore();
        }
        catch (Exception _e)
        {
            // Any failure skips the write; the only follow-up is an attempt to close the store.
            close(storage);
        }
    }

    public static byte[] loadRecord(String name)
    {
        RecordStore storage = null;
        try
        {
            // Opened without create, so a missing store throws and the method returns null instead
            // of making an empty store.
            storage = RecordStore.openRecordStore(strings[0] + name, false);
            byte data[] = storage.getRecord(1);
            storage.closeRecordStore();
            return data;
        }
        catch (Exception _e)
        {
            close(storage);
            return null;
        }
    }

    // Closes a store left open by a failed read or write
    private static void close(RecordStore storage)
    {
        try
        {
            // If the open itself failed, storage is still null and this call throws
            // NullPointerException, which is caught and ignored like any close error.
            storage.closeRecordStore();
        }
        catch (Exception _e)
        {
        }
    }

    public static void saveByte(String name, int value)
    {
        try
        {
            // The cast keeps only the low 8 bits, so 300 is stored as 44.
            saveRecord(name, new byte[] {(byte) value});
        }
        catch (Exception _e)
        {
        }
    }

    public static void saveString(String key, String value)
    {
        try
        {
            // Encodes with the charset named by strings[16]; if that throws, nothing is saved.
            saveRecord(key, value.getBytes(strings[16]));
        }
        catch (Exception _e)
        {
        }
    }

    public static String loadString(String key)
    {
        byte[] record = loadRecord(key);
        if (record == null)
            return null;
        try
        {
            // Decodes with the charset named by strings[1], and falls back to the platform default
            // when that throws.
            return new String(record, strings[1]);
        }
        catch (Exception _e)
        {
            return new String(record);
        }
    }

    public static int loadByte(String name)
    {
        byte[] record = loadRecord(name);
        if (record == null)
            return -1;
        // The byte is sign-extended, so a saved 200 reads back as -56 and a saved 255 as -1, the
        // same value returned for a missing store.
        return record[0];
    }

    public RecordStorage()
    {
    }

    private static void deleteRecord(String name)
    {
        try
        {
            // The store name is prefixed with strings[2]; an exception, such as a missing store,
            // is ignored.
            RecordStore.deleteRecordStore(strings[2] + name);
        }
        catch (Exception _e)
        {
        }
    }

    /**
     * Delete the RMS record stores.
     */
    public static void deleteAllRecords()
    {
        // Removes the 13 stores named by table entries 3 through 15. Each deleteRecord call
        // catches its own failure, so one missing store does not stop the rest.
        deleteRecord(strings[12]);
        deleteRecord(strings[9]);
        deleteRecord(strings[6]);
        deleteRecord(strings[10]);
        deleteRecord(strings[7]);
        deleteRecord(strings[13]);
        deleteRecord(strings[4]);
        deleteRecord(strings[15]);
        deleteRecord(strings[3]);
        deleteRecord(strings[5]);
        deleteRecord(strings[11]);
        deleteRecord(strings[8]);
        deleteRecord(strings[14]);
    }

    private static char[] prepare(String text)
    {
        char[] b = text.toCharArray();

        // Only a one-character literal is changed here, by XOR with 7, before decode runs.
        if (b.length == 1)
        {
            b[0] = (char) (b[0] ^ 7);
        }

        return b;
    }

    private static String decode(char[] chars)
    {
        char[] b = chars;

        // XORs each char in place with a key that repeats every five positions, then interns the
        // result.
        for (int c = 0, d = b.length; d > c; c++)
        {
            b[c] = (char) (b[c] ^ (((c % 5) == 0) ? 'V'
                                  : (((c % 5) == 1) ? '}' 
                                  : (((c % 5) == 2) ? '\u001a'
                                  : (((c % 5) == 3) ? '\u001c'
                                  : '\007')))));
        }

        return new String(b).intern();
    }

}
