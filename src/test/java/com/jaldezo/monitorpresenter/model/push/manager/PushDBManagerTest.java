package com.jaldezo.monitorpresenter.model.push.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.push.entry.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushDBManagerTest {

    @Test
    public void insertsQueriesUpdatesAndDeletesAlarms() {
        AppPresenter.APPContext = RuntimeEnvironment.getApplication();
        PushDBManager.clearPushMessage();
        PushMessage first = new PushMessage("motion", "Door", "1", "20240102030405", "GID0001", "2", false);
        first.PushId = "p1";
        PushMessage second = new PushMessage("io", "Yard", "2", "20240102030500", "GID0002", "3", false);
        second.PushId = "p2";
        PushDBManager.addNewPushMessage(first);
        PushDBManager.addNewPushMessage(second);

        PushDBManager.initPushMessage();
        assertEquals(2, PushMsgManager.pushMessageList.size());
        PushMessage loaded = PushMsgManager.pushMessageList.get(0);
        assertEquals("p1", loaded.PushId);
        assertEquals("Door", loaded.recordName());
        assertEquals("2024-01-02 03:04:05", loaded.alarmTime());
        assertFalse(loaded.isHaveWatched());

        loaded.setHaveWatched(true);
        PushDBManager.updatePushMessage(loaded);
        PushDBManager.deletePushMessage(second);
        PushDBManager.initPushMessage();
        assertEquals(1, PushMsgManager.pushMessageList.size());
        assertEquals("p1", PushMsgManager.pushMessageList.get(0).PushId);
        assertTrue(PushMsgManager.pushMessageList.get(0).isHaveWatched());

        PushDBManager.clearPushMessage();
        PushDBManager.initPushMessage();
        assertTrue(PushMsgManager.pushMessageList.isEmpty());
    }
}
