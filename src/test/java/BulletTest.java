import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * A pistol bullet (ammo 3 of data.txt) flies right from the player and hits an enemy (type 1 of
 * data.txt) through Sprite.spawn/updateAll and Bullet's own hit test.
 */
public class BulletTest {

    @ClassRule
    public static ExternalResource field = ActorTest.field();

    @Test
    public void bulletHitsEnemy() throws Exception {
        Camera player = ActorTest.scene();
        player.setPosition(300, 400);
        // enemy row 1 and ammo row 3 as TitleScene stores them
        GameData.spriteIds = new short[] {1};
        GameData.mapTiles = new byte[][] {{0}};
        GameData.labels = new String[] {"enemy1.av"};
        GameData.colors = new int[] {100};
        GameData.flags = new byte[] {2};
        GameData.xPositions = new short[] {80};
        GameData.yPositions = new short[] {20};
        GameData.widths = new short[] {5};
        GameData.heights = new short[] {2};
        GameData.frameIndexes = new short[] {0};
        GameData.startFrames = new short[] {1000};
        GameData.speakerIds = new byte[] {2};
        GameData.stateCodes = new byte[] {0};
        GameData.levelCodes = new byte[] {0};
        GameData.modeCodes = new byte[] {1};
        GameData.rewards = new short[] {3};
        GameData.unlockFlags = new byte[] {1};
        GameData.extraFlags = new byte[] {6};
        GameData.prices = new short[] {10};
        GameData.bonuses = new short[] {0};
        GameData.chapterNames = new String[] {"hit.av"};
        GameData.tileLayers = new byte[][] {null};
        GameData.bgmIds = new byte[] {10};
        GameData.lines = new String[] {"bullet.av"};
        GameData.choiceTexts = new String[] {null};
        Enemy enemy = new Enemy(1, 380, 405, 2, 0);
        Battle.dynamicMap.add(enemy);

        Sprite.spawn(3, 20, Actor.SIDE_PLAYER, 5, 200, 310, 380, 0, player, null);
        for (int i = 0; i < 30 && enemy.health == 100; i++) {
            Sprite.updateAll();
        }
        // power 10 + 20 less armor 2
        assertEquals(72, enemy.health);
        assertEquals(5, enemy.actionState);
        assertTrue(enemy.x > 380);
        // the spent bullet left the map: only the player and the enemy remain
        assertEquals(2, Battle.dynamicMap.actors.length);
    }
}
