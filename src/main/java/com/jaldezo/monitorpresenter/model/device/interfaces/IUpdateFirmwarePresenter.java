package com.jaldezo.monitorpresenter.model.device.interfaces;

import com.jaldezo.monitorpresenter.model.device.entry.FirmwareVersionBean;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

/**
 * Reads a device's firmware version, asks the server for the newest one, and starts or stops the
 * device's update.
 */
public interface IUpdateFirmwarePresenter {
    void getFirmWareVersion(DeviceInfo devinfo);

    void getSeverFirmWareVersion(FirmwareVersionBean firmwareVersionBean);

    void startUpdateFirmware(DeviceInfo devinfo);

    void stopUpdateFirmWare(DeviceInfo devinfo);
}
