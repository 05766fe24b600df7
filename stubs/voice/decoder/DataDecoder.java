/* Stand-in for the sound Wi-Fi SDK's decoder of recognized hex text: the first byte is the info type, the rest the text. */
package voice.decoder;

import java.nio.charset.StandardCharsets;

public class DataDecoder {
    public static int decodeInfoType(byte[] hexData) {
        return hexData.length < 2 ? -1 : Integer.parseInt(new String(hexData, 0, 2, StandardCharsets.US_ASCII), 16);
    }

    public static String decodeString(int result, byte[] hexData) {
        if (result != 0 || hexData.length < 2) return null;
        byte[] out = new byte[hexData.length / 2 - 1];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(new String(hexData, 2 + 2 * i, 2, StandardCharsets.US_ASCII), 16);
        }
        return new String(out, StandardCharsets.UTF_8);
    }
}
