/*
 * Drives account registration for a view. It checks the account format and requests a verification
 * code, from the protocol server for email accounts or by SMS through SMSSDK for others. It checks
 * the passwords, then registers on a background thread. SMS outcomes arrive through the
 * EventHandler set up in initMobSDK, which forwards them to handler; a confirmed code submission
 * there starts the phone registration. registerBean is built in startRegister and read by the
 * worker thread. resultVerifyCode is set in getVerifyCode and compared in checkEmailVerifiedCode.
 * The two TextViews saved in getVerifyCode are driven by the countdown timer.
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
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.AccountUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitorpresenter.R;
import com.jaldezo.monitorpresenter.model.user.interfaces.IRegisterPresenter;
import com.jaldezo.monitorpresenter.model.user.view.IRegisterView;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class RegisterPresenter implements IRegisterPresenter {
    /**
     * Message.what value for forwarded SMS SDK callbacks; handleMessage acts only on this code.
     */
    public static final int VERFIED_EVENT=3;
    private Context mContext;
    private IRegisterView registerView;
    /**
     * A new registration thread starts only when this is null or has finished, so repeated
     * requests while one is running do nothing.
     */
    private Thread registerThread=null;
    private BeanCollections.RegisterBean registerBean;
    private IConfigure configure;
    private TextView tv_reg_reget,btn_send_code;
    /**
     * Created once in the constructor and restarted by each successful code request.
     */
    private MyCount timer;
    private EventHandler eventHandler;
    /**
     * For email accounts, the text getValidateCode wrote into resultInfo; it is kept even when the
     * request reported failure.
     */
    private String resultVerifyCode;

    public RegisterPresenter(Context context,IRegisterView view,IConfigure iConfigure){
        mContext=context;
        registerView=view;
        configure=iConfigure;
        // 60*1000 ms is a 60 second countdown; the 1000 ms interval makes onTick fire about once a
        // second.
        timer=new MyCount(60*1000,1000);
    }

    @Override
    public void initMobSDK(String key,String secret){
        SMSSDK.initSDK(mContext, key, secret);
        // The callback touches no views; it repacks event, result and data into a Message so
        // handler processes them on its own thread.
        eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                msg.what = VERFIED_EVENT;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    public void getVerifyCode(String edtAccount, TextView tv_reg_reget, TextView btn_send_code) {
        // The account must match the configured register type before any code is requested;
        // otherwise only the format error is shown.
        int supportRegisterType=configure.GetSupportRegisterType();
        if (!AccountUtil.checkIsCorrectAccount(edtAccount, supportRegisterType)) {
            registerView.showMessage(R.string.kAccountFormatError);
            return;
        }

        // Stored so MyCount can switch these views as the countdown ticks and ends.
        this.tv_reg_reget=tv_reg_reget;
        this.btn_send_code=btn_send_code;
        Log.v("","edtAccount is :"+edtAccount);
        if(AccountUtil.isEmail(edtAccount)){
            StringBuilder resultInfo=new StringBuilder();
            int ret= ProtocolInteractive.getInstance().getValidateCode(edtAccount, configure.getLanguage(), resultInfo);
            if(ret!=1) {
                // A result of -1 is reported the same as 0, so both pick the same register_result
                // entry.
                if (ret == -1) {
                    ret = 0;
                }
                registerView.showMessage(R.array.register_result,ret);
                resultVerifyCode=resultInfo.toString();
                return;
            }
            resultVerifyCode=resultInfo.toString();
        }else{
            // Uses country code "86"; the outcome comes back later through eventHandler, not as a
            // return value.
            SMSSDK.getVerificationCode("86", edtAccount,null);
        }
        // Reached only after a code request: the send button is hidden and the countdown label
        // shown until MyCount.onFinish reverses it.
        this.btn_send_code.setText(getString(R.string.kSentAgain));
        timer.start();
        this.tv_reg_reget.setVisibility(View.VISIBLE);
        this.btn_send_code.setVisibility(View.GONE);
    }

    @Override
    public boolean checkPassword(String pwd1, String pwd2) {
        boolean passed=false;
        // Accepted lengths are 6 to 12: lengths 5 and 13 fail, 6 and 12 pass. Length is checked
        // before matching, so a short, mismatched pair reports only the length error.
        if (pwd1.length() <= 5 || pwd1.length() >= 13) {
            registerView.showMessage(R.string.kSP7PasswordLengthLimit);
        } else if (!pwd2.equals(pwd1)) {
            registerView.showMessage(R.string.kErrorApplicationPasswordNotMatch);
        }else {
            passed=true;
        }
        return passed;
    }

    @Override
    public void startRegister(String edtAccount, String pwd1, String edtCode) {
        // Rebuilt on every call; the worker thread reads this field when it runs.
        registerBean = new BeanCollections.RegisterBean();
        registerBean.plang = configure.getLanguage();
        registerBean.ua= edtAccount;
        registerBean.up = pwd1;
        registerBean.token=configure.getPushToken();
        registerBean.ptype=configure.getPhoneType();
        // Email accounts check the code and register on a worker thread. Phone accounts needing
        // verification submit the SMS code first, and registration starts only when handler gets
        // the SDK's success. Other phone accounts register at once.
        if(AccountUtil.isEmail(edtAccount)){
            startRegisterByEmail(edtCode);
        }else if(configure.CheckIfRegisterNeedVerify()) {
            // A code that is not exactly 4 characters is dropped with no submission and no
            // message.
            if (edtCode.length() == 4) {
                SMSSDK.submitVerificationCode("86", edtAccount, edtCode);
            }
        }else{
            startRegisterByPhone();
        }
    }

    private void startRegisterByEmail(final String verfyCode) {
        if (registerThread == null || !registerThread.isAlive()) {
            LogUtil.v("", "begin to register");
            registerThread=new Thread(new Runnable(){
                @Override
                public void run() {
                    // The code check and the blocking register call run on the worker thread; only
                    // view updates are posted back through handler.
                    if(checkEmailVerifiedCode(verfyCode)){
                        final int result = ProtocolInteractive.getInstance().register(registerBean);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                registerView.dismissDialog();
                                // Result 1 means success: the credentials go out on EventBus as a
                                // RegisterSucc and the view is told. Any other result is shown,
                                // with -1 reported as 0.
                                if(result==1){
                                    RegisterSucc registerSucc=new RegisterSucc();
                                    registerSucc.user=registerBean.ua;
                                    registerSucc.pwd=registerBean.up;
                                    EventBus.getDefault().post(registerSucc);
                                    registerView.registerSucceed();
                                }else{
                                    registerView.showMessage(R.array.register_result,result==-1?0:result);
                                }
                                LogUtil.v("", "result="+result);
                            }
                        });
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                registerView.dismissDialog();
                                registerView.showMessage(R.string.kVerifyCodeError);
                            }
                        });

                    }
                }
            });
            registerThread.start();
            // The dialog shown here is dismissed in whichever runnable the worker posts.
            registerView.showDialog();
        }
    }

    /**
     * Same flow as the email path without the code check; called directly or from handler after
     * the SDK confirms the SMS code.
     */
    private void startRegisterByPhone() {
        if (registerThread == null || !registerThread.isAlive()) {
            LogUtil.v("", "begin to register");
            registerThread=new Thread(new Runnable(){
                @Override
                public void run() {
                    final int result = ProtocolInteractive.getInstance().register(registerBean);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            registerView.dismissDialog();
                            if(result==1){
                                RegisterSucc registerSucc=new RegisterSucc();
                                registerSucc.user=registerBean.ua;
                                registerSucc.pwd=registerBean.up;
                                EventBus.getDefault().post(registerSucc);
                                registerView.registerSucceed();
                            }else{
                                registerView.showMessage(R.array.register_result,result==-1?0:result);
                            }
                            LogUtil.v("", "result="+result);
                        }
                    });
                }
            });
            registerThread.start();
            registerView.showDialog();
        }
    }

    @Override
    public void onFinishRegister() {
        // Pairs with registerEventHandler in initMobSDK; afterwards SMS outcomes no longer reach
        // handler.
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    private boolean checkEmailVerifiedCode(String code){
        // When the configuration needs no verification, any code passes, including an empty one.
        if(!configure.CheckIfRegisterNeedVerify()){
            return true;
        }

        boolean passed=false;
        // Needs exactly 4 characters and an exact match with the stored text; "12345" fails
        // without being compared.
        if(code.length()==4){
            passed=code.equals(resultVerifyCode);
        }
        return passed;
    }
    /**
     * 倒计时
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture,long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // Restores the send button that getVerifyCode hid.
            tv_reg_reget.setVisibility(View.GONE);
            btn_send_code.setVisibility(View.VISIBLE);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors, so 59999 ms shows 59.
            long seconds=millisUntilFinished / 1000;
            tv_reg_reget.setText(seconds+getString(R.string.kSecondSentAgain));
            // When the computed value is 10, the label reads 9 instead; 10400 ms gives 10 seconds
            // but displays "9".
            if(seconds==10){
                tv_reg_reget.setText("9"+getString(R.string.kSecondSentAgain));
            }
            Log.i("PDA", "" + millisUntilFinished / 1000);
        }
    }
    private String getString(int id){
        return mContext.getString(id);
    }
    /**
     * Bound to the Looper of the thread that builds the presenter; SDK callbacks and worker
     * results are both delivered through it.
     */
    private Handler handler=new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VERFIED_EVENT:
                    int event = msg.arg1;
                    int result = msg.arg2;
                    Object data = msg.obj;
                    // -1: SMS SDK call completed
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        //回调完成
                        // 3: verification code submitted, 2: verification code requested
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            // Server registration starts only once the SDK confirms the submitted
                            // SMS code.
                            startRegisterByPhone();
                            Log.i("---", "提交验证码成功");
                        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            Log.i("---", "获取验证码成功");
                        } else {
                            ((Throwable) data).printStackTrace();
                        }
                    }else{
                        // On failure the text from the first "{" in data's string form is parsed
                        // as JSON and its "detail" shown. If there is no "{" or parsing fails, the
                        // exception is printed and nothing is shown.
                        Log.i("---", "data.toString():" + data.toString());
                        try {
                            JSONObject myJsonObject = new JSONObject(data.toString().substring(data.toString().indexOf("{"), data.toString().length()));
                            Log.i("---", "数据:" + myJsonObject.getString("detail"));
                            registerView.showMessage(myJsonObject.getString("detail"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Posted on EventBus after a successful registration; autoSave defaults to true.
     */
    public  class RegisterSucc{
        public String user;
        public String pwd;
        public boolean autoSave=true;
    }
}
