import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The in-game system menu on the left soft key: its last entry asks for confirmation and then
 * goes back to the title.
 */
public class MainMenuScreenTest {
    @Test
    public void backToTitleAfterConfirmation() throws Exception {
        DriveScreenTest.field();
        GameCanvas c = GameCanvas.instance;
        // With openSysUI set, the confirm key opens the system menu.
        SaveManager.openSysUI = true;
        c.keyPressed(KeyCodes.confirmKey);
        DriveScreenTest.press(Canvas.UP); // wraps to "回主菜单"
        c.keyPressed(KeyCodes.confirmKey);
        assertTrue(Alert.isShowing());
        // The confirmation shows over the game; the canvas stays in state 5 until it is confirmed.
        assertEquals(5, GameCanvas.state);
        c.keyPressed(KeyCodes.confirmKey);
        assertNull(c.battle);
        assertEquals(0, GameCanvas.state);
    }
}
