/* Stand-in for the goolink push SDK's beans: a device handed to the push server (flag "1" means push on). */
package com.goolink.net;

public class BeanCollections {
    public static class DeviceBean {
        public String comid;
        public String devname;
        public String devno;
        public String flag;
    }
}
