package com.jaldezo.monitorpresenter.network;

/** Result of a NetworkRequest call, delivered on the main thread. */
public interface INetworkResponse {
    /** code: the HTTP status, or -1 when the server was not reached. */
    void onFailure(int code);

    void onSucceed(String result);
}
