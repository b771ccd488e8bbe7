import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sample .av files read through the loader the game uses (Draw.loadSprite): the boxes Actor
 * collides and hits with, placed at the position and mirrored with the sprite.
 */
public class AnimatedSpriteTest {

    @BeforeClass
    public static void device() {
        // Shares PathFinderTest's device setup so resources can load.
        PathFinderTest.device();
    }

    @Test
    public void playerBoxesFollowPositionAndMirroring() {
        AnimatedSprite player = Draw.loadSprite(null, "/role/player.av", -1, true);
        player.setAnimId(7);
        player.setPosition(100, 50);
        // Box 1 sits at offset -8, -6 from the position: 100 - 8 = 92 and 50 - 6 = 44.
        assertArrayEquals(new short[] {92, 44, 16, 6}, player.getRectOfType(1));
        // melee right (anim 11): the attack box sits right of the body, and left when mirrored
        player.setAnimId(11);
        player.setFrame(4);
        assertArrayEquals(new short[] {112, 20, 20, 20}, player.getRectOfType(3));
        player.setMirrored(true);
        // Mirroring flips the box around x 100: its right edge moves from 100 + 12 to 100 - 12 =
        // 88, so x = 88 - 20 = 68.
        assertArrayEquals(new short[] {68, 20, 20, 20}, player.getRectOfType(3));
        // Bounds are relative to the position and stay symmetric after mirroring.
        assertArrayEquals(new short[] {-12, -40, 24, 40}, player.getBounds());
        // A frame without a box of that type gives null.
        assertNull(player.getRectOfType(7));
    }
}
