/*
 * Declares what a device form presenter offers: its EquipmentBean, adding or editing a device on
 * the server or natively, and channel-count detection.
 */
package com.jaldezo.monitorpresenter.model.device.interfaces;

import com.jaldezo.monitorpresenter.model.device.entry.EquipmentBean;

public interface IEquipmentPresenter {

    public EquipmentBean getEquipmentBean();

    public void editDeviceToServer();

    public void editDeviceToNative();

    public void addDeviceToServer();

    public void addDeviceToNative();

    public void autoGetChannel();
}
