import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceTest {
    @Test
    public void onlyAMidpProfileMakesAPhone() {
        String profiles = System.getProperty("microedition.profiles");
        try {
            System.setProperty("microedition.profiles", "MIDP-2.0");
            assertTrue(Device.isPhone());
            System.clearProperty("microedition.profiles");
            assertFalse(Device.isPhone());
        } finally {
            if (profiles != null) {
                System.setProperty("microedition.profiles", profiles);
            }
        }
    }
}
