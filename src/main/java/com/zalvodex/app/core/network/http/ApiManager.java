/*
 * Connects the app to its server and to a local database for each account book. One instance sends
 * HTTP requests through WebApi with app identity headers and unwraps each result into a single
 * string for a NextListener. isConnect checks on a background thread whether the server can be
 * reached. The same instance owns an OffLineDBManager whose file path is built from ResId,
 * ProjectId and BookId, and sends bill, info and barcode queries either online or to
 * OffLineSchemeUtil depending on AppUtil's state. After switching books, call ChangeBook so that
 * the database is rebuilt before its tables are created.
 */
package com.zalvodex.app.core.network.http;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zalvodex.app.Feature.WebSocket.AppWebSocketClient;
import com.zalvodex.app.OffLine.OffLineSchemeUtil;
import com.zalvodex.app.R;
import com.zalvodex.app.Version.VersionData;
import com.zalvodex.app.WCDB.OffLineDBManager;
import com.zalvodex.app.controls.PrintSettingDialog.BluetoothPrinterOption;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.AppProject;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.InfoParameter;
import com.zalvodex.app.core.form.LoginUser;
import com.zalvodex.app.core.form.SQLColumn;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.form.User;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.network.listener.ResultCallback;
import com.zalvodex.app.core.util.ApiUtil;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.FileUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.NetUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppStates;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiManager extends Manager {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so that other threads
     * never see a half-built instance.
     */
    private static volatile ApiManager INSTANCE;

    private ApiManager() {
    }

    @Override
    protected void addHeader(Request.Builder builder) {
        // Passes a null header map so that both overloads add the same headers.
        addHeader(builder, null);
    }

    @Override
    protected void addHeader(Request.Builder builder, Map<String, String> headerMap) {
        // The base headers go first and the app identity headers are appended. Every value is read
        // from static state when the request is built, so a new Token or BookId applies to the
        // next request. bm_Token is sent as an empty string when ServerManager.Token is empty.
        super.addHeader(builder, headerMap);
        builder.addHeader("Agent", "Android")
                .addHeader("Token", AppUtil.Token)
                .addHeader("app-code", AppUtil.AppCode)
                .addHeader("app-name", AppUtil.getMachineName())
                .addHeader("app-server-code", AppUtil.getMachineCode())
                .addHeader("BookId", AppUtil.BookId)
                .addHeader("ProjectId", AppUtil.ProjectId)
                .addHeader("ResId", AppUtil.ResId)
                .addHeader("UserId", AppUtil.UserId)
                .addHeader("bm_Token", StringUtil.isEmpty(ServerManager.Token) ? "" : ServerManager.Token);
    }

    /**
     * 获取对象
     *
     * @return
     */
    public static ApiManager getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads from each creating one.
        if (INSTANCE == null) {
            synchronized (ApiManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApiManager();
                }
            }
        }

        // Runs on every call as a database check. Any exception, including a NullPointerException
        // when no database manager is set, rebuilds the manager from the current ids.
        try {
            INSTANCE.execSQL("select 1");
        } catch (Exception e) {
            try {
                // The ids are checked in the order BookId, ResId, ProjectId. The first empty one
                // throws, and the database manager is left as it was.
                if (StringUtil.isEmpty(AppUtil.BookId)) {
                    throw new RuntimeException("当前使用的帐套Id为空");
                }
                if (StringUtil.isEmpty(AppUtil.ResId)) {
                    throw new RuntimeException("当前注册用户Id为空");
                }
                if (StringUtil.isEmpty(AppUtil.ProjectId)) {
                    throw new RuntimeException("当前连接的项目Id为空");
                }
                INSTANCE.setDbManager(createManager(AppUtil.BookId, AppUtil.ResId, AppUtil.ProjectId));
            } catch (Exception e1) {
                // Errors only show a toast, so callers always get the instance back, even when its
                // database is unusable.
                AppUtil.Toast(null, "", e1);
            }

        }
        return INSTANCE;
    }

    /**
     * 登陆
     *
     * @param context
     * @param shopId   门店ID
     * @param userID   用户ID
     * @param password 用户密码
     */
    public static void login(Context context, String shopId, String userID, String password, NextListener listener) {
        // With a null context nothing is sent and the listener is never called. The same userID is
        // used as the id, the code and the name.
        if (context != null) {
            LoginUser loginUser = new LoginUser();
            loginUser.setShopId(shopId);
            loginUser.setUserId(userID);
            loginUser.setUserCode(userID);
            loginUser.setUserName(userID);
            loginUser.setPassword(password);
            sendMsg(context, context.getString(R.string.loginfromauth), loginUser, listener);
        }
    }

    /**
     * 退出登陆
     *
     * @param context
     */
    public static void logout(Context context, NextListener listener) {
        if (context != null) {
            // The WebSocket is closed before the logout request is sent, so it stays closed even
            // if logout fails.
            AppWebSocketClient.getInstance().close();
            sendMsg(context, context.getString(R.string.logoutfromauth), null, listener);
        }
    }

    /**
     * 检查版本
     *
     * @param context
     * @param versionData
     */
    public static void version(Context context, VersionData versionData, NextListener listener) {
        if (context != null) {
            sendMsg(context, context.getString(R.string.versionCheck), versionData, listener);
        }
    }

    /**
     * 检查是否可以连接到服务器
     *
     * @param context
     */
    public static void isConnect(Context context, ConnectListener listener) {
        // getInstance is called here for the ip, port and base path, and it also runs the database
        // check.
        ApiManager apiManager = getInstance();
        // Builds a one-off client with a 3-second connect timeout. The headers are written by
        // hand, so bm_Token and any base-class headers are not sent. The body is an empty JSON
        // POST to sys/connectServer.
        Call call = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)      // 连接超时（连接建立的最大时间）
                .build()
                .newCall(new Request.Builder()
                        .addHeader("Agent", "Android")
                        .addHeader("Cache-Control", "max-age=640000")
                        .addHeader("Content-Type", "application/json; charset=utf-8")
                        .addHeader("Token", AppUtil.Token)
                        .addHeader("app-code", AppUtil.AppCode)
                        .addHeader("app-name", AppUtil.getMachineName())
                        .addHeader("app-server-code", AppUtil.getMachineCode())
                        .addHeader("BookId", AppUtil.BookId)
                        .addHeader("ProjectId", AppUtil.ProjectId)
                        .addHeader("ResId", AppUtil.ResId)
                        .url(ApiUtil.UrlCombine(ApiUtil.getBasUrl("http://" + apiManager.getIp() + ":" + apiManager.getPort()), apiManager.getBasePath(), "sys/connectServer"))
                        .post(RequestBody.create(MediaType.parse("application/json"), ""))
                        .build());
        connectThread(context, listener, call);

    }

    /**
     * 连接服务器
     *
     * @param context
     * @param call
     */
    private static void connectThread(final Context context, final ConnectListener listener, Call call) {
        // call.execute blocks, so it runs on its own thread. OkHttp returns a response for any
        // HTTP status, so any reply sets the state to 1, and only an exception such as a timeout
        // sets it to 0.
        new Thread() {
            @Override
            public void run() {
                try {
                    call.execute();
                    NetUtil.setServerState(1);
                } catch (Exception e) {
                    NetUtil.setServerState(0);
                } finally {
                    // over runs in the finally block, so it is called on success and on failure,
                    // on this background thread rather than the UI thread.
                    if (listener != null) {
                        listener.over(context);
                    }
                }
            }
        }.start();
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public static void sendMsg(Context context, String msg, NextListener listener) {
        sendMsg(context, msg, null, listener);
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public static void sendMsg(final Context context, String msg, Object requestContent, final NextListener listener) {
        // Result code 1 means success and anything else is an error. A null result calls neither
        // listener method.
        WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
            @Override
            public void onNext(BaseResultEntity resultEntity) {
                if (resultEntity != null) {
                    if (resultEntity.getCode() == 1) {
                        if (listener != null) {
                            // The success value is chosen in this order: Content if it is a
                            // non-empty String, then Data if it is a non-empty String, then Data
                            // as JSON, then Message. For example, Content null and Data a Map
                            // {a=1} passes the JSON text of that map.
                            if (resultEntity.getContent() != null && (resultEntity.getContent() instanceof String) && StringUtil.isNotEmpty(resultEntity.getContent().toString())) {
                                listener.onComplete(context, resultEntity.getContent());
                            } else if (resultEntity.getData() != null && (resultEntity.getData() instanceof String) && StringUtil.isNotEmpty(resultEntity.getData().toString())) {
                                listener.onComplete(context, resultEntity.getData());
                            } else if (resultEntity.getData() != null) {
                                listener.onComplete(context, JsonUtil.toJson(resultEntity.getData()));
                            } else {
                                listener.onComplete(context, resultEntity.getMessage());
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(context, new Throwable(resultEntity.getMessage()));
                        }
                        // The error toast is shown even when there is no listener.
                        AppUtil.Toast(context, "", resultEntity.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Transport failures only reach the listener, and no toast is shown.
                if (listener != null) {
                    listener.onError(context, e);
                }

            }
        }, context);
        // Each getInstance call here runs the database check again.
        webApi.setBasePath(getInstance().getBasePath());
        webApi.setBaseUrl(getInstance().getIp(), getInstance().getPort());
        webApi.setUrl(msg);
        webApi.setContent(requestContent);

        // Hands the configured request to the inherited sendMsg(WebApi).
        getInstance().sendMsg(webApi);
    }

    @Override
    protected void initOfflineManager() {
        // Replaces the database manager with one for the current ids. A failure shows a toast and
        // leaves the manager as it was.
        try {
            setDbManager(createManager(AppUtil.BookId, AppUtil.ResId, AppUtil.ProjectId));
        } catch (Exception e) {
            AppUtil.Toast(AppUtil.getContext(), "ApiManager", e);
        }
    }

    /**
     * 创建数据库管理接口
     *
     * @param BookId
     * @return
     */
    private static OffLineDBManager createManager(String BookId, String ResId, String ProjectId) {
        // An empty BookId gives a null manager, so createTokenTable skips all table creation.
        if (StringUtil.isEmpty(BookId)) {
            return null;
        }

        String path = null;

        // Each ResId/ProjectId/BookId combination gets its own database. For example, ResId "r1",
        // ProjectId "p2" and BookId "b3" give <root>/zalvodex/db/r1/p2/b3/bookdb.db.
        if (FileUtil.hasSdcard()) {
            path = Environment.getExternalStorageDirectory() + File.separator + "zalvodex" + File.separator + "db" + File.separator + ResId + File.separator + ProjectId + File.separator + BookId;
            FileUtil.makeDirs(path);
        }

        // Falls back to the app's internal files directory when there is no external storage or
        // the external directory was not created.
        if (!FileUtil.isFolderExist(path)) {
            path = AppUtil.getContext().getFilesDir().getAbsolutePath() + File.separator + "zalvodex" + File.separator + "db" + File.separator + ResId + File.separator + ProjectId + File.separator + BookId;
            FileUtil.makeDirs(path);
        }

        // When neither directory exists, the path becomes an empty string instead of a file path.
        if (FileUtil.isFolderExist(path)) {
            path += File.separator + "bookdb.db";
        }else {
            path="";
        }

        return new OffLineDBManager(AppUtil.getContext(), path);
    }

    @Override
    protected void createTokenTable() {
        // Tables are only created when a manager is set. Each createTable(Class) call here passes
        // true for both ifNotExists and isDeleteOldTable.
        if (getDbManager() != null) {
            addNewTable("version", "(version VARCHAR(2000))");
            createTable(AppProject.class);
            createTable(User.class);
            createTable(BluetoothPrinterOption.class);
        }

    }

    /**
     * 切换帐套重新初始化数据库
     */
    public void ChangeBook() {
        // The order matters, because the tables must be created in the newly opened database and
        // not the previous one.
        initOfflineManager();
        createTokenTable();
    }

    /**
     * 写入版本号
     */
    public void writeVersion(String version) {
        // intransaction becomes true when a caller already holds a transaction. In that case this
        // method neither marks success nor ends it, and leaves the commit to the caller.
        boolean intransaction = false;
        try {
            //开始事物
            if (!inTransaction()) {
                beginTransaction();
            } else {
                intransaction = true;
            }
            // Deleting before inserting keeps the version table at a single row.
            execSQL("delete from version");
            execSQL("insert into version (version) values (?)", new String[]{version});
            //设置事物处理成功,不设置会自动回滚不提交
            if (!intransaction && inTransaction()) {
                setTransactionSuccessful();
            }
        } catch (Exception e) {
            // The failure is wrapped and rethrown. The finally block still ends a transaction this
            // method began, without the success mark.
            throw new RuntimeException(e);
        } finally {
            if (!intransaction) {
                endTransaction();
            }
        }
    }

    /**
     * 读取版本号
     *
     * @return
     */
    public String readVersion() {
        try {
            // Creates the version table if needed, so a new database does not fail the read. Any
            // error is logged and gives an empty string.
            getDbManager().addNewTable("version", "(version VARCHAR(2000))");
            return getDbManager().readOneString("select version from version");
        } catch (Exception e) {
            Log.d("ApiManager", "readVersion: " + e);
        }
        return "";
    }

    /**
     * 读取价格组
     *
     * @return
     */
    public List<Map> readPricePro() {
        // Returns only used price profiles, in ascending FSortIndex order.
        return readList("select * from t_XS_PriceProfile where FIsUsed=1 Order by FSortIndex asc", "t_XS_PriceProfile");
    }

    /**
     * 获得客户的 客户分类
     *
     * @param clientID
     * @return
     */
    public String getClientType(Object clientID) {
        // Returns the first FTypeID found, or null when the id is empty or no row matches.
        if (StringUtil.isNotEmpty(clientID)) {
            List<String> type = readList("select FTypeID from t_Organization where FItemID=?", new Object[]{clientID}, "FTypeID", "t_Organization");
            if (type != null && type.size() > 0) {
                return type.get(0);
            }
        }
        return null;
    }

    @Override
    public boolean createTable(Class<?> tableClass) {
        // Every createTable overload ends in the four-argument form, with a null table name.
        return createTable(null, tableClass, true, true);
    }

    @Override
    public boolean createTable(Class<?> newTableClass, Boolean isDeleteOldTable) {
        return createTable(null, newTableClass, true, isDeleteOldTable);
    }

    public boolean createTable(String newTable, Class<?> tableClass) {
        return createTable(newTable, tableClass, true, true);
    }

    public boolean createTable(String newTable, Class<?> tableClass, Boolean ifNotExists, Boolean isDeleteOldTable) {
        // These delegating methods call getDbManager() directly, so they throw when no manager is
        // set, for example when BookId was empty.
        return getDbManager().createTable(newTable, tableClass, ifNotExists, isDeleteOldTable);
    }

    public boolean createTable(String newTable, List<SQLColumn> sqlColumn, Boolean ifNotExists, Boolean isDeleteOldTable) {
        return getDbManager().createTable(newTable, sqlColumn, ifNotExists, isDeleteOldTable);
    }

    @Override
    public void execSQL(String sql) {
        getDbManager().execSQL(sql);
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) {
        getDbManager().execSQL(sql, bindArgs);
    }

    public Object selectMaxID(String KeyColumn, String cTableName) {
        // The SQL is built from the names given. For example, KeyColumn FItemID and table t_A run
        // "Select Max(FItemID) from t_A".
        return getDbManager().selectMaxID("Select Max(" + KeyColumn + ") from " + cTableName, null);
    }

    public Map getPragma(String sql) {
        return getDbManager().getPragma(sql);
    }

    /**
     * 添加一行数据
     *
     * @param tableName
     * @param dataValue
     * @return
     */
    public boolean addNewRow(String tableName, Map dataValue) {
        return getDbManager().addNewRow(tableName, dataValue);
    }

    /**
     * 按自定义方式添加一行数据
     */
    public boolean addNewRowHand(String tableName, Map dataValue) {
        return getDbManager().addNewRowHand(tableName, dataValue);
    }

    /**
     * 添加多行数据
     *
     * @param tableName
     * @param dataValue
     * @return
     */
    public boolean addRowList(String tableName, List<Map<String, Object>> dataValue) {
        return getDbManager().addRowList(tableName, dataValue);
    }

    /**
     * 按自定义方式添加多行数据
     */
    public boolean addRowListHand(String tableName, List<Map> dataValue) {
        return getDbManager().addRowListHand(tableName, dataValue);
    }

    /**
     * 按自定义方式更新一行数据
     */
    public boolean updateRowHand(String tableName, String keyID, Map dataValue) {
        return getDbManager().updateRowHand(tableName, keyID, dataValue);
    }

    public boolean updateRow(String tableName, String keyID, Map dataValue) {
        return getDbManager().updateRow(tableName, keyID, dataValue);
    }

    public void sendMsg(AppFun cFun, SearchBillParameter where, WebApi webApi, Integer pageSize){
        // Goes online only when the state is OnLineing and offline search is not on. Otherwise
        // OffLineSchemeUtil answers, using pageSize.
        if (AppUtil.getAppState() == AppStates.OnLineing && !AppUtil.isOffLineSearch()) {
            //在线
            sendMsg(webApi, 30L, 3L, 30L);
        } else {
            //离线
            OffLineSchemeUtil.sendMsg(cFun,where, webApi, pageSize);
        }
    }

    /**
     * 获得单据列表
     *
     * @param billItem
     * @param webApi
     */
    public void sendMsg(final BillItem billItem, BillParameter where, WebApi webApi) {
        sendMsg(billItem, where, webApi, null);
    }

    /**
     * 获得单据列表
     *
     * @param billItem
     * @param webApi
     * @param listener
     */
    public void sendMsg(final BillItem billItem, BillParameter where, WebApi webApi, ResultCallback listener) {
        // A bill with SqlType 1 and a non-empty OffSQL or SelectSQL always goes to directSearch,
        // whatever the online state. Only the direct and offline paths receive the listener, and
        // the online branch passes just the WebApi.
        if (billItem.getSqlType() != null && billItem.getSqlType().intValue() == 1 && (StringUtil.isNotEmpty(billItem.getOffSQL()) || StringUtil.isNotEmpty(billItem.getSelectSQL()))) {
            //直接使用配置的SQL语句获得数据
            OffLineSchemeUtil.directSearch(billItem, where, webApi, listener);
        } else {
            if (AppUtil.getAppState() == AppStates.OnLineing && !AppUtil.isOffLineSearch()) {
                //在线
                sendMsg(webApi, 30L, 30L, 30L);
            } else {
                //离线模式
                OffLineSchemeUtil.sendMsg(billItem, where, webApi, listener);
            }
        }
    }



    /**
     * 获得信息
     *
     * @param billItem
     * @param webApi
     */
    public void sendMsg(final BillItem billItem, InfoParameter where, WebApi webApi) {
        sendMsg(billItem, where, webApi, null);
    }

    /**
     * 获得信息
     *
     * @param billItem
     * @param webApi
     * @param listener
     */
    public void sendMsg(final BillItem billItem, InfoParameter where, WebApi webApi, ResultCallback listener) {
        // Uses the same routing as the bill-list overload. The online call passes 3L as its second
        // argument instead of 30L.
        if (billItem.getSqlType() != null && billItem.getSqlType().intValue() == 1 && (StringUtil.isNotEmpty(billItem.getOffSQL()) || StringUtil.isNotEmpty(billItem.getSelectSQL()))) {
            //直接使用配置的SQL语句获得数据
            OffLineSchemeUtil.directSearch(billItem, where, webApi, listener);
        } else {
            if (AppUtil.getAppState() == AppStates.OnLineing && !AppUtil.isOffLineSearch()) {
                //在线
                sendMsg(webApi, 30L, 3L, 30L);
            } else {
                //离线
                OffLineSchemeUtil.sendMsg(billItem, where, webApi, listener);
            }
        }
    }


    /**
     * 根据条码获取商品列表
     *
     * @param where
     * @param webApi
     */
    public void getGoodListByBarcode(BillParameter where, WebApi webApi) {
        // Only the app state decides the route. Unlike the other query methods, isOffLineSearch is
        // not checked here.
        if (AppUtil.getAppState() != AppStates.OnLineing) {
            //离线
            OffLineSchemeUtil.getGoodListByBarcode(where, webApi);
        } else {
            //在线
            sendMsg(webApi, 5L, 5L, 60L);
        }
    }

}
