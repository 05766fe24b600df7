/* Stand-in for the sound Wi-Fi SDK's encoder: the Wi-Fi name and password as the hex text VoicePlayer plays (type 1, name length, name, password). */
package voice.encoder;

import java.nio.charset.StandardCharsets;

public class DataEncoder {
    public static String encodeSSIDWiFi(String ssid, String password) {
        byte[] s = ssid.getBytes(StandardCharsets.UTF_8), p = password.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[2 + s.length + p.length];
        out[0] = 1;
        out[1] = (byte) s.length;
        System.arraycopy(s, 0, out, 2, s.length);
        System.arraycopy(p, 0, out, 2 + s.length, p.length);
        return hex(out);
    }

    public static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
