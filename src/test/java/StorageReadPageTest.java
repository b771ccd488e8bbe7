import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * A game saved through the save page is loaded again from the drive's death menu: the wreck is
 * left behind (the drive no longer counts as active) and the saved money is back.
 */
public class StorageReadPageTest {
    @Test
    public void loadFromTheDriveDeathMenuRestoresTheSave() throws Exception {
        DriveScreenTest.field();
        final GameCanvas c = GameCanvas.instance;
        // The save holds 77; the money is set to 5 afterwards, so only a load can bring 77 back.
        SaveManager.teamMoney = 77;
        c.battle.showScreen(new StorageReadPage((byte) 0));
        c.keyPressed(KeyCodes.confirmKey); // slot 1, written by the task queue
        // The save runs on the task queue, so the test waits for its alert rather than checking at
        // once.
        RankScreenTest.waitUntil("the save", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Alert.isShowing()); // "存档已完成！"
            }
        });
        // Confirm closes the alert; back leaves the save page.
        c.keyPressed(KeyCodes.confirmKey);
        c.keyPressed(KeyCodes.backKey);
        SaveManager.teamMoney = 5;
        DriveScreenTest.startDrive();
        // With no health, the drive goes into its death menu, state 5.
        DriveScreen.instance.health = 0;
        DriveScreenTest.drive("the death menu", false, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(DriveScreenTest.state() == 5);
            }
        });
        // Kept so the test can check that the load puts a new battle in its place.
        Battle wrecked = c.battle;
        DriveScreenTest.press(Canvas.DOWN); // "读取存档" (revive is first when billing is on)
        // Unless GameData.vibrateOn is set, one DOWN passes the load entry, so UP steps back onto
        // it.
        if (!GameData.vibrateOn) {
            DriveScreenTest.press(Canvas.UP);
        }
        c.keyPressed(KeyCodes.confirmKey);
        c.keyPressed(KeyCodes.confirmKey); // load slot 1
        assertEquals(77, SaveManager.teamMoney);
        assertNotSame(wrecked, c.battle);
        assertFalse(DriveScreen.isActive());
    }
}
