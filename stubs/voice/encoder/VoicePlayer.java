/*
 * Stand-in for the sound Wi-Fi SDK's player. Playing the encoded Wi-Fi text is heard by the
 * simulated camera waiting for sound setup (SimCamera with "sonic": true), which keeps the Wi-Fi
 * name and password and answers with its id, type 3, to every started VoiceRecognizer that listens
 * on the same tones.
 */
package voice.encoder;

import glnk.client.SimCamera;
import voice.decoder.VoiceRecognizer;

import java.nio.charset.StandardCharsets;

public class VoicePlayer {
    private int[] freqs;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs.clone();
    }

    public void play(String text, int playCount, int muteInterval) {
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        if (freqs == null || data.length < 2 || data[0] != 1) return;
        for (SimCamera cam : SimCamera.table().values()) {
            if (!cam.sonic) continue;
            int n = data[1] & 0xff;
            cam.heardSsid = new String(data, 2, n, StandardCharsets.UTF_8);
            cam.heardPassword = new String(data, 2 + n, data.length - 2 - n, StandardCharsets.UTF_8);
            byte[] id = cam.id.getBytes(StandardCharsets.UTF_8);
            byte[] answer = new byte[id.length + 1];
            answer[0] = 3;
            System.arraycopy(id, 0, answer, 1, id.length);
            VoiceRecognizer.hear(freqs, DataEncoder.hex(answer));
            return;
        }
    }
}
