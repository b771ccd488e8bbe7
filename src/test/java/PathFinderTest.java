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
                        return m.getReturnType() == int.class ? Integer.valueOf(12) : null;
                    }
                });
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        return m.getName().equals("getFontManager") ? fonts : null;
                    }
                }));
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
