/* Stand-in for the sound Wi-Fi SDK's recognizer listener. */
package voice.decoder;

public interface VoiceRecognizerListener {
    void onRecognizeStart(float soundTime);

    void onRecognizeEnd(float soundTime, int result, String hexData);
}
