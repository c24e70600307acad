/*
 * Resends a request with a new token when the server answers 601. intercept sends each request
 * once. On 601 it calls getNewToken, which builds a login body from the cached user and the
 * password kept in shared preferences. getNewToken posts that body through a separate Retrofit
 * client made by createClient and getBaseUrl, and stores the token in AppUtil.Token. That client
 * has only the addHeader interceptor, so its own requests never pass back through this class.
 */
package com.zalvodex.app.core.network.Interceptor;

import android.content.SharedPreferences;

import com.zalvodex.app.core.form.LoginUser;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.soft.SoftService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static android.content.Context.MODE_PRIVATE;

public class TokenInterceptor implements Interceptor {
    /**
     * Extra attempts after the first failed refresh, so at most three getNewToken calls per
     * expired response.
     */
    private static int retryTime = 2;


    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request always goes out once first; only a 601 reply triggers a refresh.
        Response originalResponse = chain.proceed(chain.request());
        if (isTokenExpired(originalResponse)) {
            String newToken = getNewToken();
            if (StringUtil.isEmpty(newToken)) {
                // Stops at the first non-empty token.
                for (int i = 0; StringUtil.isEmpty(newToken) && i < retryTime; i++) {
                    newToken = getNewToken();
                }
            }
            // header() replaces any earlier Authorization value. The second response is returned
            // as is, without another 601 check.
            Request newRequest = chain.request().newBuilder().header("Authorization", newToken).build();
            // OkHttp needs the first response closed before proceed is called again on the same
            // chain.
            originalResponse.close();
            return chain.proceed(newRequest);
        }
        return originalResponse;
    }


    private boolean isTokenExpired(Response response) {
        return response.code() == 601;
    }

    /**
     * Any exception is logged and swallowed, so callers get "" on failure, never an exception.
     */
    private String getNewToken() {
        String token = "";
        try {
            String shopId = CacheUtil.getCurrentErpUser().getShopId();
            String userId = CacheUtil.getCurrentErpUser().getUserId();
            String lastPassWordKey = "LastPassWord";
            String lastPassWord = "";
            SharedPreferences settings = AppUtil.getContext().getSharedPreferences("ResId_BookId_UserId_UserId", MODE_PRIVATE);
            // The key joins the parts with underscores but none before the suffix. For example,
            // ResId "r", BookId "1", shop "S1" and user "U9" give "r_1_S1_U9LastPassWord". A
            // missing entry yields "".
            lastPassWord = settings.getString(AppUtil.ResId + "_" + AppUtil.BookId + "_" + shopId + "_" + userId + lastPassWordKey, "");

            LoginUser user = new LoginUser();
            user.setShopId(shopId);
            user.setUserId(userId);
            // The user id also fills the code and name fields.
            user.setUserCode(userId);
            user.setUserName(userId);
            user.setPassword(lastPassWord);
            Retrofit retrofit = new Retrofit.Builder().baseUrl(getBaseUrl(ApiManager.getInstance().getIp()
                    , ApiManager.getInstance().getPort()
                    , ApiManager.getInstance().getBasePath(), "http"))
                    .client(createClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            SoftService service = retrofit.create(SoftService.class);

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtil.toJson(user));
            // execute() is synchronous and blocks the thread running the interceptor. The endpoint
            // path comes from the "loginfromauth" string resource.
            retrofit2.Response<?> response = service.asyncSendMsg(ResUtil.getString("loginfromauth"), requestBody).execute();
            BaseResultEntity<Object> result = (BaseResultEntity) response.body();                           //读取接口无数据 或 请求状态失败
            // Only code 1 counts as success; the data's toString becomes the token and is also
            // written to the global AppUtil.Token.
            if (result != null && result.getCode() == 1) {
                token = result.getData().toString();
                AppUtil.Token = token;
            }
        } catch (Exception e) {
            AppUtil.DebugLog(ResUtil.getString("GetNewTokenFailure")+e);
        }

        return token;
    }


    public OkHttpClient createClient() {
        return new OkHttpClient()
                .newBuilder()
                .readTimeout(3, TimeUnit.SECONDS)
                .connectTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(3, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // Every request from this client gets the addHeader headers before it
                    // proceeds.
                    Request original = chain.request();
                    Request.Builder requestBuilder = original.newBuilder();
                    addHeader(requestBuilder);
                    requestBuilder.method(original.method(), original.body());
                    return chain.proceed(requestBuilder.build());
                })
                .build();
    }


    public String getBaseUrl(String HttpIP, String HttpPort, String BasePath, String HttpType) {
        String basePath = "";
        String agreement = "http://";
        switch (HttpType.toLowerCase()) {
            case "https":
                agreement = "https://";
                if (HttpPort.trim() == "433") {
                    HttpPort = "";
                }
                break;
            default:
                agreement = "http://";
                if (HttpPort.trim() == "80") {
                    HttpPort = "";
                }
                break;
        }
        //域名+端口
        String connectionHost = agreement + HttpIP;
        // An empty port leaves the host without a colon.
        if (StringUtil.isNotEmpty(HttpPort)) {
            connectionHost = connectionHost + ":" + HttpPort;
        }
        basePath = connectionHost + "/";

        if (StringUtil.isNotEmpty(BasePath)) {
            basePath = basePath + BasePath;
        }

        // 给默认目录补充一个/
        basePath = basePath + "/";
        return basePath;
    }


    /**
     * addHeader appends rather than replaces, so a header already on the request stays alongside
     * these.
     */
    protected void addHeader(Request.Builder requestBuilder) {
        requestBuilder.addHeader("Agent", "Android");
        requestBuilder.addHeader("Cache-Control", "max-age=640000");
        requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        requestBuilder.addHeader("Token", "");
        requestBuilder.addHeader("app-code", AppUtil.AppCode);
        requestBuilder.addHeader("app-name", AppUtil.getMachineName());
        requestBuilder.addHeader("app-server-code", AppUtil.getMachineCode());
        requestBuilder.addHeader("BookId", AppUtil.BookId);
        requestBuilder.addHeader("ProjectId", AppUtil.ProjectId);
        requestBuilder.addHeader("ResId", AppUtil.ResId);
    }
}
