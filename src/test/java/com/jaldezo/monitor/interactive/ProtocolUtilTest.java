package com.jaldezo.monitor.interactive;

import static org.junit.Assert.assertEquals;

import com.jaldezo.monitor.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolUtilTest extends AppTestBase {
    @Test
    public void rc4TestVectors() {
        // RC4 test vectors (Wikipedia "RC4"): key "Key", "Plaintext" -> BBF316E8D940AF0AD3;
        // key "Secret", "Attack at dawn" -> 45A01F645FC35B383552544B9BF5; shown here Base64 encoded.
        assertEquals("u/MW6NlArwrT", ProtocolUtil.encoderJson("Plaintext", "Key"));
        assertEquals("RaAfZF/DWzg1UlRLm/U=", ProtocolUtil.encoderJson("Attack at dawn", "Secret"));
        assertEquals("Plaintext", ProtocolUtil.decoderJson("u/MW6NlArwrT", "Key"));
    }
}
