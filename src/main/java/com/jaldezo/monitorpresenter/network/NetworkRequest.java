/*
 * Builds Retrofit service proxies against the firmware server's base URL and runs their calls.
 * getRetrofitClient gives each client a callback executor that posts to the main looper, so the
 * Callback in netRequest, and with it the INetworkResponse, runs on the main thread. Request
 * bodies of any type are turned into JSON with Gson. netRequest enqueues a call and reduces every
 * outcome to either the body text or an integer code.
 */
package com.jaldezo.monitorpresenter.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jaldezo.monitorpresenter.AppPresenter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Retrofit against the firmware server setting; replies arrive on the main thread.
 */
public class NetworkRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * A new Retrofit and Handler are built on each call, and the base URL is read from
     * AppPresenter.configure at that moment, so a changed setting only reaches clients created
     * afterwards.
     */
    public static <T> T getRetrofitClient(Class<T> service) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(AppPresenter.configure.getFirmwareURl())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .addConverterFactory(new Converter.Factory() {
                    // Only a request converter is added; replies rely on Retrofit's built-in
                    // ResponseBody converter, so service methods here must return
                    // Call<ResponseBody>.
                    @Override
                    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
                        return new Converter<Object, RequestBody>() {
                            @Override
                            public RequestBody convert(Object value) {
                                // The object's fields become JSON keys as Gson serialises them; a
                                // FirmwareVersionBean goes out with the values it already holds.
                                return RequestBody.create(JSON, new Gson().toJson(value));
                            }
                        };
                    }
                })
                .build()
                .create(service);
    }

    public static void netRequest(Call<ResponseBody> call, final INetworkResponse callback) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A 2xx status with a null body is not a success: it goes to onFailure with
                    // that status code.
                    if (response.isSuccessful() && response.body() != null) {
                        callback.onSucceed(response.body().string());
                    } else {
                        callback.onFailure(response.code());
                    }
                } catch (IOException e) {
                    callback.onFailure(-1);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors, timeouts and cancellation all arrive here and become -1.
                callback.onFailure(-1);
            }
        });
    }
}
