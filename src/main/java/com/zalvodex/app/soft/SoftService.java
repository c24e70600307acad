/*
 * Retrofit service in which every endpoint is a POST with an empty path, so each call must pass
 * its full target through the @Url argument. Each operation has a variant without a body and one
 * that sends a RequestBody. asyncSendMsg returns a Call that the caller executes itself, while
 * login and sendMsg return RxJava Observables.
 */
package com.zalvodex.app.soft;

import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.LoginResult;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

/**
 * retrofit接口
 */

public interface SoftService {
    @POST("")
    Call<BaseResultEntity<Object>> asyncSendMsg(@Url String url);

    @POST("")
    Call<BaseResultEntity<Object>> asyncSendMsg(@Url String url, @Body RequestBody paramsBody);

    @POST("")
    Observable<LoginResult> login(@Url String url);

    @POST("")
    Observable<LoginResult> login(@Url String url, @Body RequestBody paramsBody);

    @POST("")
    Observable<BaseResultEntity<Object>> sendMsg(@Url String url);

    @POST("")
    Observable<BaseResultEntity<Object>> sendMsg(@Url String url, @Body RequestBody paramsBody);

}
