package com.jaldezo.monitorpresenter.network;

import com.jaldezo.monitorpresenter.model.device.entry.FirmwareVersionBean;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Calls of the firmware server, relative to IConfigure.getFirmwareURl(). */
public interface APICollections {
    /** Body: the four encoded version parts as JSON; reply: re, downurl, version, md5, each encoded. */
    @POST("get_version.php")
    Call<ResponseBody> getFirmwareVersion(@Body FirmwareVersionBean body);
}
