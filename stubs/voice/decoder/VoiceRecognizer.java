/* Stand-in for the sound Wi-Fi SDK's recognizer: while started it hears what is played on its tones (hear) and reports it to its listener on the main thread. */
package voice.decoder;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VoiceRecognizer {
    private static final List<VoiceRecognizer> LISTENING = new CopyOnWriteArrayList<>();
    private int[] freqs;
    private VoiceRecognizerListener listener;

    public VoiceRecognizer(int sampleRate) {
    }

    public void setFreqs(int[] freqs) {
        this.freqs = freqs.clone();
    }

    public void setListener(VoiceRecognizerListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!LISTENING.contains(this)) LISTENING.add(this);
    }

    public void stop() {
        LISTENING.remove(this);
    }

    /** Sound played on the given tones: each started recognizer on the same tones recognizes hexData. */
    public static void hear(int[] freqs, final String hexData) {
        final float seconds = hexData.length() * 4 * 0.05f; // 50 ms a tone, one tone per 4 bits
        for (final VoiceRecognizer r : LISTENING) {
            if (!Arrays.equals(r.freqs, freqs) || r.listener == null) continue;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!LISTENING.contains(r)) return;
                r.listener.onRecognizeStart(seconds);
                r.listener.onRecognizeEnd(seconds, 0, hexData);
            });
        }
    }
}
