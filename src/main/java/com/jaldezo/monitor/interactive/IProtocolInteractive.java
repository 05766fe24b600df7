package com.jaldezo.monitor.interactive;

import java.util.ArrayList;

/**
 * Receiver of protocol results. List callbacks get the bean types declared in BeanCollections.
 */
public interface IProtocolInteractive {
    void onExit();
    void onGetPushSeverInfo(String gid, String pushSvrIp,int pushSvrPort);
    /**
     * 获取关注列表
     *
     * @param list
     */
    void onGetFavoriteList(ArrayList<BeanCollections.FavoriteDeviceBean> list);

    /**
     * 获取设备列表
     *
     * @param list
     */
    void onGetDeviceList(ArrayList<BeanCollections.DeviceBean> list);

    /**
     * 获取全局显示项列表
     *
     * @param list
     */
    void onGetGlobalShowList(ArrayList<BeanCollections.GlobalShowBean> list);

    void onDeviceStatusChange(String gid, int status);

    /**
     * The deleted item is identified by devno, not by did or rid.
     */
    void onDeleteDeviceSucceed(String devno);

    void onAddDeviceSucceed(BeanCollections.DeviceBean bean);

    void onEditDeviceSucceed(BeanCollections.DeviceBean bean);
}
