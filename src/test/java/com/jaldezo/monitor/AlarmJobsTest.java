/*
 * Drives the alarm jobs through the app's own screens. Each test logs in with camera CAM (push
 * on), opens the alarm page from the side menu and saves the push settings. The simulated push
 * service then raises alarms that pop up MessageActivity. The tests share the static
 * PushMsgManager.pushMessageList and showMessage flag, and PushDBManager.initPushMessage reloads
 * that list from the store. Comparing counts before and after a reload shows that an alarm was
 * stored, not only held in memory. Helpers build each started screen from its recorded intent, and
 * playing searches the main window for a live view of a given channel.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.goolink.LTPushSevices;
import com.jaldezo.goolink.R;
import com.jaldezo.monitor.activity.AlarmSettingActivity;
import com.jaldezo.monitor.activity.MessageActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.push.manager.PushDBManager;
import com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager;
import com.jaldezo.monitorpresenter.model.push.manager.PushSDKManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** J16 to J18: pushed alarms, the alarm page and the per-device push settings. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest extends AppTestBase {
    /**
     * Camera id that loginWithCamera adds to the account and that every raiseAlarm call names.
     */
    private static final String CAM = "JDZ0000001";

    /** Opens the alarm page from the side menu. */
    private static ListView openAlarmPage(MainActivity main) {
        ((ListView) ((ViewGroup) main.findViewById(R.id.left_menu)).getChildAt(0)).performItemClick(null, 4, 4);
        // Clicking position 4 of the left menu's first child list switches the page; idling first
        // lets the switch finish, so alarm_list exists when it is looked up.
        idle();
        return (ListView) main.findViewById(R.id.alarm_list);
    }

    /**
     * Static so a test can pause, stop, restart and resume the screen that openAlarmSettings
     * built; each call replaces it with the newest screen.
     */
    private static ActivityController<AlarmSettingActivity> settingsScreen;

    /** The push settings screen, opened from the alarm page's link. */
    private static AlarmSettingActivity openAlarmSettings(MainActivity main) {
        main.findViewById(R.id.show_alarm_setting_list_textview).performClick();
        // Robolectric only records the intent the link started, so the screen is built by hand
        // from that same intent to keep its extras.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmSettingActivity.class.getName(), started.getComponent().getClassName());
        settingsScreen = Robolectric.buildActivity(AlarmSettingActivity.class, started).setup();
        return settingsScreen.get();
    }

    /**
     * The toast text is the only sign that the save finished; waitFor gives up after ten seconds,
     * so a different text fails as a timeout.
     */
    private static void save(AlarmSettingActivity settings, String toast) {
        settings.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The camera raises an alarm; the receiver pops up MessageActivity, built here. */
    private static ActivityController<MessageActivity> raiseAlarm(int channel) {
        // raiseAlarm returns false when push is off for the camera, as the last test shows, so
        // asserting true also checks that the saved settings enabled push.
        assertTrue(LTPushSevices.getSingleton().raiseAlarm(CAM, channel, "motion", "Motion"));
        idle();
        // The alarm's screen is started from the application, not from MainActivity, so the
        // recorded intent is read from the application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MessageActivity.class, started).setup();
    }

    /** Taps a pop-up's button; it finishes and is destroyed. */
    private static void tap(ActivityController<MessageActivity> c, int button) {
        c.get().findViewById(button).performClick();
        // A button that closes the pop-up must leave it finishing; destroy then runs its teardown,
        // as the system would.
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    /**
     * Depth-first search of the view tree that returns true at the first connected
     * PlayItemContainer whose item has this gid and channel; views that are neither containers nor
     * groups give false.
     */
    private static boolean playing(View v, String gid, int channel) {
        if (v instanceof PlayItemContainer) {
            PlayItemContainer c = (PlayItemContainer) v;
            return c.isConnected() && gid.equals(c.getItem().getDevno()) && c.getItem().getChannel() == channel;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (playing(((ViewGroup) v).getChildAt(i), gid, channel)) return true;
            }
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the latest dialog's positive button, then idles the looper so the work the click
     * posted runs before the test goes on.
     */
    private static void confirm() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void pushedAlarmIsStoredListedAndPopsUpWithSound() {
        MainActivity main = loginWithCamera(CAM, "alarm1@example.com");
        ListView list = openAlarmPage(main);
        save(openAlarmSettings(main), "Alarm settings saved");
        // Statics survive between tests in the same sandbox, so counts are checked relative to
        // this value.
        int before = PushMsgManager.pushMessageList.size();
        // ShadowMediaPlayer needs media info for a source before it can prepare it; here every
        // source reports a 1000 ms length, so the alarm sound can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        ActivityController<MessageActivity> c = raiseAlarm(2);
        MessageActivity msg = c.get();
        assertEquals(before + 1, PushMsgManager.pushMessageList.size());
        assertEquals("From " + CAM, text(msg, R.id.JBInfo_device));
        assertEquals("Motion", text(msg, R.id.JBInfo_type));
        // The time must read as yyyy-MM-dd HH:mm:ss, for example 2024-05-01 13:07:09.
        assertTrue(text(msg, R.id.JBInfo_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(PushMsgManager.showMessage);
        // Reloading through PushDBManager still gives before + 1, so the alarm reached the store.
        PushDBManager.initPushMessage();
        assertEquals(before + 1, PushMsgManager.pushMessageList.size());

        tap(c, R.id.caneJB);
        assertFalse(PushMsgManager.showMessage);
        assertEquals(before + 1, list.getAdapter().getCount());
        // The newest alarm is drawn at row 0 and carries the camera id.
        assertEquals(CAM, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_gid)).getText().toString());
    }

    @Test
    public void answeringAnAlarmPlaysThatCameraLive() {
        MainActivity main = loginWithCamera(CAM, "alarm2@example.com");
        openAlarmPage(main);
        save(openAlarmSettings(main), "Alarm settings saved");
        ActivityController<MessageActivity> c = raiseAlarm(2);
        // A second alarm that arrives while the pop-up is showing is queued rather than opening
        // another screen.
        assertTrue(LTPushSevices.getSingleton().raiseAlarm(CAM, 1, "motion", "Motion")); // queued
        idle();
        c.get().findViewById(R.id.caneJB).performClick(); // refuses the first, shows the second
        // seeJB answers the second alarm, so channel 1 must be playing, not channel 2 from the
        // first alarm.
        tap(c, R.id.seeJB);
        waitFor(() -> playing(main.getWindow().getDecorView(), CAM, 1));
    }

    @Test
    public void alarmPageListsNewestFirstPlaysDeletesAndClears() {
        MainActivity main = loginWithCamera(CAM, "alarm3@example.com");
        ListView list = openAlarmPage(main);
        save(openAlarmSettings(main), "Alarm settings saved");
        // Both the store and the in-memory list are emptied so that later counts are absolute.
        PushDBManager.clearPushMessage();
        PushMsgManager.pushMessageList.clear();
        tap(raiseAlarm(0), R.id.caneJB);
        tap(raiseAlarm(3), R.id.caneJB);
        PushDBManager.initPushMessage(); // as after a restart
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        // Channel 3 was raised last, so the row drawn first must end with 3.
        assertTrue(((TextView) newest.findViewById(R.id.tv_name_channel)).getText().toString().endsWith("3"));

        newest.findViewById(R.id.ly_root).performClick();
        waitFor(() -> playing(main.getWindow().getDecorView(), CAM, 3));
        PushDBManager.initPushMessage();
        // The stored list keeps the order in which alarms were raised, so index 1 is the channel 3
        // alarm that was just played, while the adapter shows that list newest first.
        assertTrue(PushMsgManager.pushMessageList.get(1).isHaveWatched());
        assertFalse(PushMsgManager.pushMessageList.get(0).isHaveWatched());

        // The page is opened again to redraw the rows after playback; long-clicking row 0 offers
        // to delete the channel 3 alarm, and confirm accepts.
        openAlarmPage(main).getAdapter().getView(0, null, list).findViewById(R.id.ly_root).performLongClick();
        confirm();
        PushDBManager.initPushMessage();
        assertEquals(1, PushMsgManager.pushMessageList.size());
        assertEquals("0", PushMsgManager.pushMessageList.get(0).channelId());

        // The main action bar's right button clears every alarm once confirmed, and the empty-page
        // layout then shows.
        main.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
        confirm();
        PushDBManager.initPushMessage();
        assertEquals(0, PushMsgManager.pushMessageList.size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_info_layout).getVisibility());
    }

    @Test
    public void switchingPushReachesServerAndPushService() throws ReflectiveOperationException {
        MainActivity main = loginWithCamera(CAM, "alarm4@example.com");
        openAlarmPage(main);
        AlarmSettingActivity settings = openAlarmSettings(main);
        ListView devices = settings.findViewById(R.id.alarm_setting_list);
        // populateItems lays out the rows so that getChildAt(0) returns a real row.
        shadowOf(devices).populateItems();
        // The toggle only changes the screen's copy of the flag, so dlist still holds "1" until
        // the save.
        devices.getChildAt(0).findViewById(R.id.alarm_setting_imageview).performClick();
        assertEquals("1", MonitorApp.mBeanCollections.dlist.get(0).pushflag); // not saved yet
        save(settings, "Alarm settings saved");
        assertEquals("0", MonitorApp.mBeanCollections.dlist.get(0).pushflag);
        assertFalse(LTPushSevices.getSingleton().isPushOn(CAM));
        assertFalse(LTPushSevices.getSingleton().raiseAlarm(CAM, 0, "motion", "Motion"));
        assertEquals("0", serverPushFlag("alarm4@example.com"));

        // saved while the user is in another app: the result still closes the wait dialog
        ShadowToast.reset();
        // The second toggle turns push back on; the screen is then paused and stopped while the
        // save is still in flight.
        devices.getChildAt(0).findViewById(R.id.alarm_setting_imageview).performClick();
        settings.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
        settingsScreen.pause().stop();
        waitFor(() -> "Alarm settings saved".equals(ShadowToast.getTextOfLatestToast()));
        settingsScreen.restart().resume();
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertTrue(LTPushSevices.getSingleton().isPushOn(CAM));
        assertEquals("1", serverPushFlag("alarm4@example.com"));
        // a new process of the app: the push service still holds the device
        Field push = LTPushSevices.class.getDeclaredField("singleton");
        push.setAccessible(true);
        // Clearing the static singleton makes initPushSDK build a new instance, so isPushOn must
        // answer from state kept outside the old object.
        push.set(null, null);
        PushSDKManager.initPushSDK(RuntimeEnvironment.getApplication(), MessageActivity.class);
        assertTrue(LTPushSevices.getSingleton().isPushOn(CAM));
    }

    /** The push flag the server holds for CAM, as a fresh login reads it. */
    private static String serverPushFlag(String ua) {
        ProtocolInteractive p = ProtocolInteractive.getInstance();
        BeanCollections.LoginBean login = new BeanCollections.LoginBean();
        login.ua = ua;
        login.up = "secret1";
        // Logging out first makes the login fresh; a result of 1 means it succeeded, and it
        // refills AppPresenter.beanCollections, whose first device is CAM here.
        p.exit(ua);
        assertEquals(1, p.login(login, RuntimeEnvironment.getApplication()));
        assertNotNull(AppPresenter.beanCollections.dlist);
        return AppPresenter.beanCollections.dlist.get(0).pushflag;
    }
}
