/*
 * Holds a firmware version as four string parts, built either directly or by splitting a dotted
 * version string. It can produce a copy with every part encoded through EncryptUtils.encoderJson,
 * and isNull tells callers whether all four parts are present and non-blank.
 */
package com.jaldezo.monitorpresenter.model.device.entry;

import android.util.Log;

import com.jaldezo.monitorpresenter.network.utils.EncryptUtils;

public class FirmwareVersionBean  {
    private static final String TAG = FirmwareVersionBean.class.getName();
    private String AppCom;
    private String SolCom;
    private String ReleaseTime;
    private String HDVersion;

    public FirmwareVersionBean(String appCom, String solCom, String releaseTime, String HDVersion)
    {
        this.AppCom=appCom;
        this.SolCom=solCom;
        this.ReleaseTime=releaseTime;
        this.HDVersion=HDVersion;
    }

    /*固件版本   "xxx.xxx.xxxx.xx"  */
    public FirmwareVersionBean(String version)
    {
        String value[]=version.split("\\.");
        if(value.length==4) {
            this.AppCom = value[0];
            this.SolCom = value[1];
            this.ReleaseTime = value[2];
            this.HDVersion = value[3];
        }
    }

    public String getReleaseTime() {
        return ReleaseTime;
    }

    public void setReleaseTime(String ReleaseTime) {
        this.ReleaseTime = ReleaseTime;
    }

    public String getAppCom() {
        return AppCom;
    }

    public void setAppCom(String AppCom) {
        this.AppCom = AppCom;
    }

    public String getSolCom() {
        return SolCom;
    }

    public void setSolCom(String SolCom) {
        this.SolCom = SolCom;
    }

    public String getHDVersion() {
        return HDVersion;
    }

    public void setHDVersion(String HDVersion) {
        this.HDVersion = HDVersion;
    }



    @Override
    public String toString() {
        return "FirmwareVersionBean{" +
                "AppCom='" + AppCom + '\'' +
                ", SolCom='" + SolCom + '\'' +
                ", ReleaseTime='" + ReleaseTime + '\'' +
                ", HDVersion='" + HDVersion + '\'' +
                '}';
    }

    /**
     * True when any part is null or only whitespace, for example after a dotted string that did
     * not have four parts.
     */
    public boolean isNull()
    {
        return AppCom == null || SolCom == null || ReleaseTime == null || HDVersion == null
                || AppCom.trim().equals("" ) || SolCom.trim().equals("") || ReleaseTime.trim().equals("") || HDVersion.trim().equals("");
    }

    /**
     * Each part is encoded separately with the same key into a new bean, and this instance is left
     * unchanged.
     */
    public FirmwareVersionBean getEncryptionBody() {
        FirmwareVersionBean resultBean;

        String key = EncryptUtils.RC4_KEY;
        resultBean = new FirmwareVersionBean(EncryptUtils.encoderJson(getAppCom(),key),
                EncryptUtils.encoderJson(getSolCom(),key),
                EncryptUtils.encoderJson(getReleaseTime(),key),
                EncryptUtils.encoderJson(getHDVersion(),key)
                );
        Log.v(TAG,"on getEncryptionBody resultBean："+resultBean.toString());
        return resultBean;
    }
}
