import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * On the world map (by car) the cursor is steered from the current location to the other one,
 * snaps onto it, and confirming starts the drive there.
 */
public class MapScreenTest {
    /**
     * Each frame held is painted, so the cursor moves once per frame; the key is released
     * afterwards so it is not left down.
     */
    static void hold(int action, int frames, Graphics g) {
        GameCanvas c = GameCanvas.instance;
        c.keyPressed(c.getKeyCode(action));
        for (int i = 0; i < frames; i++) {
            c.paint(g);
        }
        c.keyReleased(c.getKeyCode(action));
    }

    @Test
    public void confirmOnAnotherLocationStartsTheDrive() throws Exception {
        DriveScreenTest.field();
        EventFlags.set(10); // 码头 is shown once its event (scene.txt uimap condition) has happened
        Graphics g = Image.createImage(GameCanvas.instance.width, GameCanvas.instance.height).getGraphics();
        GameCanvas.instance.battle.showScreen(new MapScreen((byte) 1)); // the cursor starts on the current location
        // Index of the current location among the two uimap entries; the target is the other one.
        int from = BattleScene.uimapIds[0] == GameCanvas.instance.battle.scene.getSceneWeight() ? 0 : 1;
        int dx = BattleScene.uimapRects[1 - from][0] - BattleScene.uimapRects[from][0];
        int dy = BattleScene.uimapRects[1 - from][1] - BattleScene.uimapRects[from][1];
        // 3 px a frame, stopping short; the cursor then snaps onto the location
        hold(dx > 0 ? Canvas.RIGHT : Canvas.LEFT, Math.abs(dx) / 3 - 1, g);
        hold(dy > 0 ? Canvas.DOWN : Canvas.UP, Math.abs(dy) / 3 - 1, g);
        // Frames with no key held, for the cursor to snap before the confirm.
        for (int i = 0; i < 12; i++) {
            GameCanvas.instance.paint(g);
        }
        GameCanvas.instance.keyPressed(KeyCodes.confirmKey);
        assertEquals(8, GameCanvas.instance.battle.mode);
        assertTrue(DriveScreen.isActive());
    }
}
