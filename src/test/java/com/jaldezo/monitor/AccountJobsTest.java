package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.jaldezo.monitor.activity.FindPwdActivity;
import com.jaldezo.monitor.activity.GetPwdActivity;
import com.jaldezo.monitor.activity.GetPwdforemaiActivity;
import com.jaldezo.monitor.activity.GetPwdforphoneActivity;
import com.jaldezo.monitor.activity.LoginActivity;
import com.jaldezo.monitor.fragment.FragmentCloud;
import com.jaldezo.monitor.fragment.FragmentEquipment;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitorpresenter.AppPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

/** J4-J8: log in and out, register, recover and change the password, security question, local mode. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {
    private MainActivity main;

    @Before
    public void loggedOut() {
        AppPresenter.loginInstance = null;
    }

    private View cloud() {
        return main.getSupportFragmentManager().findFragmentByTag(FragmentCloud.class.getName()).getView();
    }

    private boolean shown(Class<?> page) {
        android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag(page.getName());
        return f != null && f.isAdded() && !f.isHidden();
    }

    private void openCloudPage() {
        main.getActionBar().getCustomView().findViewById(R.id.action_left_bto).performClick();
        shadowOf((ListView) main.menuFragment.getView()).performItemClick(6);
        idle();
    }

    private static void type(Activity a, View root, int id, String text) {
        ((TextView) (root != null ? root.findViewById(id) : a.findViewById(id))).setText(text);
    }

    private static void click(View v) {
        ShadowToast.reset();
        v.performClick();
        idle();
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

    /** The activity the given one started last, created and resumed. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void account(String ua, String up) {
        BeanCollections.RegisterBean b = new BeanCollections.RegisterBean();
        b.ua = ua;
        b.up = up;
        assertEquals(1, ProtocolInteractive.getInstance().register(b));
    }

    private void cloudLogin(String user, String pwd) {
        type(main, cloud(), R.id.ce_ezviz_login_account, user);
        type(main, cloud(), R.id.ce_ezviz_login_pwd, pwd);
        click(cloud().findViewById(R.id.btn_ezviz_login_login));
        waitFor(() -> toast() != null);
    }

    private void logout() {
        openCloudPage();
        assertEquals(View.VISIBLE, cloud().findViewById(R.id.rl_login_second).getVisibility());
        click(cloud().findViewById(R.id.bt_exit));
        waitFor(() -> AppPresenter.loginInstance == null && cloud().findViewById(R.id.rl_login_first).getVisibility() == View.VISIBLE);
    }

    @Test
    public void j4LogInOnCloudPageRememberAndLogOut() {
        account("j4@mail.com", "secret1");
        System.out.println("T1 " + System.currentTimeMillis());
        main = startApp();
        System.out.println("T2 " + System.currentTimeMillis());
        cloudLogin("j4@mail.com", "wrong12");
        System.out.println("T3 " + System.currentTimeMillis());
        assertEquals(text(R.array.login_result, 3), toast());
        System.out.println("T4 " + System.currentTimeMillis());
        assertNull(AppPresenter.loginInstance);
        System.out.println("T5 " + System.currentTimeMillis());
        click(cloud().findViewById(R.id.iv_ezviz_login_auto));
        System.out.println("T6 " + System.currentTimeMillis());
        cloudLogin("j4@mail.com", "secret1");
        System.out.println("T7 " + System.currentTimeMillis());
        assertEquals(text(R.array.login_result, 1), toast());
        System.out.println("T8 " + System.currentTimeMillis());
        assertEquals("j4@mail.com", AppPresenter.loginInstance.ua);
        System.out.println("T9 " + System.currentTimeMillis());
        assertTrue(shown(FragmentPreview.class));
        System.out.println("T10 " + System.currentTimeMillis());
        AppPreferences prefs = AppPreferences.getPreferences(main, "Settings");
        System.out.println("T11 " + System.currentTimeMillis());
        assertEquals("secret1", prefs.getStringPreferences("pwd", ""));
        System.out.println("T12 " + System.currentTimeMillis());
        assertTrue(prefs.getBooleanPreferences("autoSave", false));
        System.out.println("T13 " + System.currentTimeMillis());
        logout();
        System.out.println("T14 " + System.currentTimeMillis());
        assertEquals("", prefs.getStringPreferences("pwd", "x"));
        System.out.println("T15 " + System.currentTimeMillis());
    }

    @Test
    public void j4LoginCode4ExitsAndRetries() {
        account("j4twice@mail.com", "secret1");
        BeanCollections.LoginBean other = new BeanCollections.LoginBean();
        other.ua = "j4twice@mail.com";
        other.up = "secret1";
        other.stoken = "other-phone";
        assertEquals(1, ProtocolInteractive.getInstance().login(other, RuntimeEnvironment.getApplication()));
        main = startApp();
        cloudLogin("j4twice@mail.com", "secret1");
        assertEquals(text(R.array.login_result, 1), toast());
        assertNotNull(AppPresenter.loginInstance);
    }

    @Test
    public void j4LoginActivityLogsIn() {
        account("13900000004", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, null, R.id.user_txt, "13900000004");
        type(login, null, R.id.pwd_txt, "secret1");
        click(login.findViewById(R.id.btn_login));
        waitFor(() -> login.isFinishing());
        assertEquals(text(R.array.login_result, 1), toast());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inputChecks() {
        main = startApp();
        cloudLogin("", "secret1");
        assertEquals(text(R.string.NewLoginInputUserName), toast());
        cloudLogin("someone@mail.com", "12345");
        assertEquals(text(R.string.kSP7PasswordLengthLimit), toast());
        click(cloud().findViewById(R.id.ll_ezviz_login_reg));
        Activity reg = next(main, com.jaldezo.monitor.activity.RegisterActivity.class);
        type(reg, null, R.id.et_register_account, "not-an-account");
        click(reg.findViewById(R.id.btn_register_send_code));
        assertEquals(text(R.string.kAccountFormatError), toast());
        type(reg, null, R.id.et_register_pwd, "secret1");
        type(reg, null, R.id.et_register_pwd2, "secret2");
        click(reg.findViewById(R.id.btn_register));
        assertEquals(text(R.string.kErrorApplicationPasswordNotMatch), toast());
    }

    @Test
    public void j5RegisterByEmailThenLogIn() {
        main = startApp();
        click(cloud().findViewById(R.id.ll_ezviz_login_reg));
        Activity reg = next(main, com.jaldezo.monitor.activity.RegisterActivity.class);
        type(reg, null, R.id.et_register_account, "j5@mail.com");
        click(reg.findViewById(R.id.btn_register_send_code));
        String code = server.mail("j5@mail.com").replaceAll("\\D", "");
        type(reg, null, R.id.et_register_pwd, "secret1");
        type(reg, null, R.id.et_register_pwd2, "secret1");
        type(reg, null, R.id.et_register_code, code);
        click(reg.findViewById(R.id.btn_register));
        waitFor(() -> reg.isFinishing());
        assertEquals(text(R.string.kRegisterSucc_LoginNow), shadowOf(dialog()).getMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> toast() != null);
        assertEquals(text(R.array.login_result, 1), toast());
        assertEquals("j5@mail.com", AppPresenter.loginInstance.ua);
    }

    @Test
    public void j5RegisterByPhoneWithSmsCodeAndWrongCode() {
        main = startApp();
        click(cloud().findViewById(R.id.ll_ezviz_login_reg));
        Activity reg = next(main, com.jaldezo.monitor.activity.RegisterActivity.class);
        type(reg, null, R.id.et_register_account, "13900000005");
        click(reg.findViewById(R.id.btn_register_send_code));
        waitFor(() -> SMSSDK.sentCode("86", "13900000005") != null);
        String code = SMSSDK.sentCode("86", "13900000005");
        type(reg, null, R.id.et_register_pwd, "secret1");
        type(reg, null, R.id.et_register_pwd2, "secret1");
        type(reg, null, R.id.et_register_code, code.equals("0000") ? "1111" : "0000");
        click(reg.findViewById(R.id.btn_register));
        waitFor(() -> toast() != null);
        assertEquals("verification code is wrong", toast());
        type(reg, null, R.id.et_register_code, code);
        click(reg.findViewById(R.id.btn_register));
        waitFor(() -> reg.isFinishing());
        assertEquals(text(R.string.kRegisterSucc_LoginNow), shadowOf(dialog()).getMessage());
    }

    @Test
    public void j6RecoverByEmailAndPhone() {
        account("j6@mail.com", "secret6");
        account("13900000006", "secret7");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.btn_find_psw));
        GetPwdActivity get = next(login, GetPwdActivity.class);
        click(get.findViewById(R.id.tv_region_modify));
        type(get, null, R.id.et_user_name, "j6@mail.com");
        click(get.findViewById(R.id.btn_get_pwd));
        waitFor(() -> toast() != null);
        assertEquals(text(R.array.get_pwd_result, 1), toast());
        assertTrue(server.mail("j6@mail.com").contains("secret6"));
        click(get.findViewById(R.id.tv_region_modify));
        type(get, null, R.id.et_user_name, "13900000006");
        click(get.findViewById(R.id.txt_get_verify));
        waitFor(() -> SMSSDK.sentCode("86", "13900000006") != null);
        type(get, null, R.id.et_verify, "x" + SMSSDK.sentCode("86", "13900000006"));
        click(get.findViewById(R.id.btn_get_pwd));
        waitFor(() -> toast() != null);
        assertEquals("Invalid Verify Code", toast());
        type(get, null, R.id.et_verify, SMSSDK.sentCode("86", "13900000006"));
        click(get.findViewById(R.id.btn_get_pwd));
        waitFor(() -> toast() != null);
        assertTrue(toast(), toast().endsWith(":secret7"));

        Intent phone = new Intent(RuntimeEnvironment.getApplication(), GetPwdforphoneActivity.class).putExtra("username", "13900000006");
        Activity forPhone = Robolectric.buildActivity(GetPwdforphoneActivity.class, phone).setup().get();
        click(forPhone.findViewById(R.id.txt_get_verify));
        waitFor(() -> SMSSDK.sentCode("86", "13900000006") != null);
        type(forPhone, null, R.id.et_verify, SMSSDK.sentCode("86", "13900000006"));
        click(forPhone.findViewById(R.id.btn_get_pwd));
        waitFor(() -> toast() != null);
        assertTrue(toast(), toast().endsWith(":secret7"));

        Intent mail = new Intent(RuntimeEnvironment.getApplication(), GetPwdforemaiActivity.class).putExtra("username", "j6@mail.com");
        Activity forMail = Robolectric.buildActivity(GetPwdforemaiActivity.class, mail).setup().get();
        click(forMail.findViewById(R.id.btn_get_pwd));
        waitFor(() -> toast() != null);
        assertTrue(toast(), toast().startsWith(text(R.array.get_pwd_result, 1)));
    }

    @Test
    public void j7ChangePasswordAndQuestionThenRecoverByQuestion() {
        account("j7@mail.com", "secret1");
        main = startApp();
        cloudLogin("j7@mail.com", "secret1");
        openCloudPage();
        click(cloud().findViewById(R.id.password_requestion));
        Activity qu = next(main, com.jaldezo.monitor.activity.ReQuestionActivity.class);
        type(qu, null, R.id.et_re_question, "First pet?");
        type(qu, null, R.id.et_re_answer, "Rex");
        click(qu.findViewById(R.id.btn_re_question));
        waitFor(() -> qu.isFinishing());
        assertEquals(text(R.string.act_question_saved), toast());

        click(cloud().findViewById(R.id.password_updatepwd));
        Activity up = next(main, com.jaldezo.monitor.activity.UpdatePasswordActivity.class);
        type(up, null, R.id.et_update_new_pwd, "secret2");
        type(up, null, R.id.et_update_new_pwd2, "secret2");
        click(up.findViewById(R.id.btn_update_pwd));
        waitFor(() -> up.isFinishing());
        assertEquals(text(R.string.kpwdmodifysuccess), shadowOf(dialog()).getMessage());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> AppPresenter.loginInstance == null && cloud().findViewById(R.id.rl_login_first).getVisibility() == View.VISIBLE);
        cloudLogin("j7@mail.com", "secret1");
        assertEquals(text(R.array.login_result, 3), toast());
        cloudLogin("j7@mail.com", "secret2");
        assertEquals(text(R.array.login_result, 1), toast());

        openCloudPage();
        logout();
        click(cloud().findViewById(R.id.tv_ezviz_login_forget));
        FindPwdActivity find = next(main, FindPwdActivity.class);
        type(find, null, R.id.et_username, "j7@mail.com");
        click(find.findViewById(R.id.bt_next));
        waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        Activity answer = next(find, com.jaldezo.monitor.activity.VerifyAnswerActivity.class);
        assertEquals("First pet?", ((TextView) answer.findViewById(R.id.tv_verify_question)).getText().toString());
        type(answer, null, R.id.et_verify_answer, "Rex");
        click(answer.findViewById(R.id.btn_verify_answer));
        waitFor(() -> answer.isFinishing());
        assertEquals(text(R.string.NewDialogPassword) + "secret2", shadowOf(dialog()).getMessage());
    }

    @Test
    public void j8LocalModeShowsStoredDevices() {
        main = startApp();
        BeanCollections.DeviceBean stored = new BeanCollections.DeviceBean();
        stored.devname = "Garage";
        stored.devno = "LOCAL0001";
        stored.chanums = "1";
        MonitorApp.mBeanCollections.nativeDeviceList.add(stored);
        click(cloud().findViewById(R.id.btn_native_login_login));
        assertTrue(shown(FragmentEquipment.class));
        View page = main.getSupportFragmentManager().findFragmentByTag(FragmentEquipment.class.getName()).getView();
        ListView list = (ListView) page.findViewById(R.id.list_view_equipment);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Garage", ((TextView) row.findViewById(R.id.devicemanager_device_name)).getText().toString());
    }
}
