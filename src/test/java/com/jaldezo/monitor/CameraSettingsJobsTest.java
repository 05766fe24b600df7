/*
 * Checks the camera settings reached from a device's edit screen: clock sync, reboot, factory
 * reset, password change and firmware upgrade. Each test opens EquipmentInfoActivity with a
 * DeviceBean extra built in code, then clicks buttons, building every next screen from the intent
 * it started. The camera's side is checked directly on SimCamera fields, and each answer is
 * checked through the toast, whose text is picked by result code from the string array for that
 * operation.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.activity.EquipmentInfoActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitorpresenter.protocol.net.ProtocolRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import glnk.client.SimCamera;

/** J12: camera settings over the camera protocol, from the device's edit screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsJobsTest extends AppTestBase {
    private static final String CAM = "JDZ0000001";

    /** The device's edit screen as the device list opens it, then the screen behind each button in turn. */
    private static Activity open(String id, String pwd, int... buttons) {
        // Only devno, the login and the channel count differ from a real list entry; pwd is what
        // the app sends to the camera.
        BeanCollections.DeviceBean bean = new BeanCollections.DeviceBean();
        bean.devno = id;
        bean.devuser = "admin";
        bean.devpwd = pwd;
        bean.devname = "cam";
        bean.chanums = "1";
        bean.gidtype = "1";
        bean.pushflag = "0";
        Activity a = Robolectric.buildActivity(EquipmentInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EquipmentInfoActivity.class).putExtra("dev", bean)).setup().get();
        // Each button is clicked on the screen the previous one opened, so open(CAM, "admin", A,
        // B) returns the screen that B opened on A's screen; earlier screens are neither paused
        // nor destroyed.
        for (int button : buttons) {
            a.findViewById(button).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            a = (Activity) Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        idle();
        return a;
    }

    private static Class<? extends Activity> activityClass(Intent i) {
        try {
            // Resolves the started screen's class by name, and turns a missing class into a test
            // failure.
            return Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void expectToast(int array, int code) {
        // The expected text is the entry at index code of the given array, so the test follows the
        // app's own resources.
        String text = RuntimeEnvironment.getApplication().getResources().getStringArray(array)[code];
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void setText(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void syncTimeSetsCameraClock() {
        // Seconds, as SimCamera.clock is compared with it; the camera's clock must lie between
        // this and the time after the toast.
        long before = System.currentTimeMillis() / 1000;
        open(CAM, "admin", R.id.btn_device_setting).findViewById(R.id.ly_time_sync).performClick();
        expectToast(R.array.result_code_sync_time, 0);
        long clock = SimCamera.get(CAM).clock;
        assertTrue(clock >= before && clock <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void rebootAndFactoryReset() {
        SimCamera cam = SimCamera.get(CAM);
        open(CAM, "admin", R.id.btn_device_setting, R.id.ly_device_init_set).findViewById(R.id.ly_reboot_device).performClick();
        expectToast(R.array.result_code_reboot, 0);
        assertEquals(1, cam.reboots);
        // Changing the camera's password shows that the factory reset works with the current login
        // and restores "admin".
        cam.password = "changed";
        open(CAM, "changed", R.id.btn_device_setting, R.id.ly_device_init_set).findViewById(R.id.ly_factory_reset).performClick();
        expectToast(R.array.result_code_reset_factory, 0);
        assertEquals(1, cam.resets);
        assertEquals("admin", cam.password);
    }

    @Test
    public void passwordChangeThenOldPasswordFails() {
        Activity a = open(CAM, "admin", R.id.btn_device_setting, R.id.ly_edit_account_password);
        // A non-ASCII character checks that the new password reaches the camera unchanged.
        setText(a, R.id.edt_new_password, "s3cr\u00e9t");
        setText(a, R.id.edt_confirm_password, "s3cr\u00e9t");
        a.findViewById(R.id.btn_confirm_edit_password).performClick();
        expectToast(R.array.result_code_modify_password, 0); // the old password is empty
        setText(a, R.id.edt_old_password, "admin");
        a.findViewById(R.id.btn_confirm_edit_password).performClick();
        waitFor(() -> "s3cr\u00e9t".equals(SimCamera.get(CAM).password));
        setText(a, R.id.edt_new_password, "other");
        setText(a, R.id.edt_confirm_password, "other");
        a.findViewById(R.id.btn_confirm_edit_password).performClick();
        // The old-password field still says "admin", which no longer matches, so the toast at
        // index 8 shows and the camera keeps the new password.
        expectToast(R.array.result_code_modify_password, 8);
        assertEquals("s3cr\u00e9t", SimCamera.get(CAM).password);
    }

    @Test
    public void firmwareCheckAndUpdateToTheEnd() {
        SimCamera cam = SimCamera.get(CAM);
        Activity a = open(CAM, "admin", R.id.btn_firmware_upgrade);
        // The update offer dialog shows only after both version fields are filled, so waiting for
        // it also waits for both versions.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("1.2.20160301.3", ((TextView) a.findViewById(R.id.current_version_detail)).getText().toString());
        assertEquals("1.3.20170601.4", ((TextView) a.findViewById(R.id.newest_version_detail)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1.3.20170601.4".equals(cam.firmware));
        idle();
        TextView progress = ShadowDialog.getLatestDialog().findViewById(com.common.gooclient.R.id.title);
        // The progress dialog's title is read from the library's layout; its final text shows a
        // progress equal to the total size of 1048576.
        assertEquals("状态：2总尺寸：1048576进度：1048576", progress.getText().toString());
        open(CAM, "admin", R.id.btn_firmware_upgrade);
        // Checking again after the upgrade gives the toast at index 2 instead of an offer.
        expectToast(R.array.result_code_service_firmware, 2);
    }

    @Test
    public void wrongPasswordAndOfflineCameraShowTheirCodes() {
        // A wrong login gives index 1 for time sync and index 2 for a password change; JDZ0000003
        // gives index 4 for time sync.
        open(CAM, "wrong", R.id.btn_device_setting).findViewById(R.id.ly_time_sync).performClick();
        expectToast(R.array.result_code_sync_time, 1);
        Activity a = open(CAM, "wrong", R.id.btn_device_setting, R.id.ly_edit_account_password);
        setText(a, R.id.edt_old_password, "admin");
        setText(a, R.id.edt_new_password, "x1");
        setText(a, R.id.edt_confirm_password, "x1");
        a.findViewById(R.id.btn_confirm_edit_password).performClick();
        expectToast(R.array.result_code_modify_password, 2);
        open("JDZ0000003", "admin", R.id.btn_device_setting).findViewById(R.id.ly_time_sync).performClick();
        expectToast(R.array.result_code_sync_time, 4);
    }

    @Test
    public void silentCameraTimesOut() {
        // A silent camera never answers, so only the app's own timeout can end the task.
        SimCamera.get(CAM).silent = true;
        open(CAM, "admin", R.id.btn_device_setting).findViewById(R.id.ly_time_sync).performClick();
        // waitFor stops after ten seconds, so this loop waits up to 65 seconds of real time and
        // polls every 200 ms for the timeout toast at index 2.
        long end = System.currentTimeMillis() + 65000;
        String text = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.result_code_sync_time)[2];
        while (!text.equals(ShadowToast.getTextOfLatestToast())) {
            assertTrue("no timeout", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // the camera's late answers after the timeout cleared the task
        ProtocolRequest.DataSourcListener late = ProtocolRequest.getInstanse().new DataSourcListener();
        late.onAuthorized(2);
        late.onDisconnected(-2);
        idle();
    }
}
