/*
 * Describes one HTTP request against a server address built from protocol, host and port, and
 * turns it into a Retrofit call through SoftService. Callers set the relative Url and an optional
 * Content object. getObservable, getLoginObservable and getCall send Content as a JSON request
 * body when it is non-null. Results go to an HttpOnNextListener, and several constructors wrap the
 * Callback<Msg>, ApiListener and DataListener styles in a listener that treats code 1 as success.
 * When no host was set, getBaseUrl falls back to the ApiManager singleton's host, port and base
 * path.
 */
package com.zalvodex.app.core.network.api;

import android.app.Activity;
import android.content.Context;

import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.Callback;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.ApiUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.soft.SoftService;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;

import rx.Observable;

public  class WebApi {
    public final static long DEFAULT_TIMEOUT = 60;

    public String baseUrl = "";
    public String basePath = "";
    public String Agreement = "";
    public String Ip = "";
    public String Port = "";

    private HttpOnNextListener listener;
    /**
     * Held softly so the request does not keep the Context alive; getContext returns null once it
     * is cleared.
     */
    private SoftReference<Context> activity;
    private boolean cancel;
    private boolean showProgress;
    /**
     * Request payload: when non-null it is serialized to JSON and sent as the body, otherwise the
     * service method without a body is used.
     */
    private Object Content;
    private String Url;

    private Control Control;

    public WebApi() {
    }

    /**
     * The other constructors that take arguments all end here; the base URL is only set when both
     * Ip and Port are non-null, see setBaseUrl.
     */
    public WebApi(String Ip, String Port, String Agreement, HttpOnNextListener listener,Context activity, Control Control)
    {
        setListener(listener);
        //软引用，避免内存泄露
        setActivity(activity);
        //全局的域名
        setBaseUrl(Ip, Port,Agreement);
        setControl(Control);
    }
    public Control getControl() {
        return Control;
    }
    public void setControl(Control Control) {
        this.Control = Control;
    }

    public  WebApi(HttpOnNextListener listener) {
        // Chains through (listener, activity) and (null, listener, activity) to the main
        // constructor with a null host and port, so baseUrl stays empty and ApiManager supplies
        // the host later.
        this(listener,null);
    }

    public  WebApi(HttpOnNextListener listener,Context activity) {
        this(null,listener,activity);
    }

    /**
     * 结果交给 Callback：Msg 的 success 为 code==1，list 为业务数据，errorCode 为 code，errorMessage 为错误信息；
     * id 为 setId 标记的请求编号
     */
    public  WebApi(Callback<Msg> callback,Context activity) {
        // The listener is created before this object exists, so its api back-reference is filled
        // in right after; onNext and onError read the request id through it.
        this(new MsgListener(callback),activity);
        ((MsgListener) getListener()).api = this;
    }

    /**
     * Adapts a BaseResultEntity into a Msg for a Callback and passes back the id set with setId.
     */
    private static class MsgListener extends HttpOnNextListener<BaseResultEntity> {
        private final Callback<Msg> callback;
        private WebApi api;

        MsgListener(Callback<Msg> callback) {
            this.callback = callback;
        }

        @Override
        public void onNext(BaseResultEntity result) {
            Msg msg = new Msg();
            // A null result gives success=false and leaves the other Msg fields unset.
            msg.setSuccess(result != null && result.getCode() == 1);
            if (result != null) {
                msg.setList(result.getContent());
                msg.setErrorCode(String.valueOf(result.getCode()));
                // Prefers the message field and falls back to msg when it is empty.
                msg.setErrorMessage(StringUtil.isNotEmpty(result.getMessage()) ? result.getMessage() : result.getMsg());
            }
            // getId is read when the response is delivered, so setId only has to be called before
            // the response arrives.
            callback.onResponse(retrofit2.Response.success(msg), api.getId());
        }

        @Override
        public void onError(Throwable e) {
            // A transport error has no response, so null is passed; a Throwable that is not an
            // Exception is wrapped so the callback always gets an Exception.
            callback.onError(null, e instanceof Exception ? (Exception) e : new Exception(e), api.getId());
        }
    }

    /**
     * 结果交给 ApiListener：code==1 时 onSuccess(业务数据)，否则 onFailed(错误信息)
     */
    public  WebApi(ApiListener apiListener,Context activity) {
        // Success needs a non-null result with code 1. A null result reports code -1 with an empty
        // message, and a transport error reports code -1 with the exception message.
        this(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity result) {
                if (result != null && result.getCode() == 1) {
                    apiListener.onSuccess(result.getContent());
                } else {
                    apiListener.onFailed(failed(result == null ? -1 : result.getCode(), result == null ? "" : StringUtil.isNotEmpty(result.getMessage()) ? result.getMessage() : result.getMsg()));
                }
            }

            @Override
            public void onError(Throwable e) {
                apiListener.onFailed(failed(-1, e == null ? "" : e.getMessage()));
            }
        },activity);
    }

    /**
     * 结果以 Map 交给 DataListener：Message 为错误信息（成功时为空），Quote 为是否有业务数据，Data 为业务数据
     */
    public  WebApi(DataListener dataListener,Context activity) {
        this(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity result) {
                Map<String, Object> data = new HashMap<>();
                boolean ok = result != null && result.getCode() == 1;
                // Message is null on success, empty for a null result, and otherwise message or,
                // when that is empty, msg.
                data.put("Message", ok ? null : result == null ? "" : StringUtil.isNotEmpty(result.getMessage()) ? result.getMessage() : result.getMsg());
                // Quote is true only when the call succeeded and content is non-null; for example,
                // code 1 with null content gives Quote=false and Data=null.
                data.put("Quote", ok && result.getContent() != null);
                data.put("Data", ok ? result.getContent() : null);
                dataListener.onData(data);
            }

            @Override
            public void onError(Throwable e) {
                Map<String, Object> data = new HashMap<>();
                // The error map has no Data key, and Message falls back to a fixed failure text
                // when the exception carries no message.
                data.put("Message", e == null || e.getMessage() == null ? "请求失败" : e.getMessage());
                data.put("Quote", false);
                dataListener.onData(data);
            }
        },activity);
    }

    public interface DataListener {
        void onData(Map data);
    }

    /**
     * Packs a failure code and text into a BaseData for ApiListener.onFailed.
     */
    private static BaseData failed(int code, String message) {
        BaseData data = new BaseData();
        data.setCode(code);
        data.setMessage(message);
        return data;
    }

    /**
     * 请求编号（Callback 回调时带回）
     */
    private int id;

    /**
     * Defaults to 0 when setId is never called.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public  WebApi(HttpOnNextListener listener,Context activity, Control Control){
        // The null host resolves to the (Ip, listener, activity, Control) constructor and then to
        // the main one with a null port, so no base URL is set here.
        this(null,listener,activity,Control);
    }

    public  WebApi(String Ip, HttpOnNextListener listener,Context activity) {
        // Port is null on this path, so setBaseUrl builds nothing even when Ip is given, and the
        // host comes from ApiManager later.
        this(Ip, null, listener,activity);
    }

    public  WebApi(String Ip, HttpOnNextListener listener,Context activity, Control Control){
        this(Ip, null, "http",listener,activity,Control);
    }

    public  WebApi(String Ip, String Port,  HttpOnNextListener listener,Context activity){
        this(Ip, Port, "http",listener,activity);
    }

    public  WebApi(String Ip, String Port, String Agreement, HttpOnNextListener listener,Context activity){
        this(Ip,Port,Agreement,listener,activity,null);
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public Object getContent() {
        return Content;
    }

    public void setContent(Object data) {
        this.Content = data;
    }

    /**
     * 获取basic URL路径
     */
    public String getBaseUrl() {
        // Filled lazily from ApiManager when still empty, always with http; if ApiManager's host
        // or port is null, baseUrl stays empty.
        if (StringUtil.isEmpty(baseUrl))
            setBaseUrl(ApiManager.getInstance().getIp(), ApiManager.getInstance().getPort());
        // With base path "api" the result is baseUrl joined with "api/" by ApiUtil.UrlCombine;
        // without a base path, baseUrl is returned as is, ending in a slash.
        if (this.getBasePath().length()>0)
            return ApiUtil.UrlCombine(baseUrl,this.getBasePath()+"/");
        return baseUrl;
    }

    /**
     * 设置API全局域名
     */
    public void setBaseUrl(String Ip) {
        this.setBaseUrl(Ip, "");
    }

    public String getBasePath() {
        // Copies ApiManager's base path while unset; a null there comes back as an empty string.
        if (StringUtil.isEmpty(basePath))
            basePath=ApiManager.getInstance().getBasePath();
        return basePath==null?"":basePath;
    }
    public void setBasePath(String basePath){
        this.basePath=basePath;
    }
    /**
     * 设置API全局域名
     */
    public void setBaseUrl(String Ip, String Port, String Agreement) {
        // Does nothing unless both Ip and Port are non-null; Agreement must then be non-null
        // because it is lowercased.
        if (Ip!=null && Port!=null){
            this.Ip=Ip;
            this.Port=Port;
            this.Agreement=Agreement;
            // Any value other than https, ignoring case, selects http.
            switch (Agreement.toLowerCase()) {
                case "https":
                    this.baseUrl="https://";
                    if (this.Port.trim()=="433")
                        this.Port="";
                    break;
                default:
                    this.baseUrl="http://";
                    if (this.Port.trim()=="80")
                        this.Port="";
                    break;
            }
            this.baseUrl+=Ip;
            if (!"".equals(this.Port))
                this.baseUrl+=":"+this.Port;
            this.baseUrl+="/";
        }
    }

    public void setBaseUrl(String Ip, String Port) {
        this.setBaseUrl(Ip, Port,"http");
    }

    public HttpOnNextListener getListener() {
        return listener;
    }

    public void setListener(HttpOnNextListener listener) {
        this.listener = listener;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public Activity getActivity() {
        // Returns null when the Context is not an Activity, such as an application Context, or has
        // been cleared.
        if (!(this.activity.get() instanceof Activity))
            return null;
        return (Activity) this.activity.get();
    }

    public void setActivity(Context activity) {
        this.activity = new SoftReference<>(activity);
    }

    public Context getContext() {
        return this.activity.get();
    }

    /**
     * A new service proxy is created from the given Retrofit on each call, so that Retrofit's
     * configuration applies to the request.
     */
    public Observable getObservable(Retrofit retrofit) {

        //获取接口服务
        SoftService httpService = retrofit.create(SoftService.class);
        //准备observable
        if (getContent() != null) {
            // Content is serialized with JsonUtil and sent as a UTF-8 JSON body; without Content
            // the overload taking only the URL is used.
            String json = JsonUtil.toJson(getContent());
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            return httpService.sendMsg(getUrl(), requestBody);
        }else{
            return httpService.sendMsg(Url);
        }
    }

    /**
     * Same body choice as getObservable, but routed to SoftService.login.
     */
    public Observable getLoginObservable(Retrofit retrofit) {
        //获取接口服务
        SoftService httpService = retrofit.create(SoftService.class);
        //准备observable
        if (getContent() != null) {
            String json = JsonUtil.toJson(getContent());
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            return httpService.login(getUrl(), requestBody);
        }else{
            return httpService.login(Url);
        }
    }


    /**
     * Same body choice again, but returns a Retrofit Call that the caller enqueues or executes
     * itself.
     */
    public Call<BaseResultEntity<Object>> getCall(Retrofit retrofit) {

        //获取接口服务
        SoftService httpService = retrofit.create(SoftService.class);
        //准备call
        if (getContent() != null) {
            String json = JsonUtil.toJson(getContent());
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            return httpService.asyncSendMsg(getUrl(), requestBody);
        }else{
            return httpService.asyncSendMsg(Url);
        }
    }
}
