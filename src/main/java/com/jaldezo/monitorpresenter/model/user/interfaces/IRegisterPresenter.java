package com.jaldezo.monitorpresenter.model.user.interfaces;

import android.widget.TextView;

/**
 * Account registration by phone (SMS code) or e-mail (code from the server).
 */
public interface IRegisterPresenter {
    void initMobSDK(String key, String secret);

    /** Sends a code to the account; getView shows the resend countdown, sendView the send button. */
    void getVerifyCode(String account, TextView getView, TextView sendView);

    boolean checkPassword(String pwd1, String pwd2);

    void startRegister(String account, String password, String verifyCode);

    /** Releases the SMS listener and countdown when the screen goes away. */
    void onFinishRegister();
}
