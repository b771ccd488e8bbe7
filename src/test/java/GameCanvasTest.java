import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * The start through the canvas: logo slides, the title load, "press any key", the main menu, and
 * a new story game at the difficulty chosen on the way.
 */
public class GameCanvasTest {
    /**
     * Shared with paintUntil; title() makes it again at the size of the current canvas.
     */
    private static Graphics screen;

    // The canvas is not shown headless, so the test steps its frames and paints it itself.
    static void paintUntil(String what, final Callable<Boolean> done) throws Exception {
        RankScreenTest.waitUntil(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                GameCanvas.instance.frameCount++;
                GameCanvas.instance.paint(screen);
                return done.call();
            }
        });
    }

    // A new canvas past its slides, with the title loaded and waiting for a key.
    static TitleScene title() throws Exception {
        // The platform with no payServer and no usecoin.
        RankScreenTest.midp(null, null);
        System.setProperty("microedition.profiles", "MIDP-2.0"); // as MicroEmulator sets it for a MIDlet
        screen = Image.createImage(GameCanvas.instance.width, GameCanvas.instance.height).getGraphics();
        if (GameData.weaponIds == null) {
            GameData.enemyIds = null; // another test's stand-in table would skip the data.txt load
        }
        final Field title = GameCanvas.class.getDeclaredField("title");
        title.setAccessible(true);
        // State 1 is where the title waits for a key.
        paintUntil("the title", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                TitleScene t = (TitleScene) title.get(GameCanvas.instance);
                return Boolean.valueOf(t != null && TitleScene.getState(t) == 1);
            }
        });
        if (Alert.isShowing()) {
            Alert.handleKey(KeyCodes.backKey); // a message another test left open would take the keys
        }
        return (TitleScene) title.get(GameCanvas.instance);
    }

    // The battle a test started is released, so it does not run on into the next test.
    @After
    public void leaveTheGame() {
        leave();
    }

    static void leave() {
        // Battle first, then the canvas's reference to it, then canvas state 0, which the
        // main-menu test sees after going back to the title.
        Battle.reset();
        GameCanvas.instance.battle = null;
        GameCanvas.state = 0;
    }

    static void press(int action) {
        GameCanvas c = GameCanvas.instance;
        c.keyPressed(c.getKeyCode(action));
        // Released at once, so no key stays held into the next step.
        c.keyReleased(c.getKeyCode(action));
    }

    @Test
    public void titleMenuStartsAStoryGameAtTheChosenDifficulty() throws Exception {
        final TitleScene t = title();
        GameCanvas c = GameCanvas.instance;
        press(Canvas.FIRE);
        // One FIRE takes the title from state 2's key wait to the main menu, state 2.
        assertEquals(2, TitleScene.getState(t));
        c.keyPressed(c.getKeyCode(Canvas.DOWN));
        assertTrue(GameCanvas.isKeyDown(Canvas.DOWN));
        c.keyReleased(c.getKeyCode(Canvas.DOWN));
        assertFalse(GameCanvas.isKeyDown(Canvas.DOWN));
        // A single press and release moved the cursor by exactly one entry.
        assertEquals(1, TitleScene.getMainList(t).getSelectedIndex());
        press(Canvas.UP);
        press(Canvas.FIRE); // story mode, acted on when the gun and bomb have played
        paintUntil("the story sub menu", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(TitleScene.getState(t) == 3);
            }
        });
        TitleScene.getSubList(t).scrollTo(0); // past saves move the cursor to "load"
        press(Canvas.FIRE); // new game: once the animation has played, the difficulty menu takes the keys
        // Pressed again on every poll because keys sent before the difficulty menu takes them are
        // lost; two DOWNs from the first entry give difficulty 2, asserted below.
        paintUntil("a new game", new Callable<Boolean>() {
            public Boolean call() {
                press(Canvas.DOWN);
                press(Canvas.DOWN);
                press(Canvas.FIRE);
                return Boolean.valueOf(GameCanvas.instance.battle != null);
            }
        });
        // Canvas state 5 is the in-game state, also asserted by the main-menu test while its alert
        // shows.
        assertEquals(5, GameCanvas.state);
        assertEquals(0, SaveManager.getMode());
        assertEquals(2, SaveManager.difficultyLevel);
        paintUntil("the first scene", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameCanvas.instance.battle.state == 3);
            }
        });
    }
}
