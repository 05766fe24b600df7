package com.jaldezo.monitorpresenter.model.device.view;

/**
 * Screen of the device time sync: result codes index the screen's result texts.
 */
public interface ISyncTimeView {
    void showDialog();

    void dismissDialog();

    void syncResult(int resultCode);
}
