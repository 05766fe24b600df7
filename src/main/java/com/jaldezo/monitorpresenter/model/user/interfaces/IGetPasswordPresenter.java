package com.jaldezo.monitorpresenter.model.user.interfaces;

import android.widget.TextView;

/**
 * Recovery of a forgotten account password by e-mail or by phone with an SMS code.
 */
public interface IGetPasswordPresenter {
    boolean checkEnterIsValid(String account, String verifyCode);

    void getPasswordByEmail(String account);

    void getPasswordByPhone(String phone);

    void initMobSDK(String mobKey, String mobSecret);

    void onFinishRegister();

    void getVerifyCode(String account, TextView getView, TextView repeatView);

    void submitVerifyCode(String account, String verifyCode);
}
