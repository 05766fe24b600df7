package com.jaldezo.monitorpresenter.model.push.entry;

/**
 * EventBus event: an alarm was answered and the main screen should show its camera.
 */
public class ReceivePushMsg {
}
