import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * In a new game the player fires the pistol (weapon 2, ammo 6 of data.txt) at the enemies right
 * in front of him: a shot hits a gunner (enemy 2), and three zombies (enemy 1) falling
 * finish the opening's task 1 and drop enemy 1's loot.
 */
public class BulletTest {
    private static Field random;

    @After
    public void leaveTheGame() throws Exception {
        // Restores Draw's random so later tests don't see every chance come up.
        if (random != null) {
            random.set(null, new Random());
        }
        GameCanvasTest.leave();
    }

    /**
     * Any SpriteEffect on the map counts as dropped loot.
     */
    private static boolean dropped() {
        Actor2[] a = Battle.dynamicMap.actors;
        for (int i = 0; i < a.length; i++) {
            if (a[i] instanceof SpriteEffect) {
                return true;
            }
        }
        return false;
    }

    // Fires every fourth frame until the enemy next to the player is down to less than the given
    // health.
    private static void fight(Enemy enemy, int below) throws Exception {
        GameCanvas c = GameCanvas.instance;
        Graphics g = Image.createImage(c.width, c.height).getGraphics();
        Enemy.addEnemy(enemy);
        // Gives up after 20 s; the assert below then fails.
        long end = System.currentTimeMillis() + 20000;
        for (int i = 0; enemy.health >= below && System.currentTimeMillis() < end; i++) {
            // Health is refilled each frame so enemy strikes cannot kill the player.
            SaveManager.camera.stats[1] = 100;
            // Presses and releases FIRE every fourth frame so each press fires a new shot.
            if (i % 4 == 0) {
                c.keyPressed(c.getKeyCode(Canvas.FIRE));
                c.keyReleased(c.getKeyCode(Canvas.FIRE));
            }
            c.paint(g);
            Thread.sleep(10);
        }
        assertTrue(enemy.health < below);
    }

    @Test
    public void shotsHitAndFallenZombiesDropAndCountForTheTask() throws Exception {
        DriveScreenTest.field();
        random = Draw.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(null, new Random() {
            public int nextInt(int bound) {
                return 0; // every drop chance comes up
            }
        });
        GameCanvas c = GameCanvas.instance;
        final Graphics g = Image.createImage(c.width, c.height).getGraphics();
        Camera player = SaveManager.camera;
        RangedWeapon pistol = (RangedWeapon) Equipment.create(2);
        Equipment.addToTeam(pistol);
        player.equipWeapon(pistol);
        // 100 bullets are enough for every fight below.
        ItemInventory.addItem(pistol.getBulletId(), 100);
        player.setPosition(300, 400);
        // A single frame of RIGHT turns the player to face the enemies.
        MapScreenTest.hold(Canvas.RIGHT, 1, g); // face right
        // a gunner (enemy 2) keeps its distance and does not strike: only a shot takes its health
        Enemy gunner = new Enemy(2, player.x + 30, player.y, 2, 0);
        // Passing the gunner's current health as the limit makes any damage end the fight.
        fight(gunner, gunner.health);
        // The gunner does not count for the task, so it stays open.
        assertEquals(1, SaveManager.doTasks.length);
        for (int kill = 0; kill < 3; kill++) {
            // A limit of 1 means the fight ends only once the zombie is dead.
            fight(new Enemy(1, player.x + 30, player.y, 2, 0), 1); // shot down, or struck: a zombie dies striking
        }
        // With task 1 done, doTasks empties to null and taskStates[0] becomes 1.
        assertNull(SaveManager.doTasks);
        assertEquals(1, SaveManager.taskStates[0]);
        // The loot can appear a few frames after the last kill, so the test paints until it shows.
        RankScreenTest.waitUntil("the loot", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                GameCanvas.instance.paint(g);
                return Boolean.valueOf(dropped());
            }
        });
    }
}
