package com.jaldezo.monitorpresenter.model.device.view;

import com.jaldezo.monitorpresenter.model.device.entry.FirmwareVersionBean;

/**
 * Screen of the firmware update.
 */
public interface IUpdateFirmwareView {
    void showDialog();

    void dismissDialog();

    void onGetEquipmentVersionFail(int resultCode);

    void onGetEquipmentVersionSucceed(FirmwareVersionBean firmareBean);

    void onGetServeVersionFail(int resultCode);

    /** message is the newest firmware version the server offers. */
    void onGetServeVersionSucceed(int resultCode, String message);

    void stopUpdateResult(int resultCode);

    void getUpdateStatusFail(int resultCode);

    /** Progress of a running update: status, total size and bytes done so far. */
    void updateFirmwareStatus(int status, int sum, int sofar);
}
