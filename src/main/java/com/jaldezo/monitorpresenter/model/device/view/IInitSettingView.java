package com.jaldezo.monitorpresenter.model.device.view;

/**
 * Screen of reboot and factory reset: result codes index the screen's result texts.
 */
public interface IInitSettingView {
    void showDialog();

    void dismissDialog();

    void rebootResult(int resultCode);

    void resetFactoryResult(int resultCode);
}
