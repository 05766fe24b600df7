package com.jaldezo.monitor;

/**
 * What the app is configured with: names, feature switches and server addresses.
 * AppPresenter passes most of these through; MonitorApp supplies the implementation (AppConfigure).
 */
public interface IConfigure {
    String getAppName();
    /** Language code sent to the servers (plang). */
    String getLanguage();
    /** Phone type sent to the servers (ptype). */
    String getPhoneType();
    /** Base address of the account server; ProtocolInteractive appends its php names. */
    String getUserURl();
    /** Address of the app version check. */
    String getVersionURl();
    /** Base address (ending with /) of the firmware server. */
    String getFirmwareURl();
    /** Address of the SMS code verify call. */
    String getSmsVerifyURl();
    String getPushToken();
    /** Folder for captured pictures and recorded videos. */
    String getMediaPath();

    boolean CheckIfNeedGGlobalDemo();
    /** 1: old record format, 2: asked from each camera. */
    int CheckRecordSupportVersion();
    boolean PushIsNewVersion();
    boolean CheckIfNeedPtzBar();
    boolean CheckIfNeedSelectAllChannels();
    boolean CheckIfNeedAddConfig();
    /** 0: phone, 1: e-mail, 2: both. */
    int GetSupportRegisterType();
    boolean CheckIfRegisterNeedVerify();
}
