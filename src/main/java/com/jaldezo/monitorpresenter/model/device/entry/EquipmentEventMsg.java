/*
 * Event payload that tags a device operation with one of the type constants, a result code and
 * optional text. The two-argument constructor sets info to an empty string rather than null.
 */
package com.jaldezo.monitorpresenter.model.device.entry;

public class EquipmentEventMsg {

    public static final int EDIT_DEVICE = 0;//修改设备参数
    public static final int ADD_DEVICE = 1;//添加设备
    public static final int GET_CHANNEL = 2;
    public static final int MODIFY_PASSWORD = 3;

    public int type;//信息类型
    public int result;//结果
    public String info;//数据

    public EquipmentEventMsg(int type, int result, String info) {
        this.type = type;
        this.result = result;
        this.info = info;
    }

    public EquipmentEventMsg(int type, int result) {
        this.type = type;
        this.result = result;
        this.info = "";
    }

}
