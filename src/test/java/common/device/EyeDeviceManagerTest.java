/*
 * Checks that a stored device entry can be renamed twice: first through updateStore to a name
 * containing a double quote, then through updateStoreForDeviceName. After each change it reads the
 * store back in a fresh manager.
 */
package common.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaldezo.monitor.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EyeDeviceManagerTest extends AppTestBase {

    /**
     * A new manager loaded from storage, so the checks see what was saved rather than the first
     * manager's memory.
     */
    private EyeDeviceManager reload() {
        EyeDeviceManager manager = new EyeDeviceManager();
        manager.setContext(RuntimeEnvironment.getApplication());
        manager.loadStoreAll();
        return manager;
    }

    @Test
    public void renamesALocalDeviceToANameWithAQuote() {
        EyeDeviceManager manager = reload();
        EyeDeviceInfo info = manager.createDeviceInfo("Door");
        info.setUID("GID0001");
        assertTrue(manager.saveStore("Door"));

        // The manager escapes the double quote in its where clause.
        info.setDeviceName("Back \"door\"");
        assertTrue(manager.updateStore("Door", "GID0001"));
        EyeDeviceManager renamed = reload();
        // One entry under the new name and none under the old shows that the update replaced the
        // row rather than adding one.
        assertEquals(1, renamed.size());
        assertNull(renamed.getDeviceInfo("Door"));
        assertEquals("GID0001", renamed.getDeviceInfo("Back \"door\"").getUID());

        // a rename through updateStoreForDeviceName keeps the did
        info.setDid("DID1");
        info.setDeviceName("Gate");
        // The stored name before the rename is passed; info already carries the new name and the
        // did.
        assertTrue(manager.updateStoreForDeviceName("Back \"door\"", info));
        assertEquals("DID1", reload().getDeviceInfo("Gate").getDid());
    }
}
