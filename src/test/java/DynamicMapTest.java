import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The sample /building file as BattleScene loads it: a house part that blocks, then a wall,
 * a trap and a turret from /data/object.txt.
 */
public class DynamicMapTest {

    @ClassRule
    public static ExternalResource field = ActorTest.field();

    @Test
    public void loadsPartsAndObjects() throws Exception {
        ActorTest.scene();
        Wall.loadData();
        Trap.loadData();
        Turret.loadData();
        SaveManager.mechStates = Draw.copyOf(Trap.defaultMechStates);
        SaveManager.mechineStates = Draw.copyOf(Turret.defaultStates);
        DynamicMap map = Battle.dynamicMap;
        map.setPhase(1);
        map.load("/building/field1.dat", "/sprite/", "/sprite/pics");
        Actor2[] a = map.actors;
        assertEquals(4, a.length);
        assertArrayEquals(new byte[] {1, 12, 5, 13}, new byte[] {a[0].type, a[1].type, a[2].type, a[3].type});
        // the house blocks walking in its lower half only
        assertTrue(map.collides(new short[] {70, 330, 4, 4}, 1));
        assertFalse(map.collides(new short[] {70, 300, 4, 4}, 1));
        assertArrayEquals(new short[] {64, 320, 64, 32}, map.getBlockRects(new short[] {0, 0, 480, 480}));
        // a closed trap (state 1) blocks with its anim-1 boxes after an update
        map.update();
        assertArrayEquals(new short[] {84, 84, 32, 32}, a[2].getRectOfType(1));
        // the wall takes three hits, then leaves the map
        short[] box = {400, 160, 2, 2};
        assertTrue(Wall.collides((Wall) a[1], box));
        assertTrue(Wall.collides((Wall) a[1], box));
        assertTrue(Wall.collides((Wall) a[1], box));
        assertEquals(3, map.actors.length);
    }
}
