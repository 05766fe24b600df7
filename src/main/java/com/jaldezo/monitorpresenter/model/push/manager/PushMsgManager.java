/*
 * Static state shared across the alarm flow. PushReceiver adds each alarm to both pushMessageList
 * and alarList, PushDBManager reloads pushMessageList, and pushClass names the activity that is
 * opened while showMessage is false.
 */
package com.jaldezo.monitorpresenter.model.push.manager;

import com.jaldezo.monitorpresenter.model.push.entry.PushMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PushMsgManager {

    public static boolean showMessage = false;
    public static List<PushMessage> pushMessageList = Collections.synchronizedList(new ArrayList<PushMessage>());

    public static ConcurrentLinkedQueue<PushMessage> alarList = new ConcurrentLinkedQueue<>();

    public static Class<?> pushClass;

    public static List<String> pushAddressList = new ArrayList<>();

    public static void setAlarmActivity(Class<?> msgClass) {
        pushClass = msgClass;
    }

}
