import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The music ships in the resource pack that config.txt turns on: the title's music is found in
 * the pack the program opened when it played it.
 */
public class MusicPackTest {
    @Test
    public void titleMusicIsReadFromThePack() throws Exception {
        GameCanvasTest.title();
        Field f = GameCanvas.class.getDeclaredField("musicPath");
        f.setAccessible(true);
        String path = (String) f.get(null);
        assertEquals("/music/cover.mid", path);
        assertTrue(ResourceArchive.exists(path));
        // Every standard MIDI file begins with MThd, so the pack holds the file's real bytes.
        assertEquals("MThd", new String(ResourceArchive.readFile(path), 0, 4));
    }
}
