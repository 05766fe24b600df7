/*
 * Receives protocol callbacks, registered by AppPresenter.initAppPresenter, and mirrors their
 * results into the shared AppPresenter.beanCollections, so beanCollections must be set before any
 * callback arrives. Device, favourite and show lists are replaced wholesale, single-device changes
 * are delegated to beanCollections, and status changes are patched into both device lists and then
 * broadcast on the default EventBus. Push server addresses are deduplicated as "ip:port" strings
 * in PushMsgManager.pushAddressList. A new address gets a delayed connection and an
 * LBSAddressQuery event, and onExit empties the list so the next session can register the same
 * servers again.
 */
package com.jaldezo.monitorpresenter;

import android.os.Handler;
import android.util.Log;

import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.IProtocolInteractive;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.model.push.manager.PushMsgManager;
import com.jaldezo.monitorpresenter.model.push.manager.PushSDKManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ProtocolListener implements IProtocolInteractive {
    @Override
    public void onGetDeviceList(ArrayList<BeanCollections.DeviceBean> dlist) {
        // Stores the received list reference itself, replacing the previous one.
        AppPresenter.beanCollections.dlist = dlist;
    }

    @Override
    public void onGetFavoriteList(ArrayList<BeanCollections.FavoriteDeviceBean> clist) {
        AppPresenter.beanCollections.clist = clist;

    }

    @Override
    public void onDeviceStatusChange(String gid, int status) {
        // Every device whose devno equals gid is updated, not just the first match, in both the
        // server list and the native list. Either list may be null and is then skipped.
        // Subscribers are notified only after both lists hold the new status.
        if(AppPresenter.beanCollections.dlist!=null) {
            for (BeanCollections.DeviceBean device : AppPresenter.beanCollections.dlist) {
                if (device.devno.equals(gid)) {
                    device.status = status;
                }

            }
        }
        if(AppPresenter.beanCollections.nativeDeviceList!=null) {
            for (BeanCollections.DeviceBean device : AppPresenter.beanCollections.nativeDeviceList) {
                if (device.devno.equals(gid)) {
                    device.status = status;
                }
            }
        }
        EventBus.getDefault().post(new ProtocolInteractive.DeviceStatus(gid,status));
        System.out.println("gid>>>>>>>>>>"+gid+"，isQuery>>>>>>>>>>"+status);
    }

    @Override
    public void onGetPushSeverInfo(final String gid, final String sPushSvrIp, final int nPushSvrPort)
    {
        LogUtil.v("add_device","onPushSvrInfo gid:"+gid+",sPushSvrIp:"+sPushSvrIp+",nPushSvrPort"+nPushSvrPort);
        // Nothing is recorded when the push mode is not the new version or the address is null or
        // empty, so a later valid callback can still add that server.
        if(!AppPresenter.configure.PushIsNewVersion())//如果不是新版本的报警推送，直接退出
        {
            Log.i("TAG","onPushSvrInfo,不是2.0的报警模式");
            return;
        }
        if(sPushSvrIp==null || sPushSvrIp.equals("")) {
            Log.i("AESUtils", "获取到的push地址不正确");
            return;
        }
        // The key joins host and port with a colon, so host "host" and port 7000 give "host:7000".
        // The same host on another port counts as a new address.
        String addressInfo = sPushSvrIp + ":" + nPushSvrPort;
        if (addressExist(addressInfo)) {
            Log.i("AESUtils", addressInfo + "已经存在");
        } else {
            Log.v("AESUtils", addressInfo + "不存在");
            // The key is recorded before the connection is scheduled, so a repeated callback for
            // the same server during the delay is already treated as existing.
            PushMsgManager.pushAddressList.add(addressInfo);//添加地址到push信息集合
            //向系统添加连接
            if(!sPushSvrIp.equals("")) {
                Log.i("AESUtils", "添加对 " + sPushSvrIp + ":" + nPushSvrPort + " 的连接");
                // The no-argument Handler posts to the Looper of the thread delivering this
                // callback, so that thread must have one. The connection is added 200 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PushSDKManager.addNewConnection(sPushSvrIp, nPushSvrPort);
                    }
                }, 200);//延迟0.2秒添加连接
            }
            // Posted immediately, without waiting for the delayed connection.
            EventBus.getDefault().post(new ProtocolInteractive.LBSAddressQuery(sPushSvrIp,nPushSvrPort));//通知客户端注册并启动服务
        }
    }

    @Override
    public void onAddDeviceSucceed(BeanCollections.DeviceBean deviceBean)
    {
        AppPresenter.beanCollections.addDevice(deviceBean);
    }

    @Override
    public void onEditDeviceSucceed(BeanCollections.DeviceBean device)
    {
        AppPresenter.beanCollections.editDevice(device);
    }

    @Override
    public void onDeleteDeviceSucceed(String devid)
    {
        AppPresenter.beanCollections.delDevice(devid);
    }

    @Override
    public void onGetGlobalShowList(ArrayList<BeanCollections.GlobalShowBean> showList) {
        AppPresenter.beanCollections.globalShowList = showList;
    }

    @Override
    public void onExit() {
        Log.v("AESUtils","清除保存的地址，避免下次重复");
        PushMsgManager.pushAddressList.clear();//清除地址，避免下次注册重复问题
    }

    /**
     * Linear scan with exact string equality against the stored "ip:port" keys.
     */
    private boolean addressExist(String pushInfo) {
        for (String info : PushMsgManager.pushAddressList) {
            if (info.equals(pushInfo)) {
                return true;
            }
        }
        return false;
    }


}
