package com.jaldezo.monitorpresenter.model.device.interfaces;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

/**
 * Reboot and factory reset of a device.
 */
public interface IInitSettingPresenter {
    void rebootEquipment(DeviceInfo deviceInfo);

    void factoryResetEquipment(DeviceInfo deviceInfo);
}
