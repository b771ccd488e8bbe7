import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;

/**
 * The data grammar, read through the game's own loaders (Config.load, GameData's uiPos blocks).
 */
public class DataGrammarTest {

    // GameUtil measures its font when loaded; outside the emulator that needs a device.
    @BeforeClass
    public static void fontDevice() {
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

    @AfterClass
    public static void restore() {
        Config.load("/data/config.txt");
        GameData.loadUiPos();
    }

    @Test
    public void configReadsValuesListsAndKeepsDefaultsForAbsentKeys() {
        Config.load("/test/config.txt");
        assertTrue(Config.debug);
        assertFalse(Config.alphaFill);
        assertArrayEquals(new String[] {"ab_", "cd_"}, Config.rmsNames);
        assertArrayEquals(new short[] {240, 320}, Config.screenSize);
        assertArrayEquals(new short[] {1500, 2000}, Texts.slideDurations);
        assertArrayEquals(new int[] {0xFFFFFF, 0}, Texts.slideColors);
        // a key matches only at a line start: "rmsCount=5" inside the crack list is not the key
        assertArrayEquals(new String[] {"cr", "rmsCount=5"}, Config.crackNames);
        // absent keys: rmsCount falls back to 3, outline keeps its default, lists are null
        assertEquals(3, Config.rmsCount);
        assertTrue(Config.outline);
        assertNull(Texts.slidePaths);
    }

    @Test
    public void uiPosBlocksMatchWholeMarkerLines() throws Exception {
        GameData.loadUiPos();
        assertTrue(GameUtil.getInt(GameData.lookupUiPos("shop"), "panBgW") > 0);

        Field text = GameData.class.getDeclaredField("uiPosText");
        text.setAccessible(true);
        text.set(null, GameUtil.readText("/test/uipos.txt"));
        String enemy = GameData.lookupUiPos("enemy");
        // "enemy:" is a whole line: not the end of the "desc" row in the enemyatk block before it;
        // "hp=" is a line start: not inside "maxhp=99"
        assertEquals(30, GameUtil.getInt(enemy, "hp"));
        assertEquals(9, GameUtil.readByte(GameData.lookupUiPos("enemyatk"), "hp"));
        assertEquals("敌人", GameUtil.readString(enemy, "name"));
        assertArrayEquals(new short[] {10, 20, 30, 40}, GameUtil.readShorts(enemy, "spawn"));
        short[][] drops = GameUtil.parseTable(GameUtil.readString(enemy, "drops"), "|", ",");
        assertArrayEquals(new short[] {1, 50}, drops[0]);
        assertArrayEquals(new short[] {2, 3, 1}, drops[1]);
        assertNull(GameData.lookupUiPos("boss"));
        assertEquals(0, GameUtil.getInt(enemy, "absent"));
        assertNull(GameUtil.readShorts(enemy, "absent"));
    }
}
