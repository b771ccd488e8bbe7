import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The player walks through Actor's own move code on the sample map and stops at its collision
 * rect (200,200,64,64).
 */
public class ActorTest {

    @BeforeClass
    public static void device() {
        DataGrammarTest.fontDevice();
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
}
