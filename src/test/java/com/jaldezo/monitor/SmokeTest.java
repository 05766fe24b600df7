package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void readsResources() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("GooLink", c.getString(com.jaldezo.goolink.R.string.app_name));
    }
}
