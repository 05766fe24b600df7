package com.jaldezo.monitor.interactive;

import static org.junit.Assert.assertEquals;

import com.jaldezo.monitor.AppTestBase;
import com.jaldezo.monitor.MonitorApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The account calls of ProtocolInteractive against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerAccountTest extends AppTestBase {
    private static ProtocolInteractive protocol() {
        return ProtocolInteractive.getInstance();
    }

    private static int register(String ua, String up) {
        BeanCollections.RegisterBean bean = new BeanCollections.RegisterBean();
        bean.ua = ua;
        bean.up = up;
        bean.plang = "1";
        bean.ptype = "3";
        bean.token = "token-" + ua;
        return protocol().register(bean);
    }

    private static int login(String ua, String up) {
        BeanCollections.LoginBean bean = new BeanCollections.LoginBean();
        bean.ua = ua;
        bean.up = up;
        bean.plang = "1";
        bean.ptype = "3";
        bean.token = "token-" + ua;
        bean.stoken = ua + System.nanoTime();
        bean.flag = "1";
        return protocol().login(bean, RuntimeEnvironment.getApplication());
    }

    @Test
    public void registerThenLogin() {
        assertEquals(1, register("alice@example.com", "secret1"));
        assertEquals(2, register("alice@example.com", "other"));
        assertEquals(1, login("alice@example.com", "secret1"));
    }

    @Test
    public void wrongPassword() {
        assertEquals(1, register("bob@example.com", "secret1"));
        assertEquals(3, login("bob@example.com", "secret2"));
        assertEquals(2, login("nobody@example.com", "secret1"));
    }

    @Test
    public void loginTwiceThenExit() {
        assertEquals(1, register("13800000001", "secret1"));
        assertEquals(1, login("13800000001", "secret1"));
        assertEquals(4, login("13800000001", "secret1"));
        assertEquals(1, protocol().exit("13800000001"));
        assertEquals(1, login("13800000001", "secret1"));
    }

    @Test
    public void addEditDeleteDevice() {
        String ua = "carol@example.com";
        register(ua, "secret1");
        assertEquals(1, login(ua, "secret1"));
        BeanCollections.AddDeviceBean add = new BeanCollections.AddDeviceBean();
        add.ua = ua;
        add.dev = "JDZ0000001";
        add.dname = "Hall";
        add.duser = "admin";
        add.dpwd = "admin";
        add.dchanums = "4";
        add.chaname = "";
        add.gidtype = "1";
        add.pushflag = "1";
        assertEquals(1, protocol().addDevice(add));
        assertEquals(6, protocol().addDevice(add));
        BeanCollections.DeviceBean added = MonitorApp.mBeanCollections.dlist.get(0);

        BeanCollections.EditDeviceBean edit = new BeanCollections.EditDeviceBean();
        edit.ua = ua;
        edit.did = added.did;
        edit.dev = added.devno;
        edit.dname = "Front door";
        edit.duser = "admin";
        edit.dpwd = "admin";
        edit.dchanums = "4";
        edit.gidtype = "1";
        edit.pushflag = "0";
        assertEquals(1, protocol().editDevice(edit));

        protocol().exit(ua);
        assertEquals(1, login(ua, "secret1"));
        assertEquals(1, MonitorApp.mBeanCollections.dlist.size());
        assertEquals("Front door", MonitorApp.mBeanCollections.dlist.get(0).devname);
        assertEquals("JDZ0000001", MonitorApp.mBeanCollections.dlist.get(0).devno);

        assertEquals(1, protocol().delDevice(ua, "JDZ0000001"));
        assertEquals(0, MonitorApp.mBeanCollections.dlist.size());
        protocol().exit(ua);
        assertEquals(1, login(ua, "secret1"));
        assertEquals(0, MonitorApp.mBeanCollections.dlist.size());
    }
}
