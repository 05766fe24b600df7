package common.utils;

import com.jaldezo.monitor.interactive.BeanCollections;

import common.device.EyeDeviceInfo;

/**
 * Conversion from the device beans the screens and server use to local device records.
 */
public class DButils {

    /**
     * gidtype "1" is a GID device (devno is its UID); otherwise devno is "host:port". A chanums or
     * pushflag that is not a number counts as 0.
     */
    public static EyeDeviceInfo beanToInfo(BeanCollections.DeviceBean bean) {
        EyeDeviceInfo info = new EyeDeviceInfo(bean.devname);
        info.setUser(bean.devuser);
        info.setPassword(bean.devpwd);
        info.setChanTotal((byte) toInt(bean.chanums));
        info.setAlarmOpen(toInt(bean.pushflag));
        if ("1".equals(bean.gidtype)) {
            info.setUID(bean.devno);
            info.setDid(bean.did);
        } else if (bean.devno != null) {
            String[] ip = bean.devno.split(":");
            if (ip.length == 2) {
                info.setHost(ip[0]);
                info.setPort(toInt(ip[1]));
            }
        }
        return info;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
