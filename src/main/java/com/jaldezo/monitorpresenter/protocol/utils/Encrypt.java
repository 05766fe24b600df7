package com.jaldezo.monitorpresenter.protocol.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Encrypt {

    /**
     * The password as sent to a device that expects it hashed: the lower-case hex MD5 of its UTF-8
     * bytes, as ASCII bytes. A null password counts as "".
     */
    public static byte[] getEncryPwdByte(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString().getBytes(StandardCharsets.US_ASCII);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
