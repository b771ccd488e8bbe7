import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertArrayEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class PathFinderTest {

    @BeforeClass
    public static void device() {
        DataGrammarTest.fontDevice();
    }

    @Test
    public void findsAWayRoundARect() {
        short[] wall = {40, 0, 20, 80};
        short[][] path = PathFinder.findPath(20, 40, 80, 40, 5, new short[] {0, 0, 6, 6}, wall, new short[] {0, 0, 100, 100}, true);
        assertNotNull(path);
        for (int i = 0; i < path.length; i++) {
            short[] body = {(short) (path[i][0] - 3), (short) (path[i][1] - 3), 6, 6};
            assertFalse(GameUtil.intersects(body, wall));
        }
        assertArrayEquals(new short[] {80, 40}, new short[] {path[path.length - 1][0], path[path.length - 1][1]});
    }
}
