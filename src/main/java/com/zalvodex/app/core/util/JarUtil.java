/*
 * Posts the given jar string as a JSON body to the server's downloadJar endpoint, with the app's
 * identity and session headers, on OkHttp's background thread. Only a non-200 status produces
 * feedback, as a toast. Network failures are dropped and the response body is not read.
 */
package com.zalvodex.app.core.util;

import android.content.Context;
import android.util.Log;

import com.zalvodex.app.R;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.ServerManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class JarUtil {

    private JarUtil() {
    }

    public static void update(final Context context, String jar) {
        ApiManager api = ApiManager.getInstance();
        OkHttpClient okHttpClient = new OkHttpClient();
        // The URL is rebuilt on every call from ApiManager's current IP, port and base path, so a
        // heartbeat reply that changed them takes effect here. bm_Token falls back to an empty
        // value when ServerManager.Token is empty.
        okHttpClient.newCall(new Request.Builder().addHeader("Agent", "Android")
                .addHeader("Token", AppUtil.Token).addHeader("app-code", AppUtil.AppCode).
                        addHeader("app-name", AppUtil.getMachineName()).addHeader("app-server-code", AppUtil.getMachineCode())
                .addHeader("BookId",AppUtil.BookId).addHeader("ProjectId",AppUtil.ProjectId).addHeader("ResId",AppUtil.ResId)
                        .addHeader("UserId",AppUtil.UserId)
                .addHeader("bm_Token", !StringUtil.isEmpty(ServerManager.Token) ? ServerManager.Token : "")
                .url(ApiUtil.UrlCombine(ApiUtil.getBasUrl("http://" + api.getIp() + ":" + api.getPort()), api.getBasePath(), context.getString(R.string.downloadJar)))
                .post(RequestBody.create(MediaType.parse("application/json"), jar))
                .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Runs on an OkHttp worker thread. Any exception while checking the
                        // response is logged and reported with a toast.
                        try {
                            int code = response.code();
                            if (code != 200) {
                                AppUtil.Toast(context, "连接失败，请稍后重试");
                            }
                        } catch (Exception ex) {
                            Log.e("ApkUtil", "onResponse: ", ex);
                            AppUtil.Toast(context, "下载出错，请重试");
                        }
                    }
                });
    }
}
