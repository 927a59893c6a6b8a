/*
 * Persists game settings and the track list as a single RMS record and keeps each downloaded file
 * in its own store. save serialises the static lane keys and hint flag, names, items, the badge
 * arrays in slots and GameCanvas.ENERGY into buffer through the write helpers, and load reads them
 * back in the same order through the read helpers, both moving position as the shared cursor. The
 * constructor loads at once, and on first run loadOrCreate builds the default tracks and saves
 * them. items and slots are parallel lists: slot i holds the five badges of item i.
 */
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Keeps settings and the track list as one record in the "MET_VOS_RMS" store, plus one store per
 * downloaded file named "VOS_FILE_" + id. position is the cursor for both reading and writing
 * buffer.
 */
public class SaveStore
{
    static boolean showKeyHints = true;
    private static final String storeName = "MET_VOS_RMS";
    private static final byte formatVersion = 1;
    /**
     * Size of the serialisation buffer; commitStore writes all of buffer, so the record is as long
     * as buffer whatever its content, and a save that needs more room throws
     * ArrayIndexOutOfBoundsException in writeByte.
     */
    private static final int recordBufferSize = 5000;
    /**
     * Byte cursor into buffer shared by the read and write helpers; save and loadOrCreate reset it
     * to 0 before use.
     */
    private int position;
    private byte[] buffer;
    /**
     * Five lane key masks, written first in the record. resetLaneKeys sets their defaults.
     */
    static char[] laneKeys = new char[5];
    public byte defaultVolume = 100;
    private RecordStore store;
    public Vector names;
    public Vector items;
    public int perfectCount;
    public int goodCount;
    public int missCount;
    /**
     * Filled outside this class; neither load nor save reads or writes it.
     */
    public Vector records;
    public Vector slots;
    public Vector serverList;
    public String playerName;
    public int songIndex;
    public int score;

    public void onRefresh()
    {
    }

    public SaveStore()
    {
        names = new Vector();
        items = new Vector();
        records = new Vector();
        serverList = new Vector();
        slots = new Vector();
        playerName = "";
        songIndex = 0;
        resetState();
        buffer = new byte[recordBufferSize];
        // The lists are emptied and the default keys set before load, so the first-run save in
        // loadOrCreate writes these defaults.
        clearLists();
        resetLaneKeys();

        try
        {
            load();
            return;
        }
        catch (Exception e)
        {
            // Any exception while parsing the record deletes the whole store, so the next start
            // rebuilds the defaults; the lists keep whatever was read before the failure.
            deleteStore();
            return;
        }
    }

    public void resetState()
    {
        perfectCount = 0;
        goodCount = 0;
        missCount = 0;
        score = 0;
    }

    private void deleteStore()
    {
        try
        {
            // A missing store throws here; the exception is ignored and the message is printed
            // either way.
            RecordStore.deleteRecordStore(storeName);
        }
        catch (Exception e)
        {
            ;
        }

        System.out.println("RMS deleted successfully!");
    }

    public boolean deleteFile(int id)
    {
        try
        {
            // Returns false when the store does not exist or cannot be deleted.
            RecordStore.deleteRecordStore("VOS_FILE_" + id);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public int getStoreSize()
    {
        int size = 0;

        try
        {
            store = RecordStore.openRecordStore(storeName, false);
            // getSizeAvailable is the space still free to the store, not the space used; 0 is
            // returned when the store cannot be opened.
            size = store.getSizeAvailable();
            store.closeRecordStore();
            store = null;
        }
        catch (Exception e)
        {
            ;
        }

        return size;
    }

    private boolean readBoolean()
    {
        return readByte() == 1;
    }

    private byte readByte()
    {
        return buffer[position++];
    }

    private char readChar()
    {
        return (char)(readByte() & 0xFF | readByte() << 8 & 0xFF00);
    }

    public void load()
    {
        // False means the defaults were just built and saved, so there is no record to parse.
        if (loadOrCreate())
        {
            for (int i = 0; i < 5; ++i)
            {
                // Fields must be read in exactly the order save writes them; a change on one side
                // needs the same change on the other.
                laneKeys[i] = readChar();
            }

            showKeyHints = readBoolean();
            int nameCount = readInt();

            for (int i = 0; i < nameCount; ++i)
            {
                names.addElement(readString());
            }

            int itemCount = readInt();

            for (int i = 0; i < itemCount; ++i)
            {
                Track track = new Track((byte)0, 0, "", "", 0);
                track.source = readByte();
                track.songId = readInt();
                track.title = readString();
                track.path = readString();
                track.kind = readByte();
                track.duration = readInt();
                track.trackIndex = readInt();
                items.addElement(track);
            }

            // The badge arrays follow all the tracks, itemCount arrays of five badges each, so
            // slots ends up the same length as items.
            for (int i = 0; i < itemCount; ++i)
            {
                Badge[] badges = new Badge[5];

                for (int j = 0; j < 5; ++j)
                {
                    badges[j] = new Badge();
                    badges[j].label = readString();
                    badges[j].count = readInt();
                    badges[j].percent = readByte();
                }

                slots.addElement(badges);
            }

            GameCanvas.ENERGY = readInt();
        }
    }

    private int readInt()
    {
        // Little-endian, matching writeInt: bytes 0x64 0x00 0x00 0x00 give 100.
        return readByte() & 0xFF | readByte() << 8 & 0xFF00 | readByte() << 16 & 0xFF0000 | readByte() << 24 & 0xFF000000;
    }

    // Reads the saved record; if none exists, fills in the built-in tracks and saves them.
    private boolean loadOrCreate()
    {
        position = 0;

        try
        {
            store = RecordStore.openRecordStore(storeName, false);
            // The record is read as id 1 because commitStore recreates the store on each save and
            // its single added record gets the first RMS id, 1.
            buffer = store.getRecord(1);
            store.closeRecordStore();
            store = null;
            return true;
        }
        catch (Exception e)
        {
            // The read failed, for example because the store does not exist yet; the default
            // names, tracks and badges are built and saved instead.
            closeStore();
            names.addElement("ACME-STUDIO");
            items.addElement(new Track((byte)1, 1010, "新手教程", "", 0));
            ((Track)items.elementAt(0)).kind = 1;
            items.addElement(new Track((byte)1, 1001, "欢乐颂", "/mid/hls.pvf", 39));
            items.addElement(new Track((byte)1, 1004, "大长今", "/mid/dcj.pvf", 39));
            items.addElement(new Track((byte)1, 1007, "天若有情", "/mid/tryq.pvf", 44));
            items.addElement(new Track((byte)1, 1002, "天空之城", "/mid/tkzc.pvf", 68));
            items.addElement(new Track((byte)1, 1003, "高达", "/mid/gaoda.pvf", 91));
            int size = items.size();

            for (int i = 0; i < size; ++i)
            {
                Badge[] badges = new Badge[5];

                for (int j = 0; j < 5; ++j)
                {
                    badges[j] = new Badge();
                }

                slots.addElement(badges);
            }

            save();
            // Returns false so load skips parsing, since the defaults are already in the lists.
            return false;
        }
    }

    private String readString()
    {
        int length = readInt();
        // A negative length from a damaged record throws NegativeArraySizeException, and the
        // constructor then deletes the store.
        byte[] bytes = new byte[length];

        for (int i = 0; i < bytes.length; ++i)
        {
            bytes[i] = readByte();
        }

        try
        {
            return new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return null;
        }
    }

    public byte[] readFile(int id)
    {
        try
        {
            // Returns null when the file store is missing or cannot be read.
            store = RecordStore.openRecordStore("VOS_FILE_" + id, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            store = null;
            return data;
        }
        catch (Exception e)
        {
            closeStore();
            return null;
        }
    }

    public void clearLists()
    {
        // Clears only names, items and slots; records and serverList are left as they are.
        names.removeAllElements();
        items.removeAllElements();
        slots.removeAllElements();
    }

    public void resetLaneKeys()
    {
        laneKeys[0] = GameCanvas.KEY_LEFT;
        laneKeys[1] = GameCanvas.KEY_UP;
        laneKeys[2] = GameCanvas.KEY_FIRE;
        laneKeys[3] = GameCanvas.KEY_DOWN;
        laneKeys[4] = GameCanvas.KEY_RIGHT;
    }

    private void writeBoolean(boolean value)
    {
        writeByte((byte)(value ? 1 : 0));
    }

    private void writeByte(byte value)
    {
        buffer[position] = value;
        ++position;
    }

    private void writeChar(char value)
    {
        writeByte((byte)(value & 0xFF));
        // Low byte first, matching readChar.
        writeByte((byte)((value & 0xFF00) >> 8));
    }

    // Record layout: lane keys, key-hints flag, names, tracks, badges, energy.
    public void save()
    {
        // Starting at 0 overwrites earlier content; bytes past the new end keep old data and are
        // written out too.
        position = 0;

        for (int i = 0; i < 5; ++i)
        {
            writeChar(laneKeys[i]);
        }

        writeBoolean(showKeyHints);
        int size = names.size();
        writeInt(size);

        for (int i = 0; i < size; ++i)
        {
            writeString((String)names.elementAt(i));
        }

        int itemCount = items.size();
        writeInt(itemCount);

        for (int i = 0; i < itemCount; ++i)
        {
            Track track = (Track)items.elementAt(i);
            writeByte(track.source);
            writeInt(track.songId);
            writeString(track.title);
            writeString(track.path);
            writeByte(track.kind);
            writeInt(track.duration);
            writeInt(track.trackIndex);
        }

        // Reads slots.elementAt(i) for every item, so slots must have at least as many entries as
        // items.
        for (int i = 0; i < itemCount; ++i)
        {
            Badge[] badges = (Badge[])slots.elementAt(i);

            for (int j = 0; j < 5; ++j)
            {
                writeString(badges[j].label);
                writeInt(badges[j].count);
                writeByte(badges[j].percent);
            }
        }

        writeInt(GameCanvas.ENERGY);
        commitStore();
    }

    /**
     * Low byte first: 10000 (0x2710) is written as 0x10 0x27 0x00 0x00.
     */
    private void writeInt(int value)
    {
        writeByte((byte)(value & 0xFF));
        writeByte((byte)((value & 0xFF00) >> 8));
        writeByte((byte)((value & 0xFF0000) >> 16));
        writeByte((byte)((value & 0xFF000000) >> 24));
    }

    private void commitStore()
    {
        try
        {
            // Deleting first leaves a fresh store whose one record gets id 1, the id loadOrCreate
            // reads; on the first save the store is absent and the delete exception is only
            // printed.
            RecordStore.deleteRecordStore(storeName);
        }
        catch (Exception e)
        {
            System.out.println("DELETE: " + e);
        }

        try
        {
            store = RecordStore.openRecordStore(storeName, true);
            store.addRecord(buffer, 0, buffer.length);
            store.closeRecordStore();
            store = null;
        }
        catch (Exception e)
        {
            closeStore();
            System.out.println("SAVE: " + e);
        }
    }

    // Closes a store that a failed read or write left open, so that it can be deleted later.
    private void closeStore()
    {
        try
        {
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            ;
        }

        store = null;
    }

    private void writeString(String value)
    {
        byte[] bytes = null;

        try
        {
            bytes = value.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            ;
        }

        // Length prefix, then the UTF-8 bytes, matching readString; a null value throws
        // NullPointerException in getBytes.
        writeInt(bytes.length);

        for (int i = 0; i < bytes.length; ++i)
        {
            writeByte(bytes[i]);
        }
    }

    public void saveFile(int id, byte[] data)
    {
        try
        {
            // Replaces any earlier file with the same id; a missing store only prints the delete
            // exception.
            RecordStore.deleteRecordStore("VOS_FILE_" + id);
        }
        catch (Exception e)
        {
            System.out.println("DELETE file: " + e);
        }

        try
        {
            store = RecordStore.openRecordStore("VOS_FILE_" + id, true);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            store = null;
        }
        catch (Exception e)
        {
            // Failures are printed and not rethrown, so saveFile returns normally either way.
            closeStore();
            System.out.println("SAVE file: " + e);
        }
    }
}
