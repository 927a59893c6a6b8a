/*
 * Stand-in for the operator's billing SMS and the phone's "sms://" connection, which no registry
 * serves. MicroEmulator's Connector opens a scheme through org.microemu.cldc.<scheme>.Connection.
 * It makes the text message asked for, records and prints the address and payload it is sent,
 * and answers unpaid: send throws IOException. Only a test's own call to setPaid makes it paid.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection
{
    private static boolean paid = false;

    public static String lastAddress;

    public static String lastPayload;

    public static void setPaid(boolean value)
    {
        paid = value;
    }

    public javax.microedition.io.Connection open(String name)
    {
        return this;
    }

    /**
     * The type argument is ignored and a text message always comes back. JSR-120 returns a binary
     * message for BINARY_MESSAGE and throws IllegalArgumentException for an unknown type.
     */
    public Message newMessage(String type)
    {
        return new Text();
    }

    public void send(Message msg) throws IOException
    {
        Text text = (Text) msg;
        lastAddress = text.address;
        lastPayload = text.payload;
        System.out.println("SMS billing stand-in got \"" + text.payload + "\" for " + text.address
                + (paid ? ": paid" : ": unpaid"));
        if (!paid)
            throw new IOException("unpaid");
    }

    public void close()
    {
    }

    static class Text implements TextMessage
    {
        String address;
        String payload;

        public void setAddress(String addr)
        {
            address = addr;
        }

        public void setPayloadText(String data)
        {
            payload = data;
        }
    }
}
