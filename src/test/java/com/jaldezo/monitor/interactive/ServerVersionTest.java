package com.jaldezo.monitor.interactive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.interactive.update.PresnenterCallBack;
import com.jaldezo.monitor.interactive.update.UpDateApkPresenter;
import com.jaldezo.monitorpresenter.model.device.entry.FirmwareVersionBean;
import com.jaldezo.monitorpresenter.network.APIInteractive;
import com.jaldezo.monitorpresenter.network.INetworkResponse;
import com.jaldezo.monitorpresenter.network.utils.EncryptUtils;

import com.jaldezo.monitor.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;


/** The app version check and the firmware version call against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerVersionTest extends AppTestBase {
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    @Test
    public void versionCheckFindsNewerBuild() throws Exception {
        final AtomicReference<Object[]> result = new AtomicReference<Object[]>();
        new UpDateApkPresenter(RuntimeEnvironment.getApplication(), new PresnenterCallBack() {
            @Override
            public void onAcivityResult(Object[] object) {
                result.set(object);
            }
        }).CheckVerson();
        Object[] out = await(result);
        assertEquals(1, out[0]);
        assertEquals("2.1.0", out[1]);
    }

    @Test
    public void firmwareCallOffersNewerFirmware() throws Exception {
        final AtomicReference<String> reply = new AtomicReference<String>();
        APIInteractive.getFirmwareVersion(new FirmwareVersionBean("1.2.20160301.3"), new INetworkResponse() {
            @Override
            public void onFailure(int code) {
                reply.set("failure " + code);
            }

            @Override
            public void onSucceed(String result) {
                reply.set(result);
            }
        });
        JsonObject json = JsonParser.parseString(await(reply)).getAsJsonObject();
        assertEquals("1", EncryptUtils.decoderJson(json.get("re").getAsString()));
        assertEquals("1.3.20170601.4", EncryptUtils.decoderJson(json.get("version").getAsString()));
    }
}
