package com.jaldezo.monitorpresenter.model.device.view;

/**
 * Screen of the device password change: result codes index the screen's result texts.
 */
public interface IEditPasswordView {
    void showDialog();

    void dismissDialog();

    /** Result of the change on the device. */
    void editResult(int resultCode);

    /** Result of copying the new password to the stored device record. */
    void SyncResults(int resultCode);
}
