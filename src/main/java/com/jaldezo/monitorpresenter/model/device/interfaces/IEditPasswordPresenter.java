package com.jaldezo.monitorpresenter.model.device.interfaces;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

/**
 * Changes a device's login password on the device itself.
 */
public interface IEditPasswordPresenter {
    void editPassword(DeviceInfo deviceInfo, String oldPassword, String newPassword, String confirmPassword);
}
