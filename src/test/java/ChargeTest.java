/*
 * Drives the charge flow end to end on the running MIDlet. With 50 energy, choosing a locked song
 * opens the charge screen; its confirm command opens the SMS screen, and OK there sends through
 * the emulated SMS connection. The first send is left unpaid, so it must fail and leave both
 * energy and the charge flag unchanged. After Connection.setPaid(true) the same path succeeds and
 * adds 300. The song then starts and takes 200, going from 350 to 150.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class ChargeTest
{
    /**
     * Runs one send from the song list and returns the SMS canvas in its final state. The wait
     * accepts either outcome, so the caller asserts which one it got. Payload and address are
     * checked on both paths, so a paid and an unpaid send go out the same way.
     */
    private static SmsSendCanvas sendCharge()
    {
        Phone.fire(); // a locked song that costs more than the energy left
        ChargeCanvas charge = Phone.midlet.chargeScreen;
        Phone.waitForCurrent(charge);
        charge.commandAction(charge.confirmCommand, charge);
        SmsSendCanvas sms = charge.payment;
        Phone.waitForCurrent(sms);
        assertEquals(SmsSendCanvas.STATE_CONFIRM, sms.state);
        sms.commandAction(sms.okCommand, sms);
        Phone.waitFor("the send", () -> sms.state == SmsSendCanvas.STATE_FAILED || sms.state == SmsSendCanvas.STATE_SUCCESS);
        assertEquals("YX PACK,30,YOUR_APP_ID,17", Connection.lastPayload);
        assertEquals("sms://555020", Connection.lastAddress);
        return sms;
    }

    /**
     * Leaves the charge screen with the given command. It then waits until the game canvas is
     * shown again at menu state 4, the state toSongList ends in.
     */
    private static void backToTheSongList(Command command)
    {
        ChargeCanvas charge = Phone.midlet.chargeScreen;
        charge.commandAction(command, charge);
        Phone.waitForCurrent(Phone.canvas);
        Phone.waitForState(4);
    }

    @Test
    public void unpaidChargeEndsInFailureAndAPaidOneAdds300()
    {
        Phone.toSongList();
        // Set after toSongList so the chosen song's price is more than the energy left, which is
        // what makes fire open the charge screen.
        GameCanvas.ENERGY = 50;
        Phone.down();

        SmsSendCanvas sms = sendCharge();
        assertEquals(SmsSendCanvas.STATE_FAILED, sms.state);
        sms.commandAction(sms.cancelCommand, sms); // 返回
        // Cancel on the failure only returns to the confirmation. It takes a second cancel to
        // leave the SMS screen.
        assertEquals(SmsSendCanvas.STATE_CONFIRM, sms.state);
        sms.commandAction(sms.cancelCommand, sms); // 退出
        ChargeCanvas charge = Phone.midlet.chargeScreen;
        Phone.waitForCurrent(charge);
        assertEquals(50, GameCanvas.ENERGY);
        assertTrue(ChargeCanvas.needCharge);
        backToTheSongList(charge.backCommand);

        // From here on the emulated connection reports the send as paid, so the same sendCharge
        // path ends in STATE_SUCCESS.
        Connection.setPaid(true);
        sms = sendCharge();
        assertEquals(SmsSendCanvas.STATE_SUCCESS, sms.state);
        sms.commandAction(sms.okCommand, sms); // 确定
        Phone.waitForCurrent(charge);
        // The earlier 50 plus the 300 that the paid charge adds.
        assertEquals(350, GameCanvas.ENERGY);
        assertFalse(ChargeCanvas.needCharge);
        backToTheSongList(charge.confirmCommand);
        Phone.fire(); // now 欢乐颂 unlocks
        Phone.waitFor("the song", () -> Phone.canvas.screenMode == GameCanvas.SCREEN_GAME);
        assertEquals(150, GameCanvas.ENERGY);
    }
}
