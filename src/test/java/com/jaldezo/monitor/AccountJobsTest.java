/*
 * Robolectric tests that drive the account screens the way a user would: typing into fields,
 * clicking buttons, following each started activity and reading the toast or dialog that answers.
 * The helpers here reset the toast before each click and wait for the answer, so each assertion
 * reads the toast its own action produced. Inherited helpers such as account, startApp, waitFor
 * and idle are used alongside them. Every activity opened through open is torn down after the
 * test, and AppPresenter.loginInstance is cleared before it, so no login or SMS listener carries
 * over into the next test.
 */
package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.activity.FindPwdActivity;
import com.jaldezo.monitor.activity.GetPwdActivity;
import com.jaldezo.monitor.activity.GetPwdforemaiActivity;
import com.jaldezo.monitor.activity.GetPwdforphoneActivity;
import com.jaldezo.monitor.activity.LoginActivity;
import com.jaldezo.monitor.activity.ReQuestionActivity;
import com.jaldezo.monitor.activity.RegisterActivity;
import com.jaldezo.monitor.activity.UpdatePasswordActivity;
import com.jaldezo.monitor.activity.VerifyAnswerActivity;
import com.jaldezo.monitor.fragment.FragmentCloud;
import com.jaldezo.monitor.fragment.FragmentEquipment;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitorpresenter.AppPresenter;
import com.jaldezo.monitorpresenter.model.user.presenter.RegisterPresenter;

import common.device.EyeDeviceManager;
import common.utils.DButils;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

/** J4-J8: log in and out, register, recover and change the password, security question, local mode. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {
    /**
     * Set by each test, through startApp or buildActivity, before any cloud page helper is used.
     */
    private MainActivity main;
    /**
     * Holds every controller that open builds, so that closeScreens can end each activity's
     * lifecycle.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void loggedOut() {
        // The tests read this static to check login state; clearing it stops a login from an
        // earlier test from counting in a new one.
        AppPresenter.loginInstance = null;
    }

    /** Screens opened here are closed, so their SMS handlers do not hear later tests. */
    @After
    public void closeScreens() {
        // Runs pause, then stop, then destroy, the order the system would use, so each screen's
        // teardown code runs.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The screen that from started last, opened as the system would. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue; the check fails at once
        // if a different screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private View cloud() {
        // The cloud page is looked up with its class name as the fragment tag.
        return main.getSupportFragmentManager().findFragmentByTag(FragmentCloud.class.getName()).getView();
    }

    private boolean shown(Class<?> page) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(page.getName());
        // A hidden fragment still exists in the manager, so a page counts as shown only when it is
        // added and not hidden.
        return f != null && f.isAdded() && !f.isHidden();
    }

    private void openCloudPage() {
        // Opens the side menu with the action bar's left button and clicks menu position 6, then
        // idles so the fragment switch is done before any view is looked up.
        main.getActionBar().getCustomView().findViewById(R.id.action_left_bto).performClick();
        shadowOf((ListView) main.menuFragment.getView()).performItemClick(6);
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(View v) {
        // With the toast cleared first, toast() stays null until this click produces one, which
        // tap relies on.
        ShadowToast.reset();
        v.performClick();
        idle();
    }

    /** Taps and waits for the answer's toast. */
    private static String tap(View v) {
        click(v);
        // Polls until the answer's toast arrives, since it may come from background work after the
        // click.
        waitFor(() -> toast() != null);
        return toast();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int array, int i) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(array)[i];
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static AlertDialog dialog() {
        // The tests use this dialog's buttons and message.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private String cloudLogin(String user, String pwd) {
        type(main, R.id.ce_ezviz_login_account, user);
        type(main, R.id.ce_ezviz_login_pwd, pwd);
        return tap(cloud().findViewById(R.id.btn_ezviz_login_login));
    }

    private void waitForLoginForm() {
        // Both conditions must hold: AppPresenter is logged out and the first login form is
        // visible on the cloud page.
        waitFor(() -> AppPresenter.loginInstance == null && cloud().findViewById(R.id.rl_login_first).isShown());
    }

    private RegisterActivity registerScreen(String account) {
        click(cloud().findViewById(R.id.ll_ezviz_login_reg));
        RegisterActivity reg = next(main, RegisterActivity.class);
        type(reg, R.id.et_register_account, account);
        type(reg, R.id.et_register_pwd, "secret1");
        type(reg, R.id.et_register_pwd2, "secret1");
        return reg;
    }

    /** Asks for an SMS code with the given button and returns what the phone received. */
    private static String smsCode(View button, String phone) {
        click(button);
        // Polls until the SMS service has recorded a code for that number, then returns it so the
        // test can type it.
        waitFor(() -> SMSSDK.sentCode("86", phone) != null);
        return SMSSDK.sentCode("86", phone);
    }

    @Test
    public void j4LogInOnCloudPageRememberAndLogOut() {
        account("j4@mail.com", "secret1");
        main = startApp();
        // A wrong password is rejected with result text 3 and leaves no login behind.
        assertEquals(text(R.array.login_result, 3), cloudLogin("j4@mail.com", "wrong12"));
        assertNull(AppPresenter.loginInstance);
        // Turns on the auto-save option, which the preferences check below expects as autoSave
        // true.
        click(cloud().findViewById(R.id.iv_ezviz_login_auto));
        assertEquals(text(R.array.login_result, 1), cloudLogin("j4@mail.com", "secret1"));
        assertEquals("j4@mail.com", AppPresenter.loginInstance.ua);
        assertTrue(shown(FragmentPreview.class));
        AppPreferences prefs = AppPreferences.getPreferences(main, "Settings");
        // After a remembered login, user, pwd and autoSave are all stored in the Settings
        // preferences.
        assertEquals("j4@mail.com/secret1/true", prefs.getStringPreferences("user", "") + "/"
                + prefs.getStringPreferences("pwd", "") + "/" + prefs.getBooleanPreferences("autoSave", false));
        openCloudPage();
        click(cloud().findViewById(R.id.bt_exit));
        waitForLoginForm();
        // The default "x" tells an empty stored password apart from a missing key, so this passes
        // only if pwd was written as empty.
        assertEquals("", prefs.getStringPreferences("pwd", "x"));
        // a failed login with a newly registered account leaves the page logged out
        cloudLogin("j4@mail.com", "secret1");
        openCloudPage();
        // RegisterSucc is an inner class, so it needs a RegisterPresenter instance; the nulls are
        // enough to build the event.
        RegisterPresenter.RegisterSucc other = new RegisterPresenter(main, null, null).new RegisterSucc();
        other.user = "nobody@mail.com";
        other.pwd = "secret1";
        EventBus.getDefault().post(other);
        // Taps the positive button of the dialog that follows the event; the page must then end on
        // the login form.
        tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitForLoginForm();
    }

    @Test
    public void loginAnswerAfterTheAppClosed() {
        account("j4late@mail.com", "secret1");
        // Built directly instead of through startApp, so the controller is at hand to destroy the
        // screen in the middle of the login.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        main = app.get();
        versionOffer();
        // The page is kept in a variable because it is still read after the activity is destroyed.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(FragmentCloud.class.getName());
        type(main, R.id.ce_ezviz_login_account, "j4late@mail.com");
        type(main, R.id.ce_ezviz_login_pwd, "secret1");
        // performClick without idling, so the login thread is still running when the activity is
        // destroyed below.
        cloud().findViewById(R.id.btn_ezviz_login_login).performClick();
        app.pause().stop().destroy();
        // Reads the fragment's private loginThread by reflection, waits for it to end, then idles
        // so any answer it posted runs against the destroyed screen. The test passes if none of
        // that throws.
        Thread login = (Thread) field(page, "loginThread");
        waitFor(() -> !login.isAlive());
        idle();
    }

    @Test
    public void loginCode4ExitsAndRetries() {
        account("j4twice@mail.com", "secret1");
        BeanCollections.LoginBean otherPhone = new BeanCollections.LoginBean();
        otherPhone.ua = "j4twice@mail.com";
        otherPhone.up = "secret1";
        // The same account is first logged in through the protocol object, as another phone would;
        // the app's own login afterwards must still succeed.
        assertEquals(1, ProtocolInteractive.getInstance().login(otherPhone, RuntimeEnvironment.getApplication()));
        main = startApp();
        assertEquals(text(R.array.login_result, 1), cloudLogin("j4twice@mail.com", "secret1"));
        assertEquals("j4twice@mail.com", AppPresenter.loginInstance.ua);
    }

    @Test
    public void j4LoginActivityLogsIn() {
        account("13900000004", "secret1");
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.user_txt, "13900000004");
        type(login, R.id.pwd_txt, "secret1");
        ((CheckBox) login.findViewById(R.id.remember_pwd)).setChecked(false);
        assertEquals(text(R.array.login_result, 1), tap(login.findViewById(R.id.btn_login)));
        assertEquals("", AppPreferences.getPreferences(login, "Settings").getStringPreferences("pwd", "x"));
        // On success the login screen finishes itself and starts MainActivity.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inputChecks() {
        main = startApp();
        // An empty account is refused before any request is made.
        cloudLogin("", "secret1");
        assertEquals(text(R.string.NewLoginInputUserName), toast());
        // A five-character password gets the length-limit toast.
        cloudLogin("someone@mail.com", "12345");
        assertEquals(text(R.string.kSP7PasswordLengthLimit), toast());
        RegisterActivity reg = registerScreen("not-an-account");
        // The account format is checked when a code is asked for.
        click(reg.findViewById(R.id.btn_register_send_code));
        assertEquals(text(R.string.kAccountFormatError), toast());
        // Changing only the repeat field to secret2 makes the two passwords differ.
        type(reg, R.id.et_register_pwd2, "secret2");
        click(reg.findViewById(R.id.btn_register));
        assertEquals(text(R.string.kErrorApplicationPasswordNotMatch), toast());
    }

    @Test
    public void j5RegisterByEmailThenLogIn() {
        main = startApp();
        RegisterActivity reg = registerScreen("j5@mail.com");
        click(reg.findViewById(R.id.btn_register_send_code));
        // Keeps only the digits of the mail the test server recorded: a mail reading "Code: 4821"
        // gives "4821".
        type(reg, R.id.et_register_code, server.mail("j5@mail.com").replaceAll("\\D", ""));
        click(reg.findViewById(R.id.btn_register));
        // Registration finishes the register screen, and the login-now dialog appears on main.
        waitFor(reg::isFinishing);
        assertEquals(text(R.string.kRegisterSucc_LoginNow), shadowOf(dialog()).getMessage());
        // The dialog's positive button logs the new account straight in.
        assertEquals(text(R.array.login_result, 1), tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE)));
        assertEquals("j5@mail.com", AppPresenter.loginInstance.ua);
    }

    @Test
    public void j5RegisterByPhoneRefusesWrongSmsCode() {
        main = startApp();
        RegisterActivity reg = registerScreen("13900000005");
        String code = smsCode(reg.findViewById(R.id.btn_register_send_code), "13900000005");
        // Picks a code sure to differ from the one sent: "1111" if the real code is "0000",
        // otherwise "0000".
        type(reg, R.id.et_register_code, code.equals("0000") ? "1111" : "0000");
        assertEquals("verification code is wrong", tap(reg.findViewById(R.id.btn_register)));
        type(reg, R.id.et_register_code, code);
        click(reg.findViewById(R.id.btn_register));
        waitFor(reg::isFinishing);
        assertEquals(text(R.string.kRegisterSucc_LoginNow), shadowOf(dialog()).getMessage());
    }

    @Test
    public void j6RecoverByEmailAndPhone() throws ReflectiveOperationException {
        // Saves the size of SMSSDK's static handler list before any screen opens, so it can be
        // compared at the end.
        Field handlers = SMSSDK.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        int listening = ((List<?>) handlers.get(null)).size();
        account("j6@mail.com", "secret6");
        account("13900000006", "secret7");
        account("13900000016", "secret8");
        LoginActivity login = open(LoginActivity.class, null);
        click(login.findViewById(R.id.btn_find_psw));
        GetPwdActivity get = next(login, GetPwdActivity.class);
        // tv_region_modify is clicked before each kind of account is typed. The mail account needs
        // no code, and its password is checked in the mail the server recorded.
        click(get.findViewById(R.id.tv_region_modify));
        type(get, R.id.et_user_name, "j6@mail.com");
        assertEquals(text(R.array.get_pwd_result, 1), tap(get.findViewById(R.id.btn_get_pwd)));
        assertTrue(server.mail("j6@mail.com").endsWith("secret6"));
        click(get.findViewById(R.id.tv_region_modify));
        type(get, R.id.et_user_name, "13900000006");
        String code = smsCode(get.findViewById(R.id.txt_get_verify), "13900000006");
        // A leading 9 makes the code one digit longer than the real one, so it cannot match.
        type(get, R.id.et_verify, "9" + code);
        assertEquals("Invalid Verify Code", tap(get.findViewById(R.id.btn_get_pwd)));
        type(get, R.id.et_verify, code);
        // The success toast ends with ":" followed by the recovered password.
        assertTrue(tap(get.findViewById(R.id.btn_get_pwd)).endsWith(":secret7"));

        main = startApp();
        // This part goes through the cloud page's forgot-password flow. A phone number has to lead
        // to GetPwdforphoneActivity and a mail account to GetPwdforemaiActivity, as next asserts.
        Activity byPhone = forgotten("13900000006", GetPwdforphoneActivity.class);
        type(byPhone, R.id.et_verify, smsCode(byPhone.findViewById(R.id.txt_get_verify), "13900000006"));
        assertTrue(tap(byPhone.findViewById(R.id.btn_get_pwd)).endsWith(":secret7"));
        // The same phone screen is used for a second number, and each number gets its own code.
        type(byPhone, R.id.et_user_name, "13900000016");
        type(byPhone, R.id.et_verify, smsCode(byPhone.findViewById(R.id.txt_get_verify), "13900000016"));
        assertTrue(tap(byPhone.findViewById(R.id.btn_get_pwd)).endsWith(":secret8"));
        Activity byMail = forgotten("j6@mail.com", GetPwdforemaiActivity.class);
        assertTrue(tap(byMail.findViewById(R.id.btn_get_pwd)).startsWith(text(R.array.get_pwd_result, 1)));
        // the closed screens stop listening to the SMS service
        closeScreens();
        // Cleared so that the @After method does not destroy these controllers a second time.
        opened.clear();
        // Equal sizes show that every screen which added an SMS handler removed it when destroyed.
        assertEquals(listening, ((List<?>) handlers.get(null)).size());
    }

    /** The cloud page's "forgot password" for an account; returns the screen it leads to. */
    private <T extends Activity> T forgotten(String account, Class<T> screen) {
        click(cloud().findViewById(R.id.tv_ezviz_login_forget));
        FindPwdActivity find = next(main, FindPwdActivity.class);
        type(find, R.id.et_username, account);
        click(find.findViewById(R.id.bt_next));
        // peek leaves the intent in the queue for next to take; the wait is needed because the
        // screen starts only after an answer arrives.
        waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        return next(find, screen);
    }

    @Test
    public void j7ChangePasswordAndQuestionThenRecoverByQuestion() {
        account("j7@mail.com", "secret1");
        main = startApp();
        cloudLogin("j7@mail.com", "secret1");
        openCloudPage();
        // The security question is set while logged in, since the recovery below relies on it.
        click(cloud().findViewById(R.id.password_requestion));
        Activity qu = next(main, ReQuestionActivity.class);
        type(qu, R.id.et_re_question, "First pet?");
        type(qu, R.id.et_re_answer, "Rex");
        assertEquals(text(R.string.act_question_saved), tap(qu.findViewById(R.id.btn_re_question)));

        click(cloud().findViewById(R.id.password_updatepwd));
        Activity up = next(main, UpdatePasswordActivity.class);
        type(up, R.id.et_update_new_pwd, "secret2");
        type(up, R.id.et_update_new_pwd2, "secret2");
        click(up.findViewById(R.id.btn_update_pwd));
        waitFor(up::isFinishing);
        assertEquals(text(R.string.kpwdmodifysuccess), shadowOf(dialog()).getMessage());
        // The dialog's positive button has to end at the logged-out login form, which
        // waitForLoginForm checks before the recovery starts.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForLoginForm();
        // The account now has a security question, so the flow has to lead to
        // VerifyAnswerActivity, which shows the question saved above.
        Activity answer = forgotten("j7@mail.com", VerifyAnswerActivity.class);
        assertEquals("First pet?", ((TextView) answer.findViewById(R.id.tv_verify_question)).getText().toString());
        type(answer, R.id.et_verify_answer, "Rex");
        click(answer.findViewById(R.id.btn_verify_answer));
        waitFor(answer::isFinishing);
        // The right answer must close both the answer screen and the find-password screen held in
        // FindPwdActivity.instance. The dialog then shows the current password.
        assertTrue(FindPwdActivity.instance.isFinishing());
        assertEquals(text(R.string.NewDialogPassword) + "secret2", shadowOf(dialog()).getMessage());
        // The old password now fails and the new one succeeds.
        assertEquals(text(R.array.login_result, 3), cloudLogin("j7@mail.com", "secret1"));
        assertEquals(text(R.array.login_result, 1), cloudLogin("j7@mail.com", "secret2"));
    }

    @Test
    public void j8LocalModeShowsStoredDevices() {
        // stored on the phone as the add screen stores it, then read by a new start of the app
        BeanCollections.DeviceBean stored = new BeanCollections.DeviceBean();
        stored.devname = "Garage";
        stored.devno = "LOCAL0001";
        stored.gidtype = "1";
        EyeDeviceManager store = EyeDeviceManager.getInstance();
        // With gidtype "1", beanToInfo makes a GID entry: UID "LOCAL0001", an empty host, port 0,
        // and 0 channels because the null chanums fails to parse.
        store.findAllAtList().add(DButils.beanToInfo(stored));
        // saveStore must report true for the entry named Garage; the store is then closed before
        // the app starts again.
        assertTrue(store.saveStore("Garage"));
        store.close();
        // Runs the application's onCreate again, so its start-up code reads the store before
        // startApp.
        RuntimeEnvironment.getApplication().onCreate();
        main = startApp();
        // Local login skips the cloud account; it must show the equipment page with the title of
        // menu entry 2.
        click(cloud().findViewById(R.id.btn_native_login_login));
        assertTrue(shown(FragmentEquipment.class));
        assertEquals(text(R.array.nav_drawer_items, 2), ((TextView) main.getActionBar().getCustomView().findViewById(R.id.action_title_text)).getText());
        ListView list = (ListView) main.findViewById(R.id.list_view_equipment);
        // Exactly one row, the stored device, with its name shown in the row view.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Garage", ((TextView) row.findViewById(R.id.devicemanager_device_name)).getText().toString());
    }
}
