import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The driving game started from the world map's track 1: a wreck ends in the death menu, a revive
 * spares the car for a while, a lone opponent stays on the road, the finish line hands over to
 * the destination scene, and the pause menu resumes the drive.
 */
public class DriveScreenTest {
    /**
     * One off-screen image for every paint in these tests; field() makes a new one, so it always
     * has the current canvas size.
     */
    private static Graphics screen;

    // A story game in its first scene, past the opening script (its dialogue is clicked through).
    static void field() throws Exception {
        if (GameCanvas.instance != null) {
            GameCanvasTest.leave(); // the game another test left: its pending scene change would carry over
        }
        GameCanvasTest.title();
        if (Alert.isShowing()) {
            Alert.handleKey(KeyCodes.backKey); // a message another test left open takes the keys
        }
        screen = Image.createImage(GameCanvas.instance.width, GameCanvas.instance.height).getGraphics();
        // Mode 0 is the mode the title test finds set after it starts a new story game.
        SaveManager.setMode(0);
        DriveScreen.instance = null; // as the title's return clears it
        GameCanvas.instance.startGame();
        // The limit is wall time, not frames, so a slow machine paints more frames instead of
        // failing early.
        long end = System.currentTimeMillis() + 60000;
        // the opening event is the first to finish; input comes back when its script ends
        for (int i = 0; System.currentTimeMillis() < end && !(SaveManager.finishedEvents != null && Battle.isInputEnabled()); i++) {
            GameCanvas.instance.paint(screen);
            // A key goes in only on every third frame.
            if (i % 3 == 0 && Battle.isStarted() && !Battle.isInputEnabled()) {
                GameCanvas.instance.keyPressed(51); // only while the script runs: near a role it would talk
            }
            if (i % 5 == 0) {
                Thread.sleep(2); // the loading thread runs meanwhile
            }
        }
        if (SaveManager.finishedEvents == null || !Battle.isInputEnabled()) {
            throw new AssertionError("the opening script did not end");
        }
    }

    /**
     * Read by reflection, since member() makes the field accessible whatever its declared access.
     */
    static byte state() throws Exception {
        return member("state").getByte(DriveScreen.instance);
    }

    static Field member(String name) throws Exception {
        // getDeclaredField looks only in DriveScreen itself, not its superclasses, and throws
        // NoSuchFieldException for an unknown name.
        Field f = DriveScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // Paints frame after frame (the game runs in paint) until done; keepHealthy stops wrecks.
    static void drive(String what, boolean keepHealthy, Callable<Boolean> done) throws Exception {
        // done is checked before each frame, so a condition that already holds paints nothing.
        long end = System.currentTimeMillis() + 60000;
        for (int i = 0; System.currentTimeMillis() < end && !done.call().booleanValue(); i++) {
            // Health is reset before every paint, so no frame sees a wreck.
            if (keepHealthy && DriveScreen.instance != null) {
                DriveScreen.instance.health = 100;
            }
            GameCanvas.instance.paint(screen);
            if (i % 20 == 0) {
                Thread.sleep(2); // the loading thread runs meanwhile
            }
        }
        // A last check after the minute, so a condition met on the final frame still passes.
        if (!done.call().booleanValue()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    static void press(int action) {
        GameCanvas c = GameCanvas.instance;
        c.keyPressed(c.getKeyCode(action));
        c.keyReleased(c.getKeyCode(action)); // held keys are static: a key left down steers the next test
    }

    static void startDrive() throws Exception {
        // Track 1 as the world map starts it; mode 8 is also what the map test asserts once a
        // drive begins.
        DriveScreen.enter(1, 1);
        assertEquals(8, GameCanvas.instance.battle.mode);
        drive("the road", true, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(state() == 2);
            }
        });
    }

    @Test
    public void wreckOpensTheDeathMenuAndARevivedCarIsUnhurtInItsGrace() throws Exception {
        field();
        startDrive();
        // Health 0 with keepHealthy off lets the next frames turn the wreck into the death menu.
        DriveScreen.instance.health = 0;
        drive("the death menu", false, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(state() == 5);
            }
        });
        GameCanvas.instance.keyPressed(KeyCodes.confirmKey); // 原地复活
        assertEquals(6, state());
        DriveScreen.revive(); // as the paid purchase does, then its page closes
        // The closing callback of the purchase page, made after revive() in the same order as the
        // paid purchase.
        DriveScreen.instance.call();
        drive("the grace", false, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(state() == 2);
            }
        });
        DriveSlot block = new DriveSlot(DriveScreen.instance, 2); // a road block, -20 health
        AnimatedSprite car = (AnimatedSprite) member("player").get(DriveScreen.instance);
        // Placed on the car's own position so the block overlaps it on the next frame; health
        // still 100 shows the grace spared it.
        block.sprite.setPosition(car.x, car.y);
        // The block becomes the only opponent, so nothing else on the road can touch the car.
        member("opponents").set(DriveScreen.instance, new DriveSlot[] {block});
        GameCanvas.instance.paint(screen);
        assertEquals(100, DriveScreen.instance.health);
    }

    @Test
    public void aLoneOpponentStaysOnTheRoad() throws Exception {
        field();
        startDrive();
        member("trackSpriteIds").set(DriveScreen.instance, new byte[] {3}); // road blocks only: they come one at a time
        drive("a road block", true, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A finished track clears the instance, so null also ends the wait; the assert
                // below tells the two cases apart.
                return Boolean.valueOf(DriveScreen.instance == null || member("opponents").get(DriveScreen.instance) != null);
            }
        });
        assertNotNull("the road stayed empty to the finish", DriveScreen.instance);
    }

    @Test
    public void finishLineLeadsToTheDestinationScene() throws Exception {
        field();
        startDrive();
        drive("the end of the track", true, new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(DriveScreen.instance == null);
            }
        });
        // Mode 0 once the drive is gone; the destination scene then loads until the battle reaches
        // state 3.
        assertEquals(0, GameCanvas.instance.battle.mode);
        drive("the destination", false, new Callable<Boolean>() {
            public Boolean call() {
                // State 3 is also what the title test waits for once the first scene is up.
                return Boolean.valueOf(GameCanvas.instance.battle.state == 3);
            }
        });
        assertEquals(2, GameCanvas.instance.battle.scene.getSceneId());
    }

    @Test
    public void pauseMenuResumesTheDrive() throws Exception {
        field();
        startDrive();
        // Confirm while driving opens the pause menu, state 8; back then returns to 2, the state
        // startDrive waits for.
        GameCanvas.instance.keyPressed(KeyCodes.confirmKey);
        assertEquals(8, state());
        GameCanvas.instance.paint(screen);
        GameCanvas.instance.keyPressed(KeyCodes.backKey);
        assertEquals(2, state());
    }
}
