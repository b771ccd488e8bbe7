import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;

public class PathFinderTest {

    // GameUtil measures its font when loaded; outside the emulator that needs a device.
    @BeforeClass
    public static void device() {
        if (DeviceFactory.getDevice() != null) {
            return;
        }
        final Object fonts = Proxy.newProxyInstance(FontManager.class.getClassLoader(), new Class[] {FontManager.class},
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        // Every int the font manager is asked for comes back as 12; everything
                        // else is null.
                        return m.getReturnType() == int.class ? Integer.valueOf(12) : null;
                    }
                });
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        // Only getFontManager gives a real object; every other device call returns
                        // null.
                        return m.getName().equals("getFontManager") ? fonts : null;
                    }
                }));
    }

    @Test
    public void findsAWayRoundARect() {
        // o is 0 and then 100: two passes with the same layout, shifted.
        for (short o = 0; o <= 100; o += 100) { // and in an area away from the origin
            short[] wall = {(short) (o + 40), o, 20, 80};
            // Start and goal lie on either side of the 20x80 wall, both at y o+40.
            short[][] path = PathFinder.findPath(o + 20, o + 40, o + 80, o + 40, 5, new short[] {0, 0, 6, 6}, wall, new short[] {o, o, 100, 100}, true);
            assertNotNull(path);
            for (int i = 0; i < path.length; i++) {
                // Each path point is the centre of a 6x6 body, so the box starts 3 px up and left
                // of it.
                short[] body = {(short) (path[i][0] - 3), (short) (path[i][1] - 3), 6, 6};
                assertFalse(GameUtil.intersects(body, wall));
            }
            // The path must end exactly on the goal point.
            assertArrayEquals(new short[] {(short) (o + 80), (short) (o + 40)}, new short[] {path[path.length - 1][0], path[path.length - 1][1]});
        }
    }
}
