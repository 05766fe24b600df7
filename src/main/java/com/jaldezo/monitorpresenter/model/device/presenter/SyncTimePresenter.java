/*
 * Runs a device clock sync for a screen. It shows a progress dialog, asks the protocol controller
 * to sync the given device, and waits for the callback. The callback closes the dialog and gives
 * the view a result code: 0 on success, or a remapped failure code.
 */
package com.jaldezo.monitorpresenter.model.device.presenter;

import android.content.Context;
import android.util.Log;

import com.jaldezo.monitorpresenter.model.device.interfaces.ISyncTimePresenter;
import com.jaldezo.monitorpresenter.model.device.view.ISyncTimeView;
import com.jaldezo.monitorpresenter.protocol.LTProtocolController;
import com.jaldezo.monitorpresenter.protocol.bean.DeviceInfo;
import com.jaldezo.monitorpresenter.protocol.net.IResultCallBack;

public class SyncTimePresenter implements ISyncTimePresenter {
    private static final String TAG = "SyncTimePresenter";
    private Context mContext;
    private ISyncTimeView syncTimeView;

    public SyncTimePresenter(Context mContext, ISyncTimeView syncTimeView) {
        this.mContext = mContext;
        this.syncTimeView = syncTimeView;
    }

    @Override
    public void syncEquipmentTime(DeviceInfo deviceInfo, Context context) {
        // Both callback branches close this dialog, so it is dismissed whether the sync succeeds
        // or fails.
        syncTimeView.showDialog();
        LTProtocolController.startSyncTime(deviceInfo, context, new IResultCallBack() {
            @Override
            public void onFailed(int code) {
                syncTimeView.dismissDialog();
                Log.i(TAG,"onFailure："+code);
                // map protocol error codes to view result codes
                switch (code){
                    // Failure codes -10, 2, 3 and 4 become 3, 1, 4 and 2, so onFailed(3) gives
                    // syncResult(4); any other code only closes the dialog and sends the view no
                    // result.
                    case -10:
                        syncTimeView.syncResult(3);
                        break;
                    case 2:
                        syncTimeView.syncResult(1);
                        break;
                    case 3:
                        syncTimeView.syncResult(4);
                        break;
                    case 4:
                        syncTimeView.syncResult(2);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSucceed(Object obj) {
                syncTimeView.dismissDialog();
                syncTimeView.syncResult(0);
            }
        });
    }
}
