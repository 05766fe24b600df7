/**
 * Stands in for the Mob SMS SDK (cn.smssdk.SMSSDK): "sends" a 4-digit verification code to a phone
 * (kept here and logged, as the phone's inbox), checks a code the app submits, and tells the
 * registered EventHandlers from a worker thread, as the real SDK does. The server stand-in's
 * SMS verify call checks codes through verify().
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    private static final String TAG = "SMSSDK";
    private static final Map<String, String> sent = new ConcurrentHashMap<String, String>();
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final Random random = new Random();
    private static String appKey;

    public static void initSDK(Context context, String key, String secret) {
        appKey = key;
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** listener: the real SDK's send-message hook; the callers pass null. */
    public static void getVerificationCode(String zone, String phone, Object listener) {
        if (appKey == null || phone == null || phone.length() == 0) {
            fire(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(457, "phone number is empty or SDK not initialised"));
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        sent.put(zone + "-" + phone, code);
        Log.i(TAG, "SMS to +" + zone + " " + phone + ": verification code " + code);
        fire(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    public static void submitVerificationCode(String zone, String phone, String code) {
        if (verify(zone, phone, code)) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", zone);
            data.put("phone", phone);
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(468, "verification code is wrong"));
        }
    }

    /** The last code sent to this phone and not yet used, or null (what the phone's owner reads). */
    public static String sentCode(String zone, String phone) {
        return sent.get(zone + "-" + phone);
    }

    /** True when code is the one sent to this phone; a matched code is used up. */
    public static boolean verify(String zone, String phone, String code) {
        String key = zone + "-" + phone;
        return code != null && code.equals(sent.get(key)) && sent.remove(key, code);
    }

    private static Throwable error(int status, String detail) {
        return new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
    }

    private static void fire(final int event, final int result, final Object data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        }).start();
    }
}
