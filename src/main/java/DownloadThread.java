/*
 * Downloads over HTTP on a worker thread, either a binary server list that replaces
 * owner.settings.serverList or a file that is stored through owner.settings.saveFile and
 * registered as a new track. The caller sets the task type and url with setTask, then calls start,
 * and run branches on taskType. Both branches read the whole body into memory one byte at a time
 * and stop early once cancel sets the flag. The outcome is reported only by setting
 * owner.menuScreen.message and the soft key labels.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Runs one HTTP download on its own thread. taskType 0 (TYPE_LIST) fetches the server list, and 1
 * (TYPE_FILE) fetches a file and registers it as a new track. Results and errors are reported
 * through owner.menuScreen.message and the soft keys.
 */
public class DownloadThread implements Runnable
{
    /**
     * Set by cancel from the caller's thread and checked by the worker once per byte read, so a
     * cancel takes effect at the next byte; setTask clears it for the next task.
     */
    boolean cancelled;
    GameCanvas owner;
    Thread worker;
    byte taskType;
    String url;
    /**
     * Response body of a list download; dataPos is the read cursor that readByte advances, reset
     * to 0 before parsing.
     */
    private byte[] data;
    private int dataPos;
    public static final byte TYPE_LIST = 0;
    public static final byte TYPE_FILE = 1;

    public DownloadThread(GameCanvas owner)
    {
        url = "";
        cancelled = false;
        this.owner = owner;
    }

    public void cancel()
    {
        cancelled = true;
    }

    public void start()
    {
        worker = new Thread(this);
        worker.start();
        // 4 is one below Thread.NORM_PRIORITY (5), so the download runs below normal priority.
        worker.setPriority(4);
    }

    // Converts a "M:SS" string into seconds.
    public int parseTime(String value)
    {
        int result = 0;
        // Characters 0, 2 and 3 give minutes, tens of seconds and seconds, so "3:25" becomes 3*60
        // + 2*10 + 5 = 205; character 1 is skipped unchecked, minutes are one digit, and a string
        // shorter than four characters throws StringIndexOutOfBoundsException, which run reports
        // as a failed download.
        String first = value.substring(0, 1);
        String second = value.substring(2, 3);
        String third = value.substring(3, 4);
        return Integer.parseInt(first) * 60 + Integer.parseInt(second) * 10 + Integer.parseInt(third);
    }

    private boolean readBoolean()
    {
        return readByte() == 1;
    }

    private byte readByte()
    {
        return data[dataPos++];
    }

    private char readChar()
    {
        return (char)(readByte() & 0xFF | readByte() << 8 & 0xFF00);
    }

    private int readInt()
    {
        // Little-endian, low byte first: bytes 0x10 0x27 0x00 0x00 give 0x2710 = 10000; the masks
        // drop the sign extension each byte gets when widened to int.
        return readByte() & 0xFF | readByte() << 8 & 0xFF00 | readByte() << 16 & 0xFF0000 | readByte() << 24 & 0xFF000000;
    }

    private String readString()
    {
        int length = readInt();

        // Rejects a negative length or one longer than the bytes left, so a damaged list throws
        // here instead of allocating a huge array or reading past the end; run catches it and
        // shows the list failure message.
        if (length < 0 || length > data.length - dataPos)
        {
            throw new IllegalArgumentException("string length " + length);
        }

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

    public void run()
    {
        if (taskType == TYPE_LIST)
        {
            try
            {
                HttpConnection connection = null;
                DataInputStream inputStream = null;

                try
                {
                    // The third argument asks for timeout exceptions.
                    connection = (HttpConnection)Connector.open(url, Connector.READ, true);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("X-Online-Host", "www.vendor.example");
                    connection.setRequestProperty("Connection", "close");
                    connection.getResponseMessage();

                    // Any status other than 200 ends the task with an error message; the finally
                    // block still closes the connection.
                    if (connection.getResponseCode() != 200)
                    {
                        owner.menuScreen.message = "连接失败,请返回.";
                        owner.setSoftKeyLabels("返回", "");
                        return;
                    }

                    inputStream = new DataInputStream(connection.openInputStream());
                    int count = 0;
                    ByteArrayOutputStream responseData = new ByteArrayOutputStream();

                    // The body is gathered byte by byte. A cancel stops the loop here and leaves
                    // the old server list untouched.
                    while (!cancelled && (count = inputStream.read()) != -1)
                    {
                        responseData.write(count);
                    }

                    if (!cancelled)
                    {
                        data = responseData.toByteArray();
                        dataPos = 0;
                        // List format is an int count, then per entry seven length-prefixed UTF-8
                        // strings in the order below. fileSize is decimal text, and duration is
                        // "M:SS" for parseTime.
                        count = readInt();

                        // A negative count returns before the old list is cleared.
                        if (count < 0)
                        {
                            owner.menuScreen.message = "下载列表信息有误,请返回.";
                            owner.setSoftKeyLabels("", "返回");
                            return;
                        }

                        // The old list is dropped only after the count has been read; if a later
                        // entry fails to parse, the catch below runs and the entries read so far
                        // stay in the list.
                        owner.settings.serverList.removeAllElements();

                        for (int i = 0; i < count; ++i)
                        {
                            Settings serverInfo = new Settings();
                            serverInfo.songName = readString();
                            serverInfo.fileUrl = readString();
                            serverInfo.code = readString();
                            serverInfo.fileSize = Integer.parseInt(readString());
                            serverInfo.duration = readString();
                            serverInfo.songId = readString();
                            serverInfo.title = readString();
                            owner.settings.serverList.addElement(serverInfo);
                        }
                    }

                    // Reached after a finished parse or a cancel; the error paths return earlier
                    // and leave downloading unchanged.
                    owner.menuScreen.downloading = false;
                }
                catch (Exception e)
                {
                    owner.menuScreen.message = "下载更新列表失败,请返回.";
                    owner.setSoftKeyLabels("", "返回");
                    return;
                }
                finally
                {
                    // A close that throws leaves this try and reaches the outer catch, which shows
                    // the same failure message.
                    if (inputStream != null)
                    {
                        inputStream.close();
                    }

                    if (connection != null)
                    {
                        connection.close();
                    }
                }

                return;
            }
            catch (Exception e)
            {
                owner.menuScreen.message = "下载更新列表失败,请返回.";
                owner.setSoftKeyLabels("", "返回");
                return;
            }
        }

        if (taskType == TYPE_FILE)
        {
            try
            {
                HttpConnection connection = null;
                DataInputStream inputStream = null;
                InputStream rawStream = null;

                try
                {
                    connection = (HttpConnection)Connector.open(url, Connector.READ, true);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("X-Online-Host", "www.vendor.example");
                    connection.setRequestProperty("Connection", "close");
                    connection.getResponseMessage();

                    if (connection.getResponseCode() != 200)
                    {
                        owner.menuScreen.message = "连接失败,请返回.";
                        owner.setSoftKeyLabels("", "返回");
                        return;
                    }

                    rawStream = connection.openInputStream();
                    inputStream = new DataInputStream(rawStream);
                    int total = 0;
                    ByteArrayOutputStream result = new ByteArrayOutputStream();

                    // Same byte-wise read as the list branch; the flag is checked again after the
                    // loop so a cancel saves nothing and sets no message.
                    while (!cancelled && (total = inputStream.read()) != -1)
                    {
                        result.write(total);
                    }

                    byte[] dataBytes = result.toByteArray();

                    if (cancelled)
                    {
                        return;
                    }

                    owner.menuScreen.message = "下载成功,正在保存.";

                    // The first eight bytes must be the file marker; new String(byte[], int, int)
                    // uses the platform's default encoding, and a body shorter than eight bytes
                    // throws, which the catch reports as a failed download.
                    if (!new String(dataBytes, 0, 8).equals("zyj_PVF_"))
                    {
                        owner.menuScreen.message = "下载文件失败,请返回.";
                        owner.setSoftKeyLabels("", "返回");
                        return;
                    }

                    // The new id is one more than the largest trackIndex in records: indexes 0, 3
                    // and 5 give 6 and the store "VOS_FILE_6"; with no records the id is 1.
                    int maxID = 0;

                    for (int i = 0; i < owner.settings.records.size(); ++i)
                    {
                        if (((Track)owner.settings.records.elementAt(i)).trackIndex > maxID)
                        {
                            maxID = ((Track)owner.settings.records.elementAt(i)).trackIndex;
                        }
                    }

                    owner.settings.saveFile(maxID + 1, dataBytes);
                    // Picks the server entry under the menu cursor with six entries per page: page
                    // 2, cursor 3 is entry 15.
                    Settings server = (Settings)owner.settings.serverList.elementAt(
                                          owner.menuScreen.page * 6 + owner.menuScreen.cursor);
                    int duration = parseTime(server.duration);
                    Track track = new Track((byte)2, Integer.parseInt(server.songId), server.songName,
                                            server.fileUrl, duration);
                    track.trackIndex = maxID + 1;
                    // The track goes into items, which save persists, and into records, which the
                    // id search above scans.
                    owner.settings.items.addElement(track);
                    owner.settings.records.addElement(track);
                    Badge[] badges = new Badge[5];

                    for (int i = 0; i < 5; ++i)
                    {
                        badges[i] = new Badge();
                    }

                    // Five empty badges keep slots the same length as items, which save needs
                    // because it reads one badge array per item.
                    owner.settings.slots.addElement(badges);
                    // Writes the main record so the new track survives a restart; the file bytes
                    // were already stored by saveFile.
                    owner.settings.save();
                    owner.menuScreen.message = "下载成功，已保存，请点确定返回.";
                    owner.setSoftKeyLabels("确定", "");
                    return;
                }
                catch (Exception e)
                {
                    owner.menuScreen.message = "下载文件失败,请返回.";
                    owner.setSoftKeyLabels("", "返回");
                    return;
                }
                finally
                {
                    if (inputStream != null)
                    {
                        inputStream.close();
                    }

                    if (connection != null)
                    {
                        connection.close();
                    }

                    if (rawStream != null)
                    {
                        rawStream.close();
                    }
                }
            }
            catch (Exception e)
            {
                owner.menuScreen.message = "下载文件失败,请返回.";
                owner.setSoftKeyLabels("", "返回");
                return;
            }
        }
    }

    // Rebuilds the URL against the fixed proxy address, keeping the path of the given one.
    public void setTask(byte type, String path)
    {
        String fullUrl = "http://10.0.0.172:80".concat(path.substring(path.indexOf("/", 10)));
        taskType = type;
        url = fullUrl;
        cancelled = false;
    }
}
