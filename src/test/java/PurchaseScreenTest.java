import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Buying the survival mode goes through PayDialog and the SMS billing stand-in, which answers
 * unpaid: the mode stays locked. Only when the test itself marks the SMS paid does it open.
 */
public class PurchaseScreenTest {

    private static PayDialog buy() throws Exception {
        PurchaseScreen screen = new PurchaseScreen(PurchaseScreen.TYPE_SURVIVAL);
        screen.handleKey(KeyCodes.confirmKey);
        RankScreenTest.waitUntil("the pay dialog", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Main.disp.getCurrent() instanceof PayDialog);
            }
        });
        return (PayDialog) Main.disp.getCurrent();
    }

    @After
    public void unpaid() {
        SmsPayment.paid = false;
        Alert.handleKey(KeyCodes.backKey);
    }

    @Test
    public void unpaidSmsLeavesTheModeLocked() throws Exception {
        RankScreenTest.midp(null, null);
        SaveManager.initModeNames();
        PayDialog pay = buy();
        assertTrue(GameCanvas.instance.busy);
        pay.keyPressed(KeyCodes.confirmKey); // "发送短信": the stand-in refuses
        pay.keyPressed(KeyCodes.confirmKey); // closes the notice
        pay.keyPressed(KeyCodes.backKey);    // leaves the payment
        assertFalse(SaveManager.isModeOpen(2));
        assertFalse(GameCanvas.instance.busy);
        assertTrue(Alert.isShowing());
        RankScreenTest.waitUntil("the game canvas", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Main.disp.getCurrent() == GameCanvas.instance);
            }
        });
        Alert.handleKey(KeyCodes.backKey);

        SmsPayment.paid = true;
        buy().keyPressed(KeyCodes.confirmKey);
        assertTrue(SaveManager.isModeOpen(2));
    }
}
