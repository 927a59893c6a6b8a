import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSendCanvas extends Canvas implements CommandListener, Runnable
{
	String payloadText;
	String phoneNumber;
	/**
	 * Text drawn by paint; setState replaces it, and on failure run appends the error detail to
	 * it.
	 */
	private String message = "";
	/**
	 * run compares Thread.currentThread() with these two fields to choose its loop, so each must
	 * be assigned before its thread starts.
	 */
	Thread sendThread;
	Thread animThread;
	vosMID midlet;
	/**
	 * Result left in nextAction for the charge screen when finishCharge is called; in this class
	 * only ACTION_CANCEL and ACTION_OK are ever assigned.
	 */
	public static final byte ACTION_CANCEL = 0;
	public static final byte ACTION_RETRY = 1;
	public static final byte ACTION_OK = 2;
	public static final byte ACTION_SEND = 3;
	public static final byte STATE_CONFIRM = 0;
	public static final byte STATE_FAILED = 1;
	public static final byte STATE_SUCCESS = 2;
	public static final byte STATE_SENDING = 3;
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	int fontHeight = font.getHeight();
	/**
	 * Top of the text in pixels; keys 2/UP add 10, keys 8/DOWN subtract 10, and every setState
	 * resets it to 1.
	 */
	private int offsetY = 1;
	private int dotPhase;
	/**
	 * Nothing sets this back to true, so once stopAnimation has run, any later animation thread
	 * exits at once.
	 */
	private boolean animating = true;
	/**
	 * These are null when the current state has no label for that key, so commandAction can match
	 * only keys added by the current state.
	 */
	Command okCommand;
	Command cancelCommand;
	byte state = STATE_CONFIRM;
	public byte nextAction = SmsSendCanvas.ACTION_CANCEL;
	boolean busy = false;

	public SmsSendCanvas(vosMID midlet, String payloadText, String phoneNumber)
	{
		super();

		this.midlet = midlet;
		this.payloadText = payloadText;
		this.phoneNumber = phoneNumber;

		setCommandListener(this);
		// Builds the confirm-state soft keys, which this constructor would otherwise leave empty.
		setState(STATE_CONFIRM);
	}

	/**
	 * serviceRepaints flushes the new text at once; this method runs both on the UI event thread
	 * and on the send thread.
	 */
	public void setState(byte state)
	{
		this.state = state;
		offsetY = 1;
		switch (this.state)
		{
		case STATE_CONFIRM:
			message = "本条信息收费2元。";
			setCommands("确认", "退出");
			break;
		case STATE_FAILED:
			message = "短信没有发送成功，扣除失败";
			setCommands("重试", "返回");
			break;
		case STATE_SUCCESS:
			message = "发送成功";
			// An empty label makes setCommands add only the OK key.
			setCommands("确定", "");
			break;
		case STATE_SENDING:
			dotPhase = 0;
			message = "正在发送短信，进行扣费，如果当中提示是否允许发送请选择是， 请等候";
			// With no soft keys, the send cannot be started twice or cancelled while it runs.
			setCommands("", "");
			break;
		}
		repaint();
		serviceRepaints();
	}

	public void commandAction(Command c, Displayable s)
	{
		if (c == okCommand)
		{
			switch (state)
			{
			case STATE_CONFIRM:
			case STATE_FAILED:
				// Entering STATE_SENDING first removes the keys before the worker starts;
				// sendThread is assigned before start so run recognises it. A retry from
				// STATE_FAILED takes the same path.
				setState(STATE_SENDING);
				sendThread = new Thread(this);
				sendThread.start();
				break;
			case STATE_SUCCESS:
				nextAction = SmsSendCanvas.ACTION_OK;
				midlet.chargeScreen.finishCharge();
				break;
			}
		}
		else if (c == cancelCommand)
		{
			switch (state)
			{
			case STATE_CONFIRM:
				nextAction = SmsSendCanvas.ACTION_CANCEL;
				midlet.chargeScreen.finishCharge();
				break;
			case STATE_FAILED:
				// Cancel after a failure goes back to the confirm prompt instead of leaving.
				setState(STATE_CONFIRM);
				break;
			}
		}
	}

	/**
	 * The outline comes from four edge-colour copies offset one pixel, then the text-colour copy
	 * drawn last on top.
	 */
	public static void drawOutlinedString(Graphics g, int textColor, int edgeColor, String str, int x0, int y0, int anchor)
	{
		g.setColor(edgeColor);
		g.drawString(str, x0 + 1, y0, anchor);
		g.drawString(str, x0 - 1, y0, anchor);
		g.drawString(str, x0, y0 + 1, anchor);
		g.drawString(str, x0, y0 - 1, anchor);
		g.setColor(textColor);
		g.drawString(str, x0, y0, anchor);
	}

	public static void drawWrappedOutlined(Graphics g, String str, int x, int y, int width, int textColor,
			int edgeColor)
	{
		// Line i is drawn at y plus i font heights; with a 12-pixel font the third line sits at
		// y+24.
		Vector v = wrapText(str, g.getFont(), width, " ,?!");
		for (int i = 0; i < v.size(); i++)
			drawOutlinedString(g, textColor, edgeColor, (String) v.elementAt(i), x, y + g.getFont().getHeight() * i,
					Graphics.HCENTER | Graphics.TOP);
		v = null;
	}

	public static void drawWrappedText(Graphics g, String str, int x, int y, int width, int anchor, int color)
	{
		g.setColor(color);
		Vector v = wrapText(str, g.getFont(), width, " ,?!");
		for (int i = 0; i < v.size(); i++)
			g.drawString((String) v.elementAt(i), x, y + g.getFont().getHeight() * i, anchor);
		v = null;
	}

	/**
	 * Cuts one line per pass from the front of src; start stays 0, so end is also the line length.
	 * A "\n" ends a line only if the text before it fits; a "\n" at index 0 yields an empty line.
	 */
	public static Vector wrapText(String src, Font font, int boxWidth, String division)
	{
		Vector lines = new Vector();
		try
		{
			int start = 0;
			// the previous line's length is the first guess for the next one
			int lastEnd = 1;
			int end;
			while (!src.equals(""))
			{
				// do segmentation based on start and end here
				end = src.indexOf("\n");
				if (end > 0)
					if (font.stringWidth(src.substring(0, end)) > boxWidth)
						end = -1;

				if (end == -1)
				{
					// When the remaining text is shorter than the last line and fits, it all
					// becomes the final line.
					if (lastEnd > src.length() && font.stringWidth(src) <= boxWidth)
						end = start + src.length();
					else
					{
						// The previous line's length, clamped to 1..length-1, is the first guess;
						// sign then shrinks the guess if it is too wide and grows it if not.
						end = start + Math.max(1, Math.min(lastEnd, src.length() - 1));
						int sign;
						if (font.stringWidth(src.substring(start, end)) > boxWidth)
							sign = -1;
						else
							sign = 1;
						// Stops where the prefix fits but one more character would not; for
						// example, with a 60 px box and 10 px characters, a guess of 4 grows to 6.
						if (start + end < src.length())
							do
							{
								if (font.stringWidth(src.substring(start, start + end)) <= boxWidth)
									if (font.stringWidth(src.substring(start, start + end + 1)) > boxWidth)
										break;
								end += sign;
							}
							while (start + end != src.length());
					}
					if (!division.equals(""))
					{
						// Backs up until the cut follows a division character, so "ab cdefgh" cut
						// at 6 becomes "ab "; if none is found, the width cut is kept.
						int length = end;
						if (start + end < src.length())
							do
							{
								if (division.indexOf(src.substring(start + end - 1, start + end)) != -1)
									break;
								end--;
							}
							while (end != 0);
						if (end == 0)
							end = length;
					}
				}

				lastEnd = end;
				lines.addElement(src.substring(start, start + end));

				if (start + end == src.length())
					src = "";
				else
				{
					src = src.substring(start + end);
					// Drops the newline that ended this line.
					if (src.substring(0, 1).equals("\n"))
						src = src.substring(1);
				}
				start = 0;
			}

			return lines;
		}
		catch (Exception ex)
		{
			// On any exception, the lines built so far are returned.
			System.out.println("getSubsection:" + ex);
			return lines;
		}
	}

	public void keyPressed(int kc)
	{
		if (kc == Canvas.KEY_NUM2 || getGameAction(kc) == Canvas.UP)
			offsetY += 10;
		else if (kc == Canvas.KEY_NUM8 || getGameAction(kc) == Canvas.DOWN)
			offsetY -= 10;
	}

	/**
	 * While sending, dotPhase/10 dots are appended, so a dotPhase of 37 gives three; the text
	 * keeps a 2-pixel margin on each side.
	 */
	protected void paint(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setFont(font);

		int dotCnt;
		String dottedStr = "";
		if (state == STATE_SENDING)
		{
			dotCnt = dotPhase / 10;
			for (int i = 0; i < dotCnt; i++)
				dottedStr += '.';
		}

		drawWrappedOutlined(g, message + dottedStr, getWidth() / 2, offsetY, getWidth() - 4, 0x14, 0xccccff);
	}

	public void clearCommands()
	{
		if (okCommand != null)
			this.removeCommand(okCommand);
		okCommand = null;

		if (cancelCommand != null)
			this.removeCommand(cancelCommand);
		cancelCommand = null;
	}

	public void run()
	{
		Thread currentThread = Thread.currentThread();
		if (currentThread == animThread)
		{
			while (animating)
			{
				// Sixty steps of 80 ms each, so each dot count lasts 800 ms and the full cycle
				// takes 4.8 s.
				dotPhase = (dotPhase + 1) % (10 * 6);
				try
				{
					Thread.sleep(80);
				}
				catch (InterruptedException ie)
				{
				}
				repaint();
				serviceRepaints();
			}
		}
		else if (currentThread == sendThread)
		{
			String errorTip = "";
			MessageConnection smsConn = null;
			try
			{
				// If opening fails, smsConn stays null, so the next block ends in its
				// NullPointerException branch and errorTip holds that later text.
				smsConn = (MessageConnection) Connector.open("sms://" + phoneNumber);
			}
			catch (IOException e)
			{
				errorTip = "发送短信出错1" + e.getMessage();
			}
			catch (SecurityException e)
			{
				errorTip = "发送短信出错2";
			}
			catch (NullPointerException e)
			{
				errorTip = "发送短信出错3";
			}

			try
			{
				TextMessage txtmsg = (TextMessage) smsConn.newMessage(MessageConnection.TEXT_MESSAGE);
				txtmsg.setPayloadText(payloadText);
				txtmsg.setAddress("sms://"+phoneNumber);
				smsConn.send(txtmsg);
				smsConn.close();
			} // end try
			catch (IOException e)
			{
				errorTip = "发送短信出错4";
			}
			catch (SecurityException e)
			{
				errorTip = "发送短信出错5";
			}
			catch (NullPointerException e)
			{
				errorTip = "发送短信出错6";
			}
			finally
			{
				try
				{
					if (smsConn != null)
						smsConn.close();
				}
				catch (IOException e)
				{
				} // end try
			}
			// errorTip is still empty only if no exception occurred.
			if (errorTip == "")
				errorTip = "success";
			if (errorTip.equals("success") || errorTip.equals("ordered"))
			{
				setState(STATE_SUCCESS);
			}
			else
			{
				setState(STATE_FAILED);
				message = message + " " + errorTip;
			}
		}
	}

	/**
	 * A label given as "" leaves its field null; OK uses Command.OK with priority 1 and cancel
	 * uses Command.BACK with priority 2.
	 */
	public void setCommands(String okLabel, String cancelLabel)
	{
		clearCommands();
		if ((okLabel != null) && (okLabel != ""))
		{
			okCommand = new Command(okLabel, Command.OK, 0x01);
			this.addCommand(okCommand);
		}
		if ((cancelLabel != null) && (cancelLabel != ""))
		{
			cancelCommand = new Command(cancelLabel, Command.BACK, 0x02);
			this.addCommand(cancelCommand);
		}
	}

	public void startAnimation()
	{
		// animThread is assigned before start so that run enters the dot loop.
		animThread = new Thread(this);
		animThread.start();
	}

	public void stopAnimation()
	{
		// The loop ends only after its current 80 ms sleep.
		animating = false;
	}
}
