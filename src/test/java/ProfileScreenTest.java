import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * From the ranking, the profile form logs in through the game server (its stand-in, started by
 * the test) and stores the profile: the nickname the server gives, and the ranking then offers
 * the profile instead of the login.
 */
public class ProfileScreenTest {
    // Confirm on the focused field opens its editor; the text is typed there and taken with OK.
    static void type(ProfileScreen form, String text) throws Exception {
        RankScreenTest.key(KeyCodes.confirmKey);
        RankScreenTest.waitUntil("the editor", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Main.disp.getCurrent() instanceof TextInputForm);
            }
        });
        TextInputForm editor = (TextInputForm) Main.disp.getCurrent();
        ((TextField) editor.get(0)).setString(text);
        // OK is taken by passing the form's own private okCommand to its handler, as the soft key
        // does.
        Field ok = TextInputForm.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        editor.commandAction((Command) ok.get(editor), editor);
        // Waits until the profile form is back on the display before the next key.
        shown(form);
    }

    static void shown(final Object screen) throws Exception {
        RankScreenTest.waitUntil("the screen", new Callable<Boolean>() {
            public Boolean call() {
                // Takes either a class, matched with isInstance, or the exact object that must be
                // shown.
                return Boolean.valueOf(screen instanceof Class ? ((Class) screen).isInstance(Main.disp.getCurrent()) : Main.disp.getCurrent() == screen);
            }
        });
    }

    @Test
    public void loginThroughTheServerStoresTheProfile() throws Exception {
        RankScreenTest.midp(RankScreenTest.server(), null);
        // An empty profile, so the ranking offers the login and not the profile.
        ScoreManager.saveProfile("", "", "", "");
        RankScreen rank = new RankScreen("");
        assertTrue(ScreenText.shown(rank).contains("  登录"));
        rank.handleKey(KeyCodes.confirmKey);
        shown(ProfileScreen.class);
        ProfileScreen form = (ProfileScreen) Main.disp.getCurrent();
        type(form, "player1");
        RankScreenTest.key(form.getKeyCode(Canvas.DOWN));
        type(form, "secret");
        for (int i = 0; i < 8; i++) { // down to "登录"
            RankScreenTest.key(form.getKeyCode(Canvas.DOWN));
        }
        RankScreenTest.key(KeyCodes.confirmKey);
        shown(GameCanvas.instance);
        // Stored as name, password, the nickname from the server (the login name here), and an
        // empty last field.
        assertArrayEquals(new String[] {"player1", "secret", "player1", ""}, ScoreManager.getAccount());
        assertTrue(ScreenText.shown(rank).contains("  个人资料"));
    }
}
