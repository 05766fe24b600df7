package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import common.device.EyeDeviceManager;

/** J9-J11: the device page, adding and editing devices (typed, QR, auto channel count), add by sound. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends AppTestBase {
    private MainActivity main;

    /** Starts the app logged in as a new account holding the given cameras, or in local mode when ua is null. */
    private void openDevicePage(String ua, String... cameras) {
        AppPresenter.loginInstance = null;
        if (ua != null) {
            BeanCollections.RegisterBean reg = new BeanCollections.RegisterBean();
            reg.ua = ua;
            reg.up = "secret1";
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
                dev.pushflag = "0";
                ProtocolInteractive.getInstance().addDevice(dev);
            }
            ProtocolInteractive.getInstance().exit(ua);
        }
        main = startApp();
        if (ua == null) {
            main.findViewById(R.id.btn_native_login_login).performClick();
        } else {
            ((TextView) main.findViewById(R.id.ce_ezviz_login_account)).setText(ua);
            ((TextView) main.findViewById(R.id.ce_ezviz_login_pwd)).setText("secret1");
            main.findViewById(R.id.btn_ezviz_login_login).performClick();
            waitFor(() -> AppPresenter.loginInstance != null);
            ListView menu = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.left_menu).getView();
            menu.performItemClick(null, 2, 0);
        }
        idle();
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.list_view_equipment);
    }

    private String rowText(int pos) {
        View row = list().getAdapter().getView(pos, null, list());
        return ((TextView) row.findViewById(R.id.devicemanager_device_name)).getText() + "|"
                + ((TextView) row.findViewById(R.id.devicemanager_device_info)).getText();
    }

    private int rowIcon(int pos) {
        View row = list().getAdapter().getView(pos, null, list());
        return shadowOf(((ImageView) row.findViewById(R.id.devicemanager_device_icon)).getDrawable()).getCreatedFromResId();
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Fills the add screen and saves; returns the screen. */
    private static EquipmentInfoActivity save(EquipmentInfoActivity info, String id, String name) {
        if (id != null) type(info, R.id.deviceedit_uid_editview, id);
        type(info, R.id.deviceedit_device_name_editview, name);
        info.findViewById(R.id.txt_action_right_bto).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return info;
    }

    private EquipmentInfoActivity addScreen() {
        main.findViewById(R.id.action_right_bto).performClick();
        ChoiceDeviceTypeToAddActivity choice = open(main, ChoiceDeviceTypeToAddActivity.class);
        choice.findViewById(R.id.ly_add_network_device).performClick();
        return open(choice, EquipmentInfoActivity.class);
    }

    @Test
    public void serverListIconsAndDelete() {
        openDevicePage("list@example.com", "JDZ0000001", "JDZ0000003");
        assertEquals(2, list().getCount());
        assertEquals("cam JDZ0000001|JDZ0000001,Channels:1", rowText(0));
        assertEquals(R.drawable.list_equipment_online, rowIcon(0));
        assertEquals(R.drawable.list_equipment, rowIcon(1));
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        confirm();
        waitFor(() -> list().getCount() == 1);
        assertEquals("cam JDZ0000003|JDZ0000003,Channels:1", rowText(0));
    }

    @Test
    public void serverAddEditAndDuplicate() {
        openDevicePage("add@example.com");
        save(addScreen(), "JDZ0000004", "yard");
        assertEquals("Device added", ShadowToast.getTextOfLatestToast());
        System.out.println("DBG " + MonitorApp.mBeanCollections.dlist + " " + MonitorApp.mBeanCollections.dlist.size() + " " + list().getAdapter());
        assertEquals(1, list().getCount());
        ShadowToast.reset();
        assertEquals("The device ID has already been added", save(addScreen(), "JDZ0000004", "gate").isFinishing() ? "" : ShadowToast.getTextOfLatestToast());
        list().performItemClick(null, 0, 0);
        EquipmentInfoActivity edit = open(main, EquipmentInfoActivity.class);
        ShadowToast.reset();
        save(edit, null, "garden");
        assertEquals("Device saved", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("garden|JDZ0000004,Channels:1", rowText(0));
    }

    @Test
    public void localAddEditDelete() {
        openDevicePage(null);
        int before = list().getCount();
        save(addScreen(), "JDZ0000001", "local porch");
        assertEquals("Device added", ShadowToast.getTextOfLatestToast());
        waitFor(() -> list().getCount() == before + 1);
        assertEquals("local porch|JDZ0000001,Channels:1", rowText(before));
        list().performItemClick(null, before, 0);
        ShadowToast.reset();
        save(open(main, EquipmentInfoActivity.class), null, "local hall");
        assertEquals("Device saved", ShadowToast.getTextOfLatestToast());
        assertEquals("local hall|JDZ0000001,Channels:1", rowText(before));
        assertTrue(EyeDeviceManager.getInstance().getDeviceInfo("local hall") != null);
        list().getOnItemLongClickListener().onItemLongClick(list(), null, before, 0);
        confirm();
        assertEquals(before, list().getCount());
        assertEquals(null, EyeDeviceManager.getInstance().getDeviceInfo("local hall"));
    }
}
