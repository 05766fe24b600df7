package com.jaldezo.monitorpresenter.network.utils;

import com.jaldezo.monitor.interactive.ProtocolUtil;

/**
 * Codec of the firmware server's fields: the same RC4 then Base64 as ProtocolUtil.
 */
public class EncryptUtils {
    /** Key of the firmware server; the real key is not in the source. */
    public static final String RC4_KEY = "RC4_KEY_PLACEHOLDER";

    public static String encoderJson(String text, String key) {
        return ProtocolUtil.encoderJson(text, key);
    }

    public static String decoderJson(String data) {
        return ProtocolUtil.decoderJson(data, RC4_KEY);
    }
}
