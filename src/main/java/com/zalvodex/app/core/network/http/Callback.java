/*
 * Response callback that also passes the request number, so one listener can serve several
 * requests.
 */
package com.zalvodex.app.core.network.http;

import okhttp3.Call;
import retrofit2.Response;

/**
 * 带请求编号的回调：id 为 WebApi 上标记的请求编号
 */
public interface Callback<T> {
    void onResponse(Response<T> response, int id);

    void onError(Call call, Exception e, int id);
}
