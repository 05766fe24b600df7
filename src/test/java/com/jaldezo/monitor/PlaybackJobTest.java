/*
 * Robolectric tests that drive the playback page from start to finish against a simulated camera.
 * Each test logs in, opens the playback page from the side menu, picks a channel and an hour span
 * in the channel list activity, and starts playback in the first grid window. play() builds that
 * path and stores the page view in the page field, which timeBar() and the tests read later, so
 * play() or playing() must run first in each test. playing() also waits until the first recording
 * plays. The tests then check the search results, seeking by dragging the time bar, pause, speed,
 * stopping with the back key, and cleanup when the page is removed. Time only moves when the main
 * looper is idled, so every duration here is simulated.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.activity.ChannelListPlayBackActivity;
import com.jaldezo.monitor.entity.RemoteFile;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.fragment.FragmentPlayback;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.ui.component.TimeBar;
import com.jaldezo.monitor.ui.component.wheel.NumberPicker;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.SimCamera;

/** J15: pick channel and span on the playback page, search the camera's recordings, play, seek, pause, speed. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobTest extends AppTestBase {
    /**
     * The two recording spans are what the tests rely on: a 9 to 11 search must return exactly two
     * files, the first starting at 10:00 and the second ending at 10:35, and a 12 to 13 search
     * must return none.
     */
    private static final String CAM = "JDZ0000001"; // channel 1 records 10:00-10:10 and 10:20-10:35 on 2017-06-01
    /**
     * Static so the count keeps growing across tests in the same run, which gives each login a
     * different account name.
     */
    private static int accounts;
    /**
     * Root view of the playback fragment, set by play(). It stays null until then, so timeBar()
     * and every lookup on the page need play() first.
     */
    private View page;

    /** Logs in with CAM, opens the playback page, picks channel 1 from fromHour to toHour on 2017-06-01, starts. */
    private PlayItemContainer play(int fromHour, int toHour) {
        // The account name is "playback", then the running count, then up to five digits of
        // nanoTime modulo 100000.
        MainActivity main = loginWithCamera(CAM, "playback" + (++accounts) + System.nanoTime() % 100000);
        ((ListView) ((ViewGroup) main.findViewById(R.id.left_menu)).getChildAt(0)).performItemClick(null, 3, 3);
        // Idling lets the fragment change for menu position 3 finish, so the fragment can be found
        // by its tag on the next line.
        idle();
        page = main.getSupportFragmentManager().findFragmentByTag(FragmentPlayback.class.getName()).getView();
        // The right action bar button starts the channel list. The test reads the captured intent
        // and builds that activity itself, because Robolectric does not launch it.
        main.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelListPlayBackActivity.class.getName(), started.getComponent().getClassName());
        ChannelListPlayBackActivity list = Robolectric.buildActivity(ChannelListPlayBackActivity.class, started).setup().get();
        // 200 ms gives the list time to load channel status before the icon is read.
        idleFor(200);
        ExpandableListView channels = (ExpandableListView) list.findViewById(R.id.playback_channel_expandablelistview);
        assertEquals(R.drawable.list_equipment_online, icon(channels, 0));
        // A status of -1 must switch the icon to the offline drawable. Status is set back to 1
        // before the channel is picked, so playback can connect.
        glnk.client.SimCamera.get(CAM).setStatus(-1);
        idle();
        assertEquals(R.drawable.list_equipment, icon(channels, 0));
        glnk.client.SimCamera.get(CAM).setStatus(1);
        idle();
        channels.expandGroup(0);
        // The child view comes straight from the adapter, with no laid-out row, and clicking it
        // selects channel 1 of the first device.
        channels.getExpandableListAdapter().getChildView(0, 0, false, null, channels).performClick();
        pick(list, R.id.cbox_time_start, fromHour);
        pick(list, R.id.cbox_time_end, toHour);
        idle();
        list.findViewById(R.id.playback_start_btn).performClick();
        // Start closes the list activity. The play window is then read from grid page 0, item 0.
        assertTrue(list.isFinishing());
        PlayItemContainer win = (PlayItemContainer) ((PagedDragDropGrid) page.findViewById(R.id.gridview)).getView(0, 0);
        assertEquals(CAM, win.getItem().getDevno());
        return win;
    }

    /** Ticks the time box and turns the picker's wheels to that hour of 2017-06-01. */
    private static void pick(ChannelListPlayBackActivity list, int box, int hour) {
        // Ticking the box adds a date and time picker as the last child of the layout. Its wheels
        // sit at child indexes 0, 2, 4 and 6, and the odd indexes are skipped.
        list.findViewById(box).performClick();
        ViewGroup layout = (ViewGroup) list.findViewById(R.id.date_time_picker_layout);
        ViewGroup panel = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
        NumberPicker year = (NumberPicker) panel.getChildAt(0);
        // Turns 2017 into a wheel index from the current selection, which assumes the years run
        // one per index. For example, selected text "2020" at index 3 gives 2017 - 2020 + 3 = 0.
        year.setDefault(2017 - Integer.parseInt(year.getSelectedText()) + year.getSelectedIndex());
        ((NumberPicker) panel.getChildAt(2)).setDefault(5);
        ((NumberPicker) panel.getChildAt(4)).setDefault(0);
        NumberPicker h = (NumberPicker) panel.getChildAt(6);
        h.setDefault(hour);
        // After the hour is set, the hour wheel gets a bare ACTION_UP event at (0, 0), a finished
        // touch on the wheel.
        h.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Returns the resource id that the icon drawable of the group row was created from. It builds
     * a fresh group view from the adapter, so the result shows the adapter's current state without
     * any layout.
     */
    private static int icon(ExpandableListView channels, int group) {
        View view = channels.getExpandableListAdapter().getGroupView(group, false, null, channels);
        return shadowOf(((ImageView) view.findViewById(R.id.channel_listitem_icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due on the way.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A millisecond time on the recording day, used by the tests as the expected value in
     * comparisons.
     */
    private static long at(int h, int m) {
        return GlnkChannel.time(2017, 6, 1, h, m, 0);
    }

    private TimeBar timeBar() {
        return (TimeBar) page.findViewById(R.id.playback_timebar);
    }

    /** Plays channel 1 from 09:00 to 11:00 and waits for the first recording to play. */
    private PlayItemContainer playing() {
        PlayItemContainer win = play(9, 11);
        waitFor(() -> {
            idleFor(100);
            return win.isRemoteFilePlaying();
        });
        idleFor(600);
        return win;
    }

    /**
     * The tolerance is 2000 ms either way. For example, expected 10:00:00.000 and actual
     * 10:00:01.500 pass, while 10:00:02.001 fails.
     */
    private static void near(long expected, long actual) {
        assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) <= 2000);
    }

    @Test
    public void channelListFollowsStatusPastADeviceWithoutChannels() {
        // The list is cleared and filled directly. A device with "0" channels comes first and CAM
        // with 4 channels comes second, so the icon checked is group 1, not group 0.
        MonitorApp.mBeanCollections.nativeDeviceList.clear();
        for (String[] d : new String[][] {{"JDZ0000003", "0"}, {CAM, "4"}}) {
            BeanCollections.DeviceBean bean = new BeanCollections.DeviceBean();
            bean.devno = d[0];
            bean.devname = "cam " + d[0];
            bean.chanums = d[1];
            bean.gidtype = "1";
            MonitorApp.mBeanCollections.nativeDeviceList.add(bean);
        }
        MainActivity main = startApp();
        ((ListView) ((ViewGroup) main.findViewById(R.id.left_menu)).getChildAt(0)).performItemClick(null, 3, 3);
        idle();
        main.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
        ChannelListPlayBackActivity list = Robolectric.buildActivity(ChannelListPlayBackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idleFor(200);
        ExpandableListView channels = (ExpandableListView) list.findViewById(R.id.playback_channel_expandablelistview);
        // No login runs here, so CAM's GID is added to the client by hand before its status is
        // changed.
        GlnkClient.getInstance().addGID(CAM);
        for (int status : new int[] {-1, 1}) {
            SimCamera.get(CAM).setStatus(status);
            idle();
            // -1 expects the plain drawable and 1 expects the online one.
            assertEquals(status > 0 ? R.drawable.list_equipment_online : R.drawable.list_equipment, icon(channels, 1));
        }
    }

    @Test
    public void searchesShowsBothRecordingsAndPlaysTheFirst() {
        PlayItemContainer win = playing();
        ArrayList<RemoteFile> shown = timeBar().getRemoteFiles();
        assertEquals(2, shown.size());
        // Comparing in whole seconds ignores any millisecond part in the file times.
        assertEquals(at(10, 0) / 1000, shown.get(0).getStartMills() / 1000);
        assertEquals(at(10, 35) / 1000, shown.get(1).getEndMills() / 1000);
        near(at(10, 0), win.getCurrentRemotePosition());
        near(at(10, 0), timeBar().getCenterTime());
        // A non-null frame on the first child of the video container shows that decoded video
        // reached the view.
        assertNotNull(((glnk.media.AView) ((ViewGroup) win.findViewById(R.id.video_container)).getChildAt(0)).getFrame());
    }

    @Test
    public void backWhilePlayingAsksThenStopsAndShowsPreview() {
        PlayItemContainer win = playing();
        MainActivity main = (MainActivity) win.getContext();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button confirms stopping.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The preview fragment must be shown again, and the static playing flag must then clear.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(FragmentPreview.class.getName()).isHidden());
        waitFor(() -> !FragmentPlayback.isWinPlaying());
    }

    @Test
    public void draggingTheTimeBarSeeks() {
        PlayItemContainer win = playing();
        TimeBar bar = timeBar();
        // A single draw onto an offscreen bitmap gives the bar its on-screen state before touches
        // arrive.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888))); // on screen
        // Converts a time difference to pixels, with the bar's width standing for 4 hours. For
        // example, width 1000 with the centre at 10:00 and a target of 10:25 gives -1500000 * 1000
        // / 14400000, about -104 px. The finger moves left, which brings the later time to the
        // centre.
        float x = bar.getWidth() / 2f, dx = (bar.getCenterTime() - at(10, 25)) * bar.getWidth() / (4 * 3600000f);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx / 2, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, 5, 0));
        // The seek reaches the player within 1500 ms, and the bar's centre catches up during the
        // next second.
        idleFor(1500);
        near(at(10, 25), win.getCurrentRemotePosition());
        idleFor(1000);
        near(at(10, 25), bar.getCenterTime());
    }

    @Test
    public void pausesAndResumes() {
        PlayItemContainer win = playing();
        // The pause and speed buttons are looked up by drawable resource ids, which serve as their
        // view ids.
        View pause = page.findViewById(R.drawable.playback_playpause_s);
        pause.performClick();
        assertFalse(win.isRemoteFilePlaying());
        long at = win.getCurrentRemotePosition();
        idleFor(5000);
        // While paused, the position must not move at all over 5 s of simulated time.
        assertEquals(at, win.getCurrentRemotePosition());
        pause.performClick();
        assertTrue(win.isRemoteFilePlaying());
        idleFor(5000);
        // Once resumed, 5 s of simulated time moves the position by about 5000 ms.
        near(at + 5000, win.getCurrentRemotePosition());
    }

    @Test
    public void playsFasterAndSlower() {
        PlayItemContainer win = playing();
        page.findViewById(R.drawable.playback_speed_one_s).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.playback_speed_bar_layout).getVisibility());
        page.findViewById(R.id.playback_speed_fourfold).performClick();
        assertEquals(4, win.getRemoteSpeed());
        long at = win.getCurrentRemotePosition();
        idleFor(10000);
        // 10 s at four times speed moves the position by about 40000 ms.
        near(at + 40000, win.getCurrentRemotePosition());
        page.findViewById(R.drawable.playback_speed_one_s).performClick();
        page.findViewById(R.id.playback_speed_quarter).performClick();
        at = win.getCurrentRemotePosition();
        idleFor(20000);
        // 20 s at quarter speed moves the position by about 5000 ms, well inside the 2000 ms
        // tolerance.
        near(at + 5000, win.getCurrentRemotePosition());
    }

    @Test
    public void closingThePageEndsItsTimeBarLoop() {
        PlayItemContainer win = playing();
        FragmentManager fm = ((MainActivity) win.getContext()).getSupportFragmentManager();
        Fragment playback = fm.findFragmentByTag(FragmentPlayback.class.getName());
        // commitNow removes the fragment at once, so its teardown has run before the check.
        fm.beginTransaction().remove(playback).commitNow();
        // The private handler is read by reflection. Message code 2 is the time bar refresh, and
        // none may be left queued.
        assertFalse(((Handler) field(playback, "handler")).hasMessages(2)); // the time bar refresh
    }

    @Test
    public void aSpanWithoutRecordingsPlaysNothing() {
        // Neither recording falls between 12 and 13.
        PlayItemContainer win = play(12, 13);
        waitFor(() -> {
            idleFor(100);
            // The refresh image showing marks that the search finished with nothing to play.
            return win.findViewById(R.id.window_refresh_imageview).getVisibility() == View.VISIBLE;
        });
        // One more second checks that nothing starts late.
        idleFor(1000);
        assertTrue(win.getRemoteFiles().isEmpty());
        assertTrue(timeBar().getRemoteFiles().isEmpty());
        assertFalse(win.isRemoteFilePlaying());
    }
}
