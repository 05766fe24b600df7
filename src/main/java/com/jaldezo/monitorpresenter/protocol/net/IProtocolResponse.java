package com.jaldezo.monitorpresenter.protocol.net;

/**
 * Result of one ProtocolRequest: the device's reply type and bytes, or an error code (2 wrong
 * password, 3 connection failed, 4 timeout, -10 login failed, or a send error).
 */
public interface IProtocolResponse {
    void onSucceed(int type, byte[] resultByte);

    void onFailed(int code);
}
