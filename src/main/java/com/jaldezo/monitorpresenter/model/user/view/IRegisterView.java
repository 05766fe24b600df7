package com.jaldezo.monitorpresenter.model.user.view;

/**
 * Registration screen.
 */
public interface IRegisterView {
    void showMessage(int resId);

    /** Shows item index of the string array arrayId. */
    void showMessage(int arrayId, int index);

    void showMessage(String message);

    void showDialog();

    void dismissDialog();

    void registerSucceed();
}
