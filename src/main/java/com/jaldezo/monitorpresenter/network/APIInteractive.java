/*
 * Static entry point for HTTP calls made through a lazily created Retrofit client for
 * APICollections.
 */
package com.jaldezo.monitorpresenter.network;

import com.jaldezo.monitorpresenter.model.device.entry.FirmwareVersionBean;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class APIInteractive {
    private static APICollections request=null;

    public static void initRetrofit(){
        if(request==null){
            request= NetworkRequest.getRetrofitClient(APICollections.class);
        }
    }

    /**
     * 查询固件版本
     */
    public static void getFirmwareVersion(FirmwareVersionBean params, INetworkResponse callback){
        // Creates the client on first use, so callers need not run initRetrofit first.
        if (request == null) {
            initRetrofit();
        }
        // Sends the bean's encrypted body and hands the call and callback to
        // NetworkRequest.netRequest.
        Call<ResponseBody> call = request.getFirmwareVersion(params.getEncryptionBody());
        NetworkRequest.netRequest(call, callback);

    }
}
