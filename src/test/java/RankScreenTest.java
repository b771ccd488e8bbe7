import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * A score uploaded through ScoreManager comes back in RankScreen's list from the game server's
 * stand-in (stubs/GameServer.java, started here on a free loopback port).
 */
public class RankScreenTest {
    private static boolean device;

    // what the game asked of the platform: "request URL" and "destroyed"
    static final Vector platform = new Vector();

    // A 240x320 MicroEmulator device without a window, game.jad's properties (payServer and usecoin
    // as given), RMS in memory, and the game's MIDlet started as the emulator starts it.
    static void midp(final String payServer, final String useCoin) throws Exception {
        if (!device) {
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            ((Common) f.get(new Headless())).initParams(new ArrayList(Arrays.asList("--resizableDevice", "240", "320")),
                    new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
            device = true;
        }
        final Properties jad = new Properties();
        jad.load(new FileInputStream("game.jad"));
        final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
        // Cleared on every start so a test sees only the requests made since its own midp.
        platform.clear();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        // payServer and usecoin come from the arguments, null included; every
                        // other property comes from game.jad.
                        if (m.getName().equals("getAppProperty")) {
                            return a[0].equals("payServer") ? payServer : a[0].equals("usecoin") ? useCoin : jad.getProperty((String) a[0]);
                        }
                        if (m.getName().equals("getRecordStoreManager")) {
                            return rms;
                        }
                        if (m.getName().equals("platformRequest")) {
                            platform.addElement("request " + a[0]);
                        } else if (m.getName().equals("notifyDestroyed")) {
                            platform.addElement("destroyed");
                        }
                        // Any other call gets false, 0 or null by its return type, so a primitive
                        // return is never an unboxed null.
                        return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? new Integer(0) : null;
                    }
                }));
        // Cleared before each start so no instance from an earlier test stays in it.
        Main.self = null;
        new Main().startApp();
        UiFrame.loadOrnament();
    }

    // A key as the device gives it: queued for the emulator's event thread, which also paints the
    // screen, and waited for. A screen that repaints as it takes a key is not raced by the test.
    static void key(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess(Main.self).getDisplayAccess().keyPressed(keyCode);
        final boolean[] done = new boolean[1];
        // callSerially runs behind the key already queued, so done means the key has been handled.
        Main.disp.callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        waitUntil("the key", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(done[0]);
            }
        });
    }

    static void waitUntil(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls every 50 ms, up to 200 times (about 10 seconds), then checks once more.
        for (int i = 0; i < 200 && !done.call().booleanValue(); i++) {
            Thread.sleep(50);
        }
        if (!done.call().booleanValue()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    private static String server;

    // The game server's stand-in on a free loopback port, started once for the tests that need it
    // and stopped when the test JVM ends; gives the payServer address for midp.
    static String server() throws Exception {
        if (server == null) {
            ServerSocket free = new ServerSocket(0);
            final int port = free.getLocalPort();
            free.close();
            final Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GameServer.java", "" + port)
                    .inheritIO().start();
            // The child process is killed when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    p.destroy();
                }
            });
            // Ready once a connection succeeds; a refused connect counts as not yet.
            waitUntil("the stand-in", new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    try {
                        new Socket("127.0.0.1", port).close();
                        return Boolean.TRUE;
                    } catch (java.io.IOException e) {
                        return Boolean.FALSE;
                    }
                }
            });
            server = "http://127.0.0.1:" + port + "/payServer.do";
        }
        return server;
    }

    @Test
    public void uploadedScoreComesBackInTheRanking() throws Exception {
        // The enemy tables are replaced below and restored in finally, so other tests get the real
        // data.
        short[] spriteIds = GameData.enemyIds;
        byte[] typeCodes = GameData.enemyScores;
        String[] stringTable = GameData.enemyDisplayNames;
        try {
            midp(server(), null);
            ScoreManager.saveProfile("tester", "pw", "", "13800000000");
            GameData.enemyIds = new short[] {7};
            GameData.enemyScores = new byte[] {50};
            GameData.enemyDisplayNames = new String[] {"敌人"};
            ScoreManager.beginSession();
            // Two kills of id 7 at 50 each give the 100 that is uploaded.
            ScoreManager.recordKill((short) 7);
            ScoreManager.recordKill((short) 7);
            // 9 answers the best score (none yet), then 14 uploads 100 and offers the ranking
            ScoreManager.requestBestScore(new UploadTask());
            waitUntil("the upload", new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return Boolean.valueOf(Alert.isShowing());
                }
            });
            Alert.handleKey(KeyCodes.backKey);

            final RankScreen rank = new RankScreen("");
            // A new ranking starts empty; only call() loads it from the server.
            assertEquals(0, RankScreen.getRankList(rank).size());
            // the profile form's callback reloads the ranking from the server
            rank.call();
            waitUntil("the ranking", new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return Boolean.valueOf(RankScreen.getRankList(rank).size() > 0);
                }
            });
            assertEquals(1, RankScreen.getRankList(rank).size());
            assertEquals(1, RankScreen.getYourRank(rank));
            // No score request is still pending once the ranking has arrived.
            assertEquals(false, ScoreManager.isBusy());
        } finally {
            GameData.enemyIds = spriteIds;
            GameData.enemyScores = typeCodes;
            GameData.enemyDisplayNames = stringTable;
        }
    }
}
