/*
 * Sends reboot and factory-reset requests through LTProtocolController. Each request shows a
 * dialog first and dismisses it in whichever callback fires. Both methods turn protocol error
 * codes into view result codes with the same mapping, and 0 means success.
 */
package com.jaldezo.monitorpresenter.model.device.presenter;

import android.content.Context;
import android.util.Log;

import com.jaldezo.monitorpresenter.model.device.interfaces.IInitSettingPresenter;
import com.jaldezo.monitorpresenter.model.device.view.IInitSettingView;
import com.jaldezo.monitorpresenter.protocol.LTProtocolController;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;

public class InitSettingPresenter implements IInitSettingPresenter {
    private static final String TAG = "InitSettingPresenter";
    private Context mContext;
    /**
     * The view receives the dialog calls and the result codes.
     */
    private IInitSettingView initSettingView;

    public InitSettingPresenter(Context context, IInitSettingView initSettingView) {
        this.mContext = context;
        this.initSettingView = initSettingView;
    }

    @Override
    public void rebootEquipment(DeviceInfo deviceInfo) {
        initSettingView.showDialog();

        LTProtocolController.startReboot(deviceInfo, new IResultCallBack() {
            @Override
            public void onFailed(int errCode) {
                initSettingView.dismissDialog();
                Log.i(TAG, "onFailure：" + errCode);
                // Maps errors as -10→3, 2→1, 3→4, 4→2. Any other code only dismisses the dialog
                // and logs it, and rebootResult is never called.
                switch (errCode) {
                    case -10:
                        initSettingView.rebootResult(3);
                        break;
                    case 2:
                        initSettingView.rebootResult(1);
                        break;
                    case 3:
                        initSettingView.rebootResult(4);
                        break;
                    case 4:
                        initSettingView.rebootResult(2);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSucceed(Object object) {
                initSettingView.dismissDialog();
                initSettingView.rebootResult(0);
            }
        });
    }

    @Override
    public void factoryResetEquipment(DeviceInfo deviceInfo) {
        initSettingView.showDialog();

        LTProtocolController.startFactoryReset(deviceInfo, new IResultCallBack() {
            @Override
            public void onFailed(int errCode) {
                initSettingView.dismissDialog();
                Log.i(TAG, "onFailure：" + errCode);
                // Uses the same mapping as reboot. For example, errCode 4 gives
                // resetFactoryResult(2), while an unlisted code reports nothing.
                switch (errCode) {
                    case -10:
                        initSettingView.resetFactoryResult(3);
                        break;
                    case 2:
                        initSettingView.resetFactoryResult(1);
                        break;
                    case 3:
                        initSettingView.resetFactoryResult(4);
                        break;
                    case 4:
                        initSettingView.resetFactoryResult(2);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSucceed(Object object) {
                initSettingView.dismissDialog();
                initSettingView.resetFactoryResult(0);
            }
        });
    }
}
