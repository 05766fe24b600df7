package com.jaldezo.monitorpresenter.protocol.net;

/**
 * Result of one LTProtocolController command: the parsed reply object, or the error code of
 * IProtocolResponse.
 */
public interface IResultCallBack {
    void onSucceed(Object object);

    void onFailed(int errCode);
}
