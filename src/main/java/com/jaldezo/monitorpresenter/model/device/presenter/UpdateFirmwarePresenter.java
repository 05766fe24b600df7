/*
 * Presents the firmware upgrade screen through four calls. getFirmWareVersion reads the device's
 * current version over the device protocol and parses the JSON reply into a FirmwareVersionBean.
 * getSeverFirmWareVersion sends such a bean to the server and returns the decoded result flag and
 * latest version. startUpdateFirmware and stopUpdateFirmWare start and stop the upgrade. Device
 * failures pass through one shared code remapping in every call, while each server failure reaches
 * the view as -1; only the two version queries open and close the progress dialog.
 */
package com.jaldezo.monitorpresenter.model.device.presenter;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitorpresenter.model.device.entry.FirmwareVersionBean;
import com.jaldezo.monitorpresenter.model.device.interfaces.IUpdateFirmwarePresenter;
import com.jaldezo.monitorpresenter.model.device.view.IUpdateFirmwareView;
import com.jaldezo.monitorpresenter.network.APIInteractive;
import com.jaldezo.monitorpresenter.network.INetworkResponse;
import com.jaldezo.monitorpresenter.network.utils.EncryptUtils;
import com.jaldezo.monitorpresenter.protocol.LTProtocolController;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;
import com.jaldezo.monitorpresenter.protocol.protocol.PLT_Version;

public class UpdateFirmwarePresenter implements IUpdateFirmwarePresenter {
    private static final String TAG = "UpdateFirmwarePresenter";
    private Context mContext;
    private IUpdateFirmwareView updateFirmwareView;

    public UpdateFirmwarePresenter(Context mContext, IUpdateFirmwareView updateFirmwareView) {
        this.mContext = mContext;
        this.updateFirmwareView = updateFirmwareView;
    }

    @Override
    public void getFirmWareVersion(DeviceInfo devinfo) {
        Log.i(TAG,"start get Device FirmWare Version.");
        updateFirmwareView.showDialog();
        LTProtocolController.startGetFirmwareVersion(devinfo, new IResultCallBack() {
            @Override
            public void onFailed(int code) {
                updateFirmwareView.dismissDialog();
                Log.i(TAG,"getFirmWareVersion Failed："+code);
                // map protocol error codes to view result codes
                switch (code){
                    // Uses the same remapping as the other device calls: -10→3, 2→1, 3→4 and 4→2,
                    // so a code 4 failure gives onGetEquipmentVersionFail(2); other codes close
                    // the dialog and send no failure callback.
                    case -10:
                        updateFirmwareView.onGetEquipmentVersionFail(3);
                        break;
                    case 2:
                        updateFirmwareView.onGetEquipmentVersionFail(1);
                        break;
                    case 3:
                        updateFirmwareView.onGetEquipmentVersionFail(4);
                        break;
                    case 4:
                        updateFirmwareView.onGetEquipmentVersionFail(2);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSucceed(Object obj) {
                updateFirmwareView.dismissDialog();
                // The cast relies on the protocol handing over the version as a JSON string; Gson
                // then fills FirmwareVersionBean by matching JSON keys to its field names.
                String result = (String)obj;
                Log.i(TAG,"getFirmWareVersion succeed："+result);
                Gson gson = new Gson();
                FirmwareVersionBean versionBean = gson.fromJson(result,FirmwareVersionBean.class);
                updateFirmwareView.onGetEquipmentVersionSucceed(versionBean);
            }
        });
    }

    @Override
    public void getSeverFirmWareVersion(FirmwareVersionBean firmwareVersionBean) {
        // A null bean skips everything: no dialog opens and the view gets no callback of any kind.
        if (null != firmwareVersionBean) {
            Log.i(TAG,"start get Sever FirmWare，versionBean:"+firmwareVersionBean.toString());
            updateFirmwareView.showDialog();
            try {
                APIInteractive.getFirmwareVersion(firmwareVersionBean, new INetworkResponse() {
                    @Override
                    public void onFailure(int code) {
                        // Whatever the network code, the view always sees -1; the real code goes
                        // only to the log.
                        Log.w(TAG,"onFailure code:"+code);
                        updateFirmwareView.dismissDialog();
                        updateFirmwareView.onGetServeVersionFail(-1);
                    }

                    @Override
                    public void onSucceed(String result) {
                        updateFirmwareView.dismissDialog();
                        Log.i(TAG,"结果数据:"+result);
                        // The reply has to be a JSON object with string members re, downurl,
                        // version and md5, since each one is read with getAsString.
                        JsonParser parser = new JsonParser();
                        JsonElement jsonEl = parser.parse(result);
                        JsonObject jsonObj = jsonEl.getAsJsonObject();
                        String re = jsonObj.get("re").getAsString();//返回结果的标识
                        String downurl = jsonObj.get("downurl").getAsString();//最新固件下载url
                        String version = jsonObj.get("version").getAsString();//最新固件的版本号
                        String md5 = jsonObj.get("md5").getAsString();//最新固件的md5
                        // Each of the four values goes through EncryptUtils.decoderJson before it
                        // is logged or used.
                        re = EncryptUtils.decoderJson(re);
                        downurl = EncryptUtils.decoderJson(downurl);
                        version = EncryptUtils.decoderJson(version);
                        md5 = EncryptUtils.decoderJson(md5);
                        Log.i(TAG,"re:"+re
                                +",URL:"+downurl
                                +",version:"+version
                                +",md5:"+md5);
                        // The decoded flag is trimmed and parsed as an int, and -1 is passed on as
                        // 0. A decoded " -1" gives onGetServeVersionSucceed(0, version), while "2"
                        // stays 2.
                        int resultCode = Integer.valueOf(re.trim());
                        if (-1 == resultCode) {
                            resultCode = 0;
                        }
                        updateFirmwareView.onGetServeVersionSucceed(resultCode,version);
                    }
                });
            } catch (Exception e) {
                // A request that cannot be started closes the dialog and reports a failure.
                e.printStackTrace();
                // The dialog opened above is closed here too, so a request that throws while
                // starting does not leave it on screen.
                updateFirmwareView.dismissDialog();
                updateFirmwareView.onGetServeVersionFail(-1);
            }
        }
    }

    /**
     * 开始升级设备
     */
    @Override
    public void startUpdateFirmware(DeviceInfo devinfo) {
        // No dialog is used here. Upgrade progress comes back through onSucceed, and failures go
        // to getUpdateStatusFail.
        LTProtocolController.startUpdateFirmware(devinfo, new IResultCallBack() {
            @Override
            public void onFailed(int code) {
                Log.i(TAG,"stopUpdateFirmWare Failed："+code);
                // Same remapping as the other device calls; for example, -10 reaches
                // getUpdateStatusFail as 3.
                switch (code){
                    case -10:
                        updateFirmwareView.getUpdateStatusFail(3);
                        break;
                    case 2:
                        updateFirmwareView.getUpdateStatusFail(1);
                        break;
                    case 3:
                        updateFirmwareView.getUpdateStatusFail(4);
                        break;
                    case 4:
                        updateFirmwareView.getUpdateStatusFail(2);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSucceed(Object obj) {
                // The cast relies on the protocol returning a version progress response; its
                // status, total size and current length are passed to the view in that order.
                PLT_Version._TLV_V_VersionProgressResponse responseStatus = (PLT_Version._TLV_V_VersionProgressResponse)obj;
                Log.i(TAG,"状态："+responseStatus.status);
                Log.i(TAG,"总长："+responseStatus.totalSize);
                Log.i(TAG,"当前："+responseStatus.currentLength);
                updateFirmwareView.updateFirmwareStatus(responseStatus.status,responseStatus.totalSize,responseStatus.currentLength);
            }
        });

    }


    @Override
    public void stopUpdateFirmWare(DeviceInfo devinfo) {
        // Success and failure both report through stopUpdateResult, so the view tells them apart
        // only by value: 0 means stopped, while for example failure code 2 arrives as 1.
        LTProtocolController.stopFirmwareUpdate(devinfo, new IResultCallBack() {
            @Override
            public void onFailed(int code) {
                Log.i(TAG,"stopUpdateFirmWare Failed："+code);
                switch (code){
                    case -10:
                        updateFirmwareView.stopUpdateResult(3);
                        break;
                    case 2:
                        updateFirmwareView.stopUpdateResult(1);
                        break;
                    case 3:
                        updateFirmwareView.stopUpdateResult(4);
                        break;
                    case 4:
                        updateFirmwareView.stopUpdateResult(2);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSucceed(Object obj) {
                Log.i(TAG,"stopUpdateFirmWare succeed");
                updateFirmwareView.stopUpdateResult(0);
            }
        });
    }
}
