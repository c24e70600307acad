/*
 * Keeps the session's current user, ERP user, book, project and sign set in static fields, and
 * copies their ids and names into AppUtil. Alongside these it holds three static maps: a general
 * object cache, an index from "key_id" strings to list positions, and a separate DB-system cache.
 * Most getters run SQL through ApiManager's local database and return null when the named table
 * does not exist. Offline bills go to tables named after the function's table plus "_" and its
 * offline mark, inside ApiManager transactions, and saving or deleting them adjusts an offline
 * quantity column in the project's inventory table. clear and reSet empty the first two maps so
 * that cached lookups are read again; neither method empties DBMap.
 */
package com.zalvodex.app.core.util;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.util.Log;

import com.zalvodex.app.CountPlug.CountPlugItem;
import com.zalvodex.app.Feature.Sign.SignControl;
import com.zalvodex.app.Feature.Sign.SignSet;
import com.zalvodex.app.OffLine.OffLineItem;
import com.zalvodex.app.ReportPlug.ReportPlugItem;
import com.zalvodex.app.controls.PrintSettingDialog.BluetoothPrinterOption;
import com.zalvodex.app.controls.PrintSettingDialog.PrintDevices;
import com.zalvodex.app.controls.PrintSettingDialog.PrintTemplate;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AdminForbidFun;
import com.zalvodex.app.core.form.ApiControl;
import com.zalvodex.app.core.form.ApiManage;
import com.zalvodex.app.core.form.AppApi;
import com.zalvodex.app.core.form.AppControl;
import com.zalvodex.app.core.form.AppControlMark;
import com.zalvodex.app.core.form.AppData;
import com.zalvodex.app.core.form.AppDefault;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.SearchBillResult;
import com.zalvodex.app.core.form.AppInfo;
import com.zalvodex.app.core.form.AppGood;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.zalvodex.app.core.form.AppGoodConditionDetailed;
import com.zalvodex.app.core.form.AppMarkRelation;
import com.zalvodex.app.core.form.AppOptionRole;
import com.zalvodex.app.core.form.AppProject;
import com.zalvodex.app.core.form.AppReport;
import com.zalvodex.app.core.form.AppReportDetailed;
import com.zalvodex.app.core.form.AppReportDetailedFilter;
import com.zalvodex.app.core.form.AppReportFilter;
import com.zalvodex.app.core.form.AppUser;
import com.zalvodex.app.core.form.ApproveParameter;
import com.zalvodex.app.core.form.ApproveResult;
import com.zalvodex.app.core.form.Book;
import com.zalvodex.app.core.form.ControlListDetail;
import com.zalvodex.app.core.form.ControlListSet;
import com.zalvodex.app.core.form.DBSystem;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.form.FunApproval;
import com.zalvodex.app.core.form.FunApprovalChange;
import com.zalvodex.app.core.form.FunApprovalControl;
import com.zalvodex.app.core.form.FunApprovalStatic;
import com.zalvodex.app.core.form.FunCheck;
import com.zalvodex.app.core.form.FunCheckDetailed;
import com.zalvodex.app.core.form.FunCheckDetailedMapping;
import com.zalvodex.app.core.form.FunCheckFilter;
import com.zalvodex.app.core.form.FunCheckMasterMapping;
import com.zalvodex.app.core.form.FunTypeRole;
import com.zalvodex.app.core.form.InfoControl;
import com.zalvodex.app.core.form.InfoControlGroup;
import com.zalvodex.app.core.form.InfoDetailed;
import com.zalvodex.app.core.form.InfoDetailedControl;
import com.zalvodex.app.core.form.InventoryInfo;
import com.zalvodex.app.core.form.LabelControl;
import com.zalvodex.app.core.form.LabelInfo;
import com.zalvodex.app.core.form.ManageSurveyInfo;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.form.Menu;
import com.zalvodex.app.core.form.MenuItem;
import com.zalvodex.app.core.form.OffLineGroup;
import com.zalvodex.app.core.form.OffLineRecord;
import com.zalvodex.app.core.form.OfflineTable;
import com.zalvodex.app.core.form.OptionRole;
import com.zalvodex.app.core.form.PriceRole;
import com.zalvodex.app.core.form.SaveBillParameter;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.form.User;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.enums.AppFunTypeEnum;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.app.enums.OptionRoleEnum;
import com.zalvodex.app.print.RemotePrinterOption;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Every member is static, so all state is shared by the whole process, and the synchronized bill
 * methods all lock on the CacheUtil class object, which makes offline bill writes run one at a
 * time.
 */
public class CacheUtil {
    /**
     * Set only through setCurrentUser, which also keeps AppUtil.ResId in step with this user's id.
     */
    private static AppUser currentUser ;
    private static Book currentBook ;
    private static AppProject currentAppProject ;
    /**
     * getOptionRole, getPriceRole, getCheckFun and getRole read this user's id without a null
     * check, so an ERP user must be set before they are called.
     */
    private static User currentErpUser ;
    /**
     * Only the setter changes this value; clear leaves it, and the sign set, untouched.
     */
    private static String appServerUrl ;
    private static SignSet currentSignSet ;
    /**
     * Filled by addCache. Lookups cache their result even when it is null, but getCache cannot
     * tell a cached null from a missing key, so a miss queries the database again on every call.
     * 100 is only the initial capacity, not a limit.
     */
    private static Map<String,Object> map = new HashMap(100);
    /**
     * Maps "key_id" strings to list positions. writeData with a keyName fills it, and
     * getCache(key, id) reads it to pick an element from the list cached under key.
     */
    private static Map<String,Integer> funMap =new HashMap(100);
    /**
     * Written only by addDBCache. getDBCache reads the list stored under "DBSystem", and neither
     * clear nor reSet empties this map.
     */
    private static Map<String,Object> DBMap =new HashMap(1000);
    private final static String TAG = "CacheUtil";
    /**
     * Logs the session out of the cache: nulls the four session objects, blanks the AppUtil id and
     * name fields, and sets the app state to OnLineing. currentBook is assigned directly, so the
     * ApiManager.ChangeBook call that setCurrentBook would make does not happen here.
     */
    public static void clear(){
        CacheUtil.currentUser = null ;
        CacheUtil.currentBook = null ;
        CacheUtil.currentAppProject = null ;
        CacheUtil.currentErpUser = null ;
        AppUtil.ResId = "" ;
        AppUtil.BookId = "" ;
        AppUtil.ProjectId = "" ;
        AppUtil.AppName = "" ;
        AppUtil.UserId = "" ;
        AppUtil.UserName = "" ;
        AppUtil.setAppState(AppStates.OnLineing);
        map.clear();
        funMap.clear();
    }
    /**
     * Drops the cached lookups and id indexes but keeps the session objects, so the next lookups
     * re-read the database for the same user and project.
     */
    public static void reSet(){
        map.clear();
        funMap.clear();
    }
    public static AppUser getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(AppUser currentUser) {
        // A user whose id is 12 gives ResId "12", and null gives an empty ResId. The
        // printer-option queries filter by this value.
        CacheUtil.currentUser = currentUser;
        if(currentUser!=null)
            AppUtil.ResId = currentUser.getId().toString() ;
        else
            AppUtil.ResId = "" ;
    }

    public static AppProject getCurrentAppProject() {
        return currentAppProject;
    }
    public static boolean haveOffLine()
    {
        // Without a current project this returns false rather than failing, and canTurnOff below
        // follows the same rule.
        return getCurrentAppProject()!=null&& getCurrentAppProject().isHasOffLine() ;
    }
    public static boolean canTurnOff()
    {
        return getCurrentAppProject()!=null&& getCurrentAppProject().canTurnOff();
    }
    public static void setCurrentAppProject(AppProject currentAppProject) {
        CacheUtil.currentAppProject = currentAppProject;
    }

    public static User getCurrentErpUser() {
        return currentErpUser;
    }

    /**
     * Copies the ERP user's id and name into AppUtil. With updateDate true, it then stamps the
     * login date through updateCurrentErpUsrDate, which reads the field assigned just above, so
     * the assignment must come first. A null user blanks both AppUtil fields and ignores
     * updateDate.
     */
    public static void setCurrentErpUser(User currentErpUser,boolean updateDate) {

        CacheUtil.currentErpUser = currentErpUser;
        if(currentErpUser!=null)
        {
            AppUtil.UserId = currentErpUser.getUserId();
            AppUtil.UserName = currentErpUser.getUserName();
            if(updateDate)
                updateCurrentErpUsrDate();
        }
        else
        {
            AppUtil.UserId = "" ;

            AppUtil.UserName = "" ;
        }


    }
    public static void setCurrentSignSet(SignSet currentSignSet) {
        CacheUtil.currentSignSet = currentSignSet;
    }

    public static SignSet getCurrentSignSet() {
        return currentSignSet;
    }

    public static String getAppServerUrl() {
        return appServerUrl;
    }

    public static void setAppServerUrl(String appServerUrl) {
        CacheUtil.appServerUrl = appServerUrl;
    }

    /**
     * Writes the current time as text in the pattern yyyy-MM-dd HH:mm:ss, in the Asia/Shanghai
     * zone whatever the device zone is, into the ERP user's login date. It does nothing when no
     * ERP user is set.
     */
    public static void updateCurrentErpUsrDate() {
        User user = getCurrentErpUser() ;
        if(user!=null){
            Date date = new Date() ;

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
            formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

            user.setLoginDate(formatter.format(date));
        }
    }

    public static Book getCurrentBook() {
        return currentBook;
    }

    /**
     * The check compares references. Passing the same Book instance again does nothing, while a
     * distinct but equal Book, or null after a book, triggers ApiManager.ChangeBook.
     */
    public static void setCurrentBook(Book currentBook) {
        if(CacheUtil.currentBook!=currentBook){
            CacheUtil.currentBook = currentBook;
            ApiManager.getInstance().ChangeBook();
        }
    }

    /**
     * The table name falls back to the type's simple name when key is empty. Data is written only
     * when that table already exists; otherwise the call returns without writing or reporting
     * anything.
     */
    public static<T> void writeData(String key, Collection<T> data, Class<?> type){
        String tableName = key ;
        if(StringUtil.isEmpty( key))
        {
            tableName = type.getSimpleName() ;
        }
        if(isTableExit(tableName)){
            insertOrUpdate(key,data);
        }
    }

    /**
     * Merge rule: when both the stored value and the new content are lists, the new items are
     * appended to the stored list object itself. For example, [a,b] then [c] leaves [a,b,c] under
     * the key, and the first list passed in is the one that grows. Any other combination replaces
     * the stored value.
     */
    public static <T> void addCache(String key, T content){
        if(!map.containsKey(key))  {
            map.put(key, content);
        }
        else  {
            Object object = getCache(key) ;
            if(object instanceof List && content instanceof List){
                ((List)object).addAll((List<?>) content);
                map.put(key, object);
            }
            else
                map.put(key, content);
        }
    }

    /**
     * Applies the same list-append rule as addCache, but to DBMap. getDBCache expects the
     * "DBSystem" entry to be a list of DBSystem.
     */
    public static <T> void addDBCache(String key, T content){
        if(!DBMap.containsKey(key))  {
            DBMap.put(key, content);
        }
        else  {
            Object object = DBMap.get(key) ;
            if(object instanceof List && content instanceof List){
                ((List)object).addAll((List<?>) content);
                DBMap.put(key, object);
            }
            else
                DBMap.put(key, content);
        }
    }

    /**
     * These typed helpers only narrow the parameter type; storing and list merging follow
     * addCache.
     */
    public static void addImage(String key, Bitmap content){
        addCache(key,content);
    }
    public static void addString(String key, String content){
        addCache(key,content);
    }
    public static void addDouble(String key, Double content){
        addCache(key,content);
    }
    public static void addInteger(String key, Integer content){
        addCache(key,content);
    }
    public static void addDate(String key, Date content){
        addCache(key,content);
    }
    public static void addBoolean(String key, Boolean content){
        addCache(key,content);
    }
    /**
     * Overload resolution picks writeData(String, Collection) with a null table name, which ends
     * in insertOrUpdate and skips null or empty collections.
     */
    public static<T> void writeData(Collection<T> data){
        writeData(null,data);
    }
    /**
     * A single object goes directly to ApiManager.insertOrUpdate with a null table name, without
     * the empty check that collections get.
     */
    public static<T> void writeData(T data){
        writeData(null,data);
    }
    public static<T> void writeData(String tableName, T data){
        ApiManager.getInstance().insertOrUpdate(tableName,data);
    }
    public static<T> void writeData(String tableName, Collection<T> data){
        insertOrUpdate(tableName,data);
    }
    /**
     * An empty or null name returns false without reaching ApiManager.
     */
    public static boolean clearTable(String tableName){
        if(StringUtil.isEmpty(tableName))
            return false ;
        return ApiManager.getInstance().clearTable(tableName);
    }
    /**
     * Returns null when the table is absent. Otherwise it returns the largest updatestamp as a
     * Long; the table name is concatenated into the SQL, and the table needs an updatestamp
     * column.
     */
    public static Long getMaxUpdatestamp(String tableName){
        if(ApiManager.getInstance().isTableExist(tableName)){
            return ApiManager.getInstance().readOneLong("select max(updatestamp) from " + tableName+" ") ;
        }
        else
            return null ;
    }
    public static Map getUpdateBillMaster(String tableName){
        List<String> columnNames = ApiManager.getInstance().getColumnList(tableName);
        // Returns the first row whose upload state is neither 0 nor 2. Tables without the
        // ZalvoDex_UpLoadState column return null.
        if(columnNames.contains("ZalvoDex_UpLoadState"))
            return ApiManager.getInstance().readFirst("select * from " + tableName+" where ZalvoDex_UpLoadState!=0 and ZalvoDex_UpLoadState!=2") ;
        else
            return null ;
    }
    /**
     * List form of getUpdateBillMaster with the same upload-state filter. It returns null, not an
     * empty list, when the table lacks the ZalvoDex_UpLoadState column.
     */
    public static List<Map> getUpdateBillMasterList(String tableName){
        List<String> columnNames = ApiManager.getInstance().getColumnList(tableName);
        if(columnNames.contains("ZalvoDex_UpLoadState"))
            return ApiManager.getInstance().readList("select * from " + tableName+" where ZalvoDex_UpLoadState!=0 and ZalvoDex_UpLoadState!=2") ;
        else
            return null ;
    }


    /**
     * Ends the open transaction and reports an exception by toast instead of throwing, so it can
     * run in finally blocks without replacing the method's return value.
     */
    private static void endTransactionQuietly()
    {
        try {
            ApiManager.getInstance().endTransaction();
        }catch (Exception e)
        {
            AppUtil.Toast(null,"CacheUtil SaveBill Failure",e) ;
        }
    }

    /**
     * Inserts a new offline bill in one transaction: the master row into tableName_mark and the
     * detail rows into detailedTableName_mark, with the master marked as upload state 1. It
     * returns false when the function is unknown, either table is missing, a caller-supplied key
     * already exists, the foreign-key column is empty, or an insert fails. Exceptions are toasted
     * and also return false. It works on StringUtil.clone results, so the keys are set on those
     * and not on the caller's maps.
     */
    public synchronized static boolean newBillLocal(String funId,Map master,List<Map> detaileds)
    {
        // True from beginTransaction until setTransactionSuccessful. The finally block ends the
        // transaction only while this is true, and the endTransaction after the try covers the
        // success path, so each path that began a transaction ends it once.
        boolean endPending = false ;
        try {
            AppFun appFun = getAppFun(funId);

            if(appFun==null)
                return false ;
            //尝试生成ID,如果有ID则不生成

            String keyColumn = appFun.getKeyColumn() ;
            String detailedForeign = appFun.getForeignKeyColumn() ;
            // Offline table names join the function's table with its offline mark: table "Bill"
            // with mark "A" gives "Bill_A". getBillLocal, updateBillLocal, modifyBillLocal and
            // deleteBillLocal build the same names.
            String billTable = appFun.getTableName()+"_"+appFun.getOfflineMark();
            String billDetailedTable = appFun.getDetailedTableName()+"_"+appFun.getOfflineMark();
            Object data = null ;
            ApiManager.getInstance().beginTransaction();
            endPending = true ;
            boolean billTableExist = ApiManager.getInstance().isTableExist(billTable) ;
            boolean billDetailedTableExist = ApiManager.getInstance().isTableExist(billDetailedTable) ;
            Map masterClone = StringUtil.clone((HashMap) master);
            //生成主表的主键值（离线ID）
            if(billTableExist&&billDetailedTableExist){
                data = StringUtil.getData(masterClone,keyColumn) ;
                // When the master carries no key, the next id comes from the table's current
                // maximum. A numeric maximum of 41 becomes 42, a String maximum "B7" becomes "B71"
                // by appending "1", and an empty table gives 1. Other types are kept as read.
                if(data==null)
                {
                    data = ApiManager.getInstance().selectMaxID(keyColumn,billTable) ;
                    if(data!=null){
                        if(data instanceof Integer){
                            data = ((Integer) data)+1 ;
                        }else if(data instanceof Float){
                            data = ((Float) data)+1 ;
                        }else if(data instanceof Long){
                            data = ((Long) data)+1 ;
                        }else if(data instanceof Double){
                            data = ((Double) data)+1 ;
                        }
                        else if(data instanceof String){
                            data = data+"1" ;
                        }
                    }
                    else {
                        data = 1 ;
                    }
                    // The generated key is stored under the name StringUtil.underlineToCamel
                    // derives from keyColumn, and the same value becomes each detail's foreign key
                    // below.
                    masterClone.put(StringUtil.underlineToCamel(keyColumn,"_"),data) ;

                }
                else{
                    // With a caller-supplied key, any existing row holding it makes the method
                    // return false before inserting. The transaction is then ended without being
                    // marked successful.
                    String mSql = String.format("select count(*) from [%s] where %s=?",billTable,keyColumn) ;
                    Integer c =ApiManager.getInstance().readOneInt(mSql,new Object[]{data}) ;
                    if(c!=null&c>0){
                        return false;
                    }
                }
                // Upload state 1 makes the row match getUpdateBillMaster and
                // getUpdateBillMasterList, which select rows whose state is neither 0 nor 2.
                masterClone.put("ZalvoDex_UpLoadState",1) ;
                Log.d(TAG, "updateBillLocal: 开始保存主表");
                if(ApiManager.getInstance().addNewRowHand(billTable,masterClone)){
                    Log.d(TAG, "updateBillLocal: 主表保存成功");
                }
                else
                    return false ;


                // Details are saved only when the function names a foreign-key column. If it is
                // empty, the whole save returns false and the master insert is never marked
                // successful.
                if(StringUtil.isNotEmpty( detailedForeign)){
                    List<Map> clones = new ArrayList<>() ;

                    for (Map map:detaileds
                    ) {
                        Map mapClone = StringUtil.clone((HashMap) map) ;
                        mapClone.put(detailedForeign,data) ;
                        clones.add(mapClone) ;
                    }
                    Log.d(TAG, "updateBillLocal: 开始保存从表");
                    if(ApiManager.getInstance().addRowListHand(billDetailedTable,clones)){
                        // The transaction is marked successful only after both the master and
                        // detail inserts returned true, so a failed detail insert leaves the
                        // master insert unconfirmed.
                        ApiManager.getInstance().setTransactionSuccessful() ;
                        endPending = false ;
                        Log.d(TAG, "updateBillLocal: 从表保存成功");
                    }
                    else
                        return false ;
                }
                else
                    return false ;
            }
            else
                return false ;
        }catch (Exception e)
        {
            AppUtil.Toast(null,"CacheUtil SaveBill Failure:",e) ;
            return false ;
        }
        finally {
            if(endPending)
                endTransactionQuietly();
        }
        // Reached only on the success path, where endPending was cleared. This call ends the
        // transaction that was marked successful above.
        try {
            ApiManager.getInstance().endTransaction();
        }catch (Exception e)
        {
            AppUtil.Toast(null,"CacheUtil SaveBill Failure:",e) ;
        }
        return true ;
    }
    /*
     * 离线单据上传成功后更新
     * */

    public synchronized static boolean updateBillLocal(String funId,Map master,Map saved)
    {
        // Doubles as the transaction flag: it becomes true only after updateRowHand succeeds and
        // endTransaction has run inside the try. On every other path, including an unknown
        // function or a missing table, the finally block ends the transaction.
        boolean result = false ;
        try {
        ApiManager.getInstance().beginTransaction();

            AppFun appFun = getAppFun(funId);
            if(appFun!=null){
                String billTable = appFun.getTableName()+"_"+appFun.getOfflineMark();
                String keyColumn = appFun.getKeyColumn() ;
                String codeColumn = appFun.getCodeColumn() ;
                // With the server's saved map, the row gets upload state 0 plus the server id and
                // code in the ZalvoDex_OnLineMain columns. Without it, only the key and upload
                // state 2 are written. Either state keeps the row out of getUpdateBillMaster.
                if(saved!=null){
                    // The server key and code are read here before the lines below overwrite those
                    // same entries with the local values, so this order must stay.
                    saved.put("ZalvoDex_OnLineMainId",StringUtil.getData(saved,keyColumn));
                    saved.put("ZalvoDex_OnLineMainCode", StringUtil.getData(saved,codeColumn));

                    saved.put("ZalvoDex_UpLoadState",0) ;
                    // The key and code are put back to the local values so updateRowHand matches
                    // the existing offline row by keyColumn. The server values survive only in the
                    // ZalvoDex_OnLineMain columns.
                    saved.put(keyColumn, StringUtil.getData(master,keyColumn));
                    saved.put(codeColumn, StringUtil.getData(master,codeColumn));
                }
                else {
                    // A fresh map holding only the key and the state, so the update is limited to
                    // the columns this map carries.
                    saved = new HashMap();
                    saved.put(keyColumn, StringUtil.getData(master,keyColumn));
                    saved.put("ZalvoDex_UpLoadState",2) ;
                }

                if(ApiManager.getInstance().isTableExist(billTable)){
                    Log.d(TAG, "updateBillLocal: 开始更新");
                    // If updateRowHand returns false, result stays false and the finally block
                    // ends the transaction without it being marked successful.
                    if(ApiManager.getInstance().updateRowHand(billTable,appFun.getKeyColumn(),saved)){
                        ApiManager.getInstance().setTransactionSuccessful() ;
                        Log.d(TAG, "updateBillLocal: 更新成功");
                        result = true ;
                        ApiManager.getInstance().endTransaction();
                    }
                }
            }
        return result ;
    }catch (Exception e)
    {
        AppUtil.Toast(null,"CacheUtil SaveBill Failure",e) ;
        return result ;
    }
    finally {
        if(!result)
            endTransactionQuietly();
    }
    }
    /*
     * 修改离线单据
     * */

    public synchronized static boolean modifyBillLocal(String funId,Map master,List<Map> detaileds)
    {
        // Replaces an existing offline bill in one transaction. It updates the master row by key,
        // deletes every detail row whose foreign key equals that key, then inserts the given
        // details. Any step that returns false makes the method return false, and the finally
        // block ends the transaction unmarked. The transaction begins before getAppFun, so an
        // unknown function also ends it there.
        boolean result = true ;
        boolean endPending = false ;
        try {
            ApiManager.getInstance().beginTransaction();
            endPending = true ;
            AppFun appFun = getAppFun(funId);
            if(appFun==null)
                return false ;
            String billTable = appFun.getTableName()+"_"+appFun.getOfflineMark();
            String billDetailedTable = appFun.getDetailedTableName()+"_"+appFun.getOfflineMark();
            String keyColumn = appFun.getKeyColumn() ;

            String detailedForeign = appFun.getForeignKeyColumn() ;
            // Only the master is cloned. The detail maps passed in receive the foreign key in
            // place, so the caller sees that key in its own maps after the call.
            Map masterClone = StringUtil.clone((HashMap) master);

            Object data = StringUtil.getData(masterClone,keyColumn) ;
            if(!ApiManager.getInstance().isTableExist(billTable))
                return false ;
            Log.d(TAG, "modifyBillLocal: 开始修改");
            if(!ApiManager.getInstance().updateRowHand(billTable,appFun.getKeyColumn(),masterClone))
                return false ;
            if(!ApiManager.getInstance().delete(billDetailedTable,detailedForeign+"=?",new Object[]{data}))
                return false ;
            for (Map map:detaileds
            ) {
                map.put(detailedForeign,data) ;
            }
            if(!ApiManager.getInstance().addRowListHand(billDetailedTable,detaileds))
                return false ;
            ApiManager.getInstance().setTransactionSuccessful() ;
            endPending = false ;
            Log.d(TAG, "modifyBillLocal: 从表修改成功");
        }catch (Exception e)
        {
            result = false ;
            AppUtil.Toast(null,"CacheUtil SaveBill Failure",e) ;
            return result ;
        }
        finally {
            if(endPending)
                endTransactionQuietly();
        }
        // Success path only: endPending was cleared after setTransactionSuccessful, so the
        // transaction is ended here rather than in the finally block.
        try {
            ApiManager.getInstance().endTransaction();
        }catch (Exception e)
        {
            AppUtil.Toast(null,"CacheUtil SaveBill Failure",e) ;
        }
        return result ;
    }
    /**
     * 读取离线单据：主表中键值为keyValue的一行和它的明细，表名加"_"和离线标记，与存入时相同
     */
    public static SearchBillResult getBillLocal(String funId, Object keyValue) {
        // Runs with no transaction and no table-existence check, and it needs getAppFun to find
        // the function. The master is the first row whose key equals keyValue, or null when none
        // matches, and the details are all rows whose foreign key equals keyValue.
        AppFun appFun = getAppFun(funId);
        String mark = "_" + appFun.getOfflineMark();
        List<Map> masters = ApiManager.getInstance().readList("select * from " + appFun.getTableName() + mark + " where " + appFun.getKeyColumn() + "=?", new Object[]{keyValue});
        SearchBillResult result = new SearchBillResult();
        result.setFunId(funId);
        result.setMaster(masters != null && masters.size() > 0 ? masters.get(0) : null);
        result.setDetaileds(ApiManager.getInstance().readList("select * from " + appFun.getDetailedTableName() + mark + " where " + appFun.getForeignKeyColumn() + "=?", new Object[]{keyValue}));
        return result;
    }

    /*
     * 删除离线数据库中的单据
     * */


    public synchronized static void deleteBillLocal(AppFun appfun,List<ApproveParameter> parameters, WebApi api)
    {
        // Each parameter gets its own transaction. The master and detail rows with the bill's key
        // are deleted, and the transaction is marked successful only when both deletes report
        // success. Items whose master has no key produce no result entry. Success and failure
        // entries both carry result code 6000 and differ only in the message.
        try {

            String billTable = appfun.getTableName()+"_"+appfun.getOfflineMark();
            String billDetailedTable = appfun.getDetailedTableName()+"_"+appfun.getOfflineMark();
            String keyColumn = appfun.getKeyColumn() ;
            String detailedForeign = appfun.getForeignKeyColumn() ;
            String codeColumn = appfun.getCodeColumn() ;
            List<ApproveResult> resultList = new ArrayList<>() ;
            for (ApproveParameter item:parameters
                 ) {
                ApiManager.getInstance().beginTransaction();
                ApproveResult result = new ApproveResult();

                Object data = StringUtil.getData(item.getMaster(),keyColumn) ;
                if (StringUtil.isNotEmpty(data)){
                    boolean flag = ApiManager.getInstance().delete(billTable,keyColumn+"=?",new Object[]{data}) ;
                    boolean flagDetailed =  ApiManager.getInstance().delete(billDetailedTable,detailedForeign+"=?",new Object[]{data}) ;
                    if(flag&&flagDetailed)
                    {
                        result.setBillCode(StringUtil.getData(item.getMaster(),codeColumn,"")) ;
                        result.setMsg("-删除离线单据成功");
                        result.setResultCode(6000);
                        result.setBillId(item.getBillId());
                        result.setBillName(item.getBillName());
                        resultList.add(result);
                        ApiManager.getInstance().setTransactionSuccessful() ;
                    }
                    else{
                        result.setBillCode(StringUtil.getData(item.getMaster(),codeColumn,"")) ;
                        result.setMsg("-删除离线单据出错");
                        result.setResultCode(6000);
                        result.setBillId(item.getBillId());
                        result.setBillName(item.getBillName());
                        resultList.add(result);
                    }

                }
                ApiManager.getInstance().endTransaction();

            }
            // UpdateInventoryInfo runs with isRemove true for every parameter, including ones
            // skipped or failed above, which gives back each bill's quantities to the offline
            // stock.
            for (ApproveParameter item:parameters
                 ) {
                SaveBillParameter saveBillParameter = new SaveBillParameter() ;
                saveBillParameter.setBillId(item.getBillId().toString());
                saveBillParameter.setBillName(item.getBillName());
                saveBillParameter.setMaster(item.getMaster());
                saveBillParameter.setDetailed(item.getDetailed());
                UpdateInventoryInfo(appfun,saveBillParameter,true);
            }

            // The listener gets code 6000 with the result list as JSON. Without a listener, the
            // results are not delivered anywhere.
            if(api.getListener()!=null){
                BaseResultEntity entity = new BaseResultEntity<>();
                entity.setCode(6000);
                entity.setContent(JsonUtil.toJson(resultList));
                api.getListener().onNext(entity);
            }
        }catch (Exception e)
        {
            // On an exception, the current transaction is ended and the listener receives code -1
            // with the exception itself as content.
            ApiManager.getInstance().endTransaction();
            if(api.getListener()!=null){
                BaseResultEntity entity = new BaseResultEntity<>();
                entity.setCode(-1);
                entity.setContent(e);
                api.getListener().onNext(entity);
            }
            AppUtil.Toast(null,"DeleteBillLocal:",e) ;
        }
    }
    /*
     * 保存离线数据库单据
     * type : 0 :update  1: NEW   2: MODIFY
     * */
    public synchronized static boolean SaveBillLocal(String funId, SaveBillParameter saveBillParameter, Map saved, int type)
    {
        // Only type 0 uses saved; types 1 and 2 read the master and details from
        // saveBillParameter. Any other type, such as 3, returns false without touching the
        // database.
        switch (type)
        {
            case 0:
                return updateBillLocal(funId, saveBillParameter.getMaster(), saved) ;
            case 1:
                return newBillLocal(funId,saveBillParameter.getMaster(),saveBillParameter.getDetailed()) ;
            case 2:
                return modifyBillLocal(funId, saveBillParameter.getMaster(), saveBillParameter.getDetailed()) ;
        }
        return false ;

    }
    /*
     *
     * 更新离线库存信息
     *
     * **/
    public synchronized static void UpdateInventoryInfo(AppFun appFun,SaveBillParameter saveBillParameter,boolean isRemove)
    {
        // Adjusts the Off@Line@Qty column of the project's inventory table for each detail row. It
        // reads the good id, quantity and store id, looks up the matching inventory row, and
        // writes the new total. Nothing happens when AppUtil.ProjectId has no InventoryInfo or its
        // table is not listed in OfflineTable. Errors are toasted, and updates already executed
        // stay, because no transaction is opened here.
        try {
            InventoryInfo inventoryInfo = getCurrInventoryInfo() ;
            if(inventoryInfo!=null){
                String table = inventoryInfo.getTableName() ;
                if(StringUtil.isNotEmpty(table)&&getOfflineTable(table)!=null){
                    //读取库存设置
                    String funId = appFun.getId().toString() ;
                    String goodColumn = inventoryInfo.getGoodColumn() ;
                    String storeColumn = inventoryInfo.getStoreColumn() ;

                    //读取主表仓库设置
                    MasterControl masterStoreControl = getMasterStoreControl(funId) ;
                    // A detail-level store control wins for each row; otherwise the master's store
                    // value is used. With neither, the store id stays null.
                    Object mStoreId = null;
                    if(masterStoreControl!=null){
                        mStoreId = StringUtil.getData(saveBillParameter.getMaster(),masterStoreControl.getColumnName()) ;
                    }
                    DetailedControl goodControl = getGoodControl(funId) ;
                    DetailedControl qtyControl = getQtyControl(funId) ;
                    DetailedControl storeControl = getDetailedStoreControl(funId) ;

                    for (Map detail:saveBillParameter.getDetailed()
                    ) {
                        // A row without a quantity counts as 0.
                        Double qty = StringUtil.getData(detail, qtyControl.getColumnName(), 0.0);
                        Object gId = StringUtil.getData(detail,goodControl.getColumnName()) ;
                        Object sId = null ;
                        if(storeControl!=null){
                            sId = StringUtil.getData(detail,storeControl.getColumnName()) ;
                        }
                        else{
                            if(mStoreId!=null)
                                sId = mStoreId ;
                        }
                        // The store filter is added only when InventoryInfo names a store column.
                        // A null store id renders as "= null", which matches no row in SQL.
                        String from = "" ;
                        if(StringUtil.isNotEmpty(storeColumn))
                            from = " and "+storeColumn+"="+sqlValue(sId) ;
                        // The current offline quantity comes from the first matching row, or 0
                        // when none exists. In that case the UPDATE below matches nothing, so no
                        // row is created.
                        Map dataMap = ApiManager.getInstance().readFirst("select * from "+table+" where "+goodColumn+"="+sqlValue(gId)+from) ;
                        Double offLineQty = 0.0 ;
                        if(dataMap!=null){
                            offLineQty = StringUtil.getData(dataMap,"Off@Line@Qty",0.0);
                        }

                        // Saving subtracts the bill quantity and removing adds it back. With a
                        // stored 10 and a qty of 3, a save writes 7 and a delete writes 13.
                        String sql = "update "+table+" set [Off@Line@Qty]="+
                                (isRemove?(qty+offLineQty):(offLineQty-qty))+ " where "+goodColumn+"="+sqlValue(gId)+from ;
                        ApiManager.getInstance().execSQL(sql);
                        //如果是调拨单需要修改调入仓库
                        if("调拨单".equals(appFun.getMark()))
                        {
                            // The second store comes from the detail DC control first, then the
                            // master DC control. Its quantity moves the opposite way to the first
                            // store: with a stored 5 and a qty of 3, a save writes 8 and a removal
                            // writes 2.
                            Double offLineQty1=0.0;
                            MasterControl masterDCStoreControl = getMasterDCStoreControl(funId) ;
                            DetailedControl detailedDCStoreControl = getDetailedDCStoreControl(funId) ;
                            Object sIdDC = null ;
                            if(detailedDCStoreControl!=null){
                                sIdDC = StringUtil.getData(detail,detailedDCStoreControl.getColumnName()) ;
                            }
                            else if(masterDCStoreControl!=null){
                                sIdDC = StringUtil.getData(saveBillParameter.getMaster(),masterDCStoreControl.getColumnName()) ;
                            }
                            from = "" ;
                            if(StringUtil.isNotEmpty(storeColumn))
                                if(StringUtil.isEmpty(from))
                                    from = " and "+storeColumn+"="+sqlValue(sIdDC) ;
                                else
                                    from = storeColumn+"="+sqlValue(sIdDC) ;
                            Map dataMap1 = ApiManager.getInstance().readFirst("select * from "+table+" where "+goodColumn+"="+sqlValue(gId)+from) ;
                            if(dataMap1!=null){
                                offLineQty1 = StringUtil.getData(dataMap1,"Off@Line@Qty",0.0);
                            }

                            String sql1 = "update " +
                                    table+" set [Off@Line@Qty]="+
                                    (isRemove?(offLineQty1-qty):(offLineQty1+qty))+ " where "+goodColumn+"="+sqlValue(gId)+from ;
                            ApiManager.getInstance().execSQL(sql1);
                        }

                    }
                }
            }

        }catch (Exception e)
        {
            AppUtil.Toast(null,"CacheUtil UpdateInventoryInfo:",e) ;
        }
    }

    /**
     * Renders a value for the concatenated SQL. Null, numbers and booleans go through
     * String.valueOf, so null becomes the word null and 12 becomes 12. Anything else goes through
     * DatabaseUtils.sqlEscapeString, which wraps the text in single quotes and doubles inner
     * quotes: O'Neil becomes 'O''Neil'.
     */
    private static String sqlValue(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean)
            return String.valueOf(value);
        return DatabaseUtils.sqlEscapeString(value.toString());
    }

    /**
     * The shorter overloads pass a null key and default force and withKey to true before
     * delegating to ApiManager.createTable.
     */
    public static boolean createTable(Class<?> type){
        return createTable(null,type,true,true);
    }
    public static boolean createTable(Class<?> type, Boolean withKey){
        return createTable(null,type,true, withKey);
    }
    public static boolean createTable(String key,Class<?> type){
        return createTable(key,type,true,true);
    }
    public static boolean createTable(String key,Class<?> type, Boolean force, Boolean withKey){
        return ApiManager.getInstance().createTable(key,type,force, withKey);
    }

    public static <T> Collection<T> insertOrUpdate(String key, Collection<T> data){
        return insertOrUpdate(key,data,null);
    }
    /**
     * A null or empty collection returns null without calling ApiManager.
     */
    public static <T> Collection<T> insertOrUpdate(String key, Collection<T> data, Class<?> type){
        if(data==null||data.size()<1)
            return null ;
        return ApiManager.getInstance().insertOrUpdate(key,data);
    }
    /**
     * Reads all rows for the type's table, with no existence check at this level.
     */
    private static <T> List<T> readTable(Class<T> type){
        return ApiManager.getInstance().readTable(type);
    }
    private static <T> List<T> readList(String cmd,Class<T> type){
        return readList(cmd,type,"") ;
    }
    private static <T> List<T> readList(String cmd,Class<T> type,String table){
        return readList(cmd,null,type,table);
    }
    private static <T> List<T> readList(String cmd,Object[] value, Class<T> type){
        return readList(cmd,value,type,"") ;
    }
    /**
     * Shared rule for readList, readOneInt and readOne: a non-empty table name is checked for
     * existence first, and null is returned when the table is missing. An empty name runs the
     * query directly. Callers therefore get null, not an empty list, for a missing table.
     */
    private static <T> List<T> readList(String cmd,Object[] value, Class<T> type,String table){
        if(StringUtil.isNotEmpty(table)){
            if(isTableExit(table))
                return ApiManager.getInstance().readList(cmd,value,type);
            else
                return null ;
        }
        else
            return ApiManager.getInstance().readList(cmd,value,type);

    }
    private static Integer readOneInt(String cmd){
        return readOneInt(cmd,null,"");
    }
    private static Integer readOneInt(String cmd, String table){
        return readOneInt(cmd,null,table) ;
    }
    private static Integer readOneInt(String cmd, Object[] value){
        return readOneInt(cmd,value,"");
    }
    /**
     * Callers that assign the result to an int rely on the table existing; getCheckFun and getRole
     * check FunTypeRole before querying.
     */
    private static Integer readOneInt(String cmd, Object[] value, String table){
        if(StringUtil.isNotEmpty(table)){
            if(isTableExit(table))
                return ApiManager.getInstance().readOneInt(cmd,value);
            else
                return null ;
        }
        else
            return ApiManager.getInstance().readOneInt(cmd,value);
    }
    private static Object readOne(String cmd){
        return readOne(cmd,"");
    }
    private static Object readOne(String cmd, String table){
        return readOne(cmd,null,table) ;
    }
    private static Object readOne(String cmd, Object[] value){
        return readOne(cmd,value,"");
    }
    private static Object readOne(String cmd, Object[] value, String table){
        if(StringUtil.isNotEmpty(table)){
            if(isTableExit(table))
                return ApiManager.getInstance().readOne(cmd,value);
            else
                return null ;
        }
        else
            return ApiManager.getInstance().readOne(cmd,value);
    }

    private static <T> T readObject(String cmd,Class<T> type){
        return readObject(cmd,type,"");
    }
    private static <T> T readObject(String cmd,Class<T> type,String table){
        return readObject(cmd,null,type,table) ;
    }
    private static <T> T readObject(String cmd,Object[] value, Class<T> type){
        return readObject(cmd,value,type,"") ;
    }
    /**
     * Unlike the other helpers, this passes the table name to ApiManager.readObject instead of
     * checking existence here.
     */
    private static <T> T readObject(String cmd,Object[] value, Class<T> type,String table){
        return ApiManager.getInstance().readObject(cmd,value,type,table);
    }
    /**
     * Builds funMap entries from the field named keyName, then writes the data. For key "Fun" and
     * ids 7, 9, 7, it stores "Fun_7"→0 and "Fun_9"→1; the repeated 7 keeps 0 and does not advance
     * the counter. Entries from earlier calls are not replaced. A missing field is logged, and
     * nothing is written.
     */
    public static <T> void writeData(String key, Collection<T> data, Class<T> type, String keyName){
        Field field = null;
        try {
            field = type.getDeclaredField(keyName);
        } catch (NoSuchFieldException e) {
            Logger.d(e);
        }
        if(field!=null){
            try {
                int i = 0;
                field.setAccessible(true);
                for (T item:data) {
                    Object key0 = field.get(item);
                    if(!funMap.containsKey(key+"_"+key0.toString())){
                        funMap.put(key+"_"+key0.toString(),i);
                        i++;
                    }
                }
                // This writes to the database only. getCache(key, id) reads the list stored in map
                // under key, so that list has to be put there separately with addCache.
                writeData(key,data);
            } catch (IllegalAccessException e) {
                Logger.d(e);
            }
        }
    }


    /**
     * The unchecked cast means a stored value of another type fails with ClassCastException where
     * the caller assigns it, not inside this method.
     */
    public static <T> T getCache(String key) {
        if(map.containsKey(key) )
            return (T) map.get(key);
        return null ;
    }
    /**
     * The key is matched against each DBSystem's getKey inside the list stored under "DBSystem";
     * it is not used as a map key. The first match is returned, and null is returned when there is
     * no match or no list.
     */
    public static DBSystem getDBCache(String key) {
        Object object = DBMap.get("DBSystem") ;
        if(object!=null)
        {
            List<DBSystem> list = (List<DBSystem>) object ;
            for (DBSystem db:list
            ) {
                if(db.getKey()!=null&&db.getKey().equals(key)){
                    return db ;
                }
            }
        }
        return null ;
    }
    /**
     * Each typed getCache casts the stored value, so a value of a different type throws
     * ClassCastException. A missing or null value yields def.
     */
    public static Bitmap getCache(String key, Bitmap def){
        Bitmap result = (Bitmap) getCache(key) ;
        return result!=null ?result:def;
    }

    public static Double getCache(String key, Double def){
        Double result = (Double) getCache(key) ;
        return result!=null ?result:def;
    }
    public static Integer getCache(String key, Integer def){
        Integer result = (Integer) getCache(key) ;
        return result!=null ?result:def;
    }
    public static Long getCache(String key, Long def){
        Long result = (Long) getCache(key) ;
        return result!=null ?result:def;
    }
    public static Date getCache(String key, Date def){
        Date result = (Date) getCache(key) ;
        return result!=null ?result:def;
    }
    /**
     * A Boolean value is returned as is. Strings are parsed case-insensitively: "1", "t" and
     * "TRUE" give true, while "0", "f" and "false" give false. Anything else, such as "yes" or an
     * Integer 1, yields def.
     */
    public static Boolean getCache(String key, Boolean def){
        Object object = getCache(key);
        if(object instanceof Boolean)
            return (Boolean) object ;
        if(object instanceof String){
            String str = object.toString().toLowerCase() ;
            switch (str){
                case "1":
                case "t":
                case "true":
                    return true ;
                case "0":
                case "f":
                case "false":
                    return false ;
            }
        }
        return def;
    }
    /**
     * Looks up the position for key_id in funMap and returns that element of the list cached under
     * key. It returns null when no list is cached, no index exists, or the index is past the end.
     * With "Fun_9"→1 and a two-element list, it returns the second element.
     */
    public static <T> T getCache(String key, String id){
        List<T> list=getCache(key) ;
        if(list!=null){
            if(funMap.containsKey(key+"_"+id)){
                Integer index = funMap.get(key+"_"+id);
                if(index!=null&&index>-1&&list.size()>index){
                    return (T) list.get(index);
                }
            }
        }
        return null ;
    }

    /*
     * 从数据库读取离线信息
     * */
    public static List<OffLineGroup> getOffLineGroup() {
        // Returns groups ordered by Serial, or null when OffLineGroup does not exist.
        return  CacheUtil.readList("SELECT * FROM OffLineGroup ORDER By Serial",null,OffLineGroup.class,"OffLineGroup") ;
    }
    /**
     * UpdateInventoryInfo treats a non-null result here as the sign that the inventory table is
     * kept offline.
     */
    public static OfflineTable getOfflineTable(String tabelName) {
        return  CacheUtil.readObject("select * from OfflineTable where tableName=?",new Object[]{tabelName},OfflineTable.class,"OfflineTable") ;
    }
    public static List<OfflineTable> getOfflineTable() {
        return  CacheUtil.readList("select * from OfflineTable",OfflineTable.class,"OfflineTable") ;
    }
    public static List<PrintDevices> getPrinter() {
        return  CacheUtil.readList("select * from PrintDevices",PrintDevices.class,"PrintDevices") ;
    }

    public static List<PrintTemplate> getPrintTemplate(Long funId) {
        return  CacheUtil.readList("select * from PrintTemplate where funId=?",new Object[]{funId},PrintTemplate.class,"PrintTemplate") ;
    }
    public static List<RemotePrinterOption> getRemotePrinterOption(Long funId) {
        // Both printer-option queries filter by AppUtil.ResId, which setCurrentUser maintains and
        // clear blanks, so they find no rows after a logout.
        return  CacheUtil.readList("select * from RemotePrinterOption where resId=? and funId=?",new Object[]{AppUtil.ResId,funId},RemotePrinterOption.class,"RemotePrinterOption") ;
    }
    public static List<BluetoothPrinterOption> getBluetoothPrinterOption(Long funId) {
        return  CacheUtil.readList("select * from BluetoothPrinterOption where resId=? and funId=?",new Object[]{AppUtil.ResId,funId},BluetoothPrinterOption.class,"BluetoothPrinterOption") ;
    }

    /**
     * Requires both OffLineRecord and the named table to exist. It returns the matching record's
     * lastDate text, or null otherwise.
     */
    public static String getOfflineTabelDate(String tabelName) {
        if(StringUtil.isNotEmpty(tabelName) && ApiManager.getInstance().isTableExist("OffLineRecord") && ApiManager.getInstance().isTableExist(tabelName)) {
            OffLineRecord offLineRecord = CacheUtil.readObject("select lastDate from OffLineRecord where tableName=?", new Object[]{tabelName},OffLineRecord.class) ;
            if(offLineRecord!=null)
                return offLineRecord.getLastDate() ;
        }
        return null ;
    }
    /*
     * 获取离线数据库最新updatestamp
     *
     * */

    public static Object getOfflineStampValue(OfflineTable offlineItem) {
        // Queries only when a stamp column is named, the table exists and the table has that
        // column. The names are bracketed so that they are read as identifiers.
        if(StringUtil.isNotEmpty(offlineItem.getStampColumn()) && ApiManager.getInstance().isTableExist(offlineItem.getTableName())
                &&ApiManager.getInstance().getColumnList(offlineItem.getTableName()).contains(offlineItem.getStampColumn())) {
            return readOne("select max([" + offlineItem.getStampColumn() + "]) from [" + offlineItem.getTableName() + "]");
        }
        return null ;
    }
    /*
     * 获取离线数据库最新updatestamp
     *
     * */

    public static Object getOfflineStampValue(OffLineItem offlineItem) {
        if(StringUtil.isNotEmpty(offlineItem.getStampColumn()) && ApiManager.getInstance().isTableExist(offlineItem.getTableName())
                &&ApiManager.getInstance().getColumnList(offlineItem.getTableName()).contains(offlineItem.getStampColumn())) {
            // A Long maximum is turned into a Date using Date(long), which reads it as
            // milliseconds since the epoch; other types are returned as read.
            Object object = readOne("select max([" + offlineItem.getStampColumn() + "]) from [" + offlineItem.getTableName() + "]");
            if(object instanceof Long) {
                object = new Date((Long) object) ;
            }
            return object ;
        }
        return null ;
    }



    /**
     * The AppFun queries differ only in the funTypeId filter, 1 to 5, and each comes as an AppFun
     * list and a Map list.
     */
    public static List<AppFun> getBillFun() {
        return  CacheUtil.readList("select * from AppFun where funTypeId=?",new Object[]{1},AppFun.class,"AppFun") ;
    }
    public static List<Map> getBillFunMap() {
        return  CacheUtil.readList("select * from AppFun where funTypeId=?",new Object[]{1},Map.class,"AppFun") ;
    }
    public static List<AppFun> getBillSearch() {
        return  CacheUtil.readList("select * from AppFun where funTypeId=?",new Object[]{2},AppFun.class,"AppFun") ;
    }
    public static List<Map> getBillSearchMap() {
        return  CacheUtil.readList("select * from AppFun where funTypeId=?",new Object[]{2},Map.class,"AppFun") ;
    }

    public static List<AppFun> getAppInfoFun() {
        return  CacheUtil.readList("select * from AppFun where funTypeId=?",new Object[]{3},AppFun.class,"AppFun") ;
    }

    public static List<FunCheck> getFunCheck(String funId){
        return  CacheUtil.readList("select * from FunCheck where funId=?",new Object[]{funId},FunCheck.class,"FunCheck") ;
    }

    public static List<FunCheckDetailed> getFunCheckDetailed(String checkId){
        return  CacheUtil.readList("select * from FunCheckDetailed where checkId=?",new Object[]{checkId},FunCheckDetailed.class,"FunCheckDetailed") ;
    }

    public static List<FunCheckFilter> getFunCheckFilter(String checkId){
        return  CacheUtil.readList("select * from FunCheckFilter where checkId=?",new Object[]{checkId},FunCheckFilter.class,"FunCheckFilter") ;
    }

    public static List<FunCheckMasterMapping> getFunCheckMasterMapping(String checkId){
        return  CacheUtil.readList("select * from FunCheckMasterMapping where checkId=?",new Object[]{checkId},FunCheckMasterMapping.class,"FunCheckMasterMapping") ;
    }

    public static List<FunCheckDetailedMapping> getFunCheckDetailedMapping(String checkId){
        return  CacheUtil.readList("select * from FunCheckDetailedMapping where checkId=?",new Object[]{checkId},FunCheckDetailedMapping.class,"FunCheckDetailedMapping") ;
    }



    public static List<Map> getAppInfoFunMap() {
        return  CacheUtil.readList("select * from AppFun where funTypeId=?",new Object[]{3},Map.class,"AppFun") ;
    }
    public static List<AppFun> getAppInfoSearch() {
        return  CacheUtil.readList("select * from AppFun where funTypeId=?",new Object[]{4},AppFun.class,"AppFun") ;
    }
    public static List<Map> getAppInfoSearchMap() {
        return  CacheUtil.readList("select * from AppFun where funTypeId=?",new Object[]{4},Map.class,"AppFun") ;
    }
    public static List<AppFun> getReportFun() {
        return  CacheUtil.readList("select * from AppFun where funTypeId=?",new Object[]{5},AppFun.class,"AppFun") ;
    }
    public static List<Map> getReportFunMap() {
        return  CacheUtil.readList("select * from AppFun where funTypeId=?",new Object[]{5},Map.class,"AppFun") ;
    }

    /**
     * type selects the source table: 1 MasterControl, 2 DetailedControl, 3 AppDefault, 4
     * AppReportFilter, 5 InfoControl, 6 InfoDetailedControl, 7 ApiControl, 8 FunCheckFilter, 9
     * FunCheckDetailed, 10 SignControl. Any other value gives null. Cases 8 to 10 pass no table
     * name to readObject.
     */
    public static BillItem getBillItem(Long Id, Long type) {
        switch (type.intValue()){
            case 1:
                return BillItem.createBill(CacheUtil.readObject("select * from MasterControl where id=?",new Object[]{Id},MasterControl.class,"MasterControl")) ;
            case 2:
                return BillItem.createBill(CacheUtil.readObject("select * from DetailedControl where id=?",new Object[]{Id},DetailedControl.class,"DetailedControl")) ;
            case 3:
                return BillItem.createBill(CacheUtil.readObject("select * from AppDefault where id=?",new Object[]{Id},AppDefault.class,"AppDefault")) ;
            case 4:
                return BillItem.createBill(CacheUtil.readObject("select * from AppReportFilter where id=?",new Object[]{Id},AppReportFilter.class,"AppReportFilter")) ;
            case 5:
                return BillItem.createBill(CacheUtil.readObject("select * from InfoControl where id=?",new Object[]{Id},InfoControl.class,"InfoControl")) ;
            case 6:
                return BillItem.createBill(CacheUtil.readObject("select * from InfoDetailedControl where id=?",new Object[]{Id},InfoDetailedControl.class,"InfoDetailedControl")) ;
            case 7:
                return BillItem.createBill(CacheUtil.readObject("select * from ApiControl where id=?",new Object[]{Id},ApiControl.class,"ApiControl")) ;
            case 8:
                return BillItem.createBill(CacheUtil.readObject("select * from FunCheckFilter where id=?",new Object[]{Id},FunCheckFilter.class)) ;
            case 9:
                return BillItem.createBill(CacheUtil.readObject("select * from FunCheckDetailed where id=?",new Object[]{Id},FunCheckDetailed.class)) ;
            case 10:
                return BillItem.createBill(CacheUtil.readObject("select * from SignControl where id=?",new Object[]{Id},SignControl.class)) ;

        }
        return null ;
    }
    /*
     * 新增OptionRole
     * */
    public static boolean SaveOptionResult(OptionRole optionRole) {
        // Wraps the role in a one-element list for insertOrUpdate and returns true whatever the
        // write did.
        List<OptionRole> list = new ArrayList<>() ;
        list.add(optionRole) ;
        insertOrUpdate("OptionRole",list) ;
        return true ;
    }
    /*
    * 获取OptionRole
    * */
    public static boolean getOptionRoleValue(OptionRoleEnum optionRole) {
        return getOptionRoleValue(optionRole.getCode(),true) ;
    }
    public static boolean getOptionRoleValue(String optionCode) {
        return getOptionRoleValue(optionCode,true) ;
    }
    public static boolean getOptionRoleValue(OptionRoleEnum optionCode,boolean def) {
        return getOptionRoleValue(optionCode.getCode(),def) ;
    }
    /**
     * A missing role yields def, and the shorter overloads pass true as def.
     */
    public static boolean getOptionRoleValue(String optionCode,boolean def) {
        OptionRole role = CacheUtil.getOptionRole(optionCode) ;
        return role!=null ? role.isValue() :def;
    }
    public static OptionRole getOptionRole(String optionCode) {
        // Filtered by the current ERP user's id, so an ERP user must be set first.
        OptionRole role = CacheUtil.readObject("select * From OptionRole where userId=? and optionCode=?", new Object[]{CacheUtil.getCurrentErpUser().getUserId(),optionCode},OptionRole.class,"OptionRole") ;
        return role ;
    }

    public static List<AppOptionRole> getAppOptionRole() {
        return CacheUtil.readList("select * From AppOptionRole ",AppOptionRole.class,"AppOptionRole") ;
    }
    public static List<Menu> getMenuList(){
        return CacheUtil.readList("select * From BillMenu",null,Menu.class,"BillMenu");
    }

    public static List<AdminForbidFun> getAdminForbidFunList(){
        // Filtered by the current project's id, so a project must be set first.
        return CacheUtil.readList("select * From AdminForbidFun where projectId=?",new Object[]{CacheUtil.getCurrentAppProject().getId()},AdminForbidFun.class,"AdminForbidFun");
    }

    public static boolean isTableExit(String table){
        return ApiManager.getInstance().isTableExist(table) ;
    }
    public static List<Menu> getReportMenuList(){
        return CacheUtil.readList("select * From ReportMenu",null,Menu.class,"ReportMenu");
    }

    public static List<PriceRole> getPriceRole() {
        return CacheUtil.readList("select * From PriceRole where userId=?",new Object[]{CacheUtil.getCurrentErpUser().getUserId()},PriceRole.class,"PriceRole") ;
    }
    public static boolean getAddRole(Long funId) {
        return getRole(funId,"add") ;
    }
    public static boolean getAlterRole(Long funId) {
        return getRole(funId,"alter") ;
    }
    public static boolean getBrowerrRole(Long funId) {
        return getRole(funId,"brower") ;
    }
    public static boolean getDeleteRole(Long funId) {
        return getRole(funId,"delete") ;
    }
    public static boolean getShareRole(Long funId) {
        return getRole(funId,"Share") ;
    }
    public static boolean getCopyRole(Long funId) {
        return getRole(funId,"Copy") ;
    }
    public static boolean getOtherRole(Long funId) {
        return getRole(funId,"other") ;
    }
    public static boolean getExportRole(Long funId) {
        return getRole(funId,"export") ;
    }
    /**
     * An empty funId becomes -1. A non-numeric one throws NumberFormatException from
     * Long.parseLong.
     */
    public static boolean getPrintRole(String funId) {
        return getPrintRole(StringUtil.isNotEmpty(funId)?Long.parseLong(funId):-1) ;
    }
    public static boolean getPrintRole(Long funId) {
        return getRole(funId,"print") ;
    }
    public static boolean getApproveRole(String funId) {
        return getApproveRole(StringUtil.isNotEmpty(funId)?Long.parseLong(funId):-1) ;
    }
    public static boolean getApproveRole(Long funId) {
            return getRole(funId,"approve") ;
    }

    /**
     * Checks FunTypeRole for the current ERP user. A missing table, or no rows for this user and
     * function, allows access, and a null type counts as Bill. For Report, access is allowed when
     * there is no roleId 4 row or one has Value=1. For the bill kinds, fewer than three rows with
     * roleId 1, 2 or 4 allows access, so two rows give true; with three, any Value=1 is needed, so
     * three Value=0 rows give false. Other types give false.
     */
    public static boolean getCheckFun(Long funId,AppFunTypeEnum appFunTypeEnum ){
        if(isTableExit("FunTypeRole")) {
            int count = readOneInt("select count(*) from FunTypeRole where userId=? and funId=?",new Object[]{CacheUtil.getCurrentErpUser().getUserId(),funId}) ;
            if(count==0)
                return true ;
            if(appFunTypeEnum==null)
                appFunTypeEnum=AppFunTypeEnum.Bill;
            switch (appFunTypeEnum) {
                case Report:
                    int count1 = readOneInt("select count(*) from FunTypeRole where userId=? and funId=? and roleId in (4)",new Object[]{CacheUtil.getCurrentErpUser().getUserId(),funId}) ;
                    if(count1==0)
                        return true ;
                    int count2 = readOneInt("select count(*) from FunTypeRole where Value=1 and userId=? and funId=? and roleId in (4)",new Object[]{CacheUtil.getCurrentErpUser().getUserId(),funId}) ;
                    return  count2>0;
                case Bill:
                case SearchBill:
                case SearchTrail:
                case Premise:
                case Info:
                case SearchInfo:
                    int count3 = readOneInt("select count(*) from FunTypeRole where userId=? and funId=? and roleId in (1,2,4)",new Object[]{CacheUtil.getCurrentErpUser().getUserId(),funId}) ;
                    if(count3<3)
                        return true ;
                    int count4 = readOneInt("select count(*) from FunTypeRole where Value=1 and userId=? and funId=? and roleId in (1,2,4)",new Object[]{CacheUtil.getCurrentErpUser().getUserId(),funId}) ;
                    return  count4>0;
                default:
                    return false ;
            }
        }
        else
            return true ;

    }


    /**
     * Access is allowed unless a specific row says otherwise. A missing table, an empty table, or
     * no row matching the user, function and role code gives true; otherwise the row's value
     * decides. A row with roleCode "add" and a false value makes getAddRole false. The codes are
     * passed literally, and "Share" and "Copy" are capitalised unlike the others.
     */
    public static boolean getRole(Long funId, String key) {
        int count = 0 ;
        if(isTableExit("FunTypeRole")) {
            count =  readOneInt("select count(*) from FunTypeRole") ;
        }
        else
            return true ;
        if(count>0) {
            count = readOneInt("select count(*) from FunTypeRole where userId=? and funId=? and roleCode=?",new Object[]{CacheUtil.getCurrentErpUser().getUserId(),funId,key}) ;
            if(count==0)
                return true ;
            FunTypeRole role = readObject("select * From FunTypeRole where userId=? and funId=? and roleCode=?", new Object[]{CacheUtil.getCurrentErpUser().getUserId(),funId,key},FunTypeRole.class) ;
            return  role!=null?role.isValue():false;
        }
        return true ;
    }

    /**
     * Flattens every MenuItem of every Menu into a read-only, visible, unbound MasterControl
     * carrying the item's id, name as label and open mode. It returns an empty list when there are
     * no menus.
     */
    public static List<MasterControl> getSettingControl() {



        List<MasterControl> result = new ArrayList<>() ;
        List<Menu> menuList = readTable(Menu.class);
        if(menuList!=null&&menuList.size()>0){
            for (Menu menu:menuList
                 ) {
                for (MenuItem item:menu.getItems()
                     ) {
                    MasterControl masterControl = new MasterControl() ;
                    masterControl.setId(item.getId());
                    masterControl.setLabel(item.getName());
                    masterControl.setOpenMode(item .getOpenMode());
                    masterControl.setIsReadOnly(true);
                    masterControl.setVisible(true);
                    masterControl.setBind(false);


                    masterControl.setIsNotNull(true);
                    masterControl.setIsSelect(false);

                    result.add(masterControl);
                }
            }
        }
        return  result ;
    }
    public static List<SignControl> getSignControl(String signId) {
        // Returns the sign controls for one SignId in Serial order, or null when the SignControl
        // table is missing.
        return  CacheUtil.readList("select * from SignControl where SignId=? order by Serial",new Object[]{signId},SignControl.class,"SignControl") ;
    }
    /**
     * A null id yields an empty string instead of a query; getControlName, getMarkName and
     * getWebApi follow the same rule.
     */
    public static String getDataType(Long id) {
        return id!=null?getDataType(id.toString()):"";
    }
    public static String getDataType(String id) {
        AppData appData = readObject("select * From AppData where id=?",new Object[]{id},AppData.class,"AppData") ;
        return appData!=null?appData.getName():"";
    }

    public static AppFun getAppFun(String id) {
        return readObject("select * From AppFun where id=?",new Object[]{id},AppFun.class,"AppFun") ;
    }

    public static AppInfo getAppInfo(String id) {
        return readObject("select * From AppInfo where id=?",new Object[]{id},AppInfo.class,"AppInfo") ;
    }

    public static LabelInfo getLabelInfo(String id) {
        return readObject("select * From LabelInfo where labelId=?",new Object[]{id},LabelInfo.class,"LabelInfo") ;
    }

    public static InventoryInfo getInventoryInfo(String id) {
        return readObject("select * From InventoryInfo where projectId=?",new Object[]{id},InventoryInfo.class,"InventoryInfo") ;
    }

    /**
     * An empty AppUtil.ProjectId returns null without a query, which makes UpdateInventoryInfo
     * skip all stock changes.
     */
    public static InventoryInfo getCurrInventoryInfo() {
        if(StringUtil.isNotEmpty(AppUtil.ProjectId))
            return readObject("select * From InventoryInfo where projectId=?",new Object[]{AppUtil.ProjectId},InventoryInfo.class,"InventoryInfo") ;
        else
            return null ;
    }

    public static String getControlName(Long id) {
        return id!=null?getControlName(id.toString()):"";
    }
    public static String getControlName(String id) {
        // Cached under "AppControl_" plus the id. A missing control is cached as null and looked
        // up again on each call, and its name comes back as "".
        AppControl appControl =  (AppControl) getCache("AppControl_"+id) ;
        if(appControl==null)
        {
            appControl = readObject("select * From AppControl where id=?",new Object[]{id},AppControl.class,"AppControl") ;
            addCache("AppControl_"+id,appControl);
        }
        return appControl!=null?appControl.getName():"";
    }

    public static AppApi getApi(Long id) {
        return id!=null?getApi(id.toString()):null;
    }

    /**
     * The same cache pattern as getControlName, keyed "AppApi_" plus the id. getWebApi and
     * getWebApiResultType read through it.
     */
    public static AppApi getApi(String id) {
        AppApi appApi = getCache("AppApi_"+id) ;
        if(appApi==null) {
            appApi = readObject("select * From AppApi where id=?", new Object[]{id}, AppApi.class, "AppApi");
            addCache("AppApi_" + id, appApi);
        }
        return appApi;
    }

    public static String getWebApi(Long id) {
        return id!=null?getWebApi(id.toString()):"";
    }

    /**
     * Falls back to "List<LinkedTreeMap>" when the id is null, the API is unknown, or its result
     * type is empty.
     */
    public static String getWebApiResultType(Long id) {
        if(id!=null){
            AppApi appApi = CacheUtil.getApi(id.toString()) ;
            if(appApi!=null&& StringUtil.isNotEmpty(appApi.getResultType())){
                return appApi.getResultType();
            }
        }
        return "List<LinkedTreeMap>" ;
    }

    public static String getWebApi(String id) {
        AppApi appApi = CacheUtil.getApi(id) ;
        return appApi!=null?appApi.getApiUrl():"";
    }

    public static String getMarkName(Long id) {
        return id!=null?getMarkName(id.toString()):"";
    }
    public static String getMarkName(String id) {
        // Cached under "AppControlMark_" plus the id, following the same null-miss rule as the
        // other cached lookups.
        AppControlMark appControlMark = (AppControlMark) CacheUtil.getCache("AppControlMark_"+id) ;

        if(appControlMark==null)
        {
            appControlMark = readObject("select * From AppControlMark where id=?",new Object[]{id},AppControlMark.class,"AppControlMark") ;
            CacheUtil.addCache("AppControlMark_"+id,appControlMark);
        }
        return appControlMark!=null?appControlMark.getName():"";
    }

    public static List<ApiControl> getApiControl(Long id) {
        return id!=null?getApiControl(id.toString()):null;
    }
    public static List<ApiControl> getApiControl(Integer id) {
        return id!=null?getApiControl(id.toString()):null;
    }
    public static List<Menu> getBillMenu(Integer key) {
        return readList("select * From BillMenu where menuType=? order by serial",new Object[]{key},Menu.class,"BillMenu") ;
    }
    public static List<Menu> getReportMenu(Integer key) {
        return readList("select * From ReportMenu where menuType=? order by serial",new Object[]{key},Menu.class,"ReportMenu") ;
    }
    public static List<Menu> getIncrementMenu(Integer key) {
        return readList("select * From IncrementMenu where menuType=? order by serial",new Object[]{key},Menu.class,"IncrementMenu") ;
    }

    public static List<ApiControl> getApiControl(String id) {
        return readList("select * From ApiControl where apiId=? order by serial",new Object[]{id},ApiControl.class,"ApiControl") ;
    }

    public static List<ApiManage> getApiManage(String id) {
        return readList("select * From ApiManage where manageId=? order by serial",new Object[]{id},ApiManage.class,"ApiManage") ;
    }

    public static List<MasterControl> getMasterControl(String id) {
        try {
            return readList("select * From MasterControl where funId=? order by serial",new Object[]{id},MasterControl.class,"MasterControl") ;
        }
        catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetMasterControl",e) ;
            return null ;
        }

    }

    /**
     * Returns the function's MasterControl with markId 5, cached per function id. Errors are
     * toasted and give null, which makes UpdateInventoryInfo fall back to no master store.
     */
    public static MasterControl getMasterStoreControl(String id) {
        try {
            MasterControl store = (MasterControl) getCache("MasterStoreControl_" + id);
            if (store == null) {
                store = readObject("select * From MasterControl where funId=? and markId=5", new Object[]{id}, MasterControl.class, "MasterControl");
                addCache("MasterStoreControl_" + id, store);
            }
            return store;
        }catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetMasterStoreControl",e) ;
            return null ;
        }
    }
    /**
     * Same pattern as getMasterStoreControl, with markId 6 and its own cache key.
     * UpdateInventoryInfo reads it for the second store.
     */
    public static MasterControl getMasterDCStoreControl(String id) {
        try {
            MasterControl dcStore = (MasterControl) getCache("MasterDCStoreControl_" + id);
            if (dcStore == null) {
                dcStore = readObject("select * From MasterControl where funId=? and markId=6", new Object[]{id}, MasterControl.class, "MasterControl");
                addCache("MasterDCStoreControl_" + id, dcStore);
            }
            return dcStore;
        }catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetMasterStoreControl",e) ;
            return null ;
        }
    }

    /**
     * Returns the DetailedControl with markId 30, cached under the key prefix exactly as written.
     * UpdateInventoryInfo prefers it over the master store.
     */
    public static DetailedControl getDetailedStoreControl(String id) {
        try {
            DetailedControl store = (DetailedControl) getCache("DetailedStoreContro_" + id);
            if (store == null) {
                store = readObject("select * From DetailedControl where funId=? and markId=30", new Object[]{id}, DetailedControl.class, "DetailedControl");
                addCache("DetailedStoreContro_" + id, store);
            }
            return store;
        }catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetDetailedStoreControl",e) ;
            return null ;
        }
    }
    /**
     * Returns the DetailedControl with markId 31, cached per function. It is checked before
     * getMasterDCStoreControl for the second store.
     */
    public static DetailedControl getDetailedDCStoreControl(String id) {
        try {
            DetailedControl store = (DetailedControl) getCache("DetailedDCStoreControl_" + id);
            if (store == null) {
                store = readObject("select * From DetailedControl where funId=? and markId=31", new Object[]{id}, DetailedControl.class, "DetailedControl");
                addCache("DetailedDCStoreControl_" + id, store);
            }
            return store;
        }catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetDetailedStoreControl",e) ;
            return null ;
        }
    }
    public static List<ControlListDetail> getControlListDetail(String listId,String listType) {
        try {
            return readList("select * From ControlListDetail where ListId=? and ListType=? order by serial", new Object[]{listId,listType}, ControlListDetail.class, "ControlListDetail");
        }catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetControlListDetail",e) ;
            return null ;
        }

    }
    /**
     * Returns the first ControlListSet for the list id, or null when there is none, the table is
     * missing, or the query fails.
     */
    public static ControlListSet getControlListSet(String listId) {
        try {
            List<ControlListSet> controlListSets = readList("select * From ControlListSet where ListId=? ", new Object[]{listId}, ControlListSet.class, "ControlListSet");
            if (controlListSets != null && controlListSets.size() > 0) {
                return controlListSets.get(0);
            }
            return null ;
        }catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetControlListDetail",e) ;
            return null ;
        }

    }

    public static List<LabelControl> getLabelControl(String id) {
        try {
            return readList("select * From LabelControl where labelId=? order by serial", new Object[]{id}, LabelControl.class, "LabelControl");
        }catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetLabelControl",e) ;
            return null ;
        }
    }

    public static FunApproval getFunApproval(String id) {
        try {
            return readObject("select * from FunApproval where funId = ?",new Object[]{id},FunApproval.class,"FunApproval");
        }catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetFunApproval",e) ;
            return null ;
        }
    }

    public static List<FunApprovalControl> getFunApprovalControl(String id) {
        try {
            return readList("select * From FunApprovalControl where approvalId=? order by serial", new Object[]{id}, FunApprovalControl.class, "FunApprovalControl");
        }catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetFunApprovalControl",e) ;
            return null ;
        }
    }
    public static FunApprovalChange getFunApprovalChange(String id) {
        try {
            return readObject("select * from FunApprovalChange where approvalId=?",new Object[]{id},FunApprovalChange.class,"FunApprovalChange");
        }catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetFunApprovalChange",e) ;
            return null ;
        }
    }

    public static List<FunApprovalStatic> getFunApprovalStatics(String id) {
        try {
            return readList("select * from FunApprovalStatic where approvalId=? order by serial",new Object[]{id},FunApprovalStatic.class,"FunApprovalStatic");
        }catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetFunApprovalStatics",e) ;
            return null ;
        }
    }

    /**
     * Returns the DetailedControl with markId 20, cached per function. UpdateInventoryInfo reads
     * each detail's good id from its column.
     */
    public static DetailedControl getGoodControl(String id) {
        try {
            DetailedControl control = (DetailedControl) getCache("GoodControl_" + id);
            if (control == null) {
                control = readObject("select * From DetailedControl where funId=? and markId=20", new Object[]{id}, DetailedControl.class, "DetailedControl");
                addCache("GoodControl_" + id, control);
            }
            return control;
        }catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetGoodControl",e) ;
            return null ;
        }
    }
    /**
     * Returns the DetailedControl with markId 29, cached per function. UpdateInventoryInfo reads
     * each detail's quantity from its column.
     */
    public static DetailedControl getQtyControl(String id) {
        try {
            DetailedControl control = (DetailedControl) getCache("QtyControl_" + id);
            if (control == null) {
                control = readObject("select * From DetailedControl where funId=? and markId=29", new Object[]{id}, DetailedControl.class, "DetailedControl");
                addCache("QtyControl_" + id, control);
            }
            return control;
        }catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetQtyControl",e) ;
            return null ;
        }
    }
    /**
     * Passes no table name, so it has no existence check, unlike most cached lookups here.
     */
    public static InfoDetailed getInfoDetailed(String id) {
        try {
            InfoDetailed infoDetailed = (InfoDetailed) getCache("InfoDetailed_" + id);
            if (infoDetailed == null) {
                infoDetailed = readObject("select * from InfoDetailed where id=?", new Object[]{id}, InfoDetailed.class);
                addCache("InfoDetailed_" + id, infoDetailed);
            }
            return infoDetailed;
        }catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetInfoDetailed",e) ;
            return null ;
        }
    }
    public static List<InfoControl> getInfoControl(String id) {
        try {
            return readList("select * From InfoControl where funId=? order by serial", new Object[]{id}, InfoControl.class, "InfoControl");
        }catch (Exception e)
        {AppUtil.Toast(null,"CacheUtilgetInfoDetailed",e) ;
            return null ;
        }
    }
    public static List<DetailedControl> getDetailedControl(String id) {
        return  readList("select * From DetailedControl where funId=? order by serial",new Object[]{id},DetailedControl.class,"DetailedControl") ;
    }
    public static List<InfoDetailedControl> getInfoDetailedControl(Long id) {
        return readList("select * From InfoDetailedControl where detailedId=? order by serial", new Object[]{id}, InfoDetailedControl.class, "InfoDetailedControl");
    }
    /**
     * Looks up one group by its own id and caches it; the String overload below instead lists a
     * function's groups by funId without caching.
     */
    public static InfoControlGroup getInfoControlGroup(Long id) {
        InfoControlGroup controlGroup = getCache("InfoControlGroup_"+id) ;
        if(controlGroup==null) {
            controlGroup = readObject("select * From InfoControlGroup where id=? ", new Object[]{id}, InfoControlGroup.class, "InfoControlGroup");
            addCache("InfoControlGroup_" + id, controlGroup);
        }
        return controlGroup ;
    }
    public static List<InfoControlGroup> getInfoControlGroup(String id) {
        return  readList("select * From InfoControlGroup where funId=? order by serial",new Object[]{id},InfoControlGroup.class,"InfoControlGroup") ;
    }
    public static List<AppDefault> getAppDefault() {

        try {
            return readList("select * From AppDefault order by serial", AppDefault.class, "AppDefault");
        }
        catch (Exception e)
        {
            AppUtil.Toast(null,"GetAppDefault Failure:",e) ;
            return  null ;
        }
    }
    /**
     * A null type throws before any query runs; otherwise the call goes to the Integer overload.
     */
    public static SysDefault getSysDefault(Long type, Long markId, Long funId){
        if(type==null)
            throw new RuntimeException("类型为空!") ;
        return  getSysDefault(type.intValue(), markId, funId) ;
    }
    /**
     * Filters by type. When funId is given, it also accepts rows for that function or with no
     * function; otherwise it accepts rows with no function only. markId is first translated
     * through getMarkId. When nothing matches for a specific function, the query repeats with
     * funId null. For example, type 2 and funId 15 tries the function filter first, then the
     * global one.
     */
    public static SysDefault getSysDefault(Integer type, Long markId, Long funId){
        List<Object> list = new ArrayList<>() ;
        list.add(type) ;
        String cmd = null ;
        if(funId != null) {
            cmd = "select * From SysDefault where type=?" +
                    " and (funId=? or funId is null)" ;
            list.add(funId);
        }
        else {
            cmd = "select * From SysDefault where type=?" +
                    " and funId is null ";
        }
        if(markId!=null){
            cmd += " and markId=? "  ;
            list.add(getMarkId(markId)) ;
        }
        SysDefault sysDefault = readObject(cmd,list.toArray(), SysDefault.class,"SysDefault");
        if(sysDefault!=null)
            return sysDefault ;
        if(funId==null)
            return null ;
        return  getSysDefault(type, markId,null) ;
    }

    /**
     * Replaces markId with the mainId of its AppMarkRelation row. A relation mapping 8 to 3 makes
     * getSysDefault filter on 3. The id is unchanged when the table is missing or has no row for
     * it.
     */
    public static Long getMarkId(Long markId){
        if(isTableExit("AppMarkRelation")){
            AppMarkRelation obj = readObject("select * From AppMarkRelation where markId=?", new Object[]{markId}, AppMarkRelation.class);
            if(obj!=null){
                markId = obj.getMainId() ;
            }
        }
        return markId ;
    }

    /**
     * With an id, the good is cached under "AppGood_" plus the id and read without a table check.
     * A null id returns the first AppGood row uncached, or null when the table is missing.
     */
    public static AppGood getAppGood(Long id) {
        if(id!=null)
        {
            AppGood appGood = getCache("AppGood_"+id) ;
            if(appGood == null) {
                appGood = readObject("select * From AppGood where id=?", new Object[]{id}, AppGood.class);
                addCache("AppGood_"+id,appGood) ;
            }
            return appGood ;
        }
        else {
            return readObject("select * From AppGood", AppGood.class, "AppGood");
        }
    }

    public static  List<AppGoodCondition> getAppGoodCondition(String id) {
        return readList("select * From AppGoodCondition where appGoodId=?", new Object[]{id}, AppGoodCondition.class, "AppGoodCondition");
    }

    public static List<AppGoodConditionDetailed> getAppGoodConditionDetailed(String id) {
        return readList("select * From AppGoodConditionDetailed where conditionId=?", new Object[]{id}, AppGoodConditionDetailed.class, "AppGoodConditionDetailed");
    }

    public static String getCursor() {
        return getCursor("数量");
    }
    /**
     * Returns the text of the global SysDefault of type 2, or def when there is none. The
     * no-argument form passes "数量" as def.
     */
    public static String getCursor(String def){
        SysDefault sysDefault = getSysDefault(2,null,null);
        return sysDefault!=null?sysDefault.getText():def;
    }
    public static List<AppReport> getAppReport(String id) {
        return readList("select * From AppReport where funId=? order by Serial", new Object[]{id}, AppReport.class, "AppReport");
    }

    public static List<AppReportFilter> getAppReportFilter(String id) {
        return readList("select * From AppReportFilter where reportId=? order by Serial", new Object[]{id}, AppReportFilter.class, "AppReportFilter");
    }
    public static AppReportDetailed getAppReportDetailed(Object id){
        // The cache key is built by string concatenation, so a Long 5 and a String "5" share the
        // entry "AppReportDetailed_5".
        AppReportDetailed obj = getCache("AppReportDetailed_" + id);
        if(obj==null) {
            obj = readObject("select * From AppReportDetailed where Id=?", new Object[]{id}, AppReportDetailed.class, "AppReportDetailed");
            addCache("AppReportDetailed_" + id, obj);
        }
        return obj;
    }

    /**
     * Top-level details only, meaning parentId is null; getAppReportSubDetaileds returns the
     * children of one parent.
     */
    public static List<AppReportDetailed> getAppReportDetaileds(Long id) {
        return readList("select * From AppReportDetailed where ReportId=? and parentId is null", new Object[]{id}, AppReportDetailed.class, "AppReportDetailed");
    }
    public static List<AppReportDetailed> getAppReportSubDetaileds(Long id) {
        return readList("select * From AppReportDetailed where parentId=?", new Object[]{id}, AppReportDetailed.class, "AppReportDetailed");
    }
    /**
     * Param keeps filters whose dataColumn is non-empty and NoneControl keeps those where it is
     * null or empty, so together they split the rows that getAppReportDetailedFilter returns.
     */
    public static List<AppReportDetailedFilter> getAppReportDetailedParam(Long id) {
        return readList("select * From AppReportDetailedFilter where DetailedId=? and ifnull(dataColumn,'')<>''", new Object[]{id}, AppReportDetailedFilter.class, "AppReportDetailedFilter");
    }
    public static List<AppReportDetailedFilter> getAppReportDetailedFilter(Long id) {
        return readList("select * From AppReportDetailedFilter where DetailedId=?", new Object[]{id}, AppReportDetailedFilter.class, "AppReportDetailedFilter");
    }
    public static List<AppReportDetailedFilter> getAppReportDetailedNoneControlParam(Long id) {
        return readList("select * From AppReportDetailedFilter where DetailedId=? and ifnull(dataColumn,'')=''", new Object[]{id}, AppReportDetailedFilter.class, "AppReportDetailedFilter");
    }

    /**
     * The plug queries need a current project and keep only visible rows. type 0 selects the plain
     * lists and type 1 the Manage lists.
     */
    public static List<ReportPlugItem> getReportPlugs() {
        return  CacheUtil.readList("select * From ReportPlugItem where projectId=? and type=0 and visible=1",new Object[]{getCurrentAppProject().getId()},ReportPlugItem.class,"ReportPlugItem") ;
    }
    public static List<ReportPlugItem> getManageReportPlugs() {
        return  CacheUtil.readList("select * From ReportPlugItem where projectId=? and type=1 and visible=1",new Object[]{getCurrentAppProject().getId()},ReportPlugItem.class,"ReportPlugItem") ;
    }

    public static List<CountPlugItem> getCountPlugs() {
        return  CacheUtil.readList("select * From CountPlugItem where projectId=? and type=0 and visible=1",new Object[]{getCurrentAppProject().getId()},CountPlugItem.class,"CountPlugItem") ;
    }
    public static List<CountPlugItem> getManageCountPlugs() {
        return  CacheUtil.readList("select * From CountPlugItem where projectId=? and type=1 and visible=1",new Object[]{getCurrentAppProject().getId()},CountPlugItem.class,"CountPlugItem") ;
    }
    public static List<ManageSurveyInfo> getManageSurveyInfos() {
        return  CacheUtil.readList("select * From ManageSurveyInfo where projectId=? and visible=1",new Object[]{getCurrentAppProject().getId()},ManageSurveyInfo.class,"ManageSurveyInfo") ;
    }
}
