package com.jaldezo.monitor.interactive;

import android.util.Base64;

import com.jaldezo.monitor.util.LogUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Codec and HTTP calls of the server protocol. A message is RC4-encrypted with a key, then Base64
 * encoded (no line breaks). Requests are HTTP POSTs whose body is the encoded text.
 */
public class ProtocolUtil {
    private static final String TAG = "ProtocolUtil";
    /** Key of the account protocol; the real key is not in the source. */
    private static final String PROTOCOL_KEY = "PROTOCOL_KEY_PLACEHOLDER";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

    public static String encoderJson(String json) {
        return encoderJson(json, PROTOCOL_KEY);
    }

    public static String encoderJson(String json, String key) {
        return Base64.encodeToString(rc4(json.getBytes(UTF8), key), Base64.NO_WRAP);
    }

    public static String decoderJson(String data) {
        return decoderJson(data, PROTOCOL_KEY);
    }

    /** An empty or missing reply decodes to "". */
    public static String decoderJson(String data, String key) {
        if (data == null || data.length() == 0) {
            return "";
        }
        return new String(rc4(Base64.decode(data, Base64.DEFAULT), key), UTF8);
    }

    private static byte[] rc4(byte[] in, String key) {
        byte[] k = key.getBytes(UTF8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[in.length];
        for (int n = 0, i = 0, j = 0; n < in.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (in[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    /** POSTs the encoded text; returns the reply body, or "" when the call fails. */
    public static String postOkHttp(String url, String data) {
        return execute(url, RequestBody.create(TEXT, data));
    }

    public static String post(String url, String data) {
        return postOkHttp(url, data);
    }

    /** For callers on the UI thread: the request runs on another thread while this call waits. */
    public static String postInThread(final String url, final String data) {
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return postOkHttp(url, data);
            }
        });
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            LogUtil.e(TAG, "postInThread: " + e);
            return "";
        }
    }

    /** POSTs form parameters (a=1&b=2) and returns the reply body, or "" when the call fails. */
    public static String requestData(String url, String params) {
        return execute(url, RequestBody.create(FORM, params));
    }

    private static String execute(String url, RequestBody body) {
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : "";
        } catch (IOException e) {
            LogUtil.e(TAG, url + ": " + e);
            return "";
        }
    }
}
