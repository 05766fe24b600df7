package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitorpresenter.AppPresenter;

import common.device.EyeDeviceManager;
import de.greenrobot.event.EventBus;
import glnk.client.SimCamera;
import server.StubServer;

/** Shared start for the job tests: the server stand-in on a free port, fresh cameras, the app from its launcher. */
public abstract class AppTestBase {
    protected static StubServer server;

    /** One server for the whole run (one per Robolectric sandbox), as the app keeps its firmware client once made. */
    @BeforeClass
    public static void startServer() {
        if (server == null) server = StubServer.start(0);
        System.setProperty(AppConfigure.SERVER_PROPERTY, server.url());
    }

    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** Fresh cameras and a fresh EventBus, as a new process has (Robolectric keeps statics between tests). */
    @Before
    public void resetCameras() throws ReflectiveOperationException {
        SimCamera.reload();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Closes the apps a test started, so that their pages stop taking events in later tests. */
    @After
    public void closeApps() {
        for (ActivityController<MainActivity> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        started.clear();
        // a new process starts logged out and reads the phone's store afresh
        AppPresenter.loginInstance = null;
        EyeDeviceManager.getInstance().close();
    }

    /** Starts the app as the launcher does and lets its start-up run. */
    protected static MainActivity startApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        idle();
        versionOffer();
        return controller.get();
    }

    /** Waits for the start's version check to offer the stand-in's newer build, so later dialogs come after it. */
    protected static AlertDialog versionOffer() {
        String text = RuntimeEnvironment.getApplication().getString(R.string.kAppUpdateMessage, "2.1.0");
        AlertDialog[] offer = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) offer[0] = (AlertDialog) d;
            }
            return offer[0] != null;
        });
        return offer[0];
    }

    /** Registers a new account on the server stand-in. */
    protected static void account(String ua, String up) {
        BeanCollections.RegisterBean b = new BeanCollections.RegisterBean();
        b.ua = ua;
        b.up = up;
        assertEquals(1, ProtocolInteractive.getInstance().register(b));
    }

    /** Saves the account for auto-login, as ticking auto-save does. */
    protected static void saveLogin(String ua, String up) {
        AppPreferences prefs = AppPreferences.getPreferences(RuntimeEnvironment.getApplication(), "Settings");
        prefs.saveStringPreferences("user", ua);
        prefs.saveStringPreferences("pwd", up);
        prefs.saveBooleanPreferences("autoSave", true);
    }

    /** An account with camera cam (push on) saved for auto-login; the app started and logged in. */
    protected static MainActivity loginWithCamera(String cam, String ua) {
        ProtocolInteractive p = ProtocolInteractive.getInstance();
        account(ua, "secret1");
        BeanCollections.LoginBean login = new BeanCollections.LoginBean();
        login.ua = ua;
        login.up = "secret1";
        assertEquals(1, p.login(login, RuntimeEnvironment.getApplication()));
        BeanCollections.AddDeviceBean dev = new BeanCollections.AddDeviceBean();
        dev.ua = ua;
        dev.dev = cam;
        dev.dname = "Door";
        dev.duser = "admin";
        dev.dpwd = "admin";
        dev.dchanums = "4";
        dev.gidtype = "1";
        dev.pushflag = "1";
        assertEquals(1, p.addDevice(dev));
        p.exit(ua);
        saveLogin(ua, "secret1");
        MainActivity main = startApp();
        waitFor(() -> AppPresenter.loginInstance != null && ua.equals(AppPresenter.loginInstance.ua));
        return main;
    }

    /** A private field of o, for what no screen shows. */
    protected static Object field(Object o, String name) {
        try {
            Field field = o.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; work on the app's thread pools runs meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
