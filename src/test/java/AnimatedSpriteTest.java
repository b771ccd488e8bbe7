import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The sample .av files read through the loader the game uses (Draw.loadSprite).
 */
public class AnimatedSpriteTest {

    @ClassRule
    public static ExternalResource field = ActorTest.field();

    @Test
    public void playerFramesBoxesAndMirroring() {
        AnimatedSprite player = Draw.loadSprite(null, "/role/player.av", -1, true);
        assertEquals(24, player.getAnimCount());
        player.setAnimId(7);
        assertEquals(4, player.getAnimLength());
        player.setPosition(100, 50);
        assertArrayEquals(new short[] {92, 44, 16, 6}, player.getRectOfType(1));
        // melee right (anim 11): the attack box sits right of the body, and left when mirrored
        player.setAnimId(11);
        player.setFrame(4);
        assertArrayEquals(new short[] {112, 20, 20, 20}, player.getRectOfType(3));
        player.setMirrored(true);
        assertArrayEquals(new short[] {68, 20, 20, 20}, player.getRectOfType(3));
        assertArrayEquals(new short[] {-12, -40, 24, 40}, player.getBounds());
        assertNull(player.getRectOfType(7));
        // frame rects are copies: Actor adds the position into them
        assertNotSame(player.getAnchors(), player.getAnchors());
        player.nextFrame(false);
        player.nextFrame(false);
        assertEquals(6, player.getFrame());
        for (int i = 0; i < 10; i++) {
            player.nextFrame(false);
        }
        assertEquals(11, player.getFrame());
        player.nextFrame(true);
        assertEquals(0, player.getFrame());
    }
}
