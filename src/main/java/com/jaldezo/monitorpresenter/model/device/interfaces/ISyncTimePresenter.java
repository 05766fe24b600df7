package com.jaldezo.monitorpresenter.model.device.interfaces;

import android.content.Context;

import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;

/**
 * Sets a device's clock to the phone's time.
 */
public interface ISyncTimePresenter {
    void syncEquipmentTime(DeviceInfo deviceInfo, Context context);
}
