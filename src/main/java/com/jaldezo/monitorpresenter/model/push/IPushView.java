/*
 * Calls PushPresenter makes on the alarm push screen: show an alarm, close the screen, or open the
 * main screen.
 */
package com.jaldezo.monitorpresenter.model.push;

import com.jaldezo.monitorpresenter.model.push.entry.PushMessage;

public interface IPushView {
    /**
     * 设置新的推送报警信息
     */
    void setNewMessage(PushMessage msg);

    /**
     * 关闭报警推送的activity
     */
    void finishActivity();

    /**
     * 跳转到主界面
     */
    void jumpToMainActivity();

}
