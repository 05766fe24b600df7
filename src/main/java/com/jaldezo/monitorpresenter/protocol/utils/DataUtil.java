package com.jaldezo.monitorpresenter.protocol.utils;

public class DataUtil {

    /** Upper-case hex of data, two digits per byte separated by spaces; "" for null. */
    public static String getHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
