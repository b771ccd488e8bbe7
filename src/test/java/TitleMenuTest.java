import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The title menu's other entries (menu.txt): settings, help, about, more games and exit; and the
 * music the title and a scene start.
 */
public class TitleMenuTest {
    /**
     * The volumes are static and shared by every test, so they are kept here and restored after
     * each test.
     */
    private byte music;
    private byte sound;

    @Before
    public void settings() {
        music = SaveManager.musicVolume;
        sound = SaveManager.soundVolume;
    }

    @After
    public void settingsBack() {
        // Music and sound are switched back on whatever the test left them at, even when it failed
        // part way.
        SaveManager.musicOn = true;
        SaveManager.soundOn = true;
        SaveManager.musicVolume = music;
        SaveManager.soundVolume = sound;
        GameCanvasTest.leave();
    }

    // Past the title prompt, down to the given main entry and confirmed; the entries that play
    // the menu animation first are acted on when the scene reaches the given state.
    private static TitleScene choose(int entry, final int state) throws Exception {
        final TitleScene t = GameCanvasTest.title();
        GameCanvasTest.press(Canvas.FIRE);
        for (int i = 0; i < entry; i++) {
            GameCanvasTest.press(Canvas.DOWN);
        }
        GameCanvas.instance.keyPressed(KeyCodes.confirmKey);
        // Painting drives the menu animation, so frames are painted until the scene reaches the
        // wanted state.
        GameCanvasTest.paintUntil("the entry", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(TitleScene.getState(t) == state);
            }
        });
        return t;
    }

    /**
     * Reads a private field; pass null as the object for a static field.
     */
    private static Object field(Class c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // the volume the canvas's music or sound player was set to, -1 for none
    private static int volume(String player) throws Exception {
        Object p = field(GameCanvas.class, null, player);
        // The field is a byte, which Field.get returns boxed as a Byte.
        return p == null ? -1 : ((Byte) field(SoundPlayer.class, p, "volume")).intValue();
    }

    private static void hold(int action, int frames) {
        GameCanvas c = GameCanvas.instance;
        c.keyPressed(c.getKeyCode(action));
        for (int i = 0; i < frames; i++) {
            // The held key acts once for each painted frame.
            ScreenText.shown();
        }
        c.keyReleased(c.getKeyCode(action));
    }

    @Test
    public void settingsTurnMusicAndSoundOnOffAndSetTheirVolume() throws Exception {
        SaveManager.musicVolume = 50;
        SaveManager.soundVolume = 60;
        TitleScene t = choose(3, 4);
        GameCanvas c = GameCanvas.instance;
        assertTrue(ScreenText.shown().contains("游戏设置"));
        // A volume of -1 means the canvas has no music player left at all.
        c.keyPressed(KeyCodes.confirmKey); // music off: the title's music stops
        assertFalse(SaveManager.musicOn);
        assertEquals(-1, volume("music"));
        c.keyPressed(KeyCodes.confirmKey); // and on again
        assertEquals(50, volume("music"));
        // 5 frames at 2 each raise the volume by 10: 50 becomes 60.
        hold(Canvas.RIGHT, 5); // 2 a frame
        assertEquals(60, SaveManager.musicVolume);
        assertEquals(60, volume("music"));
        GameCanvasTest.press(Canvas.DOWN);
        // 10 frames at 2 each lower the sound volume by 20: 60 becomes 40.
        hold(Canvas.LEFT, 10);
        assertEquals(40, SaveManager.soundVolume);
        c.keyPressed(KeyCodes.backKey);
        assertEquals(2, TitleScene.getState(t));
        t.startIntro(); // a menu entry's sound plays at the sound volume
        assertEquals(40, volume("sound"));
    }

    @Test
    public void helpShowsTopicsAndATopicsTextAndAboutItsText() throws Exception {
        choose(4, 4);
        GameCanvas c = GameCanvas.instance;
        String list = ScreenText.shown();
        assertTrue(list, list.contains("操作说明\n") && list.contains("游戏模式\n") && list.contains("道具说明\n"));
        GameCanvasTest.press(Canvas.DOWN);
        c.keyPressed(KeyCodes.confirmKey);
        String topic = ScreenText.shown();
        // The topic's title is either the first line or a line of its own.
        assertTrue(topic, topic.startsWith("游戏模式") || topic.contains("\n游戏模式\n"));
        assertTrue(topic, topic.contains("无限模式：弹药无限。"));
        c.keyPressed(KeyCodes.backKey);
        c.keyPressed(KeyCodes.backKey);
        GameCanvasTest.press(Canvas.DOWN); // about
        c.keyPressed(KeyCodes.confirmKey);
        GameCanvasTest.paintUntil("the about text", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(ScreenText.shown().contains("游戏版本：1.0.0"));
            }
        });
    }

    @Test
    public void moreGamesAsksThenOpensTheStorePageAndEndsTheGame() throws Exception {
        TitleScene t = choose(6, 2);
        GameCanvas c = GameCanvas.instance;
        assertTrue(ScreenText.shown().contains("连接网络会关闭游戏，是否继续？"));
        c.keyPressed(KeyCodes.backKey); // no: back to the menu
        assertFalse(Alert.isShowing());
        assertEquals(2, TitleScene.getState(t));
        // Declining must not send any request to the platform.
        assertTrue(RankScreenTest.platform.isEmpty());
        c.keyPressed(KeyCodes.confirmKey);
        c.keyPressed(KeyCodes.confirmKey); // yes
        // The page is requested first, and only then is the game ended.
        assertEquals("request http://127.0.0.1:8765/more", RankScreenTest.platform.elementAt(0));
        assertEquals("destroyed", RankScreenTest.platform.elementAt(1));
    }

    @Test
    public void exitEndsTheGame() throws Exception {
        choose(7, 2);
        GameCanvasTest.paintUntil("the end", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(RankScreenTest.platform.contains("destroyed"));
            }
        });
        // Exit ends the game and sends nothing else to the platform.
        assertEquals(1, RankScreenTest.platform.size());
    }

    @Test
    public void titleAndSceneStartTheirMusicAtTheSetVolume() throws Exception {
        GameCanvas.stopMusic(); // a title left by another test would keep its music playing
        GameCanvasTest.title();
        assertEquals("/music/cover.mid", field(GameCanvas.class, null, "musicPath"));
        assertEquals(SaveManager.musicVolume, volume("music"));
        // Set after the title has started, so the title plays at the old volume and only the scene
        // can show 36.
        SaveManager.musicVolume = 36; // as the settings or a loaded game leave it
        SaveManager.setMode(0);
        GameCanvas.instance.startGame();
        // Starting the game drops the title's music; none plays until the scene starts its own.
        assertNull(field(GameCanvas.class, null, "musicPath"));
        GameCanvasTest.paintUntil("the first scene", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameCanvas.instance.battle.state == 3);
            }
        });
        assertEquals("/music/bgm1.mid", field(GameCanvas.class, null, "musicPath"));
        assertEquals(36, volume("music"));
    }
}
