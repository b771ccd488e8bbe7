import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * In the first scene of a new game the player walks right on the held key and stops at the map's
 * collision rect (200,200,64,64); walking back away from it is free again.
 */
public class ActorTest {
    @After
    public void leaveTheGame() {
        GameCanvasTest.leave();
    }

    @Test
    public void walkingStopsAtTheMapRect() throws Exception {
        DriveScreenTest.field();
        Graphics g = Image.createImage(GameCanvas.instance.width, GameCanvas.instance.height).getGraphics();
        Camera player = SaveManager.camera;
        player.setPosition(150, 240);
        MapScreenTest.hold(Canvas.RIGHT, 30, g);
        short[] feet = player.getRectOfType(1);
        assertEquals(200, feet[0] + feet[2]);
        assertEquals(240, player.y);
        int stopped = player.x;
        MapScreenTest.hold(Canvas.LEFT, 3, g);
        assertTrue(player.x < stopped);
    }
}
