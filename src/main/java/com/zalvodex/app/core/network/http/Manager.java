/*
 * Wraps two jobs in one class: SQL access to a local offline database through an OffLineDBManager,
 * and building, caching and using OkHttp and Retrofit clients to send WebApi requests. Every
 * database method goes through getDbManager, which throws until a subclass supplies the instance
 * through setDbManager, usually from the initOfflineManager hook that the constructor calls. Many
 * read overloads take a table name; a non-empty name makes the call check that the table exists
 * and return null (or an empty page result) instead of querying a missing table. Network calls
 * fill in the WebApi's base path and URL from this object's ip, port and basePath, then reuse a
 * Retrofit/OkHttp pair from static caches keyed by base URL and timeouts. They then either
 * subscribe an ApiSubscriber to an Observable or enqueue an AsyncCallback.
 */
package com.zalvodex.app.core.network.http;

import android.content.Context;

import com.zalvodex.app.WCDB.OffLineDBManager;
import com.zalvodex.app.core.annotation.TableColumn;
import com.zalvodex.app.core.form.SQLColumn;
import com.zalvodex.app.core.network.Interceptor.TokenInterceptor;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.subscribers.ApiSubscriber;
import com.zalvodex.app.core.network.subscribers.AsyncCallback;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * <p/>
 * Description：WebApi的构建类 提供基础的配置方法 减少子类的创建 <br>
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class Manager {
    // Static, so every Manager instance shares it. Keyed by webApi.getBaseUrl(); retrofitTime
    // holds the matching "connect_read_write" timeout string, and an entry is reused only when
    // both the URL and that string match.
    private static Map<String, Retrofit> retrofitMap = new HashMap<>();
    private static Map<String, String> retrofitTime = new HashMap<>();
    // Same scheme as retrofitMap, for the underlying OkHttp clients. createRetrofit fills both
    // caches through createClient.
    private static Map<String, OkHttpClient> okHttpMap = new HashMap<>();
    private static Map<String, String> okHttpTime = new HashMap<>();
    // Stays null until setDbManager is called; the constructor itself never assigns it.
    private OffLineDBManager dbManager;
    // Process-wide flag shared by all instances; in this class it is only read and written through
    // isLogin and setLogin.
    private static Boolean islogin = false;
    // ip, port and basePath are copied into a WebApi only when that WebApi has no URL or base path
    // of its own; all three default to empty strings.
    private String ip = "";
    private String port = "";
    private String basePath = "";

    // Both hooks are empty here and are overridable. Because they run inside this constructor, a
    // subclass's own field initializers have not run yet when its overrides execute.
    // initOfflineManager runs first, so a createTokenTable override can only use the database if
    // initOfflineManager has already set dbManager.
    public Manager() {
        initOfflineManager();
        createTokenTable();
    }

    @SuppressWarnings("WeakerAccess")
    public OffLineDBManager getDbManager() {
        // A plain Manager with the empty hooks reaches this throw on its first database call,
        // because nothing else assigns dbManager.
        if (dbManager == null) throw new RuntimeException("数据库操作实例未初始化！");
        return dbManager;
    }

    protected void setDbManager(OffLineDBManager dbManager) {
        this.dbManager = dbManager;
    }

    public static void setLogin(Boolean islogin) {
        Manager.islogin = islogin;
    }

    public static Boolean isLogin() {
        return Manager.islogin;
    }

    public Boolean inTransaction() {
        return getDbManager().inTransaction();
    }

    public void beginTransaction() {
        getDbManager().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDbManager().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDbManager().endTransaction();
    }

    public String readOneString(final String sqlcmd) {
        return getDbManager().readOneString(sqlcmd);
    }

    public String readOneString(final String sqlcmd, final Object[] placeHolderValue) {
        return getDbManager().readOneString(sqlcmd, placeHolderValue);
    }

    // Empty hook. Calling setDbManager is the only way shown to make the database methods usable,
    // so an override here is where that is done.
    protected void initOfflineManager() {

    }

    public boolean createTable(Class<?> tmp) {
        return getDbManager().createTable(tmp);
    }

    public boolean createTable(Class<?> tmp, Boolean addCreate) {
        return getDbManager().createTable(tmp, addCreate);
    }

    public Integer selectCount(final String sqlcmd, final Object[] placeHolderValue) {
        return getDbManager().selectCount(sqlcmd, placeHolderValue);
    }

    // Reports whether the statement's outer level already has a WHERE, so a caller can decide
    // between adding " where " and " and ". Text inside innermost parentheses is removed first, so
    // a WHERE inside a subquery is not counted. For example, "select * from (select a from t where
    // x=1) t2" becomes "select * from () t2" and the result is false.
    public static boolean checkHasWhere(String sqlcmd) {
        String nowSQL = sqlcmd.toLowerCase();
        Pattern p = Pattern.compile("(?<=\\()([^()]+)(?=\\))");
        Matcher m = p.matcher(nowSQL);
        while (m.find()) nowSQL = nowSQL.replace(m.group(), "");

        // Takes the last position of any of the five spacing and newline variants of "where".
        // Because Math.max is used, the latest occurrence wins whichever variant produced it.
        Integer indexNum = -1;
        indexNum = nowSQL.lastIndexOf(" where ");
        indexNum = Math.max(nowSQL.lastIndexOf("\nwhere "), indexNum);
        indexNum = Math.max(nowSQL.lastIndexOf("\nwhere\n"), indexNum);
        indexNum = Math.max(nowSQL.lastIndexOf("where\n"), indexNum);
        indexNum = Math.max(nowSQL.lastIndexOf("where "), indexNum);
        // A WHERE counts as top-level when no ")" follows it, or when the "(" and ")" counts after
        // it are equal. In "select * from t where id in (1,2)", the text after cleaning is
        // "...where id in ()", which has one of each, so the result is true.
        if (indexNum > -1) {
            if (nowSQL.indexOf(")", indexNum) == -1) return true;
            else if (StringUtil.getCharCount(nowSQL.substring(indexNum), "[(]") ==
                    StringUtil.getCharCount(nowSQL.substring(indexNum), "[)]")) return true;
        }
        return false;
    }

    public String getIp() {
        return this.ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return this.port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getBasePath() {
        return this.basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * 增加新表
     *
     * @param tableName     表名
     * @param createSqlCmd 创建语句
     */
    public void addNewTable(String tableName, String createSqlCmd) {
        getDbManager().addNewTable(tableName, createSqlCmd);
    }

    public Boolean isTableExist(String tableName) {
        return getDbManager().isTableExist(tableName);
    }

    public Boolean isTemporaryExist(String tableName) {
        return getDbManager().isTemporaryExist(tableName);
    }

    public String[] getColumn(String tableName) {
        return getDbManager().getColumns(tableName);
    }

    // Returns null for a missing table instead of asking dbManager.
    public List<String> getColumnList(String tableName) {
        if (isTableExist(tableName)) {
            return getDbManager().getColumnList(tableName);
        }
        return null;
    }


    /**
     * 读取一个字段的数值
     */
    public Integer readOneInt(final String sqlcmd, final Object[] placeHolderValue) {
        return readOneInt(sqlcmd, placeHolderValue, "");
    }

    public Integer readOneInt(final String sqlcmd, final Object[] placeHolderValue, String tableName) {
        // An empty tableName skips the guard and the query goes straight to dbManager. A non-empty
        // name is first checked with isTableExist, and null is returned without running the query
        // when the table is absent. The same pattern repeats in the readOneLong, readOne,
        // readObject and readList overloads below.
        if (StringUtil.isNotEmpty(tableName)) {
            if (isTableExist(tableName)) {
                return getDbManager().readOneInt(sqlcmd, placeHolderValue);
            } else {
                return null;
            }
        } else {
            return getDbManager().readOneInt(sqlcmd, placeHolderValue);
        }
    }

    /**
     * 读取一个字段的数值
     */
    public Long readOneLong(final String sqlcmd) {
        // Null placeholders mean the SQL is run with no bound arguments.
        return readOneLong(sqlcmd, null);
    }

    public Long readOneLong(final String sqlcmd, final Object[] placeHolderValue) {
        return readOneLong(sqlcmd, placeHolderValue, "");
    }

    public Long readOneLong(final String sqlcmd, final Object[] placeHolderValue, String tableName) {
        if (StringUtil.isNotEmpty(tableName)) {
            if (isTableExist(tableName)) {
                return getDbManager().readOneLong(sqlcmd, placeHolderValue);
            } else {
                return null;
            }
        } else {
            return getDbManager().readOneLong(sqlcmd, placeHolderValue);
        }
    }

    /**
     * 读取一个查询的第一行
     *
     * @param sqlcmd
     * @return
     */
    public Map readFirst(String sqlcmd) {
        return readFirst(sqlcmd, "");
    }

    public Map readFirst(String sqlcmd, String tableName) {
        // Uses the Map-row readList, then keeps only the first row; both a null list and an empty
        // list give null.
        List<Map> allData = readList(sqlcmd, tableName);
        if (allData != null && allData.size() > 0) {
            return allData.get(0);
        }
        return null;
    }

    public Map readFirst(String sqlcmd, Object[] placeHolderValue) {
        return readFirst(sqlcmd, placeHolderValue, null);
    }

    public Map readFirst(String sqlcmd, Object[] placeHolderValue, String tableName) {
        // Same first-row rule as the overload above, but with positional placeholder values bound
        // into the query.
        List<Map> newestData = readList(sqlcmd, placeHolderValue, tableName);
        if (newestData != null && newestData.size() > 0)
            return newestData.get(0);
        return null;
    }

    /**
     * 读取一个字段的数值
     * @param nowSQL 查询语句
     * @return
     */

    public Object readOne(final String nowSQL, final Object[] placeHolderValue) {
        return readOne(nowSQL, placeHolderValue, "");
    }

    public Object readOne(final String nowSQL, final Object[] placeHolderValue, String tableName) {
        if (StringUtil.isNotEmpty(tableName)) {
            if (isTableExist(tableName)) {
                return getDbManager().readOne(nowSQL, placeHolderValue);
            } else {
                return null;
            }
        } else {
            return getDbManager().readOne(nowSQL, placeHolderValue);
        }
    }

    /**
     * 读取一行
     * @param nowSQL   执行的SQL语句 select *format from company
     */
    public <M> M readObject(String nowSQL, Class<M> typeEntity) {
        return readObject(nowSQL, typeEntity, "");
    }

    public <M> M readObject(String nowSQL, Class<M> typeEntity, String tableName) {
        return readObject(nowSQL, null, typeEntity, tableName);
    }

    public <M> M readObject(final String nowSQL, final Object[] placeHolderValue, Class<M> typeEntity) {
        return readObject(nowSQL, placeHolderValue, typeEntity, "");
    }

    public <M> M readObject(final String nowSQL, final Object[] placeHolderValue, Class<M> typeEntity, String tableName) {
        if (StringUtil.isNotEmpty(tableName)) {
            if (isTableExist(tableName)) {
                return getDbManager().readObject(nowSQL, placeHolderValue, typeEntity);
            } else {
                return null;
            }
        } else {
            return getDbManager().readObject(nowSQL, placeHolderValue, typeEntity);
        }
    }


    /**
     * 读取多行
     *
     * @param nowSQL   执行的SQL语句 select *format from company
     */
    public <M> List<M> readList(String nowSQL, Class<M> classMap) {
        return readList(nowSQL, classMap, "");
    }

    public <M> List<M> readList(String nowSQL, Class<M> classMap, String tableName) {
        // The cast fixes the second argument's type as Object[], so this call reaches the
        // four-argument overload that takes a Class.
        return readList(nowSQL, (Object[]) null, classMap, tableName);
    }

    /**
     * 读取多行JsonObject数据
     * @param nowSQL      执行的SQL语句 select *format from company
     * @param classMap    返回类型
     */
    public <M> List<M> readList(String nowSQL, Object[] placeHolderValue, Class<M> classMap) {
        return readList(nowSQL, placeHolderValue, classMap, "");
    }

    public <M> List<M> readList(String nowSQL, Object[] placeHolderValue, Class<M> classMap, String tableName) {
        if (StringUtil.isNotEmpty(tableName)) {
            if (isTableExist(tableName)) {
                return getDbManager().readList(nowSQL, placeHolderValue, classMap);
            } else {
                return null;
            }
        } else {
            return getDbManager().readList(nowSQL, placeHolderValue, classMap);
        }
    }

    public List<Map> readList(String nowSQL) {
        return readList(nowSQL, "");
    }

    public List<Map> readList(String nowSQL, String tableName) {
        // A bare null here would be ambiguous between the (String, Object[], String) and (String,
        // Map, String) overloads. The cast selects the Object[] one, which returns List<Map>.
        return readList(nowSQL, (Object[]) null, tableName);
    }

    public List<Map> readList(String nowSQL, Object[] placeHolderValue) {
        return readList(nowSQL, placeHolderValue, "");
    }

    public List<Map> readList(String nowSQL, Object[] placeHolderValue, String tableName) {
        if (StringUtil.isNotEmpty(tableName)) {
            if (isTableExist(tableName)) {
                return getDbManager().readList(nowSQL, placeHolderValue);
            } else {
                return null;
            }
        } else {
            return getDbManager().readList(nowSQL, placeHolderValue);
        }
    }

    /**
     * @param nowSQL    查询语句
     * @param valueName 读取的列名
     */
    public List<String> readList(String nowSQL, Object[] placeHolderValue, String valueName, String tableName) {
        if (StringUtil.isNotEmpty(tableName)) {
            if (isTableExist(tableName)) {
                return getDbManager().readList(nowSQL, placeHolderValue, valueName);
            } else {
                return null;
            }
        } else {
            return getDbManager().readList(nowSQL, placeHolderValue, valueName);
        }
    }

    public List<LinkedTreeMap> readList(String nowSQL, Map nowData) {
        return readList(nowSQL, nowData, "");
    }

    // The Map is handed to dbManager in place of positional placeholder values, and rows come back
    // as Gson LinkedTreeMap objects.
    public List<LinkedTreeMap> readList(String nowSQL, Map nowData, String tableName) {
        if (StringUtil.isNotEmpty(tableName)) {
            if (isTableExist(tableName)) {
                return getDbManager().readList(nowSQL, nowData);
            } else {
                return null;
            }
        } else {
            return getDbManager().readList(nowSQL, nowData);
        }
    }

    public BaseResultEntity readPageList(String sqlcmd) {
        return readPageList(sqlcmd, "");
    }

    public BaseResultEntity readPageList(String sqlcmd, Map dataMap, String tableName) {
        return readPageList(sqlcmd, 1, 0, null, tableName);
    }

    public BaseResultEntity readPageList(String sqlcmd, String tableName) {
        // Requests page 1 with page size 0. How dbManager treats a size of 0 is up to dbManager.
        return readPageList(sqlcmd, 1, 0, null, tableName);
    }

    public BaseResultEntity readPageList(String sqlcmd, Object[] placeHolderValue, String tableName) {
        return readPageList(sqlcmd, 1, 0, placeHolderValue, tableName);
    }

    /**
     * 读取多行JsonObject数据（分页,根据页数读取）
     * @param sqlcmd            执行的SQL语句 select *format from company
     * @param currentPageNum 第几页
     * @param pageSize       每页的数据量
     */
    public BaseResultEntity readPageList(String sqlcmd, Integer currentPageNum, Integer pageSize) {
        return readPageList(sqlcmd, currentPageNum, pageSize, "");
    }

    public BaseResultEntity readPageList(String sqlcmd, Integer currentPageNum, Integer pageSize, String tableName) {
        return readPageList(sqlcmd, currentPageNum, pageSize, (Object[]) null, tableName);
    }

    public BaseResultEntity readPageList(String sqlcmd, Integer currentPageNum, Integer pageSize,
                                         Object[] placeHolderValue) {
        return readPageList(sqlcmd, currentPageNum, pageSize, placeHolderValue, "");
    }

    public BaseResultEntity readPageList(String sqlcmd, Integer currentPageNum, Integer pageSize,
                                         Object[] placeHolderValue, String tableName) {
        // When the named table is missing, this returns a new empty BaseResultEntity rather than
        // null. This differs from the other guarded reads, which return null.
        if (StringUtil.isNotEmpty(tableName)) {
            if (isTableExist(tableName)) {
                return getDbManager().readPageList(sqlcmd, currentPageNum, pageSize, placeHolderValue);
            } else {
                return new BaseResultEntity();
            }
        } else {
            return getDbManager().readPageList(sqlcmd, currentPageNum, pageSize, placeHolderValue);
        }
    }

    // Resolves the table name from the type's @TableColumn value. If the annotation is missing or
    // its value is empty, the simple class name is used, so an unannotated class UserInfo reads
    // table "UserInfo". A null type throws before any lookup.
    public <M> List<M> readTable(Class<M> typeEntity) {
        if (typeEntity == null) throw new RuntimeException("对象类型不能为空");
        TableColumn dbMapper = typeEntity.getAnnotation(TableColumn.class);
        String nowTableName = dbMapper != null ? dbMapper.value() : "";
        nowTableName = StringUtil.isEmpty(nowTableName) ? typeEntity.getSimpleName() : nowTableName;
        return readTable(nowTableName, typeEntity);
    }

    /**
     * 读取表
     * @param nowTableName 表名
     * @param classMap      类型
     */
    public <M> List<M> readTable(String nowTableName, Class<M> classMap) {
        // A missing table gives null, not an empty list.
        if (isTableExist(nowTableName))
            return getDbManager().readTable(nowTableName, classMap);
        return null;
    }

    public void execSQL(String sqlCmd) {
        getDbManager().execSQL(sqlCmd, null);
    }

    public void execSQL(final String sqlCmd, final Object[] placeHolderValue) {
        getDbManager().execSQL(sqlCmd, placeHolderValue);
    }

    public boolean clearTable(String nowTableName) {
        // A table that does not exist is reported as cleared (true) without calling dbManager.
        if (!isTableExist(nowTableName)) return true;
        return getDbManager().clearTableData(nowTableName);
    }

    /**
     * 更新或者插入数据
     * @param entry 插入的对象
     */
    public <M> M insertOrUpdate(M entry) {
        return insertOrUpdate(null, entry);
    }

    /**
     * 更新或者插入数据
     * @param tableName 更新到的表
     * @param entry     插入的对象
     */
    public <M> M insertOrUpdate(String tableName, M entry) {
        return getDbManager().insertOrUpdate(tableName, entry);
    }

    /**
     * 更新或者插入数据
     * @param list 数据列表
     */
    public <M> List<M> insertOrUpdate(List<M> list) {
        return insertOrUpdate(null, list);
    }

    /**
     * 更新或者插入数据
     * @param tableName 更新到的表
     * @param list      数据列表
     */
    public <M> List<M> insertOrUpdate(String tableName, List<M> list) {
        // Checked exceptions from dbManager are rethrown wrapped in an unchecked RuntimeException,
        // so callers need no throws clause. The same holds for the other two list overloads.
        try {
            return getDbManager().insertOrUpdate(tableName, list);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 更新或者插入数据
     * @param list 数据列表
     */
    public <M> Collection<M> insertOrUpdate(Collection<M> list) {
        return insertOrUpdate(null, list);
    }

    /**
     * 更新或者插入数据
     * @param tableName 更新到的表
     * @param list      数据列表
     */
    public <M> Collection<M> insertOrUpdate(String tableName, Collection<M> list) {
        try {
            return getDbManager().insertOrUpdate(tableName, list);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 更新或者插入数据
     *
     * @param tableName 更新到的表
     * @param tableInfo 表的列信息
     * @param list      数据列表
     */
    @SuppressWarnings("rawtypes")
    public List<LinkedTreeMap> insertOrUpdate(String tableName, List<SQLColumn> tableInfo,
                                              List<LinkedTreeMap> list) {
        try {
            return getDbManager().insertOrUpdate(tableName, tableInfo, list);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 删除表中的数据
     *
     * @param tableName   表名
     * @param whereClause 删除的条件
     */
    public boolean delete(String tableName, String whereClause, Object[] whereArgs) {
        // tableName and whereClause are formatted straight into the SQL text; only whereArgs are
        // bound as placeholders. The same clause and arguments are reused for the count query.
        String sqlcmd = String.format("DELETE FROM %s WHERE %s", tableName, whereClause);
        String countcmd = String.format("SELECT COUNT(1) AS resultCount FROM %s WHERE %s", tableName, whereClause);
        execSQL(sqlcmd, whereArgs);
        // Success means the count row exists and resultCount is 0. For delete("t", "id=?", {5}), a
        // count of 0 after the DELETE gives true. A missing row, a missing value (falling back to
        // -1) or any remaining matches give false.
        Map nowData = readFirst(countcmd, whereArgs);
        return nowData != null && nowData.size() > 0 ?
                StringUtil.getData(nowData, "resultCount", -1) == 0 : false;
    }

    // Treats the non-standard HTTP status 601 as an expired token; subclasses can override the
    // rule.
    protected boolean isTokenExpired(Response response) {
        return response.code() == 601;
    }

    protected void createTokenTable() {

    }

    // Returns an empty string here; subclasses override it to supply a fresh token.
    protected String getNewToken() {
        return "";
    }


    /**
     * 将要执行的表删除
     * @param sqlcmd
     * @return 是否删除成功
     */
    public boolean drop(String sqlcmd) {
        return getDbManager().dropTable(sqlcmd);
    }

    /**
     * 创建一个OkHttpClient
     */
    public OkHttpClient createClient(WebApi webApi, Long connectTimeout, Long readTimeout, Long writeTimeout) {
        return createClient(webApi, connectTimeout, readTimeout, writeTimeout, null);
    }

    /**
     * 创建一个OkHttpClient
     */
    public OkHttpClient createClient(WebApi webApi, Long connectTimeout, Long readTimeout, Long writeTimeout, Map<String, String> header) {
        // The cache key is the base URL, and the timeout triple must also match. For example, a
        // first call with (10, 5, 10) stores "10_5_10". A later call with the same URL and (10, 5,
        // 10) returns that client, while (10, 5, 20) builds a new one and overwrites the entry.
        // The header map is not part of the key, so a reused client keeps the headers of the call
        // that built it.
        String nowTime = connectTimeout + "_" + readTimeout + "_" + writeTimeout;
        if (Manager.okHttpMap.containsKey(webApi.getBaseUrl()) && nowTime.equals(Manager.okHttpTime.get(webApi.getBaseUrl())))
            return Manager.okHttpMap.get(webApi.getBaseUrl());

        //OKhttp
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .readTimeout(connectTimeout, TimeUnit.SECONDS)
                .connectTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(chain -> {
                    // This interceptor captures the header map given to the call that built the
                    // client. It rebuilds each request with the fixed headers plus that map,
                    // keeping the original method and body.
                    Request original = chain.request();
                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder();
                    addHeader(requestBuilder, header);
                    requestBuilder.method(original.method(), original.body());
                    return chain.proceed(requestBuilder.build());
                });

        //DEBUG版本增加
        if (AppUtil.isApkInDebug()) {
            // OkHttp runs application interceptors in the order they were added. This logger comes
            // after the token and header interceptors, so it logs the request with those headers
            // already applied, including full bodies, in debug builds only.
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }

        builder.retryOnConnectionFailure(true);
        // Stores the client and its timeout key together, so the next createClient call can
        // compare against this triple.
        Manager.okHttpMap.put(webApi.getBaseUrl(), builder.build());
        Manager.okHttpTime.put(webApi.getBaseUrl(), connectTimeout + "_" + readTimeout + "_" + writeTimeout);
        return Manager.okHttpMap.get(webApi.getBaseUrl());
    }

    /**
     * 创建一个Retrofit
     * @param webApi
     * @param connectTimeout
     * @param readTimeout
     * @return
     */
    public Retrofit createRetrofit(WebApi webApi, Long connectTimeout, Long readTimeout, Long writeTimeout, Map<String, String> headerMap) {
        // Uses the same URL-plus-timeouts cache rule as createClient. A rebuilt Retrofit gets its
        // client from createClient, which may itself return a cached client. The Gson converter
        // and RxJava adapter let WebApi produce Observables and Calls from this Retrofit. Retrofit
        // requires the base URL to end with "/".
        String nowTime = connectTimeout + "_" + readTimeout + "_" + writeTimeout;
        if (Manager.retrofitMap.containsKey(webApi.getBaseUrl()) && nowTime.equals(Manager.retrofitTime.get(webApi.getBaseUrl())))
            return Manager.retrofitMap.get(webApi.getBaseUrl());

        //OKhttp
        OkHttpClient okHttpClient = createClient(webApi, connectTimeout, readTimeout, writeTimeout, headerMap);

        //Retrofit
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(webApi.getBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());


        Manager.retrofitMap.put(webApi.getBaseUrl(), builder.build());
        Manager.retrofitTime.put(webApi.getBaseUrl(), connectTimeout + "_" + readTimeout + "_" + writeTimeout);
        return Manager.retrofitMap.get(webApi.getBaseUrl());
    }

    public void sendMsg(WebApi webApi) {
        sendMsg(webApi, null);
    }

    public void sendMsg(WebApi webApi, Map<String, String> header) {
        // Connect and write timeouts both use WebApi.DEFAULT_TIMEOUT (connectTimeout is passed
        // twice), and the read timeout is 5.
        Long connectTimeout = WebApi.DEFAULT_TIMEOUT, readTimeout = (long) 5;
        sendMsg(webApi, connectTimeout, readTimeout, connectTimeout, header);
    }

    public void sendMsg(WebApi webApi, Long connectTimeout, Long readTimeout, Long writeTimeout) {
        sendMsg(webApi, connectTimeout, readTimeout, writeTimeout, null);
    }

    public void sendMsg(final WebApi webApi, final Long connectTimeout, final Long readTimeout, final Long writeTimeout, final Map<String, String> header) {
        // On the main thread, this starts a new Thread that calls the same method again. That
        // inner call is off the main thread, so it takes the else branch, and the network setup
        // never runs on the UI thread. Errors in that worker are only logged; off the main thread,
        // exceptions propagate to the caller.
        if (AppUtil.isOnMainThread()) {
            new Thread() {
                public void run() {
                    try {
                        sendMsg(webApi, connectTimeout, readTimeout, writeTimeout, header);
                    } catch (Exception err) {
                        AppUtil.Log(err.getMessage(), err);
                    }
                }
            }.start();
        } else {
            // Defaults must be filled in before createRetrofit, because the caches key on
            // webApi.getBaseUrl(). Values already set on the WebApi are kept.
            if (webApi.getBasePath() == null) webApi.setBasePath(getBasePath());
            if (webApi.getUrl() == null) webApi.setBaseUrl(getIp(), getPort());
            Observable observable = webApi.getObservable(createRetrofit(webApi, connectTimeout, readTimeout, writeTimeout, header));
            observable.subscribeOn(Schedulers.newThread());
            observable.subscribeOn(Schedulers.io());
            observable.observeOn(AndroidSchedulers.mainThread());
            observable.observeOn(Schedulers.io());
            // ApiSubscriber receives the response or error for this webApi.
            observable.subscribe(new ApiSubscriber(webApi));
        }
    }

    public void login(WebApi webApi) {
        login(webApi, null);
    }

    public void login(WebApi webApi, Map<String, String> header) {
        Long connectTimeout = WebApi.DEFAULT_TIMEOUT, readTimeout = (long) 5;
        login(webApi, connectTimeout, readTimeout, connectTimeout, header);
    }

    public void login(WebApi webApi, Long connectTimeout, Long readTimeout, Long writeTimeout) {
        login(webApi, connectTimeout, readTimeout, writeTimeout, null);
    }

    // Same thread handling and defaults as sendMsg, but the Observable comes from
    // getLoginObservable.
    public void login(final WebApi webApi, final Long connectTimeout, final Long readTimeout, final Long writeTimeout, final Map<String, String> header) {
        if (AppUtil.isOnMainThread()) {
            new Thread() {
                public void run() {
                    try {
                        login(webApi, connectTimeout, readTimeout, writeTimeout, header);
                    } catch (Exception err) {
                        AppUtil.Log(err.getMessage(), err);
                    }
                }
            }.start();
        } else {
            if (webApi.getBasePath() == null) webApi.setBasePath(getBasePath());
            if (webApi.getUrl() == null) webApi.setBaseUrl(getIp(), getPort());
            Observable observable = webApi.getLoginObservable(createRetrofit(webApi, connectTimeout, readTimeout, writeTimeout, header));
            observable.subscribeOn(Schedulers.newThread());
            observable.subscribeOn(Schedulers.io());
            observable.observeOn(AndroidSchedulers.mainThread());
            observable.observeOn(Schedulers.io());
            observable.subscribe(new ApiSubscriber(webApi));
        }
    }

    public void asyncSendMsg(WebApi webApi, Map<String, String> header) {
        Long connectTimeout = WebApi.DEFAULT_TIMEOUT, readTimeout = (long) 5;
        asyncSendMsg(webApi, connectTimeout, readTimeout, connectTimeout, header);
    }

    // No main-thread check is needed, because Retrofit's enqueue runs the request asynchronously
    // and reports to AsyncCallback. Setup failures, such as an invalid base URL, are shown through
    // AppUtil.Toast instead of being thrown.
    public void asyncSendMsg(WebApi webApi, Long connectTimeout, Long readTimeout, Long writeTimeout, Map<String, String> header) {
        try {
            if (webApi.getBasePath() == null) webApi.setBasePath(getBasePath());
            if (webApi.getUrl() == null) webApi.setBaseUrl(getIp(), getPort());
            webApi.getCall(createRetrofit(webApi, connectTimeout, readTimeout, writeTimeout, header)).enqueue(new AsyncCallback(webApi));
        } catch (Exception err) {
            AppUtil.Toast(null, "Manager-asyncSendMsg", err);
        }
    }

    /***以下为基础访问接口函数********************/
    public interface NextListener {
        void onComplete(Context context, Object data);

        void onError(Context context, Throwable err);
    }

    public interface ConnectListener {
        void over(Context context);
    }

    /**
     * 增加头元素
     *
     * @param builder
     */

    protected void addHeader(Request.Builder builder) {
        addHeader(builder, null);
    }

    // Every request gets the fixed device headers first, then the caller's entries. addHeader
    // appends instead of replacing, so a caller key such as "Content-Type" adds a second value
    // next to the fixed one. A null or empty map adds nothing.
    protected void addHeader(Request.Builder builder, Map<String, String> headerMap) {
        builder.addHeader("Agent", "Android");
        builder.addHeader("Cache-Control", "max-age=640000");
        builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        builder.addHeader("MachineCode", AppUtil.getMachineCode());
        builder.addHeader("MachineName", AppUtil.getMachineName());
        builder.addHeader("MachineOS", AppUtil.getOSName());
        builder.addHeader("MachineOSVersion", AppUtil.getOSVersion());
        if (headerMap != null && headerMap.size() > 0) {
            for (Map.Entry<String, String> entry : headerMap.entrySet())
                builder.addHeader(entry.getKey(), entry.getValue());
        }
    }
}
