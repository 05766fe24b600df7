/*
 * Moves a device's settings between a BeanCollections.DeviceBean and the input views of a device
 * form. The bing methods look up views under rootView by id and return this, so they can be
 * chained. Any view left unbound is skipped when filling and read as an empty string when
 * collecting. bingData fills the bound views from the bean, and getDeviceBean writes the views
 * back into that same bean, or into a new one when none was given. Both directions rely on the
 * same label strings: "GID" for the registration type and the open text for the alarm.
 */
package com.jaldezo.monitorpresenter.model.device.entry;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitorpresenter.R;

public class EquipmentBean {

//文本区域

    private TextView regTypeTxt;
    private EditText gidEdt;

    private EditText deviceNameEdt;

    private EditText ipAddressEdt;
    private EditText portEdt;

    private EditText usernameEdt;
    private EditText passwordEdt;
    private EditText channelNumEdt;
    private TextView alarmTxt;

    /**
     * May be null for a new device. getDeviceBean then creates a bean and keeps it, so later calls
     * update that same instance.
     */
    private BeanCollections.DeviceBean deviceBean;
    private View rootView;
    private Context mContext;
    public EquipmentBean(Context mContext, View rootView, BeanCollections.DeviceBean deviceBean) {
        this.mContext = mContext;
        this.rootView = rootView;
        this.deviceBean = deviceBean;
    }

    public EquipmentBean bingRegisterTypeTxt(int id) {
        regTypeTxt = (TextView) rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingDeviceNameEdt(int id) {
        deviceNameEdt = (EditText) rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingIpEdt(int id) {
        ipAddressEdt = (EditText) rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingportEdt(int id) {
        portEdt = (EditText) rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingGidEdt(int id) {
        gidEdt = (EditText) rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingAccountEdt(int id) {
        usernameEdt = (EditText) rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingPasswordEdt(int id) {
        passwordEdt = (EditText) rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingChannelNumEdt(int id) {
        channelNumEdt = (EditText) rootView.findViewById(id);
        return this;
    }

    public EquipmentBean bingAlarmTxt(int id) {
        alarmTxt = (TextView) rootView.findViewById(id);
        return this;
    }

    /**
     * Does nothing without a bean. gidtype, devno and pushflag are dereferenced here, so they are
     * expected to be non-null.
     */
    public void bingData() {
        if (deviceBean != null) {
            // 设备地址注册类型，1：GID，其他：IP
            setTxtText(regTypeTxt, deviceBean.gidtype.equals("1") ? "GID" : "IP");
            if (deviceBean.gidtype.equals("1")) {
                setEdtText(gidEdt, deviceBean.devno);
            } else {
                // An IP registration stores host and port as one "host:port" string, so "host:554"
                // puts "host" in the IP field and "554" in the port field. A value that does not
                // split into exactly two parts leaves both fields unchanged.
                String[] ip = deviceBean.devno.split(":");
                if (ip.length == 2) {
                    setEdtText(ipAddressEdt, ip[0]);
                    setEdtText(portEdt, ip[1]);
                }
            }
            setEdtText(deviceNameEdt, deviceBean.devname);
            setEdtText(usernameEdt, deviceBean.devuser);
            setEdtText(passwordEdt, deviceBean.devpwd);
            setEdtText(channelNumEdt, deviceBean.chanums);
            String openText = mContext.getString(R.string.kOpen);
            String closeText = mContext.getString(R.string.kClose);
            // 报警推送标记，1：开启，其他：关闭
            setTxtText(alarmTxt, deviceBean.pushflag.equals("1") ? openText : closeText);
        }
    }

    /**
     * openText must equal the text bingData shows for an enabled alarm, the kOpen string, because
     * pushflag becomes "1" only on an exact match and "0" otherwise.
     */
    public BeanCollections.DeviceBean getDeviceBean(String openText) {

        if (deviceBean == null) {
            deviceBean = new BeanCollections.DeviceBean();
        }
        String type = getTxtContent(regTypeTxt);
        String gid = getEdtContent(gidEdt);
        String name = getEdtContent(deviceNameEdt);
        String username = getEdtContent(usernameEdt);
        String password = getEdtContent(passwordEdt);
        String channel = getEdtContent(channelNumEdt);

        String ip = getEdtContent(ipAddressEdt);
        String alarm = getTxtContent(alarmTxt);
        String port = getEdtContent(portEdt);

        // The type is decided from the label text. Only exactly "GID" selects GID registration.
        // Any other text, including an empty or unbound label, yields type "2" with devno built
        // from IP and port, and an empty IP and port give just ":".
        if (type.equals("GID")) {
            deviceBean.gidtype = "1";
            deviceBean.devno = gid;
        } else {
            deviceBean.gidtype = "2";
            deviceBean.devno = ip + ":" + port;
        }
        deviceBean.devname = name;
        deviceBean.devuser = username;
        deviceBean.devpwd = password;
        deviceBean.chanums = channel;
        deviceBean.pushflag = alarm.equals(openText) ? "1" : "0";
        return deviceBean;
    }

//文本框设置内容与获取内容
    private void setEdtText(EditText editText, String content) {
        // Null content leaves the current text in place rather than clearing it.
        if (editText != null) {
            if (content != null) {
                editText.setText(content);
            }
        }
    }

    private void setTxtText(TextView txt, String content) {
        if (txt != null) {
            if (content != null) {
                txt.setText(content);
            }
        }
    }

    private String getEdtContent(EditText editText) {
        if (editText == null) {
            return "";
        }
        return editText.getText().toString();
    }

    private String getTxtContent(TextView txt) {
        if (txt == null) {
            return "";
        }
        return txt.getText().toString();
    }

}
