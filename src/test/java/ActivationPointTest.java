import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Stack;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * The activation point at the end of the shipped story: unpaid, the story stops on the purchase of
 * product 1; once the test marks the SMS paid, the purchase goes through and the story passes.
 */
public class ActivationPointTest {
    private static Graphics screen;

    @After
    public void unpaid() {
        // Payment state is static, so it is reset for the tests that follow.
        SmsPayment.paid = false;
        PurchaseScreen.purchases = null;
        // Closes any alert a failed run left showing.
        if (Alert.isShowing()) {
            Alert.handleKey(KeyCodes.backKey);
        }
        GameCanvasTest.leave();
    }

    private static Object topScreen() throws Exception {
        // screens is private, so it is read through reflection.
        Field f = Battle.class.getDeclaredField("screens");
        f.setAccessible(true);
        Stack screens = (Stack) f.get(GameCanvas.instance.battle);
        return screens.empty() ? null : screens.peek();
    }

    private static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            GameCanvas.instance.paint(screen);
            Thread.sleep(5);
        }
    }

    // Confirms the purchase page through the canvas, then sends the SMS in the pay dialog.
    private static void buy() throws Exception {
        GameCanvas c = GameCanvas.instance;
        // FIRE confirms the purchase page and brings up the pay dialog.
        c.keyPressed(c.getKeyCode(Canvas.FIRE));
        RankScreenTest.waitUntil("the pay dialog", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Main.disp.getCurrent() instanceof PayDialog);
            }
        });
        RankScreenTest.key(KeyCodes.confirmKey);
    }

    @Test
    public void storyStopsUnpaidAndGoesOnOncePaid() throws Exception {
        DriveScreenTest.field();
        screen = Image.createImage(GameCanvas.instance.width, GameCanvas.instance.height).getGraphics();
        // the last event of the shipped story, from its activation point on
        String[][] lines = new EventData(11, GameUtil.section(EventData.text((short) 2), "event11:", "event11End")).lines;
        int from = 0;
        while (!lines[from][0].equals("copyright")) {
            from++;
        }
        // The activation point must be followed directly by the pass.
        assertEquals("pass", lines[from + 1][0]);
        ScriptRecord script = new ScriptRecord();
        // Only the activation point and the pass run, not the rest of the event.
        script.lines = new String[][] {lines[from], lines[from + 1]};
        GameCanvas.instance.battle.eventManager.runScript(script);
        frames(3);
        assertTrue(topScreen() instanceof PurchaseScreen);

        buy(); // the stand-in refuses
        RankScreenTest.key(KeyCodes.confirmKey); // closes the notice
        RankScreenTest.key(KeyCodes.backKey);    // leaves the payment
        Alert.handleKey(KeyCodes.backKey);   // "购买失败"
        frames(3);
        assertTrue(topScreen() instanceof PurchaseScreen);
        // A refused payment keeps the purchase page open and leaves the story unpassed.
        assertFalse(SaveManager.passFlag);

        // With paid set, the SMS goes through on the next attempt.
        SmsPayment.paid = true;
        buy();
        // Dismisses the alert shown after the purchase.
        Alert.handleKey(KeyCodes.backKey);
        frames(3);
        // An empty screen stack means the purchase page has closed.
        assertNull(topScreen());
        assertTrue(SaveManager.passFlag);
    }
}
