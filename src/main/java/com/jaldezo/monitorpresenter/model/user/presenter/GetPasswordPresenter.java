/*
 * Runs the forgotten-password screen. It checks the entered account against the register type the
 * configuration allows, asks the server for the password by email or by phone on a worker thread,
 * and handles the SMS verification-code exchange. Server results and SDK callbacks both go through
 * a Handler before the view is touched. For phone accounts, the password from fetchPwdByPhone is
 * kept in pwdValue and given to the view only when the SMS SDK reports the submitted code as
 * accepted. If getPasswordByPhone has not finished by then, onGetSucceed receives null or an
 * earlier value.
 */
package com.jaldezo.monitorpresenter.model.user.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.jaldezo.monitor.IConfigure;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.AccountUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.R;
import com.jaldezo.monitorpresenter.model.user.interfaces.IGetPasswordPresenter;
import com.jaldezo.monitorpresenter.model.user.view.IGetPasswordView;

import org.json.JSONObject;

public class GetPasswordPresenter implements IGetPasswordPresenter {
    private static final String TAG = GetPasswordPresenter.class.getName();

    private IGetPasswordView getPasswordView;
    private IConfigure configure;

    /**
     * Allows one fetch at a time. Both fetch methods start a new thread only when this is null or
     * finished, and do nothing while it is alive.
     */
    private Thread getPwdThread = null;
    private String pwdValue;
    /**
     * -1 means no answer yet. The posted result code turns it into 0 before choosing a message.
     */
    private int getPwdResult = -1;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that builds
     * the presenter; that thread must have one.
     */
    private Handler mHandler;
    private Context mContext;

    // Mob
    private EventHandler eventHandler;
    /**
     * The what-code under which SMS SDK callbacks are forwarded to handler.
     */
    public static final int VERFIED_EVENT = 3;
    /**
     * Set by getVerifyCode and used by MyCount, which only starts after both are stored.
     */
    private TextView txt_get_verify, txt_verify_repeat;

    public GetPasswordPresenter(Context context, IGetPasswordView getPasswordView, IConfigure configure) {
        mContext = context;
        this.getPasswordView = getPasswordView;
        this.configure = configure;
        mHandler = new Handler();
    }

    /**
     * Shows a message for the first rule that fails and returns false. Type 0 needs a mobile
     * number and a non-empty code. Type 1 needs an email and ignores the code. Type 2 accepts
     * either, but needs the code only for mobile numbers. Any other type passes with no checks. In
     * cases 0 and 2 a null verifyCode throws NullPointerException.
     */
    @Override
    public boolean checkEnterIsValid(String account, String verifyCode) {
        Log.d("username", "输入的账户是：" + account);

        switch (configure.GetSupportRegisterType()) {
            case 0:
                // 手机注册
                if (!AccountUtil.isMobileNO(account)) {
                    getPasswordView.showMessage(R.string.kInputValidPhoneNo);
                    return false;
                }

                if (verifyCode.length() == 0) {
                    getPasswordView.showMessage(R.string.kVerifyCodeNotNull);
                    return false;
                }
                break;

            case 1: // 邮箱注册
                if (!AccountUtil.isEmail(account)) {
                    getPasswordView.showMessage(R.string.kInputValidEmail);
                    return false;
                }
                break;

            case 2: // 两者都支持

                if (AccountUtil.isEmail(account) || AccountUtil.isMobileNO(account)) {
                    if (AccountUtil.isMobileNO(account) && verifyCode.length() == 0) {
                        getPasswordView.showMessage(R.string.kVerifyCodeNotNull);
                        return false;
                    }
                } else {
                    getPasswordView.showMessage(R.string.kAccountNotExist);
                    return false;
                }

                break;
        }
        return true;
    }

    @Override
    public void getPasswordByEmail(final String account)
    {
        // Each accepted call pairs the showDialog below with the dismissDialog in the posted
        // Runnable.
        if (null == getPwdThread || !getPwdThread.isAlive())
        {
            LogUtil.v(TAG, "begin to get pwd");
            getPwdThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    String pwd = null;
                    // The blocking server request runs off the main thread. Its result goes into
                    // the field so the Runnable posted to mHandler can read it on the handler's
                    // thread.
                    getPwdResult = ProtocolInteractive.getInstance().fetchPwdByEmail(account);

                    LogUtil.v("123123", "result=" + getPwdResult + " pwd=" + pwd);

                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getPasswordView.dismissDialog();
                            if (-1 == getPwdResult)
                                getPwdResult = 0;

                            // 1 is success. Every other value, including a -1 turned into 0, is
                            // passed to the view together with the get_pwd_result array.
                            if (getPwdResult == 1)
                            {
                                getPasswordView.showMessage(R.string.getpasswordsuccess);
                            }
                            else
                            {
                                getPasswordView.showMessage(R.array.get_pwd_result, getPwdResult);
                            }
                        }
                    });
                }
            });
            getPwdThread.start();
            getPasswordView.showDialog();
        }
    }

    @Override
    public void getPasswordByPhone(final String phone) {
        if (null == getPwdThread || !getPwdThread.isAlive()) {
            LogUtil.v("getPasswordByPhone", "begin to get pwd");
            getPwdThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder builder = new StringBuilder();
                    // fetchPwdByPhone writes the password into the builder. The password is kept
                    // in pwdValue until the SMS code is accepted.
                    getPwdResult = ProtocolInteractive.getInstance().fetchPwdByPhone(phone, builder);
                    pwdValue = builder.toString();

                    LogUtil.v("123123", "result=" + getPwdResult);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getPasswordView.dismissDialog();

                            if (-1 == getPwdResult)
                                getPwdResult = 0;

                            // A result of 1 reports true to the view, and 4 shows the matching
                            // get_pwd_result entry. Any other value, including a mapped -1,
                            // reports false.
                            if (getPwdResult == 1)
                                getPasswordView.onPhoneAccountResult(true);
                            else if (getPwdResult == 4) {

                                getPasswordView.showMessage(R.array.get_pwd_result, getPwdResult);
                            } else {
                                getPasswordView.onPhoneAccountResult(false);

                            }
                        }
                    });

                }
            });

            getPwdThread.start();
            getPasswordView.showDialog();

        }
    }



    @Override
    public void initMobSDK(String mobKey, String mobSecret) {
        // 初始化SDK
        SMSSDK.initSDK(mContext, mobKey, mobSecret);
        // afterEvent may run off the main thread. It packs the event into arg1, the result into
        // arg2 and the payload into obj, then sends the Message to handler so the view is updated
        // on handler's Looper.
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                //回调的处理
                Message m = new Message();
                m.arg1 = event;
                m.arg2 = result;
                m.obj = data;
                m.what = VERFIED_EVENT;
                handler.sendMessage(m);

            }
        };
        // 注册回调的接口，接口在回调中
        SMSSDK.registerEventHandler(eventHandler);

    }

    @Override
    public void onFinishRegister() {
        // Pairs with initMobSDK; once the handler is unregistered, no further SMS callbacks reach
        // this presenter.
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    @Override
    public void getVerifyCode(String account, TextView getView, TextView repeatView) {
        // An invalid number only shows a message. For a valid number, the send view is swapped for
        // a countdown before the SMS request goes out, and the result arrives later through
        // handler.
        if (!AccountUtil.isMobileNO(account)) {
            getPasswordView.showMessage(R.string.kInputValidPhoneNo);
        } else {
            txt_get_verify = getView;
            txt_verify_repeat = repeatView;

            txt_get_verify.setText(mContext.getString(R.string.kSentAgain));

            // The countdown runs for 60000 ms with a tick every 1000 ms, so the label counts
            // seconds down from about 60 until onFinish brings the send view back.
            MyCount mc = new MyCount(60000, 1000);
            mc.start();
            txt_verify_repeat.setVisibility(View.VISIBLE);
            txt_get_verify.setVisibility(View.GONE);

            Log.i("--", "手机号是：" + account);
            SMSSDK.getVerificationCode("86", account, null);
        }
    }

    @Override
    public void submitVerifyCode(String account, String verifyCode) {
        // The answer arrives as EVENT_SUBMIT_VERIFICATION_CODE through handler. On success, the
        // stored pwdValue is passed to the view.
        SMSSDK.submitVerificationCode("86", account, verifyCode);
    }

    private String getString(int rId) {
        return mContext.getString(rId);
    }


    // 倒计时 1分钟
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            txt_verify_repeat.setVisibility(View.GONE);
            txt_get_verify.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59500 ms remaining shows as 59.
            long second = millisUntilFinished / 1000;
            txt_verify_repeat.setText("" + second + mContext.getString(R.string.kSecondSentAgain));
            if ( second == 10 )
                txt_verify_repeat.setText("9" + mContext.getString(R.string.kSecondSentAgain));

            Log.i("PDA", "" + millisUntilFinished / 1000);
        }
    }


    /**
     * Built when the field is initialised, so like mHandler it uses the Looper of the thread that
     * constructs the presenter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VERFIED_EVENT:

                    int event = msg.arg1;
                    int result = msg.arg2;
                    Object data = msg.obj;
                    // On success only the submit event reaches the view; a successful get-code
                    // event is just logged. Any other event prints data as a Throwable.
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        // 验证成功
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
                            getPasswordView.onGetSucceed(pwdValue);
                            Log.i("---", "提交验证码成功");

                        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
                            Log.i("---", "获取验证码成功");
                        } else {
                            ((Throwable) data).printStackTrace();
                        }

                    } else {// 验证失败，错误详情在返回数据的JSON部分
                        Log.i("---", "data.toString():" + data.toString());
                        try {
                            // The failure payload's text is parsed from its first '{' onward, and
                            // the detail string is shown. With no '{', indexOf returns -1 and
                            // substring throws. The catch absorbs that, as it does JSON errors, so
                            // no message appears.
                            String result2 = data.toString();

                            JSONObject myJsonObject = new JSONObject(result2.substring(
                                    result2.indexOf("{"), result2.length()));

                            Log.i("---", "数据:" + myJsonObject.getString("detail"));

                            getPasswordView.showMessage(myJsonObject.getString("detail"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
            }
        }
    };

}
