package common.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EyeDeviceManagerTest {

    private EyeDeviceManager reload() {
        EyeDeviceManager manager = new EyeDeviceManager();
        manager.setContext(RuntimeEnvironment.getApplication());
        manager.loadStoreAll();
        return manager;
    }

    @Test
    public void storesRenamesAndRemovesALocalDevice() {
        EyeDeviceManager manager = reload();
        assertTrue(manager.isEmpty());
        EyeDeviceInfo info = manager.createDeviceInfo("Door");
        info.setUID("GID0001");
        info.setUser("admin");
        info.setPassword("pw");
        info.setChanTotal((byte) 4);
        info.setAlarmOpen(1);
        info.setDid("d-1");
        assertTrue(manager.saveStore("Door"));

        EyeDeviceInfo stored = reload().getDeviceInfo("Door");
        assertNotNull(stored);
        assertEquals("GID0001", stored.getUID());
        assertEquals("admin", stored.getUser());
        assertEquals("pw", stored.getPassword());
        assertEquals(4, stored.getChanTotal());
        assertEquals(1, stored.getAlarmOpen());
        assertEquals("d-1", stored.getDid());

        // Rename to a name with a double quote, which the manager escapes in its where clause.
        info.setDeviceName("Back \"door\"");
        assertTrue(manager.updateStore("Door", "GID0001"));
        EyeDeviceManager renamed = reload();
        assertEquals(1, renamed.size());
        assertNull(renamed.getDeviceInfo("Door"));
        assertEquals("GID0001", renamed.getDeviceInfo("Back \"door\"").getUID());

        renamed.removeDeviceInfo("Back \"door\"");
        assertTrue(renamed.isEmpty());
        assertTrue(reload().isEmpty());
    }
}
