package com.jaldezo.monitor.interactive.update;

/** Result of a presenter's work, delivered on the main thread. */
public interface PresnenterCallBack {
    void onAcivityResult(Object[] object);
}
