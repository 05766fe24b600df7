package com.jaldezo.monitorpresenter.model.push;

/**
 * Presenter of the pushed-alarm screen.
 */
public interface IPushPresenter {
    /** Opens the alarm's camera. */
    void answerMessage();

    /** Dismisses the alarm. */
    void refusedMessage();

    void startAlarmAudio(int res);

    void stopAlarmAudio();

    void pressKeyBack();
}
