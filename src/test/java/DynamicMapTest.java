import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The first scene's /building file as a new game loads it: a house part that blocks, then a
 * wall, a trap and a turret from /data/object.txt.
 */
public class DynamicMapTest {
    /**
     * Each test leaves its battle behind here, so the next test's field() starts from the title.
     */
    @After
    public void leaveTheGame() {
        GameCanvasTest.leave();
    }

    /**
     * The first actor that is an instance of kind, or null when the map has none.
     */
    private static Actor2 find(Class kind) {
        Actor2[] a = Battle.dynamicMap.actors;
        for (int i = 0; i < a.length; i++) {
            if (kind.isInstance(a[i])) {
                return a[i];
            }
        }
        return null;
    }

    @Test
    public void sceneLoadsPartsAndObjects() throws Exception {
        DriveScreenTest.field();
        DynamicMap map = Battle.dynamicMap;
        assertEquals(13, find(Turret.class).type);
        // the house blocks walking in its lower half only
        assertTrue(map.collides(new short[] {70, 330, 4, 4}, 1));
        assertFalse(map.collides(new short[] {70, 300, 4, 4}, 1));
        // Over a 480x480 area from the origin, only the house's lower half comes back as a block
        // rect.
        assertArrayEquals(new short[] {64, 320, 64, 32}, map.getBlockRects(new short[] {0, 0, 480, 480}));
        // a closed trap (state 1) blocks with its anim-1 boxes after an update
        map.update();
        assertArrayEquals(new short[] {84, 84, 32, 32}, find(Trap.class).getRectOfType(1));
        // the wall takes three hits, then leaves the map
        Wall wall = (Wall) find(Wall.class);
        // Counted before the hits, so the last assert shows that exactly one actor left.
        int count = map.actors.length;
        short[] box = {400, 160, 2, 2};
        assertTrue(Wall.collides(wall, box));
        assertTrue(Wall.collides(wall, box));
        assertTrue(Wall.collides(wall, box));
        assertEquals(count - 1, map.actors.length);
    }
}
