/*
 * Tests the live preview page against simulated cameras (GlnkClient, SimCamera) with native
 * graphics. The tests cover picking channels in ChannelListActivity, split layouts and window
 * taps, stop and replay, rotation, capture and recording, talk, PTZ, HD and zoom. preview puts one
 * device into MonitorApp's static local list and opens menu slot 1. play (or start, which wraps
 * preview and play) ticks channels in the list and waits until each window is connected and
 * rendering. The fields app, activity, page and list pass state between these helpers, and close
 * tears the main activity down after each test. Private fields of the page and the list are read
 * through field.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.activity.ChannelListActivity;
import com.jaldezo.monitor.activity.EquipmentInfoActivity;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.example.LivePagedDropGridAdapter;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.ui.component.TouchInterceptLayout;
import com.jaldezo.monitor.ui.component.wheel.NumberPicker;
import com.jaldezo.monitorpresenter.AppPresenter;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import glnk.client.GlnkClient;
import glnk.client.SimCamera;
import glnk.media.AView;

/** J13 and J14: live view from the preview page's channel list, and the live tools. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewJobsTest extends AppTestBase {
    /**
     * Kept so that close can drive the lifecycle and tests can call configurationChange on the
     * same controller.
     */
    private ActivityController<MainActivity> app;
    private MainActivity activity;
    private FragmentPreview page;
    private ChannelListActivity list;

    /** EventBus is shared by the tests: the screens go away as they would, unregistering. */
    @After
    public void close() {
        // Null when a test failed before preview assigned it; otherwise it pauses, stops and
        // destroys in lifecycle order.
        if (app != null) app.pause().stop().destroy();
    }

    /** Local mode with one stored camera, then the menu's preview page. */
    private void preview(String id, String user, int channels) {
        // The password is set to the user name. chanums holds the channel count as a string, so 4
        // becomes "4".
        BeanCollections.DeviceBean bean = new BeanCollections.DeviceBean();
        bean.devno = id;
        bean.devname = "cam " + id;
        bean.devuser = user;
        bean.devpwd = user;
        bean.chanums = "" + channels;
        bean.gidtype = "1";
        // The list is static and outlives a test, so it is cleared to leave exactly this camera.
        MonitorApp.mBeanCollections.nativeDeviceList.clear();
        MonitorApp.mBeanCollections.nativeDeviceList.add(bean);
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        versionOffer();
        ListView menu = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.left_menu).getView();
        // Menu slot 1 is the preview page; it is then found by its class-name tag.
        menu.performItemClick(null, 1, 1);
        idle();
        page = (FragmentPreview) activity.getSupportFragmentManager().findFragmentByTag(FragmentPreview.class.getName());
    }

    /** The right button opens the channel list. */
    private void openList() {
        activity.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelListActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the list from the started intent, then lets 200 ms of main-looper time pass so
        // delayed posts run before the list is inspected.
        list = Robolectric.buildActivity(ChannelListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Ticks the first n channels of the first group and confirms; waits until they all play. */
    private LivePagedDropGridAdapter play(int n) {
        openList();
        // Each row built with null convertView and parent ticks its channel when clicked; all n
        // ticks come from group 0, channels 0 to n-1.
        ChannelListActivity.EListAdapter adapter = (ChannelListActivity.EListAdapter) field(list, "adapter");
        for (int i = 0; i < n; i++) adapter.getChildView(0, i, false, null, null).performClick();
        idle();
        // Confirming must finish the list; the grid adapter is read from the page only after that.
        list.findViewById(R.id.start_liveview).performClick();
        idle();
        assertTrue(list.isFinishing());
        LivePagedDropGridAdapter g = grid();
        // A positive video width from the renderer means frames are decoding, not only that the
        // connection is up.
        waitFor(() -> g.getCurrentPlayItems().size() == n && g.getCurrentPlayItems().stream()
                .allMatch(c -> c.isConnected() && c.getVideoRenderer() != null && c.getVideoRenderer().getVideoWidth() > 0));
        return g;
    }

    private LivePagedDropGridAdapter start(String id, String user, int channels, int n) {
        preview(id, user, channels);
        idle();
        return play(n);
    }

    /**
     * Reads the page's private gridAdapter, which holds the play items and the chosen window.
     */
    private LivePagedDropGridAdapter grid() {
        return (LivePagedDropGridAdapter) field(page, "gridAdapter");
    }

    private <T extends View> T view(int id) {
        return page.getView().findViewById(id);
    }

    /**
     * Takes the last child of the window's video container as the AView that draws the frames.
     */
    private static AView videoView(PlayItemContainer c) {
        ViewGroup box = c.findViewById(R.id.video_container);
        return (AView) box.getChildAt(box.getChildCount() - 1);
    }

    /**
     * Copies the 3x3 matrix into nine floats, so a scale entry such as MSCALE_X can be read by
     * index.
     */
    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    /**
     * The indicator shows either one text such as "3/6" or a row of dots; in the dots case this
     * returns "<count> dots".
     */
    private String indicator() {
        ViewGroup v = view(R.id.liveview_pageindicator);
        return v.getChildAt(0) instanceof TextView ? ((TextView) v.getChildAt(0)).getText().toString() : v.getChildCount() + " dots";
    }

    /**
     * An empty suffix matches every file, which the tests use to clear the directory. listFiles
     * gives null when the directory is missing.
     */
    private static List<File> media(String end) {
        List<File> found = new ArrayList<>();
        File[] files = new File(AppPresenter.getMediaPath()).listFiles();
        if (files != null) for (File f : files) if (f.getName().endsWith(end)) found.add(f);
        return found;
    }

    @Test
    public void pickedChannelsPlayWithTheirPicture() {
        // The camera has four channels and three are played.
        LivePagedDropGridAdapter g = start("JDZ0000001", "admin", 4, 3);
        for (PlayItemContainer c : g.getCurrentPlayItems()) {
            assertNotNull(videoView(c).getFrame());
            assertEquals(640, c.getVideoRenderer().getVideoWidth());
        }
        PlayItemContainer first = g.getCurrentPlayItems().get(0);
        // After play, the first item is the chosen window and shows channel 0.
        assertSame(first, g.currentChooseItem);
        assertEquals(0, first.getItem().getChannel());
        // the list opened again shows the playing channels ticked
        openList();
        // When the list opens again it counts the three playing channels in its start button as
        // "(3)".
        assertEquals(getString(R.string.kStartLiveView) + "(3)", ((TextView) list.findViewById(R.id.start_liveview)).getText().toString());
    }

    private String getString(int id) {
        return activity.getString(id);
    }

    @Test
    public void channelListFollowsStatusPastADeviceWithoutChannels() {
        preview("JDZ0000001", "admin", 4);
        BeanCollections.DeviceBean none = new BeanCollections.DeviceBean();
        none.devno = "JDZ0000003";
        none.devname = "no channels";
        none.chanums = "0";
        none.gidtype = "1";
        // The device without channels is put first, so the camera's group is at index 1 when the
        // group views are built.
        MonitorApp.mBeanCollections.nativeDeviceList.add(0, none);
        openList();
        ExpandableListView lv = list.findViewById(R.id.channel_expandablelistview);
        // The GID is registered before the simulated status changes. A status of -1 must give the
        // plain icon, and 1 gives the online icon.
        GlnkClient.getInstance().addGID("JDZ0000001");
        for (int status : new int[] {-1, 1}) {
            SimCamera.get("JDZ0000001").setStatus(status);
            idle();
            View group = lv.getExpandableListAdapter().getGroupView(1, false, null, lv);
            assertEquals(status > 0 ? R.drawable.list_equipment_online : R.drawable.list_equipment,
                    shadowOf(((ImageView) group.findViewById(R.id.channel_listitem_icon)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void channelListKeepsFavouritesAndEditsOrDeletesOnLongPress() {
        preview("JDZ0000004", "guest", 9);
        openList();
        ChannelListActivity.EListAdapter adapter = (ChannelListActivity.EListAdapter) field(list, "adapter");
        assertEquals(1, adapter.getGroupCount());
        // One device group with all nine channels, before any favourite exists.
        assertEquals(9, adapter.getChildrenCount(0));
        adapter.getChildView(0, 2, false, null, null).performClick();
        idle();
        list.findViewById(R.id.favorite_add_imageview).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("door");
        // Saving channel 2 as "door" puts a favourite group at index 0, ahead of the device, so
        // there are two groups.
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("door", ((ChannelListActivity.Group) adapter.getGroup(0)).getTitle());
        assertEquals(2, ((com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo) adapter.getChild(0, 0)).getChannel());

        ListView lv = list.findViewById(R.id.channel_expandablelistview);
        // A long press at flat position 1, the favourite, returns false and opens no menu.
        assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0)); // the favourite
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
        // Item 0 of the device's long-press menu opens EquipmentInfoActivity, and item 1 asks to
        // confirm a delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EquipmentInfoActivity.class.getName(), edit.getComponent().getClassName());
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting the device empties the local list, and the favourite group goes with it: the
        // count falls from 2 to 0.
        assertTrue(MonitorApp.mBeanCollections.nativeDeviceList.isEmpty());
        assertEquals(0, adapter.getGroupCount());
    }

    @Test
    public void splitPagesTapSelectsAndDoubleTapShowsAlone() throws Exception {
        // Six of nine channels play. The page count is the windows divided by the split, rounded
        // up: 6/4 gives 2, 6/9 gives 1 and 6/1 gives 6.
        LivePagedDropGridAdapter g = start("JDZ0000004", "guest", 9, 6);
        PagedDragDropGrid grid = view(R.id.gridview);
        assertEquals(2, g.pageCount()); // four split
        assertEquals("2 dots", indicator());
        view(R.id.liveview_page_nine_img).performClick();
        assertEquals(1, g.pageCount());
        view(R.id.liveview_page_one_img).performClick();
        assertEquals(6, g.pageCount());
        assertEquals("1/6", indicator());
        grid.scrollToPage(2);
        // scrollToPage is zero-based but the indicator is one-based, so page 2 shows "3/6".
        assertEquals("3/6", indicator());
        // getView takes a page and an index on that page; in the one-window split, page 2 holds
        // channel 2.
        PlayItemContainer third = (PlayItemContainer) grid.getView(2, 0);
        third.performClick();
        assertSame(third, g.currentChooseItem);
        assertEquals(2, grid.getSelectIndex());
        assertEquals(2, third.getItem().getChannel());
        assertTrue(third.getItem().isChecked());
        // Only the tapped window's item stays checked; the first item loses its mark.
        assertFalse(g.getCurrentPlayItems().get(0).getItem().isChecked());
        view(R.id.liveview_page_sixteen_img).performClick();
        assertEquals(1, g.pageCount());
        assertEquals(6, g.getCurrentPlayItems().size());
        // the page follows the selected window when the split changes
        view(R.id.liveview_page_four_img).performClick();
        // Page 1, index 1 of the four split is the sixth window. Going to the one split lands on
        // page 5 ("6/6"), and the nine split, where all six fit, goes back to page 0.
        grid.getView(1, 1).performClick(); // channel 6 of the four split
        view(R.id.liveview_page_one_img).performClick();
        assertEquals(5, grid.currentPage());
        assertEquals("6/6", indicator());
        view(R.id.liveview_page_nine_img).performClick();
        assertEquals(0, grid.currentPage());
        // a double tap on a window shows it alone, another one brings the split back
        PlayItemContainer w = (PlayItemContainer) grid.getView(0, 2);
        w.performClick();
        w.performClick();
        assertEquals(1, g.columnCount());
        Thread.sleep(600); // a third tap within 500 ms of the first would count as a double tap too
        w = (PlayItemContainer) grid.getView(grid.currentPage(), 0);
        w.performClick();
        w.performClick();
        assertEquals(3, g.columnCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // an empty window opens the channel list
        grid.getView(0, 8).performClick();
        assertEquals(ChannelListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stopOneWindowThenAllAndReplay() throws Exception {
        LivePagedDropGridAdapter g = start("JDZ0000001", "admin", 4, 2);
        CheckBox single = view(R.id.ckBoxStopSingle);
        // The single-stop box starts checked while the chosen window plays; clicking it stops only
        // that window.
        assertTrue(single.isChecked());
        PlayItemContainer first = g.currentChooseItem;
        single.performClick();
        waitFor(() -> !first.isConnected());
        assertEquals(1, g.getCurrentPlayItems().size());
        CheckBox all = view(R.id.liveview_stop_selector);
        assertFalse(all.isChecked());
        all.performClick();
        waitFor(() -> g.getCurrentPlayItems().isEmpty());
        assertTrue(all.isChecked());
        // Stop-all leaves the box checked, with no play items and no play children.
        assertTrue(g.getCurrentPlayChildren().isEmpty());
        Thread.sleep(1000); // quicker taps on stop-all are refused
        all.performClick();
        // The next click after the pause replays both windows, and the test waits until the second
        // one is connected again.
        waitFor(() -> g.getCurrentPlayItems().size() == 2 && g.getCurrentPlayItems().get(1).isConnected());
        assertFalse(all.isChecked());
    }

    @Test
    public void landscapeIsFullScreenWithItsToolbar() {
        for (File f : media("")) f.delete();
        preview("JDZ0000001", "admin", 4);
        LivePagedDropGridAdapter g = play(1);
        RuntimeEnvironment.setQualifiers("+land");
        app.configurationChange();
        idle();
        // Landscape hides the action bar and swaps in a landscape toolbar, while the chosen window
        // stays connected.
        assertFalse(activity.getActionBar().isShowing());
        assertNotNull(view(R.id.landscape_capturepic_selector));
        assertTrue(g.currentChooseItem.isConnected());
        view(R.id.landscape_capturepic_selector).performClick();
        // The directory was cleared at the start, so exactly one JPEG means the landscape capture
        // wrote one picture.
        assertEquals(1, media(".jpg").size());
        RuntimeEnvironment.setQualifiers("+port");
        app.configurationChange();
        idle();
        assertTrue(activity.getActionBar().isShowing());
        assertTrue(g.currentChooseItem.isConnected());
    }

    @Test
    public void captureWritesAJpegAndRecordWritesAFile() throws Exception {
        for (File f : media("")) f.delete();
        start("JDZ0000001", "admin", 4, 1);
        view(R.id.ckBoxScreenShot).performClick();
        List<File> pics = media(".jpg");
        assertEquals(1, pics.size());
        try (FileInputStream in = new FileInputStream(pics.get(0))) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the capture is real JPEG data, not
            // just a file with a .jpg name.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        CheckBox record = view(R.id.ckBoxRecord);
        record.performClick();
        assertTrue(record.isChecked());
        // While recording, the chosen window shows its record frame. Stopping leaves one mp4 of
        // over 100 bytes.
        assertEquals(View.VISIBLE, grid().currentChooseItem.findViewById(R.id.window_record_frame).getVisibility());
        record.performClick();
        assertFalse(grid().currentChooseItem.isRecording());
        List<File> videos = media(".mp4");
        assertEquals(1, videos.size());
        assertTrue(videos.get(0).length() > 100);
    }

    @Test
    public void listenAndPressToTalk() {
        start("JDZ0000001", "admin", 4, 1);
        SimCamera cam = SimCamera.get("JDZ0000001");
        view(R.id.liveview_voicetalk_selector).performClick();
        idle();
        assertTrue(cam.talking);
        // The track control passes whether it shows as selected or as checked.
        assertTrue(view(R.id.ckBoxTrack).isSelected() || ((CheckBox) view(R.id.ckBoxTrack)).isChecked());
        View talk = view(R.id.tv_talking);
        assertEquals(View.VISIBLE, view(R.id.liveview_talk_button_frame).getVisibility());
        long t = SystemClock.uptimeMillis();
        // The talk button's text follows the press: btnTalking while down, btnTalkPrompt after the
        // release 50 ms later.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(getString(R.string.btnTalking), ((TextView) talk).getText().toString());
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(getString(R.string.btnTalkPrompt), ((TextView) talk).getText().toString());
    }

    @Test
    public void ptzCommandsReachTheCamera() {
        start("JDZ0000001", "admin", 4, 2);
        SimCamera cam = SimCamera.get("JDZ0000001");
        view(R.id.liveview_ptz_selector).performClick();
        assertEquals(View.VISIBLE, view(R.id.liveview_ptz_frame).getVisibility());
        // a drag to the right turns the camera right, and the release stops it
        View container = view(R.id.gridview_container);
        long t = SystemClock.uptimeMillis();
        // The drag goes from x 50 to 150 with y almost still. The second value of the first
        // recorded PTZ entry is 12, and of the last entry 0, sent on release.
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 52, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 150, 52, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 150, 52, 0));
        assertEquals(12, cam.ptz.get(0)[1]);
        assertEquals(0, cam.ptz.get(cam.ptz.size() - 1)[1]);
        view(R.id.ptz_focal_length).performClick();
        view(R.id.ptz_pop_focal_length_add).performClick();
        view(R.id.ptz_focus).performClick();
        view(R.id.ptz_pop_focus_subtract).performClick();
        view(R.id.ptz_aperture).performClick();
        view(R.id.ptz_pop_aperture_add).performClick();
        view(R.id.ptz_preset_point).performClick();
        ((NumberPicker) view(R.id.ten_picker_view)).setDefault(1);
        ((NumberPicker) view(R.id.one_picker_view)).setDefault(2);
        // The pickers give tens 1 and ones 2, so the preset set uses preset number 12, seen as the
        // third value of the last entry.
        view(R.id.ptz_pop_preset_set).performClick();
        int n = cam.ptz.size();
        // The drag leaves at least two entries and the four pop-up buttons add four more. Those
        // four are the last entries, in click order: 6, 8, 13, 17.
        assertTrue(n >= 6);
        assertEquals(6, cam.ptz.get(n - 4)[1]);
        assertEquals(8, cam.ptz.get(n - 3)[1]);
        assertEquals(13, cam.ptz.get(n - 2)[1]);
        assertEquals(17, cam.ptz.get(n - 1)[1]);
        assertEquals(12, cam.ptz.get(n - 1)[2]);
    }

    @Test
    public void hdSwitchIsAnsweredAndZoomByDoubleTap() {
        LivePagedDropGridAdapter g = start("JDZ0000001", "admin", 4, 1);
        CheckBox hd = view(R.id.liveview_quality_selector);
        assertFalse(hd.isChecked());
        hd.performClick();
        idle();
        // The HD switch sets the simulated camera's video mode to 7 and leaves the box checked;
        // the test then waits for a 1280-wide picture.
        assertEquals(7, SimCamera.get("JDZ0000001").videoMode);
        assertTrue(hd.isChecked());
        waitFor(() -> g.currentChooseItem.getVideoRenderer().getVideoWidth() == 1280);

        view(R.id.ckBoxZoom).performClick();
        Matrix m = g.currentChooseItem.getVideoRenderer().getMatrix();
        float before = values(m)[Matrix.MSCALE_X];
        View container = view(R.id.gridview_container);
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart on the same point of the zoom-enabled container double MSCALE_X of
        // the renderer's matrix.
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 60, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 60, 60, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 60, 60, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 130, MotionEvent.ACTION_UP, 60, 60, 0));
        assertEquals(2 * before, values(m)[Matrix.MSCALE_X], 1e-3);
        // a turn to landscape keeps the zoom on
        RuntimeEnvironment.setQualifiers("+land");
        app.configurationChange();
        // After the turn to landscape, 600 ms of main-looper time passes before the container is
        // checked for zoom interception.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(((TouchInterceptLayout) view(R.id.gridview_container)).isInterceptZoom());
    }
}
