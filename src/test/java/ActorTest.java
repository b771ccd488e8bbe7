import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The player walks through Actor's own move code on the sample map and stops at its collision
 * rect (200,200,64,64).
 */
public class ActorTest {

    private static final Class[] STATE = {GameCanvas.class, Battle.class, BattleScene.class, GameData.class,
        SaveManager.class, BattleRole.class, Enemy.class, Sprite.class, Wall.class, Trap.class, Turret.class, AnimationLoader.class};
    private static Object[][] kept;

    @ClassRule
    public static ExternalResource field = field();

    // the set-up of every test that builds a field; the others take it as their @ClassRule too
    static ExternalResource field() {
        return new ExternalResource() {
            protected void before() throws Exception {
                DataGrammarTest.fontDevice();
                keep();
            }

            protected void after() {
                try {
                    restore();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

    // The game keeps its state in statics, and the other tests share this JVM: keep them (lists
    // and caches by content) before scene() replaces them, and put them back after.
    static void keep() throws Exception {
        kept = new Object[STATE.length][];
        for (int c = 0; c < STATE.length; c++) {
            Field[] fields = STATE[c].getDeclaredFields();
            kept[c] = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                if (Modifier.isStatic(fields[i].getModifiers()) && !Modifier.isFinal(fields[i].getModifiers())) {
                    fields[i].setAccessible(true);
                    Object v = fields[i].get(null);
                    kept[c][i] = v instanceof Hashtable ? ((Hashtable) v).clone() : v instanceof Vector ? ((Vector) v).clone() : v;
                }
            }
        }
    }

    static void restore() throws Exception {
        for (int c = 0; c < STATE.length; c++) {
            Field[] fields = STATE[c].getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (Modifier.isStatic(fields[i].getModifiers()) && !Modifier.isFinal(fields[i].getModifiers())) {
                    fields[i].setAccessible(true);
                    fields[i].set(null, kept[c][i]);
                }
            }
        }
    }

    // A canvas and a battle scene holding the sample map, built without their constructors
    // (those start the game thread and load the whole HUD).
    static Camera scene() throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        java.lang.reflect.Method bare = unsafe.getClass().getMethod("allocateInstance", Class.class);
        GameCanvas.instance = (GameCanvas) bare.invoke(unsafe, GameCanvas.class);
        GameCanvas.instance.battle = (Battle) bare.invoke(unsafe, Battle.class);
        BattleScene scene = (BattleScene) bare.invoke(unsafe, BattleScene.class);
        scene.map = new TileMap();
        scene.map.load("/map/field1.map");
        scene.mapWidth = scene.map.getWidth();
        scene.mapHeight = scene.map.getHeight();
        GameCanvas.instance.battle.scene = scene;
        Battle.dynamicMap = new DynamicMap();
        SaveManager.camera = new Camera(0, 0, 3);
        Battle.dynamicMap.add(SaveManager.camera);
        return SaveManager.camera;
    }

    @Test
    public void walksUntilTheMapRect() throws Exception {
        Camera player = scene();
        player.setPosition(180, 240);
        for (int i = 0; i < 10; i++) {
            player.startMoveTo((byte) 3);
        }
        short[] feet = player.getRectOfType(1);
        assertEquals(200, feet[0] + feet[2]);
        assertEquals(240, player.y);
        assertEquals(1, player.actionState);
        // walking back away from the rect is free again
        player.startMoveTo((byte) 2);
        assertEquals(188, player.x);
    }

    @Test
    public void registeredRoleIsFoundByItsRoleId() throws Exception {
        scene();
        BattleScene.roleIds = new short[] {5};
        BattleScene.roleTitles = new String[] {"player.av"};
        BattleScene.roleLevels = new byte[] {0};
        BattleScene.roleFlags = new byte[] {1};
        BattleRole.initRegistry();
        BattleRole.register(new BattleRole(5, 200, 200, 0));
        assertEquals(5, Battle.findActor((short) 5).id);
    }
}
