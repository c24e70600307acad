/*
 * Wraps the app's server calls and its local SQLite cache in one lazily created singleton. The
 * constructor picks host, port and base path, and getInstance re-checks the offline database on
 * every call. Requests go through sendMsg or the four-argument login, which build a WebApi from
 * the singleton's current address and unwrap the reply into a NextListener; addHeader then
 * decorates each request using the shared static Token. The login flag raised around login
 * requests keeps the bearer header off them. Tokens, offline users and menus live in tables made
 * by createTokenTable and are read back by the helpers near the end.
 */
package com.zalvodex.app.core.network.http;

import android.content.Context;
import android.os.Environment;

import com.zalvodex.app.R;
import com.zalvodex.app.WCDB.OffLineDBManager;
import com.zalvodex.app.core.form.AppUser;
import com.zalvodex.app.core.form.AuthenticationToken;
import com.zalvodex.app.core.form.Book;
import com.zalvodex.app.core.form.LoginUser;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.LoginResult;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.ApiUtil;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.FileUtil;
import com.zalvodex.app.core.util.NetUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.core.util.TokenUser;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 主要方法
 * isConnectServer 判断能否连接服务器
 * login 登录
 * heart 心跳
 * getLoginUser 获取用户信息
 * getAppUser 获取离线用户列表
 * getBooks 获取菜单
 */
public class ServerManager extends Manager {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ServerManager INSTANCE;//单例
    /**
     * Shared by all callers: readToken fills it, the two-argument writeToken stores it and
     * addHeader sends it. While it is empty, no token header is added.
     */
    public static String Token = "";//TOKEN


    /**
     * Read only in debug builds, where true selects the LAN server instead of the default host.
     */
    private static boolean local=false;
    //***************************公用方法*******************************************//

    private ServerManager() {
        if(AppUtil.isApkInDebug()) {
            if(local) {
                this.setIp("192.168.31.6");
                this.setPort(8086+"");
                this.setBasePath("appserver");
            }
            else{
                this.setIp("api.server.example");
                this.setPort(80+"");
                this.setBasePath("appserver");
            }
        }
        else {
            this.setIp("api.server.example");
            this.setPort(80+"");
            this.setBasePath("appserver");
        }
        // A JVM system property overrides host and port but not the base path. It is split at the
        // last colon, so "host:8080" gives ip "host" and port "8080".
        String server = System.getProperty("zalvodex.bmserver");
        if (server != null) {
            this.setIp(server.substring(0, server.lastIndexOf(':')));
            this.setPort(server.substring(server.lastIndexOf(':') + 1));
        }
    }

    public static ServerManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ServerManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ServerManager();

                }
            }
        }
        // Runs a trivial query on every call as a health check. If the query throws, the offline
        // database manager is rebuilt; a failure there is only toasted, so the instance is
        // returned either way.
        try {
            INSTANCE.execSQL("select 1");
        }catch (Exception e){
            try {
                INSTANCE.setDbManager( createManager());
            }catch (Exception e1){
                AppUtil.Toast(null,"",e1);
            }
        }
        return INSTANCE;
    }

    /**
     *  登录
     * @param context
     * @param userName
     * @param password
     * @param listener
     */
    public static void login(final Context context, final String userName, final String password, final NextListener listener) {
        // With the bmserver base path, a LoginUser is posted through sendMsg under an "app/"
        // prefix. Otherwise an AuthenticationToken goes through the token login, so only the
        // reply's access token reaches the listener.
        if("bmserver".equalsIgnoreCase(getInstance().getBasePath())) {
            if (context != null) {
                LoginUser loginUser = new LoginUser();
                loginUser.setUserName(userName);
                loginUser.setUserCode(userName);
                loginUser.setPassword(password);
                sendMsg(context, "app/" + context.getString(R.string.loginfromapp), loginUser, listener);
            }
        }
        else{
            if (context != null) {
                AuthenticationToken loginUser = new AuthenticationToken();
                loginUser.setPrincipal(userName);
                loginUser.setCredentials(password);
                loginUser.setAppType(3);

                login(context, context.getString(R.string.loginfromapp), loginUser, listener);
            }
        }
    }

    /**
     * 心跳
     *
     * @param context
     * @param listener
     */
    public static void heart(final Context context, final NextListener listener) {
        // With a null context nothing is sent and the listener is never called. The same rule
        // holds for getLoginUser, getBooks and getUpdataServer.
        if (context != null)
            sendMsg(context, context.getString(R.string.heartbeat), listener);

    }

    /**
     * 获取用户信息
     *
     * @param context
     * @param listener
     */
    public static void getLoginUser(final Context context, final NextListener listener) {
        if (context != null)
            if ("bmserver".equalsIgnoreCase(getInstance().getBasePath())){
                sendMsg(context,"app/" + context.getString(R.string.getLoginUserfromapp), null, listener);
            }
            else {
                sendMsg(context, context.getString(R.string.getLoginUserfromapp), null, listener);
            }
    }

    /**
     * 获取离线用户列表
     */
    public static List<AppUser> getAppUser() {

        // No condition is given, so every cached AppUser row is returned.
        return getInstance().readList("select * from AppUser",AppUser.class,"AppUser");
    }

    /**
     * 获取菜单列表
     *
     * @param context
     * @param listener
     */
    public static void getBooks(Context context, final NextListener listener) {
        if (context != null)
            if ("bmserver".equalsIgnoreCase(getInstance().getBasePath())){
                sendMsg(context,"app/" + context.getString(R.string.getBooksfromapp), null, listener);
            }
            else {
                sendMsg(context, context.getString(R.string.getBooksfromapp), null, listener);
            }
    }

    /**
     * 升级
     *
     * @param context
     * @param listener
     */
    public static void getUpdataServer(Context context, final Object content, final NextListener listener) {
        if (context != null)
            sendMsg(context, context.getString(R.string.getUpdateServer), content, listener);
    }

    /**
     * 获取离线菜单列表
     */
    public static List<Book> getBooks() {
        // Filters on the current user's orgId, so CacheUtil must already hold a logged-in user.
        return  getInstance().readList("select * from Book where orgId = ?", new Object[]{CacheUtil.getCurrentUser().getOrgId()}, Book.class);
    }

    /**
     * 通用方法
     *
     * @param context
     * @param url
     * @param listener
     */
    public static void sendMsg(final Context context, String url, final NextListener listener) {
        sendMsg(context, url, null, listener);
    }

    /**
     * 通用方法
     *
     * @param context
     * @param url
     * @param content
     * @param listener
     */
    public static void sendMsg(final Context context, String url, final Object content, final NextListener listener) {
        // Code 1 counts as success and passes the entity's data to onComplete. Any other code is
        // treated as a server-side error.
        WebApi proUserQueryApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity baseResultEntity) {

                if (baseResultEntity != null) {

                    if (baseResultEntity.getCode() == 1) {
                        if (listener != null) {
                            listener.onComplete(context, baseResultEntity.getData());
                        }
                    } else {

                        if (listener != null) {
                            // The message field is preferred over msg. If both are empty, the
                            // listener gets neither onComplete nor onError. Without a listener,
                            // the message is toasted instead.
                            String error="";
                            if(StringUtil.isNotEmpty(baseResultEntity.getMessage()))
                                error=baseResultEntity.getMessage();
                            else if(StringUtil.isNotEmpty(baseResultEntity.getMsg()))
                                error=baseResultEntity.getMsg();
                            if(StringUtil.isNotEmpty(error))
                                listener.onError(context,new Throwable(error));
                        } else
                            AppUtil.Toast(context, "", baseResultEntity.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

                // Transport and parsing failures arrive here and are passed on unchanged.
                if (listener != null) {
                    listener.onError(context, e);
                }
            }


        }, context);
        // The address is read from the singleton at send time, so a changed ip, port or base path
        // applies to the next request.
        proUserQueryApi.setBasePath(getInstance().getBasePath());
        proUserQueryApi.setBaseUrl(getInstance().getIp(), getInstance().getPort());
        proUserQueryApi.setUrl(url);
        proUserQueryApi.setContent(content);

        getInstance().sendMsg(proUserQueryApi);

    }
    /**
     * 登录
     */
    public static void login(final Context context, String url, final Object content, final NextListener listener) {
        // Raised before the request is built so that addHeader leaves out the Authorization
        // header. Both callbacks lower it again.
        setLogin(true);
        WebApi proUserQueryApi = new WebApi(new HttpOnNextListener<LoginResult>() {
            @Override
            public void onNext(LoginResult returnValue) {
                setLogin(false);
                // A null result only clears the login flag, and the listener hears nothing. On
                // success the listener gets the access-token string, not the whole LoginResult.
                if(null!=returnValue){
                    if(listener!=null){
                        listener.onComplete(context,returnValue.getAccess_token());
                    }
                }





            }

            @Override
            public void onError(Throwable e) {
                setLogin(false);
                if (listener != null) {
                    listener.onError(context, e);
                }
            }


        }, context);
        proUserQueryApi.setBasePath(getInstance().getBasePath());
        proUserQueryApi.setBaseUrl(getInstance().getIp(), getInstance().getPort());
        proUserQueryApi.setUrl(url);
        proUserQueryApi.setContent(content);
        // Dispatched through the inherited login rather than sendMsg.
        getInstance().login(proUserQueryApi);
    }

    /**
     * 判断能否连接上服务器
     *
     * @param context
     */
    public void isConnectServer(final Context context, final ConnectListener listener) {

        // A three-second connect timeout keeps the probe short. The empty JSON POST to
        // sys/connectServer serves only as a reachability test.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(3, TimeUnit.SECONDS).build();
        final Call call = client.newCall(new Request.Builder()
                .addHeader("Agent", "Android")
                .addHeader("Cache-Control", "max-age=640000")
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .url(ApiUtil.UrlCombine(ApiUtil.getBasUrl("http://" + getIp() + ":" + getPort()), getBasePath(), "sys/connectServer"))
                .post(RequestBody.create(MediaType.parse("application/json"),
                        ""))
                .build());

        // execute() blocks, and Android rejects network I/O on the main thread, so calls made from
        // it are moved to a new thread. Other callers block until the probe ends.
        if (AppUtil.isOnMainThread()) {
            connectThread(context, listener, call);
        } else {
            connect(context, listener, call);
        }
    }

    private void connectThread(final Context context, final ConnectListener listener, final Call call) {
        new Thread() {
            @Override
            public void run() {

                connect(context, listener, call);

            }
        }.start();
    }

    /**
     * Any completed response counts as reachable, because OkHttp's execute throws only on failures
     * such as a timeout, not on an HTTP error status. over is called in every case, on the worker
     * thread when one was started.
     */
    private void connect(final Context context, final ConnectListener listener, final Call call) {
        try {
            call.execute();
            NetUtil.setBMDLServerState(1);
        } catch (Exception e) {
            NetUtil.setBMDLServerState(0);
        } finally {
            if (listener != null) {
                listener.over(context);
            }
        }
    }


    @Override
    protected void initOfflineManager() {

        // Failures are toasted rather than thrown, leaving the previous db manager in place until
        // getInstance's health check tries again.
        try {
            setDbManager(createManager());
        }catch (Exception e){
            AppUtil.Toast(AppUtil.getContext(),"ServerManager-init",e);
        }
    }

    /**
     * Prefers zalvodex/db on external storage and falls back to the app's internal files directory
     * when that folder is missing. The path passed on ends in info.db, or is empty if neither
     * folder exists.
     */
    private static OffLineDBManager createManager(){
        String sdcardPaht=null;
        if (FileUtil.hasSdcard()){
            sdcardPaht=Environment.getExternalStorageDirectory()+ File.separator+ "zalvodex"+File.separator+"db";

            FileUtil.makeDirs(sdcardPaht);
        }
        if(!FileUtil.isFolderExist(sdcardPaht)){


            sdcardPaht=AppUtil.getContext().getFilesDir().getAbsolutePath()+ File.separator+ "zalvodex"+File.separator+"db";
            FileUtil.makeDirs(sdcardPaht);

        }
        if(FileUtil.isFolderExist(sdcardPaht)){
            sdcardPaht =sdcardPaht +File.separator + "info.db";
        }
        else
            sdcardPaht="";

        return new OffLineDBManager(AppUtil.getContext(),sdcardPaht);
    }

    @Override
    protected void createTokenTable() {

        // The token table holds at most one row, because writeToken clears it before each insert.
        getDbManager().addNewTable("token", "(token VARCHAR(2000),userCode VARCHAR(2000),password VARCHAR(2000))");
        createTable(AppUser.class);
        createTable(Book.class);
    }

    public void writeToken(String userCode, String password) {
        writeToken(Token, userCode, password);
    }

    public void writeToken(String token, String userCode, String password) {

        // nested means a caller already opened a transaction, so this method must neither mark it
        // successful nor end it; the outer owner does that.
        boolean nested = false;//判断事务

        try {
            //开启事务
            if (!inTransaction()) {
                beginTransaction();
            } else {
                nested = true;
            }
            // Clearing before the insert keeps the table to a single current row.
            execSQL("delete from token");
            execSQL("insert into token (token,userCode,password) values (?,?,?)", new String[]{token, userCode, password});


            if (!nested && inTransaction()) {
                //设置成功标识
                setTransactionSuccessful();
            }
        } catch (Exception ex) {
            // Any database error is rethrown unchecked. When this method owns the transaction,
            // finally still ends it without the success mark.
            throw new RuntimeException(ex);
        } finally {
            if (!nested) {
                endTransaction();
            }
        }
    }

    public String readToken() {
        // Also refreshes the static Token, so later requests send the stored value.
        Token = readOneString("select token from token");
        return Token;
    }
    public void deleteToken()
    {
        execSQL("delete from token");
    }
    /**
     * Maps the token row (token, userCode, password) into a TokenUser.
     */
    public TokenUser readUser() {
        return readObject("select * from token",TokenUser.class);
    }
    /**
     * No condition is given, so with several cached users the query does not pick a specific one.
     */
    public AppUser readAppUser() {
        return readObject("select * from AppUser",AppUser.class);
    }

    /**
     * Passes null arguments to the two-parameter selectCount.
     */
    public  Integer selectCount(final String sqlcmd){
        return selectCount(sqlcmd,null);
    }

    @Override
    protected void addHeader(Request.Builder builder, Map<String, String> headers) {
        super.addHeader(builder, headers);
        // Skipped while a login request is in flight and whenever no token is held.
        if(!Manager.isLogin()&&StringUtil.isNotEmpty(Token))
            builder.addHeader("Authorization", "bearer"+Token);
        // The bmserver base path also gets a Token header, sent as an empty string when no token
        // is held.
        if("bmserver".equalsIgnoreCase(getInstance().getBasePath())) {
            builder.addHeader("Token", StringUtil.isEmpty(Token)?"":Token);
        }

        // These identity headers go on every request, including login requests and the bmserver
        // route.
        builder.addHeader("app-debug", AppUtil.isApkInDebug()?"true":"false")
                .addHeader("app-code", AppUtil.AppCode)
                .addHeader("app-name", AppUtil.getMachineName())
                .addHeader("app-server-code", AppUtil.getMachineCode());

        builder.addHeader("AppCode", AppUtil.AppCode);
        builder.addHeader("ProjectId", AppUtil.ProjectId);
        builder.addHeader("MachineCode", AppUtil.getMachineCode());
    }
    //***************************公用方法end*******************************************//
}
