package com.lorlato.gogocar.server;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * 앱 셋팅값 API (Firebase Remote Config 실패시 사용)
 */
public interface GetAppSettingInfoAPI {

    /**
     * Path is relative to the Retrofit base url; the body comes back as a raw String.
     */
    @GET("api/appSettingInfo")
    Call<String> getAppSettingInfo();
}
