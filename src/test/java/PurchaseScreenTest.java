import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/**
 * Buying the survival mode goes through PayDialog and the SMS billing stand-in, which answers
 * unpaid: the mode stays locked. Only when the test itself marks the SMS paid does it open. With
 * coins (usecoin), the login and the payment go to the game server's stand-in: the payment ends
 * unpaid, and a wrong password keeps the login form. In a game, the paid-items menu's money ends
 * unpaid and its portable shop opens.
 */
public class PurchaseScreenTest {

    private static PayDialog buy() throws Exception {
        // the display goes back to the canvas after a payment before another one opens
        RankScreenTest.waitUntil("the game canvas", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Main.disp.getCurrent() == GameCanvas.instance);
            }
        });
        // The survival mode is the one checked below as mode 2.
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
        // Cleared after each test so a paid SMS does not carry over; then any alert is closed and
        // the game left.
        SmsPayment.paid = false;
        Alert.handleKey(KeyCodes.backKey);
        GameCanvasTest.leave();
    }

    @Test
    public void unpaidSmsLeavesTheModeLocked() throws Exception {
        RankScreenTest.midp(null, null);
        SaveManager.initModeNames();
        PayDialog pay = buy();
        // busy is set while a payment is open and must be clear again once it is left.
        assertTrue(GameCanvas.instance.busy);
        RankScreenTest.key(KeyCodes.confirmKey); // "发送短信": the stand-in refuses
        RankScreenTest.key(KeyCodes.confirmKey); // closes the notice
        RankScreenTest.key(KeyCodes.backKey);    // leaves the payment
        assertFalse(SaveManager.isModeOpen(2));
        assertFalse(GameCanvas.instance.busy);
        // Leaving an unpaid payment shows a notice, which is closed before the second purchase.
        assertTrue(Alert.isShowing());
        Alert.handleKey(KeyCodes.backKey);

        // With the SMS marked paid, the first confirm opens the mode and no failure notice comes
        // up.
        SmsPayment.paid = true;
        buy();
        RankScreenTest.key(KeyCodes.confirmKey);
        assertTrue(SaveManager.isModeOpen(2));
    }

    // the payment's text once its request is answered
    private static String answered(final PayDialog pay) throws Exception {
        RankScreenTest.waitUntil("the answer", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The text shown while waiting contains "中" followed by a newline; the wait ends
                // once that is gone.
                return Boolean.valueOf(!ScreenText.shown(pay).contains("中\n"));
            }
        });
        return ScreenText.shown(pay);
    }

    private static PayDialog coinLogin(String password) throws Exception {
        // The stored password is the one sent: "right" reaches the payment confirmation and
        // "wrong" is refused, as below.
        ScoreManager.saveProfile("payer", password, "", "");
        PayDialog pay = buy();
        RankScreenTest.key(pay.getKeyCode(Canvas.DOWN)); // "逍遥币购买"
        RankScreenTest.key(KeyCodes.confirmKey);
        assertTrue(ScreenText.shown(pay).contains("请登录逍遥游账号"));
        for (int i = 0; i < 3; i++) { // down to "登录"
            RankScreenTest.key(pay.getKeyCode(Canvas.DOWN));
        }
        RankScreenTest.key(KeyCodes.confirmKey);
        return pay;
    }

    @Test
    public void coinPaymentEndsUnpaidAndAWrongPasswordStaysAtTheLogin() throws Exception {
        // usecoin "true" adds the coin option to the payment.
        RankScreenTest.midp(RankScreenTest.server(), "true");
        SaveManager.initModeNames();
        PayDialog pay = coinLogin("right");
        assertTrue(answered(pay).contains("确认支付"));
        RankScreenTest.key(KeyCodes.confirmKey); // pays: answered unpaid
        answered(pay); // unpaid
        assertFalse(SaveManager.isModeOpen(2));
        RankScreenTest.key(KeyCodes.confirmKey); // closes the answer
        RankScreenTest.key(KeyCodes.backKey);    // back to the choice
        RankScreenTest.key(KeyCodes.backKey);    // leaves the payment
        assertFalse(SaveManager.isModeOpen(2));
        // The failure notice shows outside the pay dialog, after it closes.
        assertTrue(ScreenText.shown().contains("购买失败"));
        Alert.handleKey(KeyCodes.backKey);

        pay = coinLogin("wrong");
        String refused = answered(pay);
        assertTrue(refused.contains("请登录逍遥游账号"));
        assertFalse(refused.contains("确认支付"));
        RankScreenTest.key(KeyCodes.confirmKey);
        assertTrue(refused.length() > ScreenText.shown(pay).length()); // the answer was shown over the form
        RankScreenTest.key(KeyCodes.backKey);
        RankScreenTest.key(KeyCodes.backKey);
        assertFalse(SaveManager.isModeOpen(2));
    }

    @Test
    public void paidItemsMenuBuysMoneyUnpaidAndOpensThePortableShop() throws Exception {
        DriveScreenTest.field();
        GameCanvas c = GameCanvas.instance;
        // 500 before buying, so the unchanged total below shows the refused purchase added
        // nothing.
        SaveManager.teamMoney = 500;
        ScriptRecord script = new ScriptRecord();
        script.lines = new String[][] {{"buy"}}; // as role 5 of scene 2 says it
        c.battle.eventManager.runScript(script);
        String menu = ScreenText.shown();
        assertTrue(menu, menu.contains("购买金钱\n") && menu.contains("随身商店\n"));
        c.keyPressed(KeyCodes.confirmKey);
        assertTrue(ScreenText.shown().contains("购买后可立即获得10000金钱"));
        c.keyPressed(KeyCodes.confirmKey);
        RankScreenTest.waitUntil("the pay dialog", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Main.disp.getCurrent() instanceof PayDialog);
            }
        });
        PayDialog pay = (PayDialog) Main.disp.getCurrent();
        RankScreenTest.key(KeyCodes.confirmKey); // "发送短信": the stand-in refuses
        RankScreenTest.key(KeyCodes.confirmKey);
        RankScreenTest.key(KeyCodes.backKey);
        assertEquals(500, SaveManager.teamMoney);
        assertTrue(ScreenText.shown().contains("购买失败"));
        c.keyPressed(KeyCodes.confirmKey);
        assertTrue(ScreenText.shown().contains("随身商店\n")); // back at the menu
        DriveScreenTest.press(Canvas.DOWN);
        c.keyPressed(KeyCodes.confirmKey);
        String shop = ScreenText.shown(); // shop.txt's item shop at gameSet's smsItemShopNum: item 1
        assertTrue(shop, shop.contains("急救包\n") && !shop.contains("购买金钱"));
    }
}
