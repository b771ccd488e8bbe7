import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Buying in the shops of shop.txt level 1: the money goes and the goods come, the count is
 * capped at what the money affords, and a weapon already owned is not sold again.
 */
public class ShopPanelTest {
    // Confirm opens the buy dialog, which takes keys once its opening animation has played.
    static void openBuyDialog(ShopPanel shop) {
        Graphics g = Image.createImage(GameCanvas.instance.width, GameCanvas.instance.height).getGraphics();
        shop.handleKey(KeyCodes.confirmKey);
        // 40 frames are taken as enough for the animation to finish; keys sent before it ends are
        // not acted on.
        for (int i = 0; i < 40; i++) {
            shop.paintContent(g);
        }
    }

    @Test
    public void itemShopSellsAsManyAsTheMoneyAffords() throws Exception {
        DriveScreenTest.field();
        SaveManager.teamMoney = 120;
        int kits = ItemInventory.countItem(1);
        ShopPanel shop = new ShopPanel(3, 1); // first row: item 1, price 50
        openBuyDialog(shop);
        GameCanvas.instance.battle.showScreen(shop); // the count keys are read as held keys
        GameCanvas c = GameCanvas.instance;
        // From a count of 1, two presses ask for 3; 120 money covers only 2 at 50, so 100 is paid
        // and 20 is left.
        for (int i = 0; i < 2; i++) { // 3 wanted, 2 affordable
            c.keyPressed(c.getKeyCode(Canvas.RIGHT));
            c.keyReleased(c.getKeyCode(Canvas.RIGHT));
        }
        c.keyPressed(KeyCodes.confirmKey);
        assertEquals(20, SaveManager.teamMoney);
        assertEquals(kits + 2, ItemInventory.countItem(1));
        Alert.handleKey(KeyCodes.backKey); // "获得 急救包x2"
    }

    @Test
    public void weaponShopSellsAWeaponOnce() throws Exception {
        DriveScreenTest.field();
        SaveManager.teamEquips = null;
        SaveManager.teamMoney = 250;
        ShopPanel shop = new ShopPanel(1, 1);
        shop.handleKey(5); // weapon 2, price 100
        openBuyDialog(shop);
        shop.handleKey(KeyCodes.confirmKey);
        assertEquals(150, SaveManager.teamMoney);
        assertEquals(2, SaveManager.teamEquips[0].id);
        // Buying the same weapon again changes neither the money nor the team list.
        openBuyDialog(shop);
        assertEquals(150, SaveManager.teamMoney);
        assertEquals(1, SaveManager.teamEquips.length);
    }
}
