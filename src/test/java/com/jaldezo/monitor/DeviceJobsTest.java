/*
 * Tests the device page in server mode (an account made through ProtocolInteractive, then a login
 * through the login screen) and in local mode. The screens map links each Activity to its
 * controller: open pauses and stops the screen that started the next one, back restarts and
 * resumes it, and closeScreens destroys all of them after each test. Results are read as the user
 * sees them (the rows drawn on screen, icon resource ids and toasts) and checked against SimCamera
 * fields or the EyeDeviceManager store.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaldezo.goolink.R;
import com.jaldezo.monitor.activity.AddSonicConfigeActivity;
import com.jaldezo.monitor.activity.AddSonicDeviceActivity;
import com.jaldezo.monitor.activity.ChoiceDeviceTypeToAddActivity;
import com.jaldezo.monitor.activity.EquipmentInfoActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.scan.ScanQRCodeActivity;
import com.jaldezo.monitorpresenter.AppPresenter;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import common.device.EyeDeviceManager;

import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.SimCamera;

/** J9-J11: the device page, adding and editing devices (typed, QR, auto channel count), add by sound. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends AppTestBase {
    /**
     * Holds every screen a test built, MainActivity included; startApp is not used here, so
     * AppTestBase's own cleanup does not reach these.
     */
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
    private MainActivity main;

    /**
     * Screens a test already finished may refuse the lifecycle calls; those errors are ignored.
     */
    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> c : screens.values()) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already closed
            }
        }
    }

    /** Starts the app logged in as a new account holding the given cameras, or in local mode when ua is null. */
    private void openDevicePage(String ua, String... cameras) {
        // Cleared so that the waitFor below sees only the login made by this call.
        AppPresenter.loginInstance = null;
        if (ua != null) {
            BeanCollections.RegisterBean reg = new BeanCollections.RegisterBean();
            reg.ua = ua;
            reg.up = "secret1";
            // Register, login and adding devices are not asserted; they only prepare the account
            // the app will load.
            ProtocolInteractive.getInstance().register(reg);
            BeanCollections.LoginBean login = new BeanCollections.LoginBean();
            login.ua = ua;
            login.up = "secret1";
            ProtocolInteractive.getInstance().login(login, RuntimeEnvironment.getApplication());
            for (String id : cameras) {
                BeanCollections.AddDeviceBean dev = new BeanCollections.AddDeviceBean();
                dev.ua = ua;
                dev.dev = id;
                dev.dname = "cam " + id;
                dev.duser = "admin";
                dev.dpwd = "admin";
                dev.dchanums = "1";
                dev.gidtype = "1";
                ProtocolInteractive.getInstance().addDevice(dev);
            }
            // Logging out here makes the app's own login fetch the device list afresh.
            ProtocolInteractive.getInstance().exit(ua);
        }
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        main = ctl.get();
        screens.put(main, ctl);
        idle();
        // Waiting for the update offer keeps it from arriving later on top of a dialog that a test
        // confirms.
        versionOffer();
        if (ua == null) {
            main.findViewById(R.id.btn_native_login_login).performClick();
        } else {
            type(main, R.id.ce_ezviz_login_account, ua);
            type(main, R.id.ce_ezviz_login_pwd, "secret1");
            main.findViewById(R.id.btn_ezviz_login_login).performClick();
            waitFor(() -> AppPresenter.loginInstance != null);
            ListView menu = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.left_menu).getView();
            // Position 2 of the side menu opens the device page once the login is done.
            menu.performItemClick(null, 2, 0);
        }
        idle();
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.list_view_equipment);
    }

    /** The row as drawn on screen: name|info. */
    private String row(int pos) {
        // Reads the laid-out child, not the adapter, so only rows actually drawn count; for
        // example "cam JDZ0000001|JDZ0000001,Channels:1".
        View row = list().getChildAt(pos);
        return ((TextView) row.findViewById(R.id.devicemanager_device_name)).getText() + "|"
                + ((TextView) row.findViewById(R.id.devicemanager_device_info)).getText();
    }

    private int rowIcon(int pos) {
        ImageView icon = (ImageView) list().getChildAt(pos).findViewById(R.id.devicemanager_device_icon);
        // The resource id the icon's drawable was created from tells online from offline.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Opens the screen the given one started; the starting screen goes to the background. */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The starting screen is paused and stopped as real navigation would do, so back can run
        // its restart and resume callbacks.
        screens.get(from).pause().stop();
        ActivityController<T> ctl = Robolectric.buildActivity(type, intent).setup();
        screens.put(ctl.get(), ctl);
        idle();
        return ctl.get();
    }

    /** A screen closed: the one below comes back. */
    private void back(Activity closed, Activity below) {
        assertTrue(closed.isFinishing());
        screens.get(below).restart().resume();
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Types id (when given) and name into the add/edit screen, saves and returns the toast. */
    private static String save(EquipmentInfoActivity info, String id, String name) {
        // Cleared so that the wait below ends on this save's toast, not on an older one.
        ShadowToast.reset();
        if (id != null) type(info, R.id.deviceedit_uid_editview, id);
        type(info, R.id.deviceedit_device_name_editview, name);
        info.findViewById(R.id.txt_action_right_bto).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Kept so tests can check that the chooser finished once a device was added.
     */
    private ChoiceDeviceTypeToAddActivity chooser;

    private EquipmentInfoActivity addScreen() {
        main.findViewById(R.id.action_right_bto).performClick();
        chooser = open(main, ChoiceDeviceTypeToAddActivity.class);
        chooser.findViewById(R.id.ly_add_network_device).performClick();
        return open(chooser, EquipmentInfoActivity.class);
    }

    @Test
    public void serverListStatusAndDelete() {
        openDevicePage("list@example.com", "JDZ0000001", "JDZ0000003");
        assertEquals(2, list().getChildCount());
        assertEquals("cam JDZ0000001|JDZ0000001,Channels:1", row(0));
        assertEquals(R.drawable.list_equipment_online, rowIcon(0));
        assertEquals(R.drawable.list_equipment, rowIcon(1));
        // Setting status 2 and announcing the id again makes the client report the camera online,
        // which redraws row 1's icon.
        SimCamera.get("JDZ0000003").status = 2;
        GlnkClient.getInstance().addGID("JDZ0000003");
        idle();
        assertEquals(R.drawable.list_equipment_online, rowIcon(1));
        // The long-click listener is called directly with a null view; position 0 deletes the
        // first camera after confirm.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        confirm();
        // The wait ends only once the row is gone and the wait dialog has closed.
        waitFor(() -> list().getChildCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("cam JDZ0000003|JDZ0000003,Channels:1", row(0));
    }

    @Test
    public void serverAddEditAndDuplicate() {
        openDevicePage("add@example.com");
        EquipmentInfoActivity add = addScreen();
        assertEquals("Device added", save(add, "JDZ0000004", "yard"));
        assertTrue(chooser.isFinishing());
        back(add, main);
        assertEquals("yard|JDZ0000004,Channels:1", row(0));
        EquipmentInfoActivity again = addScreen();
        // A failed save leaves the add screen open, so the same screen tries a taken id and then a
        // taken name.
        assertEquals("The device ID has already been added", save(again, "JDZ0000004", "gate"));
        assertEquals("The device name is already used", save(again, "JDZ0000001", "yard"));
        list().performItemClick(null, 0, 0);
        EquipmentInfoActivity edit = open(main, EquipmentInfoActivity.class);
        // The edit screen keeps the stored id, so only the name is typed.
        assertEquals("Device saved", save(edit, null, "garden"));
        back(edit, main);
        assertEquals("garden|JDZ0000004,Channels:1", row(0));
    }

    @Test
    public void localAddWithDetectedChannelsEditDelete() {
        openDevicePage(null);
        int before = list().getChildCount();
        EquipmentInfoActivity add = addScreen();
        type(add, R.id.deviceedit_uid_editview, "JDZ0000004");
        type(add, R.id.deviceedit_username_editview, "guest");
        type(add, R.id.deviceedit_password_editview, "guest");
        // Asks the camera for its channel count; JDZ0000004 reports 9, which fills the channel
        // field.
        add.findViewById(R.id.deviceedit_channel_num_auto_get_txt).performClick();
        waitFor(() -> ((TextView) add.findViewById(R.id.deviceedit_channel_num_editview)).getText().toString().equals("9"));
        // The presenter's private channel is read to check that the connection used for detection
        // is closed afterwards.
        GlnkChannel detection = (GlnkChannel) field(field(add, "equipmentPresenter"), "currentChannel");
        waitFor(() -> detection.getCamera() == null); // the detection's connection is closed again
        assertEquals("Device added", save(add, null, "local porch"));
        back(add, main);
        // Local devices already on the page come first, so the new device is drawn at index
        // before.
        assertEquals("local porch|JDZ0000004,Channels:9", row(before));
        assertEquals(R.drawable.list_equipment_online, rowIcon(before));
        list().performItemClick(null, before, 0);
        EquipmentInfoActivity edit = open(main, EquipmentInfoActivity.class);
        assertEquals("Device saved", save(edit, null, "local hall"));
        back(edit, main);
        assertEquals("local hall|JDZ0000004,Channels:9", row(before));
        // The local store looks devices up by name, so the rename shows under "local hall", and
        // after the delete that lookup returns null.
        assertTrue(EyeDeviceManager.getInstance().getDeviceInfo("local hall") != null);
        list().getOnItemLongClickListener().onItemLongClick(list(), null, before, 0);
        confirm();
        assertEquals(before, list().getChildCount());
        assertEquals(null, EyeDeviceManager.getInstance().getDeviceInfo("local hall"));
    }

    @Test
    public void localRenameToATakenNameIsUndone() {
        openDevicePage(null);
        int before = list().getChildCount();
        EquipmentInfoActivity add = addScreen();
        assertEquals("Device added", save(add, "JDZ0000001", "front"));
        back(add, main);
        add = addScreen();
        assertEquals("Device added", save(add, "JDZ0000002", "back"));
        back(add, main);
        list().performItemClick(null, before, 0);
        EquipmentInfoActivity edit = open(main, EquipmentInfoActivity.class);
        // A rename to a name that is already used fails and leaves the stored name alone; the next
        // rename to a free name succeeds.
        assertEquals("The device name is already used", save(edit, null, "back"));
        assertEquals("Device saved", save(edit, null, "side"));
        EyeDeviceManager store = EyeDeviceManager.getInstance();
        // Closing and reloading the store reads it back from storage, so the checks below see what
        // was saved, not what the session held: "back" still points to JDZ0000002 and "front" no
        // longer exists.
        store.close();
        store.setContext(RuntimeEnvironment.getApplication());
        store.loadStoreAll();
        assertEquals("JDZ0000002", store.getDeviceInfo("back").getUID());
        assertEquals(null, store.getDeviceInfo("front"));
    }

    @Test
    public void qrCodeFillsTheId() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openDevicePage(null);
        EquipmentInfoActivity add = addScreen();
        add.findViewById(R.id.device_barcode_btn).performClick();
        ScanQRCodeActivity scan = open(add, ScanQRCodeActivity.class);
        Camera camera = (Camera) field(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code fills the whole preview size, so the scanner sees it at the size it expects.
        BitMatrix qr = new QRCodeWriter().encode("JDZ0000001", BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame is a w×h luma plane followed by a half-size chroma plane, so 640×480 needs
        // 640*480*3/2 = 460800 bytes; only luma is set, 0 for dark modules and 255 for light, and
        // chroma stays 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
        // Robolectric does not deliver a result by itself, so the scanner's code and intent are
        // handed to the add screen by hand.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("JDZ0000001", ((TextView) add.findViewById(R.id.deviceedit_uid_editview)).getText().toString());
    }

    @Test
    public void soundAnswerOpensTheAddScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // One scanned network, "home", which is also the connected one, so the spinner can fill
        // and preselect it.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult home = new ScanResult();
        home.SSID = "home";
        shadowOf(wifi).setScanResults(Collections.singletonList(home));
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setSSID("home");
        shadowOf(wifi).setConnectionInfo(connected);
        openDevicePage(null);
        main.findViewById(R.id.action_right_bto).performClick();
        chooser = open(main, ChoiceDeviceTypeToAddActivity.class);
        chooser.findViewById(R.id.ly_add_new_device).performClick();
        AddSonicDeviceActivity sonic = open(chooser, AddSonicDeviceActivity.class);
        sonic.findViewById(R.id.btn_add_sonic_login).performClick();
        AddSonicConfigeActivity config = open(sonic, AddSonicConfigeActivity.class);
        waitFor(() -> ((android.widget.Spinner) config.findViewById(R.id.ssid_spinner)).getCount() > 0);
        type(config, R.id.password_et, "wifi-pass");
        config.findViewById(R.id.btn_start_configure).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The camera that answered by sound must have heard the network name and password exactly
        // as typed.
        assertEquals("home wifi-pass", SimCamera.get("JDZ0000002").heardSsid + " " + SimCamera.get("JDZ0000002").heardPassword);
        confirm();
        EquipmentInfoActivity add = open(config, EquipmentInfoActivity.class);
        // The add screen fills the id after a delay, so 600 ms of looper time pass before the
        // field is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("JDZ0000002", ((TextView) add.findViewById(R.id.deviceedit_uid_editview)).getText().toString());
        type(add, R.id.deviceedit_password_editview, "123456");
        assertEquals("Device added", save(add, null, "sonic cam"));
        // A successful add finishes the whole chain of screens that led to it.
        assertTrue(config.isFinishing() && sonic.isFinishing() && chooser.isFinishing() && add.isFinishing());
    }

    @Test
    public void soundScreenListsEachNetworkOnceAndStopsWhenClosed() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult home = new ScanResult(), office = new ScanResult();
        home.SSID = "home";
        office.SSID = "office";
        shadowOf(wifi).setScanResults(Arrays.asList(home, office));
        // Wi-Fi is on but not connected, so the list comes only from the two scan results.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance()); // on, not connected yet
        // the system's sticky Wi-Fi state reaches the screen as it registers: a second scan
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        ActivityController<AddSonicConfigeActivity> c = Robolectric.buildActivity(AddSonicConfigeActivity.class).setup();
        Spinner ssids = c.get().findViewById(R.id.ssid_spinner);
        waitFor(() -> ssids.getAdapter() != null);
        // The first adapter is kept; after 2000 ms of looper time a second scan must replace it,
        // and each network must still show once.
        SpinnerAdapter first = ssids.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitFor(() -> ssids.getAdapter() != first && !ShadowDialog.getLatestDialog().isShowing());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < ssids.getCount(); i++) shown.append(ssids.getItemAtPosition(i)).append(' ');
        assertEquals("home office ", shown.toString());

        // With no camera answering, configuring would otherwise run until its own timeout.
        for (SimCamera cam : SimCamera.table().values()) cam.sonic = false; // no camera answers
        type(c.get(), R.id.password_et, "wifi-pass");
        c.get().findViewById(R.id.btn_start_configure).performClick();
        c.pause().stop().destroy(); // e.g. turned while configuring
        // 61 s of looper time pass after the screen is destroyed; had its work kept running, a
        // result dialog would now be the latest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
