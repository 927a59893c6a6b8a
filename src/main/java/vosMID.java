/*
 * Builds the game canvas and the charge screen once, in the constructor, and maps the platform
 * lifecycle onto the game canvas: the first startApp calls start, later calls to startApp call
 * showNotify, pauseApp calls hideNotify and destroyApp calls stop. showChargeScreen switches the
 * display to the charge screen, which SmsSendCanvas reaches through chargeScreen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class vosMID extends MIDlet
{
    GameCanvas canvas;
	public ChargeCanvas chargeScreen;

	boolean firstStart = true;
    volatile boolean paused = false;
    
    public vosMID()
    {
		super();

		canvas = new GameCanvas(this);
		chargeScreen = new ChargeCanvas(this);
    }

    protected void destroyApp(boolean unconditional)
	{
		canvas.stop();
	}
    /**
     * Exceptions are swallowed; if destroyApp throws, notifyDestroyed is not reached.
     */
    public void exitApp()
    {
    	try
		{
			destroyApp(false);
			notifyDestroyed();
		} catch (Exception Ebse) {}
    }

	protected void pauseApp()
	{
	    canvas.hideNotify();
	}
	
	protected void startApp()
	{
		// Setting the canvas that is already current makes the host hide it again after showing it.
		if (Display.getDisplay(this).getCurrent() != canvas)
			Display.getDisplay(this).setCurrent(canvas);
		paused = false;
		// Separates the first launch from a resume after pauseApp.
		if (firstStart)
		{	
			canvas.start();
			firstStart = false;
		}
		else 
		    canvas.showNotify();
	}
	
	public void showChargeScreen()
	{
		Display.getDisplay(this).setCurrent(chargeScreen);
	}
}
