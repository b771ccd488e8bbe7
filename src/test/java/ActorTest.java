import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * In the first scene of a new game the player walks right on the held key and stops at the map's
 * collision rect (200,200,64,64); walking back away from it is free again, and a knockback stops
 * short of an enemy. An enemy out of the player's sight wanders: it walks (animation group 1) a
 * few steps the way it faces.
 */
public class ActorTest {
    @After
    public void leaveTheGame() {
        GameCanvasTest.leave();
    }

    @Test
    public void walkingAndKnockbackStopAtObstacles() throws Exception {
        DriveScreenTest.field();
        Graphics g = Image.createImage(GameCanvas.instance.width, GameCanvas.instance.height).getGraphics();
        Camera player = SaveManager.camera;
        // Starts left of the rect, at a y inside its rows 200-264.
        player.setPosition(150, 240);
        MapScreenTest.hold(Canvas.RIGHT, 30, g);
        short[] feet = player.getRectOfType(1);
        // The feet's right edge stops flush with the rect's left side at x 200, without
        // overlapping.
        assertEquals(200, feet[0] + feet[2]);
        // y is unchanged: a blocked move does not slide sideways.
        assertEquals(240, player.y);
        int stopped = player.x;
        MapScreenTest.hold(Canvas.LEFT, 3, g);
        assertTrue(player.x < stopped);
        // knocked back 20,10 with a zombie's feet ahead: the shortened move ends short of them
        player.setPosition(300, 100);
        // The zombie stands 18 right of and 8 below the player.
        Enemy zombie = new Enemy(1, 318, 108, 0, 0);
        Enemy.addEnemy(zombie);
        player.knockbackBy(22, 27);
        assertFalse(GameUtil.intersects(player.getRectOfType(1), zombie.getRectOfType(1)));
        // x ends at 320, 2 short of the full 22 push.
        assertEquals(320, player.x);
    }

    @Test
    public void anIdleEnemyWalksWhenItWanders() throws Exception {
        DriveScreenTest.field();
        Graphics g = Image.createImage(GameCanvas.instance.width, GameCanvas.instance.height).getGraphics();
        SaveManager.camera.setPosition(150, 400);
        Enemy zombie = new Enemy(1, 330, 60, 0, 0);
        Enemy.addEnemy(zombie);
        // Waits up to 20 frames for the zombie to start walking (action state 1).
        for (int i = 0; i < 20 && zombie.actionState != 1; i++) {
            GameCanvas.instance.frameCount++; // idle enemies decide every other frame
            GameCanvas.instance.paint(g);
        }
        // Fixing the facing makes the randomly chosen direction predictable.
        zombie.setFacing(0); // the wander's random facing: down
        GameCanvas.instance.paint(g);
        assertEquals(4, zombie.sprite.getAnimId()); // walk, facing 0
        // Facing 0 is down, so y grows.
        assertTrue(zombie.y > 60);
    }
}
