/*
 * Activity with private helpers that each build a DeviceInfo with a gid, an account and a password
 * and then call one protocol operation: a custom data send, a lock password change, an unlock or a
 * clock sync. Results are reported through Log, a Toast showing the error code, or setStatus,
 * which writes to txtStatus on the UI thread.
 */
package com.jaldezo.monitorpresenter.protocol.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.protocol.PTL_Custom;
import com.jaldezo.monitorpresenter.protocol.protocol.PTL_Lock;
import com.jaldezo.monitorpresenter.protocol.protocol.PTL_TimeSync;

public class MainActivity extends Activity {
    TextView txtStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void customTest() {
        DeviceInfo device = new DeviceInfo();

        device.devGid = "YOUR_DEVICE_GID";
        device.devAccount = "admin";
        device.devPassword = "admin";

        // The custom payload is four zero bytes.
        byte[] d = new byte[4];

        PTL_Custom.sendDataByManu(device, d, new PTL_Custom.IResult() {
            @Override
            public void onSucceed(byte[] d) {

            }

            @Override
            public void onFailed(int errCode) {
                Toast.makeText(MainActivity.this, errCode + "", Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void editPwd() {
        DeviceInfo device = new DeviceInfo();

        device.devGid = "YOUR_DEVICE_GID";
        device.devAccount = "admin";
        device.devPassword = "admin";

        // The old and new passwords are the same value, so a successful call leaves the password
        // text unchanged.
        PTL_Lock.editPassword(device, "admin", "admin", new IResultCallBack() {
            @Override
            public void onSucceed(Object data) {
                // Logs "成功" (success) and shows "修改成功" (change succeeded); on failure, the error
                // code is appended to both the log and the status text.
                Log.v("", "成功");

                setStatus("修改成功");

            }

            @Override
            public void onFailed(int errCode) {

                Log.e("", "失败 :" + errCode);
                setStatus("修改失败 errCode = " + errCode);

            }
        });
    }

    private void unLock() {
        DeviceInfo device = new DeviceInfo();
        device.did = "0";

        device.devGid = "YOUR_DEVICE_GID";
        device.devAccount = "admin";
        device.devPassword = "1234";

        // The unlock password matches devPassword; unLock pads it to 4 bytes followed by 28 zeros.
        PTL_Lock.unLock(device, "1234", new IResultCallBack() {
            @Override
            public void onSucceed(Object data) {
                Log.v("", "成功");

                setStatus("开锁成功");
            }

            @Override
            public void onFailed(int errCode) {

                Log.v("", "失败 :" + errCode);
                setStatus("开锁失败：errCode = " + errCode);

            }
        });
    }

    private void sycTime() {
        DeviceInfo device = new DeviceInfo();

        device.devGid = "YOUR_DEVICE_GID";
        device.devAccount = "admin";
        device.devPassword = "admin";

        // Passes the activity as the Context so syncTime can read the 24-hour clock setting; the
        // result is only logged.
        PTL_TimeSync.syncTime(device, MainActivity.this, new IResultCallBack() {
            @Override
            public void onSucceed(Object data) {
                Log.v("", "成功");

            }

            @Override
            public void onFailed(int errCode) {

                Log.v("", "失败 :" + errCode);

            }
        });

    }

    /**
     * Routes the text update through runOnUiThread so it is applied on the main thread whichever
     * thread delivers the protocol callback; when called on the UI thread, it runs at once.
     */
    private void setStatus(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtStatus.setText(msg);
            }
        });

    }
}
