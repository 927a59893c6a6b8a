/*
 * Shows the energy charge screen: a background with a message chosen from the static needCharge
 * and showHint flags. While energy is still needed, the confirm command fills the SmsSendCanvas
 * payment with its text and number and shows it, and back clears showHint and returns to the
 * midlet's game canvas. finishCharge then reads payment.nextAction, adds 300 to GameCanvas.ENERGY
 * on a send or OK, stops the payment animation and shows midlet.chargeScreen. After a charge, both
 * commands just return to the game canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public class ChargeCanvas extends Canvas implements CommandListener
{           
    //指令相关
    Command confirmCommand = new Command("确定",Command.OK,1);
    Command backCommand = new Command("返回",Command.BACK,1);
    //状态值
    byte state;
    public static Image backgroundImage; 

    /**
     * Static and starts true; only finishCharge clears it, and it decides both which branch
     * commandAction takes and which message paint draws.
     */
    public static boolean needCharge = true;
    SmsSendCanvas payment;
    byte mode;
    vosMID midlet;
    public static boolean showHint = false;
    TextBox textBox;

    
    public ChargeCanvas(vosMID midlet){
        this.midlet = midlet;
        // The payload and number given here are replaced in commandAction before the payment
        // screen is shown.
        payment = new SmsSendCanvas(this.midlet, "YX PACK", "555010");
        try
        {                
            // On failure the exception is printed and the static backgroundImage keeps whatever
            // value it already had.
            backgroundImage = Image.createImage("/bg2.png");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        addCommand(confirmCommand);
        addCommand(backCommand);
        this.setCommandListener(this);    
        
    }
    
    public void finishCharge()
    {            
        // ACTION_SEND and ACTION_OK (OK after a sent SMS) count as paid: 300 is added to the energy
        // and the charge prompt is cleared. ACTION_CANCEL (the confirm screen left) and any other
        // value leave the energy unchanged.
        if((payment.nextAction == SmsSendCanvas.ACTION_SEND) || (payment.nextAction == SmsSendCanvas.ACTION_OK))
        {
            GameCanvas.ENERGY += 300;
            needCharge = false;
            showHint = false;
        }
        else if(payment.nextAction == SmsSendCanvas.ACTION_CANCEL)
        {
        }       
        // Runs on every outcome, so the payment animation is stopped whether or not energy was
        // added.
        payment.stopAnimation();
        Display.getDisplay( midlet ).setCurrent( midlet.chargeScreen );
    }
    
    public void commandAction(Command command, Displayable s) {           
        // Once charged, confirm and back do the same thing.
        if(!ChargeCanvas.needCharge)
        {
            if (command == confirmCommand)
            {
                Display.getDisplay(midlet).setCurrent(midlet.canvas);
            }
            else if (command == backCommand)
            {
                Display.getDisplay(midlet).setCurrent(midlet.canvas);
            }
        }
        else
        {
            if (command == confirmCommand)
            {
                //开始支付
                payment.payloadText = "YX PACK,30,YOUR_APP_ID,17";
                // Both fields must be set before showPaymentScreen, which makes the payment screen
                // current.
                payment.phoneNumber = "555020";
                showPaymentScreen();
            }
            else if (command == backCommand)
            {        
                // Clearing showHint means the next paint of this screen shows the full prompt
                // again while needCharge holds.
                showHint = false;
                Display.getDisplay(midlet).setCurrent(midlet.canvas);
            }
        }
    }
    
    /**
     * Keys only trigger a repaint; all actions come through the commands.
     */
    public void keyPressed(int keyCode)
    {
        this.repaint();
    }

    protected void paint(Graphics graphics)
    {
        //背景画白色
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, Layout.SCREEN_WIDTH, Layout.SCREEN_HEIGHT);
        
        //画背景
        graphics.drawImage(backgroundImage, 0, 0, 0);
        
        //画支付提示
        if(ChargeCanvas.needCharge && !showHint)
            TextRenderer.drawWrappedText(graphics, "您现在的能量不足以开启本首歌曲，不过您只需一键发送短信就可以获得300点能量。", Layout.SCREEN_WIDTH >> 1, Layout.SCREEN_HEIGHT / 2 - 30, Layout.SCREEN_WIDTH - 10, Graphics.HCENTER | Graphics.TOP, 0xff);        
        else if(!ChargeCanvas.needCharge)
                TextRenderer.drawWrappedText(graphics, "恭喜您，您的能量已经增加。", Layout.SCREEN_WIDTH >> 1, Layout.SCREEN_HEIGHT / 2 - 30, Layout.SCREEN_WIDTH - 10, Graphics.HCENTER | Graphics.TOP, 0xff);        
        else if(showHint)
            TextRenderer.drawWrappedText(graphics, "您只需一键发送短信就可以获得300点能量。", Layout.SCREEN_WIDTH >> 1, Layout.SCREEN_HEIGHT / 2 - 30, Layout.SCREEN_WIDTH - 10, Graphics.HCENTER | Graphics.TOP, 0xff);
    }
    
    //显示短信发送提示
    public void showPaymentScreen()
    {
        Display display = Display.getDisplay(midlet);
        // The payment screen is reset to state 0 and animating before it becomes current.
        payment.setState((byte)0);
        payment.startAnimation();
        display.setCurrent(payment);
    }
 
}
