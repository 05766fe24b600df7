/*
 * Robolectric tests for the jobs on the settings page. settings() opens the page from side menu
 * item 7 and stores the activity in main, and next() and open() then build each screen from the
 * intent it started. The lock test sets, triggers, unlocks, changes and clears the app password,
 * and fakes the running task list so the lock service sees which screen is in front. The traffic
 * test shadows TrafficStats with Counters, so byte counts come from a static field the test
 * raises, and it checks that statistics are split by network type and can be cleared. The
 * remaining tests decode the Wi-Fi QR image with ZXing, check the help, about and store screens,
 * and check that the video style setting changes the renderer's scale.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaldezo.goolink.R;
import com.jaldezo.monitor.activity.AboutActivity;
import com.jaldezo.monitor.activity.ChannelListActivity;
import com.jaldezo.monitor.activity.DataStatisticsActivity;
import com.jaldezo.monitor.activity.HelpActivity;
import com.jaldezo.monitor.activity.PasswordConfigActivity;
import com.jaldezo.monitor.activity.PasswordEditActivity;
import com.jaldezo.monitor.activity.WifiConfigActivity;
import com.jaldezo.monitor.block.BlockActivity;
import com.jaldezo.monitor.block.BlockPreference;
import com.jaldezo.monitor.block.BlockService;
import com.jaldezo.monitor.flow.FlowCountService;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.util.AppPreferences;

import java.util.Collections;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J21 to J23: app lock, data statistics, Wi-Fi QR code, help, about, video style, store link. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTestBase {
    /**
     * Set by settings(). open() reads the intents that this activity started.
     */
    private MainActivity main;

    /** The phone's per-app byte counters, which the JVM does not have. */
    @Implements(TrafficStats.class)
    public static class Counters {
        /**
         * Volatile so a value the test writes is seen by any thread that reads the counters.
         */
        static volatile long bytes;
        @Implementation protected static long getUidRxBytes(int uid) { return bytes; }
        /**
         * The transmit counters always return 0, so all counted traffic arrives through the
         * receive counters, by app and in total.
         */
        @Implementation protected static long getUidTxBytes(int uid) { return 0; }
        @Implementation protected static long getTotalRxBytes() { return bytes; }
        @Implementation protected static long getTotalTxBytes() { return 0; }
    }

    /**
     * Side menu position 7 opens the settings fragment. The idle lets that fragment change finish
     * before the fragment is looked up by tag.
     */
    private View settings() {
        main = startApp();
        ((ListView) main.getSupportFragmentManager().findFragmentById(R.id.left_menu).getView()).performItemClick(null, 7, 7);
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(com.jaldezo.monitor.fragment.FragmentSet.class.getName()).getView();
    }

    /**
     * Checks that the next activity started from from has the expected class, then builds it
     * through setup (create, start, resume). If nothing was started, i is null and the call
     * throws.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup();
    }

    /**
     * Clicks a settings row and builds the activity that main started in response.
     */
    private <T extends Activity> T open(View page, int row, Class<T> type) {
        page.findViewById(row).performClick();
        return next(main, type).get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into the password screen the switch or the change row opened, and saves. */
    private static PasswordEditActivity edit(Activity config, int row, String... typed) {
        config.findViewById(row).performClick();
        PasswordEditActivity e = next(config, PasswordEditActivity.class).get();
        // typed fills these fields by position (single password, old, new, confirm), and a null
        // entry leaves its field untouched. For example, ("Key42", null, null, "key42") fills the
        // first and last fields.
        int[] ids = {R.id.password_edittext, R.id.old_password_edittext, R.id.new_password_edittext, R.id.confirm_password_edittext};
        for (int i = 0; i < typed.length; i++) if (typed[i] != null) type(e, ids[i], typed[i]);
        // Saving is the right action bar button. The caller checks isFinishing to tell whether the
        // input was accepted.
        e.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
        return e;
    }

    /**
     * Replaces the shadow activity manager's task list with one task whose top activity is
     * className.
     */
    private void front(String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(main.getPackageName(), className);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void lockIsSetEngagedUnlockedChangedAndCleared() {
        settings().findViewById(R.id.password_config_layout).performClick();
        ActivityController<PasswordConfigActivity> config = next(main, PasswordConfigActivity.class);
        // The lock only covers the app when its package name matches BLOCK_PACKAGE_NAME, so that
        // is checked first.
        assertEquals(BlockActivity.BLOCK_PACKAGE_NAME, main.getPackageName());
        // The lock is set with "Key42" and confirmed with "key42", and the later unlock with
        // "key42" is accepted.
        assertTrue(edit(config.get(), R.id.password_switch, "Key42", null, null, "key42").isFinishing());
        BlockPreference lock = new BlockPreference(main);
        assertTrue(lock.isBlock());

        // the app in front and locked: the service the start began shows the lock screen
        front(MainActivity.class.getName());
        // Started services are read in order until the BlockService intent comes up.
        Intent service = shadowOf(main).getNextStartedService();
        while (!service.getComponent().getClassName().equals(BlockService.class.getName())) service = shadowOf(main).getNextStartedService();
        // The service is only created, and it then starts the lock screen on its own timer.
        Robolectric.buildService(BlockService.class, service).create(); // its timer ends when the task list resets after the test
        Intent[] shown = new Intent[1];
        // The one-element array lets the lambda hand the matching intent back to the test.
        waitFor(() -> (shown[0] = shadowOf(main).getNextStartedActivity()) != null
                && shown[0].getComponent().getClassName().equals(BlockActivity.class.getName()));
        // The lock screen is now in front, as it would be on a device.
        front(BlockActivity.class.getName());
        BlockActivity block = Robolectric.buildActivity(BlockActivity.class, shown[0]).setup().get();
        type(block, R.id.userpass, "wrong");
        block.findViewById(R.id.loginbutton).performClick();
        // A wrong password shows the error toast and keeps the lock screen open.
        assertEquals(main.getString(R.string.kErrorApplicationPasswordWrong), ShadowToast.getTextOfLatestToast());
        assertFalse(block.isFinishing());
        type(block, R.id.userpass, "key42");
        block.findViewById(R.id.loginbutton).performClick();
        assertTrue(block.isFinishing());
        assertTrue(lock.isUnLock());

        // change: a wrong old password is refused, the right one stores the new password
        config.pause().resume();
        // The wrong old password "nope" leaves the editor open, and the right one closes it and
        // stores "new7".
        assertFalse(edit(config.get(), R.id.password_modify_layout, null, "nope", "new7", "new7").isFinishing());
        assertTrue(edit(config.get(), R.id.password_modify_layout, null, "key42", "new7", "new7").isFinishing());
        assertTrue(lock.isPasswordRight("new7"));

        // clear: the switch asks for the password and turns the lock off
        config.pause().resume();
        // With the lock on, the switch asks only for the current password.
        assertTrue(edit(config.get(), R.id.password_switch, "new7").isFinishing());
        assertFalse(lock.isBlock());
    }

    @Test
    @Config(shadows = Counters.class)
    public void trafficIsCountedByNetworkShownAndCleared() {
        // The counters start at 1000 bytes. Because the later total is exactly 3 << 20, that
        // starting value is not counted.
        Counters.bytes = 1000;
        View page = settings();
        // startCommand takes flags 0 and start id 1.
        ServiceController<FlowCountService> flow = Robolectric.buildService(FlowCountService.class).create().startCommand(0, 1);
        FlowCountService.SimpleBinder binder = (FlowCountService.SimpleBinder) flow.get().onBind(null);
        // Binding FlowCountService from the app now returns this same binder.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(main, FlowCountService.class), binder);
        Supplier<Long> all = () -> {
            FlowCountService.TransmitData d = binder.queryAppFlowByMs(0, Long.MAX_VALUE).get(main.getPackageName());
            // The app's transmit total over all time, or 0 while it has no entry.
            return d == null ? 0 : d.transmit;
        };
        // Today's app list fills once the service has taken its first sample.
        waitFor(() -> !binder.queryAppListByDate(FlowCountService.getDate()).isEmpty());
        // 3 << 20 is 3145728 bytes, counted as mobile data because no Wi-Fi network is active yet.
        Counters.bytes += 3 << 20; // on mobile data, the default network
        waitFor(() -> all.get() == 3 << 20);
        ConnectivityManager cm = (ConnectivityManager) flow.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi set as the active network, the next 2 << 20 bytes count as Wi-Fi, making
        // 5242880 bytes in all.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Counters.bytes += 2 << 20;
        waitFor(() -> all.get() == 5 << 20);

        DataStatisticsActivity stats = open(page, R.id.data_statistics_layout, DataStatisticsActivity.class);
        idle();
        int[] mobile = {R.id.network_today_flow_textview, R.id.network_month_flow_textview, R.id.network_history_flow_textview};
        int[] wifi = {R.id.wifi_today_flow_textview, R.id.wifi_month_flow_textview, R.id.wifi_history_flow_textview};
        for (int i = 0; i < 3; i++) {
            // Today, month and history all show the same totals, because all the traffic happened
            // in this run.
            assertEquals("3 MB", text(stats, mobile[i]));
            assertEquals("2 MB", text(stats, wifi[i]));
        }
        stats.findViewById(R.id.clear_data_textview).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        for (int i = 0; i < 3; i++) {
            assertEquals("0 KB", text(stats, mobile[i]));
            assertEquals("0 KB", text(stats, wifi[i]));
        }
        // Destroying the service ends its sampling once the test is over.
        flow.destroy();
    }

    @Test
    public void wifiQrCodeHelpAboutAndStoreLink() throws Exception {
        View page = settings();
        WifiConfigActivity wifi = open(page, R.id.wifi_qr_generate_layout, WifiConfigActivity.class);
        // The semicolon in the SSID checks escaping in the QR payload.
        type(wifi, R.id.et_wifi_ssid, "Home;Net");
        type(wifi, R.id.et_wifi_pwd, "pass88");
        wifi.findViewById(R.id.btn_wifi_qr).performClick();
        Bitmap qr = ((BitmapDrawable) ((ImageView) wifi.findViewById(R.id.iv_wifi_qr)).getDrawable()).getBitmap();
        // The ARGB pixels are copied out for ZXing's luminance source.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        // The Wi-Fi payload escapes the semicolon as a backslash and one. T:WPA is expected even
        // though no security type is picked.
        assertEquals("WIFI:S:Home\\;Net;T:WPA;P:pass88;;", decoded);

        HelpActivity help = open(page, R.id.help_layout, HelpActivity.class);
        // The web view loads the English help page from the app's assets, and the asset must not
        // be empty.
        assertEquals("file:///android_asset/help_en.html", shadowOf((WebView) help.findViewById(R.id.version_info_webview)).getLastLoadedUrl());
        assertTrue(help.getAssets().open("help_en.html").available() > 0);

        AboutActivity about = open(page, R.id.about_layout, AboutActivity.class);
        assertEquals("Version 1.0", text(about, R.id.tv_about_version));

        page.findViewById(R.id.txt_get_free_version).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the action and the start of the store web address are checked.
        assertTrue(store.getData().toString().startsWith("https://play.google.com/store/apps/"));
    }

    @Test
    public void videoStyleIsStoredAndFollowedByPlayWindows() {
        View page = settings();
        BeanCollections.DeviceBean bean = new BeanCollections.DeviceBean();
        bean.devno = "JDZ0000001";
        bean.devname = "cam";
        bean.devuser = bean.devpwd = "admin";
        bean.chanums = "4";
        bean.gidtype = "1";
        // Clearing the list leaves this four-channel device as the only one.
        MonitorApp.mBeanCollections.nativeDeviceList.clear();
        MonitorApp.mBeanCollections.nativeDeviceList.add(bean);
        page.findViewById(R.id.video_style_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 stores its label string under Video_Style in the Settings preferences.
        assertEquals("原始比例", AppPreferences.getPreferences(main, "Settings").getStringPreferences("Video_Style", ""));

        // one channel played from the preview page's list
        ((ListView) main.getSupportFragmentManager().findFragmentById(R.id.left_menu).getView()).performItemClick(null, 1, 1);
        idle();
        // From the preview page, the right action bar button starts the live channel list.
        main.getActionBar().getCustomView().findViewById(R.id.action_right_bto).performClick();
        ChannelListActivity list = next(main, ChannelListActivity.class).get();
        idle();
        ((android.widget.ExpandableListView) list.findViewById(R.id.channel_expandablelistview)).getExpandableListAdapter()
                .getChildView(0, 0, false, null, null).performClick();
        idle();
        // The first channel of the first device was ticked and is started as live view.
        list.findViewById(R.id.start_liveview).performClick();
        idle();
        PlayItemContainer[] window = new PlayItemContainer[1];
        // Waits until a connected play window exists with a renderer whose matrix has a positive x
        // scale, so a video size has been applied.
        waitFor(() -> (window[0] = find(main.getWindow().getDecorView())) != null && window[0].getVideoRenderer() != null
                && values(window[0].getVideoRenderer().getMatrix())[Matrix.MSCALE_X] > 0);
        float[] kept = values(window[0].getVideoRenderer().getMatrix());
        // Style 0 keeps equal x and y scales, so the picture keeps its aspect.
        assertEquals(kept[Matrix.MSCALE_X], kept[Matrix.MSCALE_Y], 1e-4);

        page.findViewById(R.id.video_style_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // After style 1 is chosen, the window is told to apply the video size again, and its new
        // matrix must scale x and y differently.
        window[0].resetVideoSize();
        float[] filled = values(window[0].getVideoRenderer().getMatrix());
        assertNotEquals(filled[Matrix.MSCALE_X], filled[Matrix.MSCALE_Y], 1e-4);
    }

    /**
     * Depth-first search that returns the first connected PlayItemContainer in the view tree, or
     * null if there is none.
     */
    private static PlayItemContainer find(View v) {
        if (v instanceof PlayItemContainer && ((PlayItemContainer) v).isConnected()) return (PlayItemContainer) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            PlayItemContainer c = find(((ViewGroup) v).getChildAt(i));
            if (c != null) return c;
        }
        return null;
    }

    /**
     * Copies the nine matrix values in row order, so MSCALE_X is index 0 and MSCALE_Y is index 4.
     */
    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }
}
