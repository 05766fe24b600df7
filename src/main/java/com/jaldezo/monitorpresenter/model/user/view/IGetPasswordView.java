package com.jaldezo.monitorpresenter.model.user.view;

/**
 * Password recovery screen.
 */
public interface IGetPasswordView {
    void showMessage(int resId);

    /** Shows item index of the string array arrayId. */
    void showMessage(int arrayId, int index);

    void showMessage(String message);

    void showDialog();

    void dismissDialog();

    /** The recovered password. */
    void onGetSucceed(String password);

    /** Whether the phone account exists, after its SMS code was checked. */
    void onPhoneAccountResult(boolean exists);
}
