package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.activity.ChannelListPlayBackActivity;
import com.jaldezo.monitor.entity.RemoteFile;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.ui.component.TimeBar;
import com.jaldezo.monitor.ui.component.wheel.NumberPicker;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitorpresenter.AppPresenter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import glnk.client.GlnkChannel;

/** J15: pick channel and span on the playback page, search the camera's recordings, play, seek, pause, speed. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobTest extends AppTestBase {
    private static final String CAM = "JDZ0000001"; // channel 1 records 10:00-10:10 and 10:20-10:35 on 2017-06-01
    private static int accounts;
    private View page;

    /** Logs in with CAM, opens the playback page, picks channel 1 from fromHour to toHour on 2017-06-01, starts. */
    private PlayItemContainer play(int fromHour, int toHour) {
        ProtocolInteractive p = ProtocolInteractive.getInstance();
        BeanCollections.RegisterBean reg = new BeanCollections.RegisterBean();
        reg.ua = "playback" + (++accounts) + System.nanoTime() % 100000;
        reg.up = "secret1";
        assertEquals(1, p.register(reg));
        BeanCollections.LoginBean login = new BeanCollections.LoginBean();
        login.ua = reg.ua;
        login.up = reg.up;
        assertEquals(1, p.login(login, RuntimeEnvironment.getApplication()));
        BeanCollections.AddDeviceBean dev = new BeanCollections.AddDeviceBean();
        dev.ua = reg.ua;
        dev.dev = CAM;
        dev.dname = "Door";
        dev.duser = "admin";
        dev.dpwd = "admin";
        dev.dchanums = "4";
        dev.gidtype = "1";
        assertEquals(1, p.addDevice(dev));
        p.exit(reg.ua);
        AppPreferences prefs = AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings");
        prefs.saveStringPreferences("user", reg.ua);
        prefs.saveStringPreferences("pwd", reg.up);
        prefs.saveBooleanPreferences("autoSave", true);
        System.err.println("T0 " + System.currentTimeMillis());
        MainActivity main = startApp();
        System.err.println("T1 " + System.currentTimeMillis());
        waitFor(() -> AppPresenter.loginInstance != null && reg.ua.equals(AppPresenter.loginInstance.ua));
        ((ListView) ((ViewGroup) main.findViewById(R.id.left_menu)).getChildAt(0)).performItemClick(null, 3, 3);
        idle();
        page = main.getSupportFragmentManager().findFragmentByTag("com.jaldezo.monitor.fragment.FragmentPlayback").getView();
        main.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelListPlayBackActivity.class.getName(), started.getComponent().getClassName());
        ChannelListPlayBackActivity list = Robolectric.buildActivity(ChannelListPlayBackActivity.class, started).setup().get();
        idleFor(200);
        System.err.println("T2 " + System.currentTimeMillis());
        ExpandableListView channels = (ExpandableListView) list.findViewById(R.id.playback_channel_expandablelistview);
        channels.expandGroup(0);
        channels.getExpandableListAdapter().getChildView(0, 0, false, null, channels).performClick();
        pick(list, R.id.cbox_time_start, fromHour);
        pick(list, R.id.cbox_time_end, toHour);
        idle();
        list.findViewById(R.id.playback_start_btn).performClick();
        assertTrue(list.isFinishing());
        PlayItemContainer win = (PlayItemContainer) ((PagedDragDropGrid) page.findViewById(R.id.gridview)).getView(0, 0);
        assertEquals(CAM, win.getItem().getDevno());
        System.err.println("T3 " + System.currentTimeMillis());
        return win;
    }

    /** Ticks the time box and turns the picker's wheels to that hour of 2017-06-01. */
    private static void pick(ChannelListPlayBackActivity list, int box, int hour) {
        list.findViewById(box).performClick();
        ViewGroup panel = (ViewGroup) ((ViewGroup) list.findViewById(R.id.date_time_picker_layout)).getChildAt(
                ((ViewGroup) list.findViewById(R.id.date_time_picker_layout)).getChildCount() - 1);
        NumberPicker year = (NumberPicker) panel.getChildAt(0);
        year.setDefault(2017 - Integer.parseInt(year.getSelectedText()) + year.getSelectedIndex());
        ((NumberPicker) panel.getChildAt(2)).setDefault(5);
        ((NumberPicker) panel.getChildAt(4)).setDefault(0);
        NumberPicker h = (NumberPicker) panel.getChildAt(6);
        h.setDefault(hour);
        h.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static long at(int h, int m) {
        return GlnkChannel.time(2017, 6, 1, h, m, 0);
    }

    private TimeBar timeBar() {
        return (TimeBar) page.findViewById(R.id.playback_timebar);
    }

    @Test
    public void searchesShowsBothRecordingsAndPlaysTheFirst() {
        PlayItemContainer win = play(9, 11);
        waitFor(() -> { idleFor(100); return win.isRemoteFilePlaying(); });
        idleFor(600);
        ArrayList<RemoteFile> shown = timeBar().getRemoteFiles();
        assertEquals(2, shown.size());
        assertEquals(at(10, 0) / 1000, shown.get(0).getStartMills() / 1000);
        assertEquals(at(10, 35) / 1000, shown.get(1).getEndMills() / 1000);
        long pos = win.getCurrentRemotePosition();
        assertTrue(pos >= at(10, 0) && pos < at(10, 10));
        assertNotNull(win.getVideoRenderer());
    }
}
