/*
 * Callbacks a device screen gives its presenter: messages, dialogs, alarm switch values, channel
 * count and root view.
 */
package com.jaldezo.monitorpresenter.model.device.view;

import android.view.View;

public interface IEquipmentView {
    void showMessage(String str);
    void showMessage(int type, int code);
    void showDialog();
    void showDialog(String str);
    String[] getAlarmSwitch();
    void setChannelNums(final String num);

    View getRootView();
}
