import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * On the world map (by car) the cursor is steered from the current location to the docks, snaps
 * onto it, and confirming starts the drive there.
 */
public class MapScreenTest {
    private static void hold(int action, int frames, Graphics g) {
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
        Graphics g = Image.createImage(GameCanvas.instance.width, GameCanvas.instance.height).getGraphics();
        GameCanvas.instance.battle.showScreen(new MapScreen((byte) 1));
        hold(Canvas.RIGHT, 35, g); // from 40,60 to 145,60
        hold(Canvas.DOWN, 20, g); // to 145,120, 5 px short of the docks at 150,120
        for (int i = 0; i < 8; i++) {
            GameCanvas.instance.paint(g);
        }
        GameCanvas.instance.keyPressed(KeyCodes.confirmKey);
        assertEquals(8, GameCanvas.instance.battle.mode);
        assertTrue(DriveScreen.isActive());
    }
}
