/*
 * Holds one loaded chart: header fields, the raw MIDI bytes, a Player built from them and the
 * Vector of Note records, all filled in by GameCanvas's loaders. play, pause, rewind and release
 * drive the Player and ignore its exceptions. play starts it only while ScoreScreen.musicOn is
 * set, yet returns true whenever a player exists and start did not throw.
 */
import java.util.Vector;

import javax.microedition.media.Player;

public class MidiResource
{
    byte[] header;
    byte[] midiData;
    short entryCount;
    int indexOffset;
    int dataSize;
    Player player;
    String name1;
    String name2;
    String name3;
    int tableOffset;
    Vector entries;

    public boolean play()
    {
        if (player != null)
        {
            try
            {
                if (ScoreScreen.musicOn)
                    player.start();
            }
            catch (Exception e2)
            {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * After release the player is null, so every other method does nothing. entries must be
     * non-null here, which holds for any resource a loader returned.
     */
    public void release()
    {
        if (player != null)
        {
            try
            {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            }
            catch (Exception e)
            {
            }
        }
        System.gc();
        midiData = null;
        System.gc();
        entries.removeAllElements();
        System.gc();
    }

    public void pause()
    {
        if (player != null)
        {
            try
            {
                player.stop();
            }
            catch (Exception e2)
            {
            }
        }
    }

    public void rewind()
    {
        if (player != null)
        {
            try
            {
                player.stop();
                player.setMediaTime(0);
            }
            catch (Exception e2)
            {
            }
        }
    }
}
