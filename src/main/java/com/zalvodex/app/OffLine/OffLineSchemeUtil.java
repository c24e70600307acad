/*
 * Answers data requests from the local database while the app works offline, passing every outcome
 * to the WebApi listener as onNext with a success or Fail entity, or as onError when an exception
 * escapes. List queries enter through sendMsg, which checks that the configured local table or
 * statement exists and then builds a parameterized SQL string. Special lookups go through
 * getOffLineData to price, stock and API-id handlers whose SQL is chosen by AppUtil.ProjectId.
 * Barcode searches go through getGoodListByBarcode, which may rewrite the offline SQL on the
 * cached AppGood for a while and restores it afterwards.
 */
package com.zalvodex.app.OffLine;

import android.os.Build;
import android.util.Log;

import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.form.AppGood;
import com.zalvodex.app.core.form.AppGoodConditionDetailed;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.InfoParameter;
import com.zalvodex.app.core.form.PriceResult;
import com.zalvodex.app.core.form.SearchBillParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.form.SelectColumn;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.http.Manager;
import com.zalvodex.app.core.network.listener.ResultCallback;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds static entry points and private helpers; the two instance methods at the end only build
 * WHERE text and read no fields.
 */
public class OffLineSchemeUtil {

    /**
     * Generic failure text, sent as a Fail entity whenever a project branch produces no data;
     * nothing in this class reassigns it.
     */
    private static String errorTip = "离线查询失败，请确认是否有对应配置或配置无误";

    /**
     * Private so no other class can create an instance; the static methods are the entry points.
     */
    private OffLineSchemeUtil() {
    }

    /**
     * Runs a paged offline list query over an AppFun's local table: tableMark 1 reads the master
     * table and 2 the detail table, both named as the table name plus "_" plus the offline mark.
     * Configuration errors are collected into one message and sent as a Fail entity. Otherwise the
     * statement is built from the configured SELECT, an optional WHERE 1=1, the caller's grouped
     * conditions and, for the master table only, an upload-state filter, and is then paged through
     * ApiManager.readPageList. Only the master table name is checked for existence, even when
     * tableMark selects the detail table.
     */
    public static void sendMsg(AppFun appFun, SearchBillParameter parameter, WebApi webApi, Integer tableMark) {
        try {
            // Holds the alias with a leading space, so it can be pasted after the table name and
            // also handed to StringUtil.FilterColumn when the upload-state column is named.
            String alias = "";
            // Collects every configuration problem; an empty builder after the checks is the only
            // signal that the query may run.
            StringBuilder error = new StringBuilder();
            if (StringUtil.isNotEmpty(appFun.getTableName())) {
                //判断是否配置离线表 是否存在
                if (!ApiManager.getInstance().isTableExist(appFun.getTableName() + "_" + appFun.getOfflineMark())) {
                    // The local table name joins the function table name to its offline mark, e.g.
                    // table "t_order" with mark "3" is looked up as "t_order_3"; a missing table
                    // is reported as offline data that was never downloaded.
                    error.append("离线数据未下载，");
                    Log.d("OffLineSendMsg", appFun.getTableName() + "_" + appFun.getOfflineMark() + "表不存在");
                }
            } else if (StringUtil.isEmpty(appFun.getTableName())) {
                // A blank table name cannot be checked or queried, so it is reported instead of
                // attempting a lookup.
                error.append("未指定查询表名，");
            }

            // Any collected message gets the common failure suffix and goes out through onNext as
            // a Fail entity, not through onError, so listeners see configuration problems as
            // ordinary failed results.
            if (!error.toString().equals("")) {
                error.append("离线查询失败！！！");
                if (webApi.getListener() != null)
                    webApi.getListener().onNext(BaseResultEntity.Fail(error.toString()));
            } else {
                // Without a listener nothing is queried at all, since the result would have
                // nowhere to go.
                if (webApi.getListener() != null) {
                    // para receives positional values in the same order as the ? marks are written
                    // into hql: first those from getAndroidSQL, then those from the search
                    // conditions. Appending in any other order would bind values to the wrong
                    // marks.
                    StringBuffer hql = new StringBuffer();
                    List<Object> para = new ArrayList<>();
                    String tableName = null;
                    String selectSQL = null;
                    // A missing tableMark is treated as 0, which matches neither case, so
                    // tableName and selectSQL both stay null.
                    if (tableMark == null) tableMark = 0;
                    switch (tableMark) {
                        case 1:
                            tableName = appFun.getTableName() + "_" + appFun.getOfflineMark();
                            alias = " " + appFun.getMasterAlias();
                            // A configured offline SELECT replaces the default "SELECT * FROM
                            // table alias" entirely; the alias is still used afterwards for the
                            // upload-state column.
                            selectSQL = StringUtil.isEmpty(appFun.getOffSelectSQL()) ? String.format("SELECT * FROM %s %s", tableName, alias)
                                    : appFun.getOffSelectSQL();
                            break;
                        case 2:
                            tableName = appFun.getDetailedTableName() + "_" + appFun.getOfflineMark();
                            alias = " " + appFun.getDetailedAlias();
                            selectSQL = StringUtil.isEmpty(appFun.getOffDetailedSelectSQL()) ? String.format("SELECT * FROM %s %s", tableName, alias)
                                    : appFun.getOffDetailedSelectSQL();
                            break;
                    }
                    // getAndroidSQL turns the configured statement into its local form and may add
                    // values to para for placeholders it fills from the parameter, which is why it
                    // runs before any condition is appended.
                    hql.append(BillItem.getAndroidSQL(selectSQL, parameter, para));

                    // Guarantees a WHERE clause so the grouped conditions below can always begin
                    // with AND.
                    if (!Manager.checkHasWhere(hql.toString())) {
                        hql.append(" WHERE 1=1 ");
                    }
                    //where条件
                    if (parameter.getItems() != null && parameter.getItems().size() > 0) {
                        // All top-level conditions go inside one pair of parentheses joined by
                        // "and", so any OR among them cannot escape into the WHERE clause built so
                        // far.
                        hql.append(" AND (");
                        InternalAddSearchParameter(hql, para, parameter.getItems(), "and");
                        hql.append(" )");
                    }

                    //查出上传状态不为0的数据
                    if (tableMark == 1) {
                        // Master rows whose upload-state column is 0 are excluded; AND or WHERE is
                        // chosen by checking whether the statement already holds a WHERE clause.
                        if (ApiManager.getInstance().checkHasWhere(hql.toString())) {
                            hql.append(" and " + StringUtil.FilterColumn(alias, "ZalvoDex_UpLoadState") + " !=0");
                        } else {
                            hql.append(" where " + StringUtil.FilterColumn(alias, "ZalvoDex_UpLoadState") + " !=0");
                        }
                    }

                    // Pages with the caller's current page and page count; the table name is
                    // passed as an empty string when tableMark chose no table. The listener
                    // receives the entity exactly as returned, whether or not rows were found.
                    BaseResultEntity resultEntity = ApiManager.getInstance().readPageList(hql.toString(),
                            parameter.getCurrentPage(), parameter.getPageCount(), para.toArray(), tableName != null ? tableName : "");
                    webApi.getListener().onNext(resultEntity);
                }
            }
        } catch (Exception ex) {
            // Any exception, including one raised inside the SQL helpers, is reported through
            // onError rather than as a Fail entity.
            if (webApi.getListener() != null)
                webApi.getListener().onError(ex);
        }
    }

    /**
     * Decides whether a BillItem may be answered offline and how: sqlType 0 needs a downloaded
     * table or a statement, 1 needs a statement, and 2 hands the whole request to getOffLineData.
     * Problems are gathered into one Fail message, and a passing check runs directSearch. Items
     * not marked for offline loading are always refused with the message that the control forbids
     * offline operation.
     */
    public static void sendMsg(BillItem item, InfoParameter parameter, WebApi webApi, ResultCallback callback) {
        try {
            StringBuffer error = new StringBuffer();
            if (item.isOffLineLoad()) {
                Integer sqlType = item.getSqlType();
                // A null sqlType is treated as 0, the table-based case.
                if (sqlType == null) sqlType = 0;
                switch (sqlType) {
                    case 0:
                        //判断配置的离线表是否存在
                        if (StringUtil.isNotEmpty(item.getTableName())) {
                            // The table must be both registered in CacheUtil's offline table cache
                            // and physically present in the local database; a miss in either place
                            // gives the same not-downloaded message.
                            if (null == CacheUtil.getOfflineTable(item.getTableName())) {
                                error.append("离线数据未下载，");
                                Log.d("OffLineSendMsg", String.format("%s表不存在", item.getTableName()));
                            } else {
                                if (!ApiManager.getInstance().isTableExist(item.getTableName())) {
                                    error.append("离线数据未下载，");
                                    Log.d("OffLineSendMsg", String.format("%s表不存在", item.getTableName()));
                                }
                            }
                        } else if (StringUtil.isEmpty(item.getOffSQL()) && StringUtil.isEmpty(item.getSelectSQL())) {
                            // With no table name, an offline or online select statement is enough,
                            // because directSearch can run either one.
                            error.append("查无配置，");
                        }
                        break;
                    case 1:
                        // Statement-only items need offSQL or selectSQL; directSearch prefers
                        // offSQL when both are set.
                        if (StringUtil.isEmpty(item.getOffSQL()) && StringUtil.isEmpty(item.getSelectSQL())) {
                            error.append("缺少查询语句,");
                        }
                        break;
                    case 2:
                        // sqlType 2 returns here, so getOffLineData alone reports the result and
                        // the error check below is skipped.
                        getOffLineData(parameter, item, webApi, callback);
                        return;
                }

            } else {
                if (!item.isOffLineLoad()) {
                    error.append("该控件禁止离线操作，");
                } else {
                    if (item.getSqlType() == null || item.getSqlType() != 1 ||
                            (!StringUtil.isNotEmpty(item.getOffSQL()) && !StringUtil.isNotEmpty(item.getSelectSQL())))
                        error.append("该控件非纯语句查询，无法离线操作");
                }

            }
            if (!error.toString().equals("")) {
                error.append("离线查询失败！！！");
                if (webApi.getListener() != null)
                    webApi.getListener().onNext(BaseResultEntity.Fail(error.toString()));
            } else {
                // Reached only when no error was collected; directSearch sends its own result and
                // releases the callback.
                directSearch(item, parameter, webApi, callback);
            }

        } catch (Exception ex) {
            // On an exception the callback is released with null first so the caller is not left
            // waiting, then the listener gets onError.
            if (null != callback) {
                callback.Callback(null);
            }
            if (webApi.getListener() != null)
                webApi.getListener().onError(ex);
        }
    }

    /**
     * Runs a BillItem's offline statement: offSQL if set, otherwise selectSQL, converted by
     * getAndroidSQL with the same para list that the conditions from the parameter's JSON then
     * extend. The read is paged only when both paging fields are present. The callback is released
     * with null before the listener's onNext, and both are also told when an exception occurs.
     */
    public static void directSearch(BillItem item, InfoParameter parameter, WebApi webApi, ResultCallback callback) {
        try {
            if (webApi.getListener() != null) {
                List<Object> para = new ArrayList<>();
                String selectSQL = item.getOffSQL();
                if (StringUtil.isEmpty(selectSQL)) selectSQL = item.getSelectSQL();
                // Values for placeholders filled by getAndroidSQL go into para first, so the JSON
                // condition values appended later line up with the ? marks that follow them in
                // hql.
                StringBuffer hql = new StringBuffer(BillItem.getAndroidSQL(selectSQL, parameter, para));
                // The JSON holds a serialized list of SearchParameter; its conditions are appended
                // directly with "and", the first with no leading connector, so the converted
                // statement is expected to end where a condition may follow.
                if (parameter.getJson() != null) {
                    List<SearchParameter> items = (List<SearchParameter>) JsonUtil.toObject(parameter.getJson(), new TypeToken<List<SearchParameter>>() {
                    }.getType());
                    if (items != null && items.size() > 0) {
                        InternalAddSearchParameter(hql, para, items, "and");
                    }
                }
                BaseResultEntity resultEntity = null;
                // Either paging field missing means an unpaged read of every matching row; both
                // present give a paged read, e.g. page 2 with a page count of 20.
                if (parameter.getPageCount() == null || parameter.getCurrentPage() == null) {
                    resultEntity = ApiManager.getInstance().readPageList(hql.toString(), para.toArray(), item.getTableName());
                } else {
                    resultEntity = ApiManager.getInstance().readPageList(hql.toString(), parameter.getCurrentPage(), parameter.getPageCount(), para.toArray(), item.getTableName());
                }

                if (null != callback) {
                    callback.Callback(null);
                }
                // The listener gets the entity exactly as readPageList returned it, after the
                // callback has been released.
                webApi.getListener().onNext(resultEntity);
            }
        } catch (Exception ex) {
            if (null != callback) {
                callback.Callback(null);
            }
            if (webApi.getListener() != null)
                webApi.getListener().onError(ex);
        }
    }

    /**
     * Routes special lookups by the item's mark name. Goods, unit, unit price, original price and
     * stock each have a handler that needs the BillParameter subtype; any other mark name, or a
     * plain InfoParameter, falls back to getOffLineDataByApi, which is keyed on the item's API id.
     * A null mark name makes the string switch throw, and the catch below turns that into onError.
     */
    public static void getOffLineData(InfoParameter parameter, BillItem item, WebApi webApi, ResultCallback callback) {
        try {
            switch (item.getMarkName()) {
                case "商品":
                    if (parameter instanceof BillParameter) {
                        getOffLineGood((BillParameter) parameter, item, webApi, callback);
                    } else {
                        getOffLineDataByApi(parameter, item, webApi, callback);
                    }
                    break;
                case "单位":
                    if (parameter instanceof BillParameter) {
                        getOffLineUnit((BillParameter) parameter, item, webApi, callback);
                    } else {
                        getOffLineDataByApi(parameter, item, webApi, callback);
                    }
                    break;
                case "单价":
                    if (parameter instanceof BillParameter) {
                        getOffLinePrice((BillParameter) parameter, item, webApi, callback);
                    } else {
                        getOffLineDataByApi(parameter, item, webApi, callback);
                    }
                    break;
                case "原价":
                    if (parameter instanceof BillParameter) {
                        getOffLineOrgPrice((BillParameter) parameter, item, webApi, callback);
                    } else {
                        getOffLineDataByApi(parameter, item, webApi, callback);
                    }
                    break;
                case "库存":
                    if (parameter instanceof BillParameter) {
                        getOffLineStockQty((BillParameter) parameter, item, webApi, callback);
                    } else {
                        getOffLineDataByApi(parameter, item, webApi, callback);
                    }
                    break;
                default:
                    getOffLineDataByApi(parameter, item, webApi, callback);
                    break;
            }
        } catch (Exception ex) {
            if (null != callback) {
                callback.Callback(null);
            }
            if (webApi.getListener() != null)
                webApi.getListener().onError(ex);
        }
    }


    /**
     * Goods lookup for a BillParameter; every shown branch ends with the callback released and
     * errorTip sent as a Fail entity.
     */
    private static void getOffLineGood(BillParameter parameter, BillItem item, WebApi webApi, ResultCallback callback) {
        try {
            if (webApi.getListener() != null) {
                BaseResultEntity resultEntity = new BaseResultEntity();
                resultEntity.setCode(-1);
                switch (AppUtil.ProjectId == null ? "" : AppUtil.ProjectId) {
                    case "8":
                        break;
                    case "20":
                        break;
                    case "21":
                        break;
                    case "22":
                        break;
                    case "23":
                        break;
                    case "26":
                        break;
                }
                if (null != callback) {
                    callback.Callback(null);
                }
                webApi.getListener().onNext(com.zalvodex.app.core.network.api.BaseResultEntity.Fail(errorTip));
            }
        } catch (Exception ex) {
            if (null != callback) {
                callback.Callback(null);
            }
            if (webApi.getListener() != null)
                webApi.getListener().onError(ex);
        }
    }


    /**
     * Unit lookup for a BillParameter; every shown branch ends with the callback released and
     * errorTip sent as a Fail entity.
     */
    private static void getOffLineUnit(BillParameter parameter, BillItem item, WebApi webApi, ResultCallback callback) {
        try {
            if (webApi.getListener() != null) {
                BaseResultEntity resultEntity = new BaseResultEntity();
                resultEntity.setCode(-1);
                switch (AppUtil.ProjectId == null ? "" : AppUtil.ProjectId) {
                    case "8":
                        break;
                    case "20":
                        break;
                    case "21":
                        break;
                    case "22":
                        break;
                    case "23":
                        break;
                }

                if (null != callback) {
                    callback.Callback(null);
                }
                webApi.getListener().onNext(com.zalvodex.app.core.network.api.BaseResultEntity.Fail(errorTip));
            }
        } catch (Exception ex) {
            if (null != callback) {
                callback.Callback(null);
            }
            if (webApi.getListener() != null)
                webApi.getListener().onError(ex);
        }
    }

    /**
     * Builds the candidate prices for one goods line as a PriceResult. priceList holds rows with a
     * name and value, plus an id or cost_price in some projects, and orderList holds price names
     * in the order getOffLinePriceOrder prefers. The SQL and the way rows are assembled depend on
     * AppUtil.ProjectId. Success is judged by whether objects was assigned, not by the entity
     * code: a null list at the end sends errorTip as a Fail entity.
     */
    private static void getOffLinePrice(BillParameter parameter, BillItem item, WebApi webApi, ResultCallback callback) {
        try {
            if (webApi.getListener() != null) {
                BaseResultEntity resultEntity = new BaseResultEntity();
                resultEntity.setCode(-1);
                // Stays null unless a project branch fills it. Projects 23 and 26 assign it only
                // when their query returns a row, while project 22 always creates a list, so 22
                // succeeds even when no price was found.
                List<LinkedTreeMap> objects = null;
                switch (AppUtil.ProjectId == null ? "" : AppUtil.ProjectId) {
                    // Projects 8, 20 and 21 share one schema: each candidate price is a one-row
                    // SELECT tagging a value with an id and a display name, chained with UNION ALL
                    // so that one read returns every candidate.
                    case "8":
                    case "20":
                    case "21":
                        StringBuffer sql = new StringBuffer();
                        Map map = new HashMap<>();
                        // The bill name picks which candidates apply; the values in the name
                        // column must match the names getOffLinePriceOrder returns for the same
                        // bill name, because the order list refers to prices by name.
                        switch (parameter.getBillName()) {
                            case "采购订单":
                            case "购货单":
                                // #{...} tokens are named parameters that ApiManager.readList
                                // fills from map, so one key such as FItemID serves every part of
                                // the union.
                                sql.append(" select '0' id,'最近采购价' name,FPrice value from t_LatestPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} and FSupplyID=#{FSupplyID} and FIsLast=1 ");
                                sql.append(" union all ");
                                sql.append(" select '1' id,'最后进价' name,FCGLatestPrice value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");
                                sql.append(" union all ");
                                sql.append(" select '2' id,'成本指导价' name,FCostPrice value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");
                                sql.append(" union all ");
                                sql.append(" select '3' id,'采购单价' name,FCGPrice value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");
                                sql.append(" union all ");
                                sql.append(" select '4' id,'一级采购价' name,FCGPrice1 value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");
                                sql.append(" union all ");
                                sql.append(" select '5' id,'二级采购价' name,FCGPrice2 value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");
                                sql.append(" union all ");
                                sql.append(" select '6' id,'三级采购价' name,FCGPrice3 value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");

                                // Only the purchase branch binds the supplier, taken from the
                                // bill's shipper id.
                                map.put("FSupplyID", parameter.getShipperId());
                                break;
                            case "销售单":
                            case "销售订单":
                                // The promotional price comes from a subquery. It takes an active
                                // promotion entry for this goods and unit whose date range covers
                                // the bill date and whose customer field is the all-customers
                                // value or contains this customer's display name, newest entry
                                // first.
                                sql.append(" select 0 id,'特价' name,(select e.FNewPrice from T_LS_CX c left join T_LS_CXEntry e on e.FID=c.FID where e.FItemID=#{FItemID} and e.FShowUnitID=#{FUnitID} and c.FStatus=1 and FBeginDate<=#{FDate} and #{FDate}<=FEndDate and (c.FCustomer='全部客户' or c.FCustomer like (select '%'||FShowName||'%' from T_LS_CX_Customer where FItemID=#{FCustID} limit 1)) order by e.FID desc limit 1) value");
                                sql.append(" union all ");
                                // The agreed price picks both the price column and the matching
                                // barcode unit by FEntryNo; entry numbers 0 and 1 both map to the
                                // first price and the first unit.
                                sql.append(" select '1' id,'协议价' name,case FEntryNo when 0 then pp.FXSPrice1 when 1 then pp.FXSPrice1 when 2 then pp.FXSPrice2 when 3 then pp.FXSPrice3 end value from t_ItemPriceProfile pp left join t_Barcode b on pp.FItemID=b.FItemID and b.FUnitID=case FEntryNo when 0 then pp.FUnitID1 when 1 then pp.FUnitID1 when 2 then pp.FUnitID2 when 3 then pp.FUnitID3 end where pp.FItemID=#{FItemID} and b.FUnitID=#{FUnitID} and pp.FCustID=#{FCustID} ");
                                sql.append(" union all ");
                                sql.append(" select '2' id,'最近销售价' name,FPrice value from t_LatestPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} and FCustID=#{FCustID} and FIsLast=1 ");
                                sql.append(" union all ");
                                sql.append(" select '3' id,'最后售价' name,FXSLatestPrice value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");
                                sql.append(" union all ");
                                sql.append(" select '4' id,'销售单价' name,FXSPrice value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");
                                sql.append(" union all ");
                                sql.append(" select '5' id,'零售价' name,FXSPrice1 value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");
                                sql.append(" union all ");
                                sql.append(" select '6' id,'会员价' name,FXSPrice2 value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");
                                sql.append(" union all ");
                                sql.append(" select '7' id,'一级客户价' name,FXSPrice3 value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");
                                sql.append(" union all ");
                                sql.append(" select '8' id,'二级客户价' name,FXSPrice4 value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");
                                sql.append(" union all ");
                                sql.append(" select '9' id,'三级客户价' name,FXSPrice5 value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");
                                sql.append(" union all ");
                                sql.append(" select '10' id,'四级客户价' name,FXSPrice6 value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");
                                sql.append(" union all ");
                                sql.append(" select '11' id,'五级客户价' name,FXSPrice7 value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");

                                // Sales branches bind the customer id and the bill date, which the
                                // promotion subquery compares against its begin and end dates.
                                map.put("FCustID", parameter.getClientId());
                                map.put("FDate", parameter.getBillDate());
                                break;
                            case "盘点单":
                            case "调拨单":
                                // Store cost is multiplied by UnitRate for the chosen unit, e.g. a
                                // cost of 2.5 with a rate of 12 gives 30.
                                sql.append(" select '1' id,'成本单价' name,FPrice*#{UnitRate} value from bm_store_costprice where FItemID=#{FItemID} and FStockID=#{FStockID}");
                                sql.append(" union all ");
                                sql.append(" select '2' id,'成本指导价' name,FCostPrice value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");
                                sql.append(" union all ");
                                sql.append(" select '3' id,'采购单价' name,FCGPrice value from T_ItemPrice where FItemID=#{FItemID} and FUnitID=#{FUnitID} ");

                                map.put("FStockID", parameter.getStoreId());
                                // Without a unit rate the multiplier defaults to 1.0, leaving the
                                // store cost unchanged.
                                map.put("UnitRate", StringUtil.isNotEmpty(parameter.getUnitRate()) ? parameter.getUnitRate() : 1.0);
                                break;
                        }

                        // Bound after the switch so every bill type gets the goods and unit keys
                        // its SQL refers to.
                        map.put("FItemID", parameter.getGoodId());
                        map.put("FUnitID", parameter.getUnitId());
                        objects = ApiManager.getInstance().readList(sql.toString(), map);

                        // The order list is built separately; consumers match its entries to the
                        // price list by name.
                        List<String> orders = getOffLinePriceOrder(parameter, item);

                        PriceResult priceResult = new PriceResult();
                        priceResult.setPriceList(objects);
                        priceResult.setOrderList(orders);

                        resultEntity.setCode(1);
                        resultEntity.setContent(priceResult);
                        break;
                    // Project 22 reads one price row from a view and builds the named entries in
                    // Java. PrePrice1 to PrePrice6 are also kept in locals because the
                    // trading-unit price rules below scale one of them by a ratio.
                    case "22":
                        //出库单价优先获取方案
                        objects = new ArrayList<>();
                        sql = new StringBuffer();
                        map = new HashMap<>();
                        // All six start at 0.0, so when the view returns no row a ratio-based unit
                        // price still computes to 0.0 instead of failing.
                        Double price = 0.0;
                        Double saleprice1 = 0.0;
                        Double saleprice2 = 0.0;
                        Double saleprice3 = 0.0;
                        Double saleprice4 = 0.0;
                        Double saleprice5 = 0.0;

                        // Rows with Stor_ID -1 are matched together with rows for the bill's
                        // store, and only the first row returned is read.
                        sql.append("select * from a_vw_ProddwPrice where s_id=#{FitemID} and (Stor_ID=-1 or Stor_ID=#{StoreID}) and ProdDW=#{UnitID}");
                        map.put("FitemID", parameter.getGoodId());
                        map.put("StoreID", parameter.getStoreId());
                        map.put("UnitID", parameter.getUnitId());
                        List<LinkedTreeMap> tempPrices = ApiManager.getInstance().readList(sql.toString(), map);
                        if (tempPrices != null && tempPrices.size() > 0) {
                            // StringUtil.getData is given 0.0 as the fallback value for each
                            // column read from this row.
                            price = StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0);
                            LinkedTreeMap price1 = new LinkedTreeMap();
                            price1.put("name", "预售价1");
                            price1.put("value", price);
                            objects.add(price1);

                            saleprice1 = StringUtil.getData(tempPrices.get(0), "PrePrice2", 0.0);
                            price1 = new LinkedTreeMap();
                            price1.put("name", "预售价2");
                            price1.put("value", saleprice1);
                            objects.add(price1);

                            saleprice2 = StringUtil.getData(tempPrices.get(0), "PrePrice3", 0.0);
                            price1 = new LinkedTreeMap();
                            price1.put("name", "预售价3");
                            price1.put("value", saleprice2);
                            objects.add(price1);

                            saleprice3 = StringUtil.getData(tempPrices.get(0), "PrePrice4", 0.0);
                            price1 = new LinkedTreeMap();
                            price1.put("name", "预售价4");
                            price1.put("value", saleprice3);
                            objects.add(price1);

                            saleprice4 = StringUtil.getData(tempPrices.get(0), "PrePrice5", 0.0);
                            price1 = new LinkedTreeMap();
                            price1.put("name", "预售价5");
                            price1.put("value", saleprice4);
                            objects.add(price1);

                            saleprice5 = StringUtil.getData(tempPrices.get(0), "PrePrice6", 0.0);
                            price1 = new LinkedTreeMap();
                            price1.put("name", "零售价");
                            price1.put("value", saleprice5);
                            objects.add(price1);

                            price1 = new LinkedTreeMap();
                            price1.put("name", "最近进价");
                            price1.put("value", StringUtil.getData(tempPrices.get(0), "RectInPrice", 0.0));
                            objects.add(price1);

                            price1 = new LinkedTreeMap();
                            price1.put("name", "最近售价");
                            price1.put("value", StringUtil.getData(tempPrices.get(0), "RectOutPrice", 0.0));
                            objects.add(price1);

                            price1 = new LinkedTreeMap();
                            price1.put("name", "最低售价");
                            price1.put("value", StringUtil.getData(tempPrices.get(0), "lowPrice", 0.0));
                            objects.add(price1);

                            price1 = new LinkedTreeMap();
                            price1.put("name", "vip价");
                            price1.put("value", StringUtil.getData(tempPrices.get(0), "vipPrice", 0.0));
                            objects.add(price1);
                        }


                        // The bill id splits the remaining lookups. 515, 517 and 519 bind SupID
                        // from the shipper and use the unit's stock-in rule; 521 to 527 bind
                        // CustID from the client and use the stock-out rule plus a quotation
                        // price. Other bill ids add nothing more.
                        switch (parameter.getBillId()) {
                            case "515":
                            case "517":
                            case "519":
                                // Store-level rows are read only when the bill names a store; map
                                // still carries FitemID, UnitID and StoreID from the view query
                                // above, so it is reused unchanged.
                                if (parameter.getStoreId() != null) {
                                    tempPrices = ApiManager.getInstance().readList("select * from ProductStore where Prod_ID = #{FitemID} and ProdDW=#{UnitID} and Stor_ID=#{StoreID}", map);
                                    if (tempPrices != null && tempPrices.size() > 0) {
                                        LinkedTreeMap price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库预售价1");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库预售价2");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库预售价3");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库预售价4");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库预售价5");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库零售价");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库最近进价");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库最近售价");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库最低售价");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库vip价");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);
                                    }

                                    // Takes the newest tracked price for this goods, unit and
                                    // store, newest meaning the highest s_ID.
                                    tempPrices = ApiManager.getInstance().readList("select * from b_vw_PricelogStor where Prod_ID=#{FitemID} and Prod_DW=#{UnitID} and Stor_ID=#{StoreID} order by s_ID DESC LIMIT 1", map);
                                    if (tempPrices != null && tempPrices.size() > 0) {
                                        Double stock = StringUtil.getData(tempPrices.get(0), "Price", 0.0);
                                        LinkedTreeMap linkmap = new LinkedTreeMap();
                                        linkmap.put("name", "仓库跟踪最近进价");
                                        linkmap.put("value", stock);
                                        objects.add(linkmap);
                                    }
                                }

                                // SupID is added to the shared map so the next two statements can
                                // reference it; the earlier keys stay bound.
                                map.put("SupID", parameter.getShipperId());
                                tempPrices = ApiManager.getInstance().readList("select * from b_vw_PricelogUnit where Prod_ID=#{FitemID} and Prod_DW=#{UnitID} and Unit_ID=#{SupID} order by s_ID DESC LIMIT 1", map);
                                if (tempPrices != null && tempPrices.size() > 0) {
                                    Double stock = StringUtil.getData(tempPrices.get(0), "Price", 0.0);
                                    LinkedTreeMap linkmap = new LinkedTreeMap();
                                    linkmap.put("name", "往来单位最近进价");
                                    linkmap.put("value", stock);
                                    objects.add(linkmap);
                                }

                                // The trading unit's PrePriceIn picks which preset price is
                                // scaled, and PrePriceRatioIn is a percentage that defaults to
                                // 100. "1" uses PrePrice1 and "2" to "6" use PrePrice2 to
                                // PrePrice6; e.g. type "2" with PrePrice2 of 50 and ratio 90 gives
                                // 50 × 90 / 100 = 45. Type "0" or any other code leaves the value
                                // null.
                                tempPrices = ApiManager.getInstance().readList("select * from Units where s_ID=#{SupID}", map);
                                if (tempPrices != null && tempPrices.size() > 0) {
                                    Double tempUtilPrice = null;
                                    String preTypeIn = StringUtil.getData(tempPrices.get(0), "PrePriceIn", "0");
                                    Double preRatioIn = StringUtil.getData(tempPrices.get(0), "PrePriceRatioIn", 100.0);
                                    switch (preTypeIn) {
                                        case "0":
                                            break;
                                        case "1":
                                            tempUtilPrice = price * preRatioIn / 100.0;
                                            break;
                                        case "2":
                                            tempUtilPrice = saleprice1 * preRatioIn / 100.0;
                                            break;
                                        case "3":
                                            tempUtilPrice = saleprice2 * preRatioIn / 100.0;
                                            break;
                                        case "4":
                                            tempUtilPrice = saleprice3 * preRatioIn / 100.0;
                                            break;
                                        case "5":
                                            tempUtilPrice = saleprice4 * preRatioIn / 100.0;
                                            break;
                                        case "6":
                                            tempUtilPrice = saleprice5 * preRatioIn / 100.0;
                                            break;
                                    }

                                    // The entry is added whenever the unit row exists, even with a
                                    // null value, so the name is always present for the order list
                                    // to find.
                                    LinkedTreeMap linkmap = new LinkedTreeMap();
                                    linkmap.put("name", "往来单位入库价");
                                    linkmap.put("value", tempUtilPrice);
                                    objects.add(linkmap);
                                }
                                break;
                            case "521":
                            case "523":
                            case "525":
                            case "527":
                                if (parameter.getStoreId() != null) {
                                    tempPrices = ApiManager.getInstance().readList("select * from ProductStore where Prod_ID = #{FitemID} and ProdDW=#{UnitID} and Stor_ID=#{StoreID}", map);
                                    if (tempPrices != null && tempPrices.size() > 0) {
                                        LinkedTreeMap price1 = new LinkedTreeMap();

                                        price1.put("name", "仓库预售价1");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库预售价2");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库预售价3");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库预售价4");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库预售价5");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库零售价");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库最近进价");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库最近售价");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库最低售价");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "仓库vip价");
                                        price1.put("value", StringUtil.getData(tempPrices.get(0), "PrePrice1", 0.0));
                                        objects.add(price1);
                                    }

                                    tempPrices = ApiManager.getInstance().readList("select * from b_vw_PricelogStor where Prod_ID=#{FitemID} and Prod_DW=#{UnitID} and Stor_ID=#{StoreID} order by s_ID DESC LIMIT 1", map);
                                    if (tempPrices != null && tempPrices.size() > 0) {
                                        Double stock = StringUtil.getData(tempPrices.get(0), "Price", 0.0);
                                        LinkedTreeMap linkmap = new LinkedTreeMap();
                                        linkmap.put("name", "仓库跟踪最近进价");
                                        linkmap.put("value", stock);
                                        objects.add(linkmap);
                                    }
                                }

                                // The customer group binds CustID in the same map and reads the
                                // customer's tracked sale price, stock-out rule and latest
                                // quotation line.
                                map.put("CustID", parameter.getClientId());
                                tempPrices = ApiManager.getInstance().readList("select * from b_vw_PricelogUnit where Prod_ID=#{FitemID} and Prod_DW=#{UnitID} and Unit_ID=#{CustID} order by s_ID DESC LIMIT 1", map);
                                if (tempPrices != null && tempPrices.size() > 0) {
                                    Double stock = StringUtil.getData(tempPrices.get(0), "Price", 0.0);
                                    LinkedTreeMap linkmap = new LinkedTreeMap();
                                    linkmap.put("name", "往来单位最近售价");
                                    linkmap.put("value", stock);
                                    objects.add(linkmap);
                                }

                                // Same ratio scheme as the supplier group, read from PrePriceOut
                                // and PrePriceRatioOut; e.g. type "1" with PrePrice1 of 80 and
                                // ratio 110 gives 88.
                                tempPrices = ApiManager.getInstance().readList("select * from Units where s_ID=#{CustID}", map);
                                if (tempPrices != null && tempPrices.size() > 0) {
                                    Double tempUtilPrice = null;
                                    String preTypeIn = StringUtil.getData(tempPrices.get(0), "PrePriceOut", "0");
                                    Double preRatioIn = StringUtil.getData(tempPrices.get(0), "PrePriceRatioOut", 100.0);
                                    switch (preTypeIn) {
                                        case "0":
                                            break;
                                        case "1":
                                            tempUtilPrice = price * preRatioIn / 100.0;
                                            break;
                                        case "2":
                                            tempUtilPrice = saleprice1 * preRatioIn / 100.0;
                                            break;
                                        case "3":
                                            tempUtilPrice = saleprice2 * preRatioIn / 100.0;
                                            break;
                                        case "4":
                                            tempUtilPrice = saleprice3 * preRatioIn / 100.0;
                                            break;
                                        case "5":
                                            tempUtilPrice = saleprice4 * preRatioIn / 100.0;
                                            break;
                                        case "6":
                                            tempUtilPrice = saleprice5 * preRatioIn / 100.0;
                                            break;
                                    }

                                    LinkedTreeMap linkmap = new LinkedTreeMap();
                                    linkmap.put("name", "往来单位出库价");
                                    linkmap.put("value", tempUtilPrice);
                                    objects.add(linkmap);
                                }

                                // Newest quotation line for this goods and unit among MasterOrder
                                // rows with BillType 19 for this customer, newest meaning the
                                // highest List_ID.
                                tempPrices = ApiManager.getInstance().readList("select * from ListOrder lo left join MasterOrder mo on lo.Bill_ID=mo.s_ID where lo.Prod_ID=#{FitemID} and lo.Prod_ProdDw=#{UnitID} and mo.BillType=19 and mo.Unit_ID=#{CustID} order by lo.List_ID DESC LIMIT 1", map);
                                if (tempPrices != null && tempPrices.size() > 0) {
                                    Double tempUtilPrice = StringUtil.getData(tempPrices.get(0), "Prod_Price", 0.0);
                                    LinkedTreeMap linkmap = new LinkedTreeMap();
                                    linkmap.put("name", "报价单售价");
                                    linkmap.put("value", tempUtilPrice);
                                    objects.add(linkmap);
                                }
                                break;
                        }


                        // The order list and result are assembled the same way as for projects 8,
                        // 20 and 21.
                        orders = getOffLinePriceOrder(parameter, item);

                        priceResult = new PriceResult();
                        priceResult.setPriceList(objects);
                        priceResult.setOrderList(orders);

                        resultEntity.setCode(1);
                        resultEntity.setContent(priceResult);
                        break;
                    // Project 23 reads every candidate price in one statement and maps its columns
                    // to entries with numeric ids 1 to 15.
                    case "23": {
                        sql = new StringBuffer();
                        map = new HashMap<>();
                        String goodId = parameter.getGoodId();
                        String storeId = parameter.getStoreId();
                        String unitId = parameter.getUnitId();
                        String clientId = parameter.getClientId();
                        String shipperId = parameter.getShipperId();
                        //有供应商时按供应商取价
                        if (!StringUtil.isEmpty(shipperId)) {
                            clientId = shipperId;
                        }
                        map.put("goodId", goodId);
                        // An empty or "00000" partner becomes "%%", so the prefix match LIKE
                        // supcusId||'%' accepts every trading partner; any other id matches ids
                        // that start with it.
                        map.put("supcusId", clientId.equals("") || clientId.equals("00000") ? "%%" : clientId);
                        map.put("storeId", storeId);
                        // The unit index is bound as an Integer, with empty becoming 0; a
                        // non-numeric id throws NumberFormatException, which the catch reports
                        // through onError.
                        map.put("unitId", Integer.valueOf(StringUtil.isEmpty(unitId) ? "0" : unitId));
                        // Unit "0" reads the goods row in b_ware; any other unit reads the
                        // per-unit row in b_uprc filtered by uindx, and the price-history joins
                        // use the same index.
                        if (unitId.equals("0")) {
                            sql.append("select  w.retailprc,w.recOutCost,w.preprc1,w.preprc2,w.preprc3,w.memberprc,w.prebuyprc,IFNULL(b.avgprice,0) as avgprice,  \n");
                            sql.append("IFNULL(allb.allavgprice,0) as allavgprice, IFNULL(pBUY.recbuyprc,0) as recbuyprc ,  \n");
                            sql.append("IFNULL(allpBUY.allrecbuyprc,0) as allrecbuyprc, IFNULL(pSALE.recsaleprc,0) as recsaleprc,  \n");
                            sql.append("IFNULL(allpSALE.allrecsaleprc,0) as allrecsaleprc,w.lowprc,w.hisLowprc,w.hislowbuyprc  from b_ware w   \n");
                            sql.append("left join   \n");
                            // Average price divides total by quantity, with a zero quantity sum
                            // replaced by 1 to avoid division by zero: total 300 over quantity 20
                            // gives 15, while total 300 over quantity 0 gives 300. This join
                            // restricts wh_value to stores whose id starts with storeId; the next
                            // one covers all stores.
                            sql.append("(select sdid, sum(total)/(CASE WHEN sum(qty)=0 THEN 1 ELSE sum(qty) END) as avgprice from wh_value where cdid like #{storeId}||'%' and sdid=#{goodId} group by sdid ) b on w.dataid=b.sdid  \n");
                            sql.append("left join  \n");
                            sql.append("(select sdid, sum(total)/(CASE WHEN sum(qty)=0 THEN 1 ELSE sum(qty) END) as allavgprice from wh_value where sdid=#{goodId}  group by sdid ) allb  \n");
                            sql.append("on w.dataid=allb.sdid  \n");
                            // The four history joins each take the newest nonzero buy or sale
                            // price by trctime, overall and for partner ids that match supcusId,
                            // and IFNULL turns a join that finds nothing into 0.
                            sql.append("left join (select IFNULL(sdid,'') sdid, IFNULL(recbuyprc,0) allrecbuyprc from p_prctrc where sdid=#{goodId} and p_prctrc.uindx=0 and recbuyprc<>0  order by trctime desc LIMIT 1) allpBUY   \n");
                            sql.append("on w.dataid=allpBUY.sdid  \n");
                            sql.append("left join (select IFNULL(sdid,'') sdid, IFNULL(recsaleprc,0) allrecsaleprc from p_prctrc where sdid=#{goodId} and p_prctrc.uindx=0 and recsaleprc<>0   order by trctime desc LIMIT 1) allpSALE   \n");
                            sql.append("on w.dataid=allpSALE.sdid  \n");
                            sql.append("left join (select IFNULL(sdid,'') sdid,IFNULL(recbuyprc,0) recbuyprc from p_prctrc where sdid=#{goodId} and p_prctrc.uindx=0 and ddid like #{supcusId}||'%' and recbuyprc<>0  order by trctime desc LIMIT 1) pBUY   \n");
                            sql.append("on w.dataid=pBUY.sdid  \n");
                            sql.append("left join (select IFNULL(sdid,'') sdid,IFNULL(recsaleprc,0) recsaleprc from p_prctrc where sdid=#{goodId} and p_prctrc.uindx=0 and ddid like #{supcusId}||'%' and recsaleprc<>0  order by trctime desc LIMIT 1) pSALE   \n");
                            sql.append("on w.dataid=pSALE.sdid  \n");
                            sql.append("where w.dataid=#{goodId}   \n");
                        } else {
                            sql.append("select  w.retailprc,w.recOutCost,w.preprc1,w.preprc2,w.preprc3,w.prebuyprc,w.memberprc,IFNULL(b.avgprice,0) as avgprice,IFNULL(allb.allavgprice,0) as allavgprice,IFNULL(pBUY.recbuyprc,0) as recbuyprc ,IFNULL(allpBUY.allrecbuyprc,0) as allrecbuyprc ,IFNULL(pSALE.recsaleprc,0) as recsaleprc,IFNULL(allpSALE.allrecsaleprc,0) as allrecsaleprc,w.lowprc,w.hisLowprc ,w.hislowbuyprc  \n");
                            sql.append("from b_uprc w   \n");
                            sql.append("left join   \n");
                            sql.append("(select sdid, sum(total)/(CASE WHEN sum(qty)=0 THEN 1 ELSE sum(qty) END) as avgprice from wh_value where cdid like #{storeId}||'%' and sdid=#{goodId} group by sdid ) b on w.sdid=b.sdid  \n");
                            sql.append("left join   \n");
                            sql.append("(select sdid, sum(total)/(CASE WHEN sum(qty)=0 THEN 1 ELSE sum(qty) END) as allavgprice from wh_value where  sdid=#{goodId} group by sdid ) allb  \n");
                            sql.append("on w.sdid=allb.sdid  \n");
                            sql.append("left join (select IFNULL(sdid,'') sdid,IFNULL(recbuyprc,0) allrecbuyprc from p_prctrc where sdid=#{goodId} and p_prctrc.uindx=#{unitId} and recbuyprc<>0 order by trctime desc LIMIT 1) allpBUY on w.sdid=allpBUY.sdid  \n");
                            sql.append("left join (select IFNULL(sdid,'') sdid,IFNULL(recsaleprc,0) allrecsaleprc from p_prctrc where sdid=#{goodId} and p_prctrc.uindx=#{unitId} and recsaleprc<>0 order by trctime desc LIMIT 1) allpSALE on w.sdid=allpSALE.sdid  \n");
                            sql.append("left join (select IFNULL(sdid,'') sdid,IFNULL(recbuyprc,0) recbuyprc from p_prctrc where sdid=#{goodId} and p_prctrc.uindx=#{unitId} and  ddid like #{supcusId}||'%' and recbuyprc<>0 order by trctime desc LIMIT 1) pBUY on w.sdid=pBUY.sdid  \n");
                            sql.append("left join (select IFNULL(sdid,'') sdid,IFNULL(recsaleprc,0) recsaleprc from p_prctrc where sdid=#{goodId} and p_prctrc.uindx=#{unitId} and  ddid like #{supcusId}||'%' and recsaleprc<>0 order by trctime desc LIMIT 1) pSALE on w.sdid=pSALE.sdid  \n");
                            sql.append("where w.sdid=#{goodId} and w.uindx=#{unitId}\n");
                        }
                        tempPrices = ApiManager.getInstance().readList(sql.toString(), map);
                        if (tempPrices != null && tempPrices.size() > 0) {
                            objects = new ArrayList<>();
                            LinkedTreeMap row = tempPrices.get(0);

                            //科学计数法的数值转为BigDecimal，空值取0
                            Object value = StringUtil.getData(row, "preprc1");
                            // Example: a value whose text is "1.5E7" is parsed as a double and
                            // becomes BigDecimal 15000000. The same block repeats for each of the
                            // fifteen columns below.
                            if (value != null) {
                                if (value.toString().contains("E")) {
                                    value = new BigDecimal(Double.parseDouble(value.toString()));
                                }
                            } else {
                                value = 0;
                            }
                            LinkedTreeMap price1 = new LinkedTreeMap();
                            // The ids 1 to 15 are the same codes that the b_bt defaultprc column
                            // holds in getOffLinePriceOrder, where code 1 selects this first
                            // preset sale price and code 16 selects none.
                            price1.put("id", 1);
                            price1.put("name", "预设售价1");
                            price1.put("value", value);
                            objects.add(price1);

                            value = StringUtil.getData(row, "preprc2");
                            if (value != null) {
                                if (value.toString().contains("E")) {
                                    value = new BigDecimal(Double.parseDouble(value.toString()));
                                }
                            } else {
                                value = 0;
                            }
                            price1 = new LinkedTreeMap();
                            price1.put("id", 2);
                            price1.put("name", "预设售价2");
                            price1.put("value", value);
                            objects.add(price1);

                            value = StringUtil.getData(row, "preprc3");
                            if (value != null) {
                                if (value.toString().contains("E")) {
                                    value = new BigDecimal(Double.parseDouble(value.toString()));
                                }
                            } else {
                                value = 0;
                            }
                            price1 = new LinkedTreeMap();
                            price1.put("id", 3);
                            price1.put("name", "预设售价3");
                            price1.put("value", value);
                            objects.add(price1);

                            value = StringUtil.getData(row, "retailprc");
                            if (value != null) {
                                if (value.toString().contains("E")) {
                                    value = new BigDecimal(Double.parseDouble(value.toString()));
                                }
                            } else {
                                value = 0;
                            }
                            price1 = new LinkedTreeMap();
                            price1.put("id", 4);
                            price1.put("name", "零售价");
                            price1.put("value", value);
                            objects.add(price1);

                            value = StringUtil.getData(row, "memberprc");
                            if (value != null) {
                                if (value.toString().contains("E")) {
                                    value = new BigDecimal(Double.parseDouble(value.toString()));
                                }
                            } else {
                                value = 0;
                            }
                            price1 = new LinkedTreeMap();
                            price1.put("id", 5);
                            price1.put("name", "会员价");
                            price1.put("value", value);
                            objects.add(price1);

                            value = StringUtil.getData(row, "recsaleprc");
                            if (value != null) {
                                if (value.toString().contains("E")) {
                                    value = new BigDecimal(Double.parseDouble(value.toString()));
                                }
                            } else {
                                value = 0;
                            }
                            price1 = new LinkedTreeMap();
                            price1.put("id", 6);
                            price1.put("name", "客户最近售价");
                            price1.put("value", value);
                            objects.add(price1);

                            value = StringUtil.getData(row, "allrecsaleprc");
                            if (value != null) {
                                if (value.toString().contains("E")) {
                                    value = new BigDecimal(Double.parseDouble(value.toString()));
                                }
                            } else {
                                value = 0;
                            }
                            price1 = new LinkedTreeMap();
                            price1.put("id", 7);
                            price1.put("name", "最近售价");
                            price1.put("value", value);
                            objects.add(price1);

                            value = StringUtil.getData(row, "recbuyprc");
                            if (value != null) {
                                if (value.toString().contains("E")) {
                                    value = new BigDecimal(Double.parseDouble(value.toString()));
                                }
                            } else {
                                value = 0;
                            }
                            price1 = new LinkedTreeMap();
                            price1.put("id", 8);
                            price1.put("name", "客户最近进价");
                            price1.put("value", value);
                            objects.add(price1);

                            value = StringUtil.getData(row, "allrecbuyprc");
                            if (value != null) {
                                if (value.toString().contains("E")) {
                                    value = new BigDecimal(Double.parseDouble(value.toString()));
                                }
                            } else {
                                value = 0;
                            }
                            price1 = new LinkedTreeMap();
                            price1.put("id", 9);
                            price1.put("name", "最近进价");
                            price1.put("value", value);
                            objects.add(price1);

                            value = StringUtil.getData(row, "avgprice");
                            if (value != null) {
                                if (value.toString().contains("E")) {
                                    value = new BigDecimal(Double.parseDouble(value.toString()));
                                }
                            } else {
                                value = 0;
                            }
                            price1 = new LinkedTreeMap();
                            price1.put("id", 10);
                            price1.put("name", "仓库均价");
                            price1.put("value", value);
                            objects.add(price1);

                            value = StringUtil.getData(row, "allavgprice");
                            if (value != null) {
                                if (value.toString().contains("E")) {
                                    value = new BigDecimal(Double.parseDouble(value.toString()));
                                }
                            } else {
                                value = 0;
                            }
                            price1 = new LinkedTreeMap();
                            price1.put("id", 11);
                            price1.put("name", "库存均价");
                            price1.put("value", value);
                            objects.add(price1);

                            value = StringUtil.getData(row, "prebuyprc");
                            if (value != null) {
                                if (value.toString().contains("E")) {
                                    value = new BigDecimal(Double.parseDouble(value.toString()));
                                }
                            } else {
                                value = 0;
                            }
                            price1 = new LinkedTreeMap();
                            price1.put("id", 12);
                            price1.put("name", "预设进价");
                            price1.put("value", value);
                            objects.add(price1);

                            value = StringUtil.getData(row, "lowprc");
                            if (value != null) {
                                if (value.toString().contains("E")) {
                                    value = new BigDecimal(Double.parseDouble(value.toString()));
                                }
                            } else {
                                value = 0;
                            }
                            price1 = new LinkedTreeMap();
                            price1.put("id", 13);
                            price1.put("name", "预设最低售价");
                            price1.put("value", value);
                            objects.add(price1);

                            value = StringUtil.getData(row, "hisLowprc");
                            if (value != null) {
                                if (value.toString().contains("E")) {
                                    value = new BigDecimal(Double.parseDouble(value.toString()));
                                }
                            } else {
                                value = 0;
                            }
                            price1 = new LinkedTreeMap();
                            price1.put("id", 14);
                            price1.put("name", "历史最低售价");
                            price1.put("value", value);
                            objects.add(price1);

                            value = StringUtil.getData(row, "hislowbuyprc");
                            if (value != null) {
                                if (value.toString().contains("E")) {
                                    value = new BigDecimal(Double.parseDouble(value.toString()));
                                }
                            } else {
                                value = 0;
                            }
                            price1 = new LinkedTreeMap();
                            price1.put("id", 15);
                            price1.put("name", "历史最低进价");
                            price1.put("value", value);
                            objects.add(price1);
                        }

                        orders = getOffLinePriceOrder(parameter, item);

                        priceResult = new PriceResult();
                        priceResult.setPriceList(objects);
                        priceResult.setOrderList(orders);

                        resultEntity.setCode(1);
                        resultEntity.setContent(priceResult);
                        break;
                    }
                    // Project 26 matches branch rows on the first two characters of the store id,
                    // after spaces are removed from the stored branch number, e.g. store "0105"
                    // matches branch "01". Bill ids 572, 575 and 577 read t_pc_branch_price with
                    // the shipper's agreed prices; 579, 581 and 583 read t_bd_item_info plus a
                    // cost price. Any other bill id leaves objects null and ends in a Fail entity.
                    case "26": {
                        sql = new StringBuffer();
                        map = new HashMap<>();
                        String goodId = parameter.getGoodId();
                        String shipperId = parameter.getShipperId();
                        String storeId = parameter.getStoreId();
                        switch (parameter.getBillId()) {
                            case "572":
                            case "575":
                            case "577": {
                                sql.append("select b.price,b.base_price,b.sale_price,b.vip_price,b.base_price1,b.base_price2,b.base_price3,b.base_price4,\n")
                                        .append("IFNULL(a.appointed_price,0) appointed_price,IFNULL(a.top_price,0) top_price,IFNULL(a.bottom_price,0) bottom_price,IFNULL(a.last_price,0) last_price\n")
                                        .append("from t_pc_branch_price b\n")
                                        .append("left join t_bd_supcust_item a on a.item_no=#{ItemNo} and a.supcust_no=#{SupCustNo} and REPLACE(a.branch_no,' ','')=SUBSTR(#{BranchNo},1,2)\n")
                                        .append("where b.item_no=#{ItemNo} and REPLACE(b.branch_no,' ','')=SUBSTR(#{BranchNo},1,2)\n");
                                // The shipper id binds SupCustNo; when the left join finds no
                                // matching partner item, IFNULL makes the four agreed values 0.
                                map.put("ItemNo", goodId);
                                map.put("SupCustNo", shipperId);
                                map.put("BranchNo", storeId);
                                // Only the first row is used; with none, row stays null, objects
                                // stays null and the request ends with the generic failure.
                                tempPrices = ApiManager.getInstance().readList(sql.toString(), map);
                                LinkedTreeMap row = null;
                                if (tempPrices != null && tempPrices.size() > 0) {
                                    row = tempPrices.get(0);
                                }
                                if (row != null) {
                                    // Values here are read as strings with "0" as the fallback,
                                    // unlike the numeric values of the other projects.
                                    String appointedPrice = StringUtil.getData(row, "appointed_price", "0");
                                    String topPrice = StringUtil.getData(row, "top_price", "0");
                                    String bottomPrice = StringUtil.getData(row, "bottom_price", "0");
                                    String lastPrice = StringUtil.getData(row, "last_price", "0");
                                    String inPrice = StringUtil.getData(row, "price", "0");
                                    String basePrice = StringUtil.getData(row, "base_price", "0");
                                    String salePrice = StringUtil.getData(row, "sale_price", "0");
                                    String vipPrice = StringUtil.getData(row, "vip_price", "0");
                                    String basePrice1 = StringUtil.getData(row, "base_price1", "0");
                                    String basePrice2 = StringUtil.getData(row, "base_price2", "0");
                                    String basePrice3 = StringUtil.getData(row, "base_price3", "0");
                                    String basePrice4 = StringUtil.getData(row, "base_price4", "0");
                                    objects = new ArrayList<>();

                                    LinkedTreeMap price1 = new LinkedTreeMap();
                                    price1.put("name", "进货价");
                                    price1.put("value", inPrice);
                                    objects.add(price1);

                                    price1 = new LinkedTreeMap();
                                    price1.put("name", "约定价");
                                    price1.put("value", appointedPrice);
                                    objects.add(price1);

                                    price1 = new LinkedTreeMap();
                                    price1.put("name", "最高价");
                                    price1.put("value", topPrice);
                                    objects.add(price1);

                                    price1 = new LinkedTreeMap();
                                    price1.put("name", "最低价");
                                    price1.put("value", bottomPrice);
                                    objects.add(price1);

                                    price1 = new LinkedTreeMap();
                                    price1.put("name", "最近价");
                                    price1.put("value", lastPrice);
                                    objects.add(price1);

                                    price1 = new LinkedTreeMap();
                                    price1.put("name", "批发价");
                                    price1.put("value", basePrice);
                                    objects.add(price1);

                                    price1 = new LinkedTreeMap();
                                    price1.put("name", "零售价");
                                    price1.put("value", salePrice);
                                    objects.add(price1);

                                    price1 = new LinkedTreeMap();
                                    price1.put("name", "会员价");
                                    price1.put("value", vipPrice);
                                    objects.add(price1);

                                    price1 = new LinkedTreeMap();
                                    price1.put("name", "批发价1");
                                    price1.put("value", basePrice1);
                                    objects.add(price1);

                                    price1 = new LinkedTreeMap();
                                    price1.put("name", "批发价2");
                                    price1.put("value", basePrice2);
                                    objects.add(price1);

                                    price1 = new LinkedTreeMap();
                                    price1.put("name", "批发价3");
                                    price1.put("value", basePrice3);
                                    objects.add(price1);

                                    price1 = new LinkedTreeMap();
                                    price1.put("name", "批发价4");
                                    price1.put("value", basePrice4);
                                    objects.add(price1);
                                }
                                break;
                            }
                            case "579":
                            case "581":
                            case "583": {
                                // The cost_price subquery strips spaces from both item numbers
                                // before comparing them and takes the first branch price found for
                                // the two-character branch.
                                sql.append("select b.price,b.base_price,b.sale_price,b.vip_price,b.sale_min_price,b.trans_price,b.base_price1,b.base_price2,b.base_price3,b.base_price4,\n")
                                        .append("(select bb.price from t_pc_branch_price bb where REPLACE(bb.item_no,' ','')=REPLACE(#{ItemNo},' ','') and REPLACE(bb.branch_no,' ','')=SUBSTR(#{BranchNo},1,2) LIMIT 1) AS cost_price,\n")
                                        .append("IFNULL(a.appointed_price,0) appointed_price,IFNULL(a.top_price,0) top_price,IFNULL(a.bottom_price,0) bottom_price,IFNULL(a.last_price,0) last_price\n")
                                        .append("from t_bd_item_info b \n")
                                        .append("left join t_bd_supcust_item a on a.item_no=b.item_no and REPLACE(a.supcust_no,' ','')=REPLACE(#{SupCustNo},' ','') and REPLACE(a.branch_no,' ','')=SUBSTR(#{BranchNo},1,2)\n")
                                        .append("where b.item_no=#{ItemNo}\n");
                                map.put("ItemNo", goodId);
                                map.put("SupCustNo", shipperId);
                                map.put("BranchNo", storeId);
                                tempPrices = ApiManager.getInstance().readList(sql.toString(), map);
                                if (tempPrices != null && tempPrices.size() > 0) {
                                    LinkedTreeMap row = tempPrices.get(0);
                                    if (row != null) {
                                        String appointedPrice = StringUtil.getData(row, "appointed_price", "0");
                                        String topPrice = StringUtil.getData(row, "top_price", "0");
                                        String bottomPrice = StringUtil.getData(row, "bottom_price", "0");
                                        String lastPrice = StringUtil.getData(row, "last_price", "0");
                                        String inPrice = StringUtil.getData(row, "price", "0");
                                        String basePrice = StringUtil.getData(row, "base_price", "0");
                                        String salePrice = StringUtil.getData(row, "sale_price", "0");
                                        String vipPrice = StringUtil.getData(row, "vip_price", "0");
                                        String saleMinPrice = StringUtil.getData(row, "sale_min_price", "0");
                                        String transPrice = StringUtil.getData(row, "trans_price", "0");
                                        String basePrice1 = StringUtil.getData(row, "base_price1", "0");
                                        String basePrice2 = StringUtil.getData(row, "base_price2", "0");
                                        String basePrice3 = StringUtil.getData(row, "base_price3", "0");
                                        String basePrice4 = StringUtil.getData(row, "base_price4", "0");
                                        String costPrice = StringUtil.getData(row, "cost_price", "0");
                                        objects = new ArrayList<>();

                                        LinkedTreeMap price1 = new LinkedTreeMap();
                                        price1.put("name", "进货价");
                                        price1.put("value", inPrice);
                                        // Every entry in this group carries the same cost_price
                                        // beside its own value, so each candidate can be compared
                                        // with cost.
                                        price1.put("cost_price", costPrice);
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "约定价");
                                        price1.put("value", appointedPrice);
                                        price1.put("cost_price", costPrice);
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "最高价");
                                        price1.put("value", topPrice);
                                        price1.put("cost_price", costPrice);
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "最低价");
                                        price1.put("value", bottomPrice);
                                        price1.put("cost_price", costPrice);
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "最近批发价");
                                        price1.put("value", lastPrice);
                                        price1.put("cost_price", costPrice);
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "批发价");
                                        price1.put("value", basePrice);
                                        price1.put("cost_price", costPrice);
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "零售价");
                                        price1.put("value", salePrice);
                                        price1.put("cost_price", costPrice);
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "会员价");
                                        price1.put("value", vipPrice);
                                        price1.put("cost_price", costPrice);
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "最低售价");
                                        price1.put("value", saleMinPrice);
                                        price1.put("cost_price", costPrice);
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "配送价");
                                        price1.put("value", transPrice);
                                        price1.put("cost_price", costPrice);
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "批发价1");
                                        price1.put("value", basePrice1);
                                        price1.put("cost_price", costPrice);
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "批发价2");
                                        price1.put("value", basePrice2);
                                        price1.put("cost_price", costPrice);
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "批发价3");
                                        price1.put("value", basePrice3);
                                        price1.put("cost_price", costPrice);
                                        objects.add(price1);

                                        price1 = new LinkedTreeMap();
                                        price1.put("name", "批发价4");
                                        price1.put("value", basePrice4);
                                        price1.put("cost_price", costPrice);
                                        objects.add(price1);
                                    }
                                }
                                break;
                            }
                        }

                        orders = getOffLinePriceOrder(parameter, item);

                        priceResult = new PriceResult();
                        priceResult.setPriceList(objects);
                        priceResult.setOrderList(orders);

                        resultEntity.setCode(1);
                        resultEntity.setContent(priceResult);
                        break;
                    }
                    default:
                        break;
                }

                // objects decides success: any list, even an empty one, is sent as resultEntity,
                // and null becomes the generic failure.
                if (null != objects) {
                    if (null != callback) {
                        callback.Callback(null);
                    }
                    webApi.getListener().onNext(resultEntity);
                } else {
                    if (null != callback) {
                        callback.Callback(null);
                    }
                    webApi.getListener().onNext(com.zalvodex.app.core.network.api.BaseResultEntity.Fail(errorTip));
                }
            }
        } catch (Exception ex) {
            if (null != callback) {
                callback.Callback(null);
            }
            if (webApi.getListener() != null)
                webApi.getListener().onError(ex);
        }
    }

    /**
     * 获取离线原价
     */
    private static void getOffLineOrgPrice(BillParameter parameter, BillItem item, WebApi webApi, ResultCallback callback) {
        try {
            if (webApi.getListener() != null) {
                BaseResultEntity resultEntity = new BaseResultEntity();
                resultEntity.setCode(-1);
                // Project 26 answers the original price with the same candidate list as the unit
                // price, and returns so that getOffLinePrice's result is the only one sent; other
                // projects end with the generic failure.
                switch (AppUtil.ProjectId == null ? "" : AppUtil.ProjectId) {
                    case "26":
                        getOffLinePrice(parameter, item, webApi, callback);
                        return;
                    default:
                        break;
                }

                if (null != callback) {
                    callback.Callback(null);
                }
                webApi.getListener().onNext(com.zalvodex.app.core.network.api.BaseResultEntity.Fail(errorTip));
            }
        } catch (Exception ex) {
            if (null != callback) {
                callback.Callback(null);
            }
            if (webApi.getListener() != null)
                webApi.getListener().onError(ex);
        }
    }

    /**
     * 获取默认售价顺序
     */
    private static List<String> getOffLinePriceOrder(BillParameter parameter, BillItem item) {
        // The returned names must equal the name values getOffLinePrice puts into its price list,
        // since consumers pick prices by name in this order. Unknown project ids and bill names
        // give an empty list.
        List<String> objects = new ArrayList<>();
        switch (AppUtil.ProjectId == null ? "" : AppUtil.ProjectId) {
            case "8":
            case "20":
            case "21":
                // Purchase bills use a fixed priority that does not depend on any setting.
                switch (parameter.getBillName()) {
                    case "购货单":
                    case "采购订单":
                        objects.add("最近采购价");
                        objects.add("成本指导价");
                        objects.add("采购单价");
                        objects.add("一级采购价");
                        objects.add("二级采购价");
                        objects.add("三级采购价");
                        break;
                    case "销售单":
                    case "销售订单":
                        //获取价格取值方案，遍历方案表
                        for (Map unitMap : ApiManager.getInstance().readPricePro()) {
                            // Each configured price-source row adds its names in the order
                            // readPricePro returns them, so a name can appear twice: rows
                            // 商品+客户最近销售价 then 商品价格资料中的销售单价 give [最近销售价, 销售单价, 销售单价].
                            switch (StringUtil.getData(unitMap, "FPriceFrom", "")) {
                                case "商品+客户最近销售价":
                                    objects.add("最近销售价");
                                    objects.add("销售单价");
                                    break;

                                case "商品最近销售价":
                                    objects.add("最后售价");
                                    break;

                                case "客户协议价格":
                                    objects.add("协议价");
                                    break;
                                case "商品价格资料中的销售单价":
                                    objects.add("销售单价");
                                    break;
                                case "商品价格资料中的客户等级价":
                                    //获取客户
                                    Object customId = null;
                                    // The customer id is taken from the first sibling control
                                    // marked 客户; with none, customId stays null and is still
                                    // passed to getClientType.
                                    for (Control control : item.getControl().getControls()) {
                                        if ("客户".equals(control.getMark())) {
                                            customId = control.getValue();
                                            break;
                                        }
                                    }

                                    // Client types "1" to "7" map to the retail, member and five
                                    // customer-level prices; any other non-empty type adds
                                    // nothing, and an empty type falls back to the unit price.
                                    String clientType = ApiManager.getInstance().getClientType(customId);
                                    if (StringUtil.isNotEmpty(clientType)) {
                                        switch (clientType) {
                                            case "1":
                                                objects.add("零售价");
                                                break;
                                            case "2":
                                                objects.add("会员价");
                                                break;
                                            case "3":
                                                //添加一级客户价
                                                objects.add("一级客户价");
                                                break;
                                            case "4":
                                                //添加二级客户价
                                                objects.add("二级客户价");
                                                break;
                                            case "5":
                                                //添加三级客户价
                                                objects.add("三级客户价");
                                                break;
                                            case "6":
                                                //添加四级客户价
                                                objects.add("四级客户价");
                                                break;
                                            case "7":
                                                //添加五级客户价
                                                objects.add("五级客户价");
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        //没有客户账户等级取销售单价
                                        objects.add("销售单价");
                                    }
                                    break;
                                case "销售特价单中的特价":
                                    //添加特价
                                    objects.add("特价");
                                    break;
                            }
                        }
                        break;
                    // Transfer and stock-count bills put store cost first, then the guide cost and
                    // the purchase price.
                    case "调拨单":
                    case "盘点单":
                        objects.add("成本单价");
                        objects.add("成本指导价");
                        objects.add("采购单价");
                        break;
                }
                break;
            case "22":
                switch (parameter.getBillId()) {
                    case "515":
                    case "517":
                    case "519":
                        // Project 22 ordering comes from SetPriceSystem rules under parent '00009'
                        // that are switched on with IfAllow '√', read in OrderField order; each
                        // rule's Content text maps to one price name, and unknown texts are
                        // ignored.
                        List<Map> priceRules = ApiManager.getInstance().readList("select Content from SetPriceSystem where s_ParentID='00009' and IfAllow='√' order by OrderField");
                        if (priceRules != null) {
                            //遍历规则
                            for (Map unitMap : priceRules) {
                                switch (unitMap.get("Content").toString()) {
                                    case "仓库价格设置中的预设售价一":
                                        objects.add("仓库预售价1");
                                        break;

                                    case "仓库价格设置中的预设售价二":
                                        objects.add("仓库预售价2");
                                        break;

                                    case "仓库价格设置中的预设售价三":
                                        objects.add("仓库预售价3");
                                        break;
                                    case "仓库价格设置中的预设售价四":
                                        objects.add("仓库预售价4");
                                        break;
                                    case "仓库价格设置中的预设售价五":
                                        objects.add("仓库预售价5");
                                        break;
                                    case "仓库价格设置中的零售价":
                                        objects.add("仓库零售价");
                                        break;
                                    case "仓库价格设置中的最近进价":
                                        objects.add("仓库最近进价");
                                        break;
                                    case "《商品信息》预设售价一":
                                        objects.add("预售价1");
                                        break;
                                    case "《商品信息》预设售价二":
                                        objects.add("预售价2");
                                        break;
                                    case "《商品信息》预设售价三":
                                        objects.add("预售价3");
                                        break;
                                    case "《商品信息》预设售价四":
                                        objects.add("预售价4");
                                        break;
                                    case "《商品信息》预设售价五":
                                        objects.add("预售价5");
                                        break;
                                    case "《商品信息》零售价":
                                        objects.add("零售价");
                                        break;
                                    case "《商品信息》最近进价":
                                        objects.add("最近进价");
                                        break;
                                    case "《往来单位》基本信息设置的入库价格":
                                        //获取基本信息
                                        Map para = new HashMap();
                                        // The trading-unit stock-in price is listed only when the
                                        // shipper's PrePriceIn is "1" to "6", the same codes for
                                        // which getOffLinePrice computes a value; "0" or a missing
                                        // row adds nothing.
                                        para.put("UnitID", parameter.getShipperId());
                                        List<LinkedTreeMap> tempPrices = ApiManager.getInstance().readList("select * from Units where s_ID=#{UnitID}", para);
                                        if (tempPrices != null && tempPrices.size() > 0) {
                                            String preTypeIn = StringUtil.getData(tempPrices.get(0), "PrePriceIn", "0");
                                            switch (preTypeIn) {
                                                case "1":
                                                case "2":
                                                case "3":
                                                case "4":
                                                case "5":
                                                case "6":
                                                    objects.add("往来单位入库价");
                                                    break;
                                            }
                                        }
                                        break;
                                    case "仓库价格跟踪表中最近进价":
                                        objects.add("仓库跟踪最近进价");
                                        break;
                                    case "往来单位价格跟踪表中最近进价":
                                        objects.add("往来单位最近进价");
                                        break;
                                }
                            }
                        }

                        break;
                    case "521":
                    case "523":
                    case "525":
                    case "527":
                        // The customer bill group reads the rules under parent '00008' instead,
                        // with its own set of Content texts.
                        priceRules = ApiManager.getInstance().readList("select Content from SetPriceSystem where s_ParentID='00008' and IfAllow='√' order by OrderField");
                        if (priceRules != null) {

                            for (Map unitMap : priceRules) {
                                switch (unitMap.get("Content").toString()) {
                                    case "仓库价格设置中的预设售价一":
                                        objects.add("仓库预售价1");
                                        break;

                                    case "仓库价格设置中的预设售价二":
                                        objects.add("仓库预售价2");
                                        break;

                                    case "仓库价格设置中的预设售价三":
                                        objects.add("仓库预售价3");
                                        break;
                                    case "仓库价格设置中的预设售价四":
                                        objects.add("仓库预售价4");
                                        break;
                                    case "仓库价格设置中的预设售价五":
                                        objects.add("仓库预售价5");
                                        break;
                                    case "仓库价格设置中的零售价":
                                        objects.add("仓库零售价");
                                        break;
                                    case "仓库价格设置中的最近售价":
                                        objects.add("仓库最近售价");
                                        break;
                                    case "《商品信息》预设售价一":
                                        objects.add("预售价1");
                                        break;
                                    case "《商品信息》预设售价二":
                                        objects.add("预售价2");
                                        break;
                                    case "《商品信息》预设售价三":
                                        objects.add("预售价3");
                                        break;
                                    case "《商品信息》预设售价四":
                                        objects.add("预售价4");
                                        break;
                                    case "《商品信息》预设售价五":
                                        objects.add("预售价5");
                                        break;
                                    case "《商品信息》零售价":
                                        objects.add("零售价");
                                        break;
                                    case "《商品信息》价格中最近售价":
                                        objects.add("最近售价");
                                        break;
                                    case "报价单售价":
                                        objects.add("报价单售价");
                                        break;
                                    case "《往来单位》基本信息中设置的出库价格":
                                        objects.add("往来单位出库价");
                                        break;


                                    case "仓库价格跟踪表中最近售价":
                                        objects.add("仓库跟踪售价");
                                        break;


                                    case "往来单位价格跟踪表中最近售价":
                                        objects.add("往来单位最近售价");
                                        break;
                                }
                            }
                        }
                        break;
                    // These bill ids use the retail price alone and read no rules.
                    case "529":
                    case "531":
                    case "533":
                    case "535":
                        objects.add("零售价");
                        break;
                }
                break;
            case "23":
                switch (parameter.getBillId()) {
                    case "541":
                    case "543":
                    case "545":
                    case "547":
                    case "555":
                    case "557":
                    case "559":
                    case "561":
                        // Project 23 reads the default price code from b_bt using the bill's
                        // AppFun mark. With no row the code falls back to "16", which maps to 无,
                        // while a row whose defaultprc is null yields "0", which adds nothing.
                        AppFun appFun = CacheUtil.getAppFun(parameter.getBillId());
                        //单据类型配置的默认取价
                        String type = StringUtil.getData(ApiManager.getInstance().readFirst(" select IFNULL(defaultprc,0) as defaultprc from b_bt where btid=?  LIMIT 1",
                                new Object[]{appFun.getMark()}), "defaultprc", "16");
                        // Codes 1 to 15 select the entry with the same id in getOffLinePrice's
                        // project 23 list.
                        switch (type) {
                            case "1":
                                objects.add("预设售价1");
                                break;
                            case "2":
                                objects.add("预设售价2");
                                break;
                            case "3":
                                objects.add("预设售价3");
                                break;
                            case "4":
                                objects.add("零售价");
                                break;
                            case "5":
                                objects.add("会员价");
                                break;
                            case "6":
                                objects.add("客户最近售价");
                                break;
                            case "7":
                                objects.add("最近售价");
                                break;
                            case "8":
                                objects.add("客户最近进价");
                                break;
                            case "9":
                                objects.add("最近进价");
                                break;
                            case "10":
                                objects.add("仓库均价");
                                break;
                            case "11":
                                objects.add("库存均价");
                                break;
                            case "12":
                                objects.add("预设进价");
                                break;
                            case "13":
                                objects.add("预设最低售价");
                                break;
                            case "14":
                                objects.add("历史最低售价");
                                break;
                            case "15":
                                objects.add("历史最低进价");
                                break;
                            case "16":
                                objects.add("无");
                                break;
                        }
                        // AppFun marks 47 and 62 also fall back to the store and stock average
                        // prices after the default one.
                        switch (appFun.getMark()) {
                            case "47":
                            case "62":
                                objects.add("仓库均价");
                                objects.add("库存均价");
                                break;
                        }
                        break;
                }
                break;
            case "26":
                // Project 26 needs the trading partner's row, joined to its customer class for
                // price_type; without that row the list stays empty.
                Map custMap = ApiManager.getInstance().readFirst("select info.*,class.price_type from t_bd_supcust_info info left join t_bd_cust_type class on info.cust_clsno=class.type_id where supcust_no=?",
                        new Object[]{parameter.getShipperId()});
                if (custMap != null) {
                    switch (parameter.getBillId()) {
                        case "572":
                        case "575":
                        case "577":
                            // acc_level picks the preferred price, and 进货价 is always appended
                            // after it: level "6" gives [约定价, 进货价], level "0" gives 进货价 twice, and
                            // an unknown level gives only 进货价.
                            switch (StringUtil.getData(custMap, "acc_level", "-1")) {
                                case "0":
                                    objects.add("进货价");
                                    break;
                                case "2":
                                    objects.add("零售价");
                                    break;
                                case "4":
                                    objects.add("最近价");
                                    break;
                                case "6":
                                    objects.add("约定价");
                                    break;
                            }
                            objects.add("进货价");
                            break;
                        case "579":
                        case "581":
                        case "583":
                            // price_type picks the preferred price, and 零售价 is always appended as
                            // the last fallback, e.g. type "7" gives [最近批发价, 批发价, 零售价].
                            switch (StringUtil.getData(custMap, "price_type", "-1")) {
                                case "0":
                                    objects.add("批发价");
                                    break;
                                case "1":
                                    objects.add("批发价1");
                                    break;
                                case "2":
                                    objects.add("批发价2");
                                    break;
                                case "3":
                                    objects.add("批发价3");
                                    break;
                                case "4":
                                    objects.add("批发价4");
                                    break;
                                case "5":
                                    objects.add("零售价");
                                    break;
                                case "6":
                                    objects.add("约定价");
                                    break;
                                case "7":
                                    objects.add("最近批发价");
                                    objects.add("批发价");
                                    break;
                                case "8":
                                    objects.add("最低售价");
                                    break;
                                case "9":
                                    objects.add("会员价");
                                    break;
                            }
                            objects.add("零售价");
                            break;
                        // Bill ids 589 and 591 use fixed lists but still require the partner row
                        // found above.
                        case "589":
                            objects.add("成本价");
                            objects.add("进货价");
                            break;
                        case "591":
                            objects.add("进货价");
                            break;
                    }
                }
                break;
        }
        return objects;
    }

    /**
     * 获取默认原价顺序
     */
    private static List<String> getOffLineOrgPriceOrder(BillParameter parameter, BillItem item) {
        List<String> result = new ArrayList<>();
        switch (AppUtil.ProjectId == null ? "" : AppUtil.ProjectId) {
            case "8":
            case "20":
            case "21":
            case "22":
            case "23":
            case "26":
                break;
        }
        return result;
    }

    /**
     * 获取离线库存数量
     */
    private static void getOffLineStockQty(BillParameter parameter, BillItem item, WebApi webApi, ResultCallback callback) {
        // Stock quantity lookup in which stockQty doubles as a flag: only project 23 sets it,
        // which enables the local query, and every other project leaves it null and ends with the
        // generic failure.
        try {
            if (webApi.getListener() != null) {
                BaseResultEntity resultEntity = new BaseResultEntity();
                resultEntity.setCode(-1);
                String stockQty = null;
                switch (AppUtil.ProjectId == null ? "" : AppUtil.ProjectId) {
                    case "8":
                    case "20":
                        break;
                    case "21":
                        break;
                    case "22":
                        break;
                    case "23":
                        stockQty = "0";
                        break;
                    case "26":
                        break;
                }

                if (stockQty != null) {
                    switch (parameter.getBillId()) {
                        default:
                            break;
                    }
                    StringBuffer hql = new StringBuffer();
                    Map para1 = new HashMap();

                    // Quantity is summed per goods and store in wh_value, then scaled by the rate
                    // uindx picks: 1 uses urate2, 2 uses urate3, anything else uses urate1 with 0
                    // treated as 1, and a null rate counts as 1. E.g. a sum of 10 with uindx 1 and
                    // urate2 of 12 gives 120. With a store id, only that store's rows are summed.
                    if (StringUtil.isNotEmpty(parameter.getStoreId())) {
                        //仓库
                        hql.append("select cast(IFNULL(m.Qty,0)*IFNULL((case #{uindx} when 1 then g.urate2 when 2 then urate3 else (case when g.urate1=0 then 1 else g.urate1 end) end),1) as float) stock_qty from (select sdid,cdid,sum(Qty) Qty from wh_value where cdid=#{branch_no} group by sdid,cdid) m left join b_ware g on m.sdid=g.dataid where 1=1 ");
                        para1.put("branch_no", parameter.getStoreId());
                    } else {
                        // Without a store the rows are still grouped per goods and store, and only
                        // the first row returned is read below.
                        hql.append("select cast(IFNULL(m.Qty,0)*IFNULL((case #{uindx}  when 1 then g.urate2 when 2 then urate3 else (case when g.urate1=0 then 1 else g.urate1 end) end),1) as float) stock_qty from (select sdid,cdid,sum(Qty) Qty from wh_value group by sdid,cdid) m left join b_ware g on m.sdid=g.dataid where 1=1 ");
                    }
                    //商品
                    if (StringUtil.isNotEmpty(parameter.getGoodId())) {

                        // Without a goods id no goods filter is added, and the first row of any
                        // goods is read.
                        hql.append(" and m.sdid=#{item_no} ");
                        para1.put("item_no", parameter.getGoodId());
                    }
                    if (StringUtil.isNotEmpty(parameter.getUnitId())) {
                        // uindx is bound as the unit id text; with no unit it is 0, so the urate1
                        // branch applies.
                        para1.put("uindx", parameter.getUnitId());
                    } else {
                        para1.put("uindx", 0);
                    }
                    List<LinkedTreeMap> objects = ApiManager.getInstance().readList(hql.toString(), para1);
                    if (objects != null && objects.size() > 0) {
                        // A missing row still counts as success with quantity "0", and getData
                        // falls back to "0" for a missing column.
                        stockQty = StringUtil.getData(objects.get(0), "stock_qty", "0");
                        resultEntity.setCode(1);
                        resultEntity.setContent(stockQty);

                    } else {
                        resultEntity.setCode(1);
                        resultEntity.setContent("0");
                    }
                }

                if (null != stockQty) {
                    if (null != callback) {
                        callback.Callback(null);
                    }
                    webApi.getListener().onNext(resultEntity);
                } else {
                    if (null != callback) {
                        callback.Callback(null);
                    }
                    webApi.getListener().onNext(com.zalvodex.app.core.network.api.BaseResultEntity.Fail(errorTip));
                }
            }
        } catch (Exception ex) {
            if (null != callback) {
                callback.Callback(null);
            }
            if (webApi.getListener() != null)
                webApi.getListener().onError(ex);
        }
    }

    /**
     * Handles special lookups keyed by the item's API id, null counting as -1: 632 computes an
     * expiry timestamp and 640 lists goods available to the shipper. Any other id, or 640 without
     * a shipper, leaves result null and sends the generic failure.
     */
    private static void getOffLineDataByApi(InfoParameter parameter, BillItem item, WebApi webApi, ResultCallback callback) {
        try {
            if (webApi.getListener() != null) {
                BaseResultEntity resultEntity = new BaseResultEntity();
                resultEntity.setCode(-1);
                Object result = null;
                switch (String.valueOf(item.getApiId() == null ? -1 : item.getApiId())) {
                    case "632":
                        LinkedTreeMap tem = new LinkedTreeMap<String, Object>();
                        StringBuffer sb = new StringBuffer("select * from t_sys_system where sys_var_id='Order_valid_day'");
                        Map configMap = ApiManager.getInstance().readFirst(sb.toString());
                        // Order_valid_day is read as an integer with 0 as the fallback, so a
                        // missing setting yields today's midnight.
                        Integer item_val_day = StringUtil.getData(configMap, "sys_var_value", 0);
                        //当天零点加上配置的有效天数
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // java.time needs API level 26, so older devices use Calendar; both
                            // take today's midnight plus the configured days and format it the
                            // same way, e.g. 3 days gives the date three days from today at
                            // 00:00:00.000.
                            DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
                            LocalDateTime localDateTime = LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0).plusDays(item_val_day);

                            // The map has one entry keyed by the item's column, so the caller can
                            // assign the value to that field directly.
                            tem.put(item.getColumn(), fmt.format(localDateTime));
                        } else {
                            Date now = new Date();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(now);
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            calendar.add(Calendar.DAY_OF_MONTH, item_val_day);
                            now = calendar.getTime();
                            // Locale.CHINA fixes the formatting locale instead of relying on the
                            // device default.
                            DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
                            tem.put(item.getColumn(), fmt.format(now));
                        }

                        resultEntity.setCode(1);
                        resultEntity.setContent(tem);
                        // result only signals success; the entity already carries the map as its
                        // content.
                        result = tem;
                        break;
                    case "640":
                        // Without a shipper nothing is queried, result stays null and the generic
                        // failure is sent.
                        if (parameter.getShipperId() != null) {

                            StringBuilder hql = new StringBuilder();
                            Map para = new HashMap();

                            // supitem_ctrl decides the goods filter; null is read as "0", and a
                            // Boolean true special flag forces "2". Mode "2" lists goods linked to
                            // the shipper in t_bd_supcust_item, and any other mode lists goods
                            // whose item_sup_flag equals the shipper's sale_way.
                            String sale_ctrl = ApiManager.getInstance().readOneString("SELECT sys_var_value FROM t_sys_system WHERE sys_var_id='supitem_ctrl'");
                            sale_ctrl = sale_ctrl == null ? "0" : sale_ctrl;
                            if (parameter.getSpecial() instanceof Boolean && (Boolean) parameter.getSpecial())
                                sale_ctrl = "2";

                            switch (sale_ctrl) {
                                case "2":
                                    // Both statements add barcode_list, the goods' barcodes joined
                                    // by group_concat, and stock_qty summed over every branch; the
                                    // outer select lets the status filters below use the i.
                                    // prefix.
                                    hql.append("select i.* from (select i.*,1 expMark,i.num2 expDay,(select group_concat(item_barcode) from t_bd_item_barcode b where b.item_no=i.item_no group by b.item_barcode) barcode_list,(select sum(IFNULL(stock_qty , 0)) from t_im_branch_stock where 1=1 and item_no=i.item_no) AS stock_qty from t_bd_item_info i) as i where item_no in (select item_no from t_bd_supcust_item where supcust_no=#{ShipperId})");
                                    break;
                                default:
                                    hql.append("select i.* from (select i.*,1 expMark,i.num2 expDay,(select group_concat(item_barcode) from t_bd_item_barcode b where b.item_no=i.item_no group by b.item_barcode) barcode_list,(select sum(IFNULL(stock_qty , 0)) from t_im_branch_stock where 1=1 and item_no=i.item_no) AS stock_qty from t_bd_item_info i where i.item_sup_flag=(Select sale_way from t_bd_supcust_info where supcust_no=#{ShipperId} limit 1)) as i where 1=1 ");
                                    break;
                            }

                            // The info id narrows by status: 572, 575 and 577 keep statuses 1 and
                            // 3, the second list of ids excludes status 2, and other ids keep
                            // every status.
                            switch (parameter.getInfoId()) {
                                case "572":
                                case "575":
                                case "577":
                                    hql.append(" and i.status in('1','3')");
                                    break;
                                case "585":
                                case "587":
                                case "589":
                                case "591":
                                case "593":
                                case "595":
                                case "597":
                                case "599":
                                case "601":
                                case "603":
                                case "605":
                                    //商品可用
                                    hql.append(" and i.status not in('2')");
                                    break;
                                default:
                                    break;
                            }

                            // ShipperId is the only named parameter, used by either statement.
                            para.put("ShipperId", parameter.getShipperId());

                            List<LinkedTreeMap> objects = ApiManager.getInstance().readList(hql.toString(), para);

                            resultEntity.setCode(1);
                            resultEntity.setContent(objects);
                            result = objects;
                        }
                        break;
                }

                if (null != result) {
                    if (null != callback) {
                        callback.Callback(null);
                    }
                    webApi.getListener().onNext(resultEntity);
                } else {
                    if (null != callback) {
                        callback.Callback(null);
                    }
                    webApi.getListener().onNext(com.zalvodex.app.core.network.api.BaseResultEntity.Fail(errorTip));
                }
            }
        } catch (Exception ex) {
            if (null != callback) {
                callback.Callback(null);
            }
            if (webApi.getListener() != null)
                webApi.getListener().onError(ex);
        }
    }

    /**
     * Overload with no callback.
     */
    public static void getGoodListByBarcode(BillParameter parameter, WebApi webApi) {
        getGoodListByBarcode(parameter, webApi, null);
    }

    /**
     * 条码查询商品
     */
    public static void getGoodListByBarcode(BillParameter parameter, WebApi webApi, ResultCallback callback) {
        // Barcode search entry: the AppGood cached for the control must exist and allow offline
        // loading. Projects 8, 20, 21, 22 and 23 query directly; project 26 first narrows the
        // goods by bill id, then queries and restores the cached offline SQL. Any other project id
        // falls through without sending a result.
        try {
            if (webApi.getListener() != null) {
                AppGood appGood = CacheUtil.getAppGood(parameter.getControlId());
                String sqlType = AppUtil.ProjectId == null ? "" : AppUtil.ProjectId;
                //先判断该控件是否支持离线  然后通过控件信息中的Id去获取控件的配置信息，再进行离线查询
                if (appGood != null && appGood.offLineLoad) {
                    switch (sqlType) {
                        case "8":
                        case "20":
                        case "21":
                        case "22":
                        case "23":
                            getGoodListByBarcode(parameter, appGood, webApi, callback);
                            break;
                        case "26":
                            // The original offline SQL, or the online one when none is set, is
                            // saved so the cached AppGood can be restored after the temporary
                            // filters below.
                            String selectSQL = appGood.getOffSQL() == null ? appGood.getSelectSQL() : appGood.getOffSQL();
                            switch (parameter.getBillId()) {
                                case "572":
                                case "575":
                                case "577":
                                    //按供应商控制方式过滤商品
                                    StringBuilder sql = new StringBuilder(selectSQL);
                                    String shipperId = parameter.getShipperId();
                                    // With supitem_ctrl "2" the search is probed twice, restricted
                                    // to goods linked to the shipper and to goods not linked; a
                                    // barcode that finds only unlinked goods fails with its own
                                    // message after the SQL is restored, otherwise the linked-only
                                    // filter stays for the final query.
                                    String saleCtrl = ApiManager.getInstance().readOneString("SELECT sys_var_value FROM t_sys_system WHERE sys_var_id='supitem_ctrl'");
                                    // One WHERE check serves every filter, since each is appended
                                    // to the same saved SQL.
                                    boolean hasWhere = Manager.checkHasWhere(sql.toString());
                                    if (saleCtrl.equals("2")) {
                                        // The alias prefix is added only when configured;
                                        // #{BillShipperId} is bound from the bill's shipper id
                                        // inside the query builder.
                                        String inFilter = String.format("%sitem_no IN (select item_no from t_bd_supcust_item where supcust_no=#{BillShipperId})",
                                                StringUtil.isNotEmpty(appGood.getAlias()) ? appGood.getAlias() + "." : "");
                                        // The query builder reads offSQL first, so each setOffSQL
                                        // call decides what the next probe runs.
                                        appGood.setOffSQL(sql.append(hasWhere ? " AND " : " WHERE ").append(inFilter).toString());
                                        List<LinkedTreeMap> linkedGoods = getGoodListByBarcode(parameter, appGood, webApi);

                                        String notInFilter = String.format("%sitem_no NOT IN (select item_no from t_bd_supcust_item where supcust_no=#{BillShipperId})",
                                                StringUtil.isNotEmpty(appGood.getAlias()) ? appGood.getAlias() + "." : "");
                                        appGood.setOffSQL(new StringBuilder(selectSQL).append(hasWhere ? " AND " : " WHERE ").append(notInFilter).toString());
                                        List<LinkedTreeMap> otherGoods = getGoodListByBarcode(parameter, appGood, webApi);
                                        // Example: the barcode finds goods only outside the
                                        // shipper's links, so linkedGoods is empty and otherGoods
                                        // is not, and the request fails. If neither probe finds
                                        // anything, the final query reports the barcode as not
                                        // found.
                                        if ((linkedGoods == null || linkedGoods.size() == 0) && otherGoods != null && otherGoods.size() > 0) {
                                            appGood.setOffSQL(selectSQL);
                                            webApi.getListener().onNext(BaseResultEntity.Fail("查询结果商品与当前供应商无关联关系"));
                                            return;
                                        }

                                        // The linked-only filter is rebuilt from the saved SQL for
                                        // the final query run after the switch.
                                        appGood.setOffSQL(new StringBuilder(selectSQL).append(hasWhere ? " AND " : " WHERE ").append(inFilter).toString());
                                    } else {
                                        // Otherwise goods must share the shipper's sale_way: a
                                        // search that finds goods only without that filter fails
                                        // with a mismatch message, else the filter stays for the
                                        // final query.
                                        String flagFilter = String.format("%sitem_sup_flag = (Select sale_way from t_bd_supcust_info where supcust_no=#{BillShipperId} limit 1)",
                                                StringUtil.isNotEmpty(appGood.getAlias()) ? appGood.getAlias() + "." : "");
                                        appGood.setOffSQL(new StringBuilder(selectSQL).append(hasWhere ? " AND " : " WHERE ").append(flagFilter).toString());
                                        List<LinkedTreeMap> sameWayGoods = getGoodListByBarcode(parameter, appGood, webApi);

                                        // The second probe runs the saved SQL with no filter at
                                        // all.
                                        appGood.setOffSQL(new StringBuilder(selectSQL).toString());
                                        List<LinkedTreeMap> allGoods = getGoodListByBarcode(parameter, appGood, webApi);
                                        if ((sameWayGoods == null || sameWayGoods.size() == 0) && allGoods != null && allGoods.size() > 0) {
                                            webApi.getListener().onNext(BaseResultEntity.Fail("查询结果商品经营方式不一致"));
                                            return;
                                        }

                                        appGood.setOffSQL(new StringBuilder(selectSQL).append(hasWhere ? " AND " : " WHERE ").append(flagFilter).toString());
                                    }
                                    break;
                                case "587":
                                case "589":
                                    //按盘点范围过滤商品
                                    StringBuilder hql = new StringBuilder();
                                    // Bill ids 587 and 589 restrict goods by the t_im_check_init
                                    // row for the check number: ranges 0 and 1 keep all goods not
                                    // in status 2, 2 filters by class, 3 by brand and 4 by main
                                    // supplier, each compared with check_cls. Single quotes in
                                    // check_cls are doubled before it is formatted into the
                                    // literal, e.g. O'K becomes O''K.
                                    Map mapinfo = ApiManager.getInstance().readFirst("select oper_range,check_cls from t_im_check_init where sheet_no=?",
                                            new Object[]{parameter.getCheckNo()});
                                    if (mapinfo != null) {
                                        Object oper_range = mapinfo.get("oper_range");
                                        Object cls = mapinfo.get("check_cls");
                                        String clsText = String.valueOf(cls).replace("'", "''");
                                        if (oper_range != null) {
                                            switch (oper_range.toString()) {
                                                case "0":
                                                case "1":
                                                    // Every range statement also sums stock for the
                                                    // bill's store through #{BillStoreId}, which the
                                                    // query builder binds from the store id.
                                                    hql.append("select i.* from(select i.*,(select sum(IFNULL(stock_qty, 0)) from t_im_branch_stock where item_no=i.item_no and branch_no=#{BillStoreId}) AS stock_qty,Unit_no AS cur_unit_no from t_bd_item_info i where i.status not in(2)) i");
                                                    break;
                                                case "2":
                                                    hql.append(String.format("select i.* from(select i.*,(select sum(IFNULL(stock_qty, 0)) from t_im_branch_stock where item_no=i.item_no and branch_no=#{BillStoreId}) AS stock_qty,Unit_no AS cur_unit_no from t_bd_item_info i where i.status not in(2) and i.item_clsno='%s') i", clsText));
                                                    break;
                                                case "3":
                                                    hql.append(String.format("select i.* from(select i.*,(select sum(IFNULL(stock_qty, 0)) from t_im_branch_stock where item_no=i.item_no and branch_no=#{BillStoreId}) AS stock_qty,Unit_no AS cur_unit_no from t_bd_item_info i where i.status not in(2) and i.item_brand='%s') i", clsText));
                                                    break;
                                                case "4":
                                                    hql.append(String.format("select i.* from(select i.*,(select sum(IFNULL(stock_qty, 0)) from t_im_branch_stock where item_no=i.item_no and branch_no=#{BillStoreId}) AS stock_qty,Unit_no AS cur_unit_no from t_bd_item_info i where i.status not in(2) and i.main_supcust='%s') i", clsText));
                                                    break;
                                            }
                                        }
                                    }
                                    // This sets selectSQL, which the query builder uses only when
                                    // offSQL is null.
                                    appGood.setSelectSQL(hql.toString());
                                    break;
                            }
                            getGoodListByBarcode(parameter, appGood, webApi, callback);
                            // The cached AppGood is shared with later lookups, so its offline SQL
                            // is put back to the value saved before filtering.
                            appGood.setOffSQL(selectSQL);
                            break;
                    }
                } else {
                    // A configuration that exists but is not offline-enabled and a missing
                    // configuration are reported with different messages.
                    if (null != appGood) {
                        if (null != callback) {
                            callback.Callback(null);
                        }
                        if (webApi.getListener() != null)
                            webApi.getListener().onNext(com.zalvodex.app.core.network.api.BaseResultEntity.Fail("该功能禁止离线"));
                    } else {
                        if (null != callback) {
                            callback.Callback(null);
                        }
                        if (webApi.getListener() != null)
                            webApi.getListener().onNext(com.zalvodex.app.core.network.api.BaseResultEntity.Fail("查无对应配置"));
                    }
                }
            }
        } catch (Exception ex) {
            if (null != callback) {
                callback.Callback(null);
            }
            if (webApi.getListener() != null)
                webApi.getListener().onError(ex);
        }
    }

    /**
     * Runs the query builder and sends its rows as a success entity; no rows sends a Fail naming
     * the scanned barcode.
     */
    public static void getGoodListByBarcode(BillParameter parameter, AppGood appGood, WebApi webApi, ResultCallback callback) {
        try {
            List<LinkedTreeMap> objects = getGoodListByBarcode(parameter, appGood, webApi);
            if (objects != null && objects.size() > 0) {
                BaseResultEntity resultEntity = new BaseResultEntity();
                resultEntity.setCode(1);
                resultEntity.setContent(objects);
                webApi.getListener().onNext(resultEntity);
            } else {
                webApi.getListener().onNext(BaseResultEntity.Fail("条码【" + parameter.getBarcode() + "】没有找到相应商品信息！"));
            }
        } catch (Exception ex) {
            if (null != callback) {
                callback.Callback(null);
            }
            webApi.getListener().onError(ex);
        }
    }


    /**
     * 获取离线商品
     */
    private static List<LinkedTreeMap> getGoodListByBarcode(BillParameter parameter, AppGood appGood, WebApi webApi) {
        // Builds and runs the offline goods query for a barcode. Each condition from the
        // parameter's JSON either joins a UNION ALL lookup, when it names a table or select
        // statement mapping barcodes to GoodId, UnitId and extra BM@ columns, or becomes a direct
        // condition on the base SQL. The lookup runs first, and the goods ids it finds are ORed
        // onto the direct conditions before the base SQL is read. Returns null when there are no
        // conditions or no rows.
        String barcodeCodeFilter = parameter.getBarcode();

        // para holds named values for whichever statement runs next and is cleared between the
        // lookup and the final read; paraMaser keeps the Master values of conditions that carry
        // their own value, so both reads can bind them.
        Map para = new HashMap();
        Map paraMaser = new HashMap();
        // offSQL wins whenever it is non-null, which is why the public overload can swap filters
        // in and out by setting it.
        String selectSQL = appGood.getOffSQL() == null ? appGood.getSelectSQL() : appGood.getOffSQL();
        boolean hasWhere = Manager.checkHasWhere(selectSQL);
        // With no WHERE in the base SQL, "where 1=1" is added so every later condition can start
        // with AND.
        String appendWhere = !hasWhere ? " where 1=1 " : "";

        List items = (List) JsonUtil.toObject(parameter.getJson(), new TypeToken<List<AppGoodConditionDetailed>>() {
        }.getType());

        if (items != null && items.size() > 0) {

            String unionSelectSql = "";
            String wherejointSql = "";
            String wherejointSqlField = "";
            String fieldsql = "";
            boolean isUnionWhere = false;

            for (AppGoodConditionDetailed item : (List<AppGoodConditionDetailed>) items) {

                // A null type counts as 0, a condition matched against the scanned barcode.
                Long type = item.getType() == null ? 0 : item.getType();
                String selectsql = item.getOffSelectSQL() == null ? item.getSelectSQL() : item.getOffSelectSQL();
                String tablename = item.getTableName();
                String alias = item.getAlias();
                String barcodecol = item.getBarcodeColumn();
                // Each condition also prefers its offline variants: OffSelectSQL over SelectSQL
                // and OffWhereSQL over WhereSQL.
                String wheresql = item.getOffWhereSQL() == null ? item.getWhereSQL() : item.getOffWhereSQL();
                String goodcol = item.getGoodIdColumn();

                String unitcol = item.getUnitIdColumn();
                String batchcol = item.getBatchColumn();
                String serialnumbercol = item.getSerialNumberColumn();
                String sizeidcol = item.getSizeIdColumn();
                String coloridcol = item.getColorIdColumn();
                String qtycol = item.getQtyColumn();
                String fieldsselect = item.getReturnColumns() == null ? "" : item.getReturnColumns();

                // Prefix and postfix text are written directly before and after the barcode column
                // in every test below; null writes nothing.
                String leftoper = item.getOffPrefix();
                String rightoper = item.getOffPostfix();
                String paraparam = "";
                // Types 1 and 2 bind the condition's own value under Master plus its id, e.g. id 7
                // binds #{Master7}; other types match the scanned barcode through
                // #{GoodBarcodeCodeFilter}.
                if (type != null && (type == 1 || type == 2)) {
                    paraparam = "#{Master" + item.getId() + "}";
                    paraMaser.put("Master" + item.getId(), item.getValue());
                } else {
                    paraparam = "#{" + "GoodBarcodeCodeFilter" + "}";
                }

                // A null alias becomes empty so no "null." prefix is written.
                if (alias == null) {
                    alias = "";
                }

                //配置了表名或查询语句时，先联合查询条码对应的商品
                if (StringUtil.isNotEmpty(tablename) || StringUtil.isNotEmpty(selectsql)) {
                    // Each lookup condition adds one SELECT to the union, separated by UNION ALL,
                    // so the rows of every barcode source are combined.
                    if (StringUtil.isNotEmpty(unionSelectSql)) {
                        unionSelectSql += " UNION ALL ";
                    }

                    if (StringUtil.isNotEmpty(goodcol)) {
                        // fieldsql is the column list of this one SELECT and is reset after each
                        // condition. GoodId and UnitId are fixed aliases that the join and the id
                        // lists below depend on, and the trailing space after UnitId is what the
                        // later UnitId check looks for.
                        fieldsql += (StringUtil.isNotEmpty(fieldsql) ? "," : "") + goodcol + " GoodId";
                    }

                    if (StringUtil.isNotEmpty(unitcol)) {
                        fieldsql += (StringUtil.isNotEmpty(fieldsql) ? "," : "") + unitcol + " UnitId ";
                    }

                    if (StringUtil.isNotEmpty(batchcol)) {
                        // Extra columns get BM@ aliases, and wherejointSql collects them as
                        // ddd.-prefixed names across all conditions so the joined statement can
                        // select them beside the goods columns.
                        fieldsql += (StringUtil.isNotEmpty(fieldsql) ? "," : "") + batchcol + " BM@BatchCode";
                        wherejointSql += (StringUtil.isNotEmpty(wherejointSql) ? "," : "") + "ddd." + "BM@BatchCode";
                    }

                    if (StringUtil.isNotEmpty(serialnumbercol)) {
                        fieldsql += (StringUtil.isNotEmpty(fieldsql) ? "," : "") + serialnumbercol + " BM@SerialNumber";
                        wherejointSql += (StringUtil.isNotEmpty(wherejointSql) ? "," : "") + "ddd." + "BM@SerialNumber";
                    }

                    if (StringUtil.isNotEmpty(sizeidcol)) {
                        fieldsql += (StringUtil.isNotEmpty(fieldsql) ? "," : "") + sizeidcol + " BM@SizeId";
                        wherejointSql += (StringUtil.isNotEmpty(wherejointSql) ? "," : "") + "ddd." + "BM@SizeId";
                    }

                    if (StringUtil.isNotEmpty(coloridcol)) {
                        fieldsql += (StringUtil.isNotEmpty(fieldsql) ? "," : "") + coloridcol + " BM@ColorId";
                        wherejointSql += (StringUtil.isNotEmpty(wherejointSql) ? "," : "") + "ddd." + "BM@ColorId";
                    }

                    if (StringUtil.isNotEmpty(qtycol)) {
                        fieldsql += (StringUtil.isNotEmpty(fieldsql) ? "," : "") + qtycol + " BM@Qty";
                        wherejointSql += (StringUtil.isNotEmpty(wherejointSql) ? "," : "") + "ddd." + "BM@Qty";
                    }

                    if (StringUtil.isNotEmpty(fieldsselect)) {
                        List<SelectColumn> fields = (List<SelectColumn>) JsonUtil.toObject(fieldsselect, new TypeToken<List<SelectColumn>>() {
                        }.getType());
                        if (fields != null && fields.size() > 0) {
                            for (SelectColumn items2 : fields) {
                                if (StringUtil.isNotEmpty(items2.getColumnName())) {
                                    // Return columns come from a JSON list of SelectColumn; an
                                    // alias, when given, names the column both in the SELECT and
                                    // in the ddd. list.
                                    fieldsql += (StringUtil.isNotEmpty(fieldsql) ? "," : "") + items2.getColumnName() + (StringUtil.isNotEmpty(items2.getAliasColumn()) ? " " + items2.getAliasColumn() : "");
                                    wherejointSql += (StringUtil.isNotEmpty(wherejointSql) ? "," : "")
                                            + (StringUtil.isNotEmpty(items2.getAliasColumn()) ? "ddd." + items2.getAliasColumn() : "ddd." + items2.getColumnName());
                                }
                            }
                        }
                    }

                    if (StringUtil.isEmpty(fieldsql)) {
                        webApi.getListener().onNext(BaseResultEntity.Fail("配置设置错误！"));
                    }

                    // Only "like" and "=" build a lookup; LIKE joins '%' around the bound value in
                    // SQL so a partial barcode matches.
                    switch (item.getSymbol()) {
                        case "like":
                            if (StringUtil.isNotEmpty(selectsql)) {
                                // With a configured select, the barcode test is written after it
                                // behind " WHERE ", so that select must end where a WHERE clause
                                // can begin; the result is wrapped as a derived table named FFF
                                // here and BBB for "=".
                                unionSelectSql += " SELECT " + fieldsql + " FROM (" + selectsql + " WHERE " + (leftoper == null ? "" : leftoper) + (StringUtil.isEmpty(alias) ? "" : alias + ".") + barcodecol + (rightoper == null ? "" : rightoper) + " LIKE '%' || " + paraparam + " || '%' ";
                                if (StringUtil.isNotEmpty(wheresql)) {
                                    unionSelectSql += " AND " + wheresql + " ";
                                }
                                unionSelectSql += " )FFF";
                            } else {
                                // With only a table name, StringUtil.FilterColumn qualifies the
                                // barcode column with the alias.
                                unionSelectSql += " SELECT " + fieldsql + " FROM " + tablename + " " + (StringUtil.isEmpty(alias) ? "" : alias) + " WHERE " + (leftoper == null ? "" : leftoper) + StringUtil.FilterColumn(alias, barcodecol) + (rightoper == null ? "" : rightoper) + " LIKE '%' || " + paraparam + " || '%' ";
                                if (StringUtil.isNotEmpty(wheresql)) {
                                    unionSelectSql += " AND " + wheresql + " ";
                                }
                            }
                            break;
                        case "=":
                            if (StringUtil.isNotEmpty(selectsql)) {
                                unionSelectSql += "SELECT " + fieldsql + " FROM (" + selectsql + " WHERE " + (leftoper == null ? "" : leftoper) + (StringUtil.isEmpty(alias) ? "" : alias + ".") + barcodecol + (rightoper == null ? "" : rightoper) + " = " + paraparam + "";
                                if (StringUtil.isNotEmpty(wheresql)) {
                                    unionSelectSql += " AND " + wheresql + " ";
                                }
                                unionSelectSql += ") BBB";
                            } else {
                                unionSelectSql += "SELECT " + fieldsql + " FROM " + tablename + " " + (StringUtil.isEmpty(alias) ? "" : alias) + " WHERE " + (leftoper == null ? "" : leftoper) + StringUtil.FilterColumn(alias, barcodecol) + (rightoper == null ? "" : rightoper) + " = " + paraparam + "";
                                if (StringUtil.isNotEmpty(wheresql)) {
                                    unionSelectSql += " AND " + wheresql + " ";
                                }
                            }
                            break;
                    }

                } else {
                    //未配置表名和查询语句时，条件直接拼入主查询
                    if (StringUtil.isNotEmpty(wherejointSqlField)) {
                        // Direct conditions are joined by the current condition's type: AND for
                        // types 1 and 2, OR otherwise. For example barcode conditions c1 and c2
                        // followed by a type 1 condition c3 give "(c1) OR (c2) AND (c3)", which
                        // SQL groups as c1 OR (c2 AND c3).
                        wherejointSqlField += (type != null && (type == 1 || type == 2)) ? " AND " : " OR ";
                    }
                    switch (item.getSymbol()) {
                        case "=":
                            wherejointSqlField += " (" + (leftoper == null ? "" : leftoper) + (StringUtil.isEmpty(alias) ? "" : alias + ".") + barcodecol + (rightoper == null ? "" : rightoper) + " = " + paraparam;
                            if (StringUtil.isNotEmpty(wheresql)) {
                                wherejointSqlField += " AND " + wheresql;
                            }
                            wherejointSqlField += " )";
                            break;
                        case "like":
                            wherejointSqlField += " (" + (leftoper == null ? "" : leftoper) + StringUtil.FilterColumn(alias, barcodecol) + (rightoper == null ? "" : rightoper) + " LIKE '%' || " + paraparam + " || '%' ";
                            if (StringUtil.isNotEmpty(wheresql)) {
                                wherejointSqlField += " AND " + wheresql;
                            }
                            wherejointSqlField += " )";
                            break;
                    }
                    // Records that at least one direct condition exists, which decides below
                    // whether an empty lookup result discards the union.
                    isUnionWhere = true;
                }

                fieldsql = "";
            }

            if (StringUtil.isNotEmpty(unionSelectSql)) {
                // The lookup binds only the scanned barcode and the Master values.
                para.clear();

                para.put("GoodBarcodeCodeFilter", barcodeCodeFilter);
                if (paraMaser.size() > 0) {
                    para.putAll(paraMaser);
                }

                // Lookup rows carry GoodId and, when configured, UnitId, plus any BM@ columns.
                List<LinkedTreeMap> barcodeList = ApiManager.getInstance().readList(unionSelectSql, para);
                para.clear();
                if (barcodeList != null && barcodeList.size() > 0) {
                    // Goods found by the lookup are an alternative to the direct conditions, hence
                    // the OR.
                    wherejointSqlField += StringUtil.isNotEmpty(wherejointSqlField) ? " OR " : "";

                    StringBuilder joinsql = new StringBuilder();
                    StringBuilder joinsqlOut = new StringBuilder();

                    // Goods are matched together with their unit only when the lookup selected
                    // UnitId and the AppGood names a unit column; otherwise a plain IN list of
                    // goods ids is built.
                    boolean hasUnitWhere = unionSelectSql.contains(" UnitId ") && StringUtil.isNotEmpty(appGood.getGoodUnitIdColumn());
                    int barcode_position_id_index = 0;

                    for (Map mapobj : barcodeList) {


                        // Each row gets its own parameter names from a running index, e.g. goods
                        // column item_no gives #{id_item_no_0}, #{id_item_no_1}, so repeated goods
                        // ids never collide.
                        String barcode_position_id = "id_" + appGood.getGoodIdColumn() + "_" + barcode_position_id_index;
                        if (hasUnitWhere) {
                            if (StringUtil.isNotEmpty(joinsqlOut.toString())) {
                                joinsqlOut.append(" OR \n");
                            }
                            String barcode_position_id_unit = "unit_" + appGood.getGoodUnitIdColumn() + "_" + barcode_position_id_index;
                            joinsqlOut.append("(");
                            joinsqlOut.append((StringUtil.isNotEmpty(appGood.getAlias()) ? appGood.getAlias() + "." : "") + appGood.getGoodIdColumn())
                                    .append(" = ")
                                    .append("#{" + barcode_position_id + "}").append(" AND ");
                            joinsqlOut.append((StringUtil.isNotEmpty(appGood.getAlias()) ? appGood.getAlias() + "." : "") + appGood.getGoodUnitIdColumn());
                            // A null unit is matched with IS NULL, since "= ?" never matches null
                            // in SQL, and no unit value is bound for that row.
                            if (mapobj.get("UnitId") == null) {
                                joinsqlOut.append(" IS NULL");
                            } else {
                                joinsqlOut.append(" = ").append("#{" + barcode_position_id_unit + "}");
                            }

                            joinsqlOut.append(")");

                            para.put(barcode_position_id, mapobj.get("GoodId"));
                            if (mapobj.get("UnitId") != null) {
                                para.put(barcode_position_id_unit, mapobj.get("UnitId"));
                            }
                        } else {
                            if (StringUtil.isNotEmpty(joinsql.toString())) {
                                joinsql.append(",");
                            }
                            joinsql.append("#{" + barcode_position_id + "}");
                            para.put(barcode_position_id, mapobj.get("GoodId"));
                        }

                        barcode_position_id_index++;
                    }
                    // Example: lookup rows with GoodId A and B and no unit give alias.goodcol IN
                    // (#{id_goodcol_0},#{id_goodcol_1}), with A and B bound in para under those
                    // names.
                    if (hasUnitWhere) {
                        wherejointSqlField += joinsqlOut.toString();
                    } else {
                        wherejointSqlField += (StringUtil.isNotEmpty(appGood.getAlias()) ? appGood.getAlias() + "." : "")
                                + appGood.getGoodIdColumn() + " IN (" + joinsql.toString() + ") ";
                    }
                } else if (isUnionWhere) {
                    // When the lookup found nothing but direct conditions exist, the union is
                    // dropped so the query relies on the direct conditions alone.
                    unionSelectSql = "";
                }
            }

            if (StringUtil.isNotEmpty(wherejointSqlField)) {
                // All direct and lookup conditions sit in one parenthesized group after AND, so
                // their ORs stay inside it.
                appendWhere = appendWhere + " AND (" + wherejointSqlField + ")";
            }


            if (StringUtil.isNotEmpty(unionSelectSql)) {


                // The joined statement selects every base column plus the ddd. extras, joining
                // lookup rows on the goods id and, when units are involved, also requiring the
                // unit to match; it is stored under the sqlcmd key of para.
                String sqlcmd = StringUtil.isNotEmpty(wherejointSql) ? "SELECT sss.*," + wherejointSql : "SELECT sss.*";
                sqlcmd += " FROM (" + selectSQL + appendWhere + ") sss LEFT JOIN (" + unionSelectSql + ")ddd ON sss." + appGood.getGoodIdColumn() + "= ddd.GoodId ";
                para.put("sqlcmd", unionSelectSql.contains(" UnitId ") && StringUtil.isNotEmpty(appGood.getGoodUnitIdColumn()) ? sqlcmd + " WHERE sss." + appGood.getGoodUnitIdColumn() + "= ddd.UnitId" : sqlcmd);

            } else {
                para.put("sqlcmd", selectSQL + appendWhere);
            }

            // The final read binds the barcode, the bill's shipper and store ids used by the
            // temporary filters from the public overload, and the Master values.
            para.put("GoodBarcodeCodeFilter", barcodeCodeFilter);
            para.put("BillShipperId", parameter.getShipperId());
            para.put("BillStoreId", parameter.getStoreId());
            if (paraMaser.size() > 0) {
                para.putAll(paraMaser);
            }
            // The statement executed is the base SQL with appendWhere; an empty result returns
            // null so callers treat it as no match.
            List<LinkedTreeMap> objects = ApiManager.getInstance().readList(selectSQL + appendWhere, para);
            if (objects != null && objects.size() > 0)
                return objects;
        }

        return null;
    }

    /**
     * Appends a list of conditions joined by connect; items with no name, no value and no
     * sub-items are skipped, and only the first kept item is written without a leading connector.
     */
    private static void InternalAddSearchParameter(StringBuffer hql, List<Object> para, List<SearchParameter> items, String connect) {
        if (items != null) {
            boolean isFirst = true;
            for (SearchParameter item : items) {
                if (StringUtil.isEmpty(item.getName()) && StringUtil.isEmpty(item.getValue())
                        && (item.getSubItems() == null || item.getSubItems().size() == 0)) continue;
                InternalAddSearchParameter(hql, para, item, connect, isFirst);
                isFirst = false;
            }
        }
    }


    /**
     * Writes one condition with ? marks and adds its values to para in the same order. "and" and
     * "or" items become a parenthesized group whose children use the group's symbol as their
     * connector; other symbols compare the column, wrapped in strftime when the date type is
     * StringDate so text dates are compared in one fixed format.
     */
    private static void InternalAddSearchParameter(StringBuffer hql, List<Object> para, SearchParameter items, String connect, boolean isFirst) {
        if (!isFirst) {
            hql.append(" " + connect + " ");
        }
        //根据字段类型决定是否进行日期转换
        String ItemType = items.getName();
        if ("StringDate".equals(items.getDateType())) {
            ItemType = "strftime('%Y-%m-%d %H:%M:%f', " + items.getName() + ")";
        }
        switch (items.getSymbol()) {
            case "and":
                if (items.getSubItems() != null && items.getSubItems().size() > 0) {
                    List<SearchParameter> list = items.getSubItems();
                    // A group that comes first still gets the outer connector unless the buffer
                    // already ends with " ( ".
                    if (isFirst && !hql.substring(hql.length() - 3).equals(" ( ")) {
                        hql.append(" " + connect + " ");
                    }
                    hql.append(" ( ");
                    // Children restart as first inside the group, so the first child has no
                    // connector: an "or" group with children a = 1 and b like x writes ( a = ? or
                    // b like '%'||?||'%' ) and adds 1 then x to para.
                    isFirst = true;
                    for (SearchParameter item : list) {
                        InternalAddSearchParameter(hql, para, item, "and", isFirst);
                        isFirst = false;
                    }
                    hql.append(" ) ");
                }
                break;
            case "or":
                if (items.getSubItems() != null && items.getSubItems().size() > 0) {
                    List<SearchParameter> list = items.getSubItems();
                    if (isFirst && !hql.substring(hql.length() - 3).equals(" ( ")) {
                        hql.append(" " + connect + " ");
                    }
                    hql.append(" ( ");
                    isFirst = true;
                    for (SearchParameter item : list) {
                        InternalAddSearchParameter(hql, para, item, "or", isFirst);
                        isFirst = false;
                    }
                    hql.append(" ) ");
                }
                break;
            case "between":
                // between adds two values, the lower bound from getObject and the upper from
                // getObject2.
                hql.append(" " + ItemType + " between ? and ? ");
                para.add(items.getObject());
                para.add(items.getObject2());
                break;
            case "notBetween":
                hql.append(" " + ItemType + " not between ? and ? ");
                para.add(items.getObject());
                para.add(items.getObject2());
                break;
            case "like":
                // The % wildcards are joined in SQL around the bound value, so para receives the
                // raw value.
                hql.append(" " + ItemType + " like '%'||?||'%' ");
                para.add(items.getObject());
                break;
            case "notLike":
                hql.append(" " + ItemType + " not like '%'||?||'%' ");
                para.add(items.getObject());
                break;
            case "likeLeft":
                hql.append(" " + ItemType + " not like '%'||? ");
                para.add(items.getObject());
                break;
            case "likeRight":
                hql.append(" " + ItemType + " not like ?||'%' ");
                para.add(items.getObject());
                break;
            case "in":
                hql.append(" " + ItemType + " in (?) ");
                para.add(items.getObject());
                break;
            case "notIn":
                hql.append(" " + ItemType + " not in (?) ");
                para.add(items.getObject());
                break;
            case "inSql":
                hql.append(" " + ItemType + " in (?) ");
                para.add(items.getObject());
                break;
            case "notInSql":
                hql.append(" " + ItemType + " not in (?) ");
                para.add(items.getObject());
                break;
            case "exists":
                hql.append(" " + ItemType + " exists (?) ");
                para.add(items.getObject());
                break;
            case "notExists":
                hql.append(" " + ItemType + " not exists (?) ");
                para.add(items.getObject());
                break;
            case "isNull":
                // Null tests bind no value.
                hql.append(" " + ItemType + " is null ");
                break;
            case "isNotNull":
                hql.append(" " + ItemType + " is not null ");
                break;
            default:
                // Any other symbol is written as the operator itself, e.g. ">=" gives name >= ?.
                hql.append(" " + ItemType + " " + items.getSymbol() + " ?");
                para.add(items.getObject());
                break;
        }
    }

    /**
     * 获取Json中的查询语句
     */
    public String getWhereSQL(Object parameter, List<Object> para) {
        // Builds a condition string without a leading WHERE, taking conditions from the JSON of an
        // InfoParameter or BillParameter or from a SearchBillParameter's items, and adds their
        // values to para in ? order. "and" and "or" groups are written without parentheses, each
        // child joined to the whole string so far by the group's word, so a plain a = 1 followed
        // by an "or" group of b and c gives "a = ? or b = ? or c = ?".
        StringBuilder wherSql = new StringBuilder();
        List<SearchParameter> items = null;
        if (parameter instanceof InfoParameter) {
            items = (List<SearchParameter>) JsonUtil.toObject(((InfoParameter) parameter).getJson(), new TypeToken<List<SearchParameter>>() {
            }.getType());
        } else if (parameter instanceof BillParameter) {
            items = (List<SearchParameter>) JsonUtil.toObject(((BillParameter) parameter).getJson(), new TypeToken<List<SearchParameter>>() {
            }.getType());
        } else if (parameter instanceof SearchBillParameter) {
            items = ((SearchBillParameter) parameter).getItems();
        }

        if (items != null && items.size() > 0) {
            for (SearchParameter item : (List<SearchParameter>) items) {
                if (item.getSubItems() != null && item.getSubItems().size() > 0) {
                    switch (item.getSymbol()) {
                        case "and":

                            for (SearchParameter child : item.getSubItems()) {
                                if (StringUtil.isNotEmpty(wherSql.toString())) {
                                    wherSql.append(" and ");
                                }
                                if (StringUtil.isNotEmpty(child.getName()) && StringUtil.isNotEmpty(child.getSymbol())) {
                                    //根据字段类型决定是否进行日期转换
                                    if ("StringDate".equals(child.getDateType())) {
                                        wherSql.append("strftime('%Y-%m-%d %H:%M:%f', " + child.getName() + ") " + child.getSymbol() + " ? ");
                                    } else {
                                        wherSql.append(child.getName() + " " + child.getSymbol() + " ? ");
                                    }

                                    para.add(child.getObject());
                                }
                            }
                            break;
                        case "or":
                            for (SearchParameter child : item.getSubItems()) {
                                if (StringUtil.isNotEmpty(wherSql.toString())) {
                                    wherSql.append(" or ");
                                }

                                if (StringUtil.isEmpty(child.getName())) continue;

                                //根据字段类型决定是否进行日期转换
                                if ("StringDate".equals(child.getDateType())) {
                                    wherSql.append("strftime('%Y-%m-%d %H:%M:%f', " + child.getName() + ")");
                                } else {
                                    wherSql.append(child.getName());
                                }

                                switch (child.getSymbol()) {
                                    case "like":
                                        wherSql.append(" like ? ");
                                        // Here the wildcards go into the bound value: value ab
                                        // binds %ab%; likeLeft binds %ab, matching text ending in
                                        // ab, and likeRight binds ab%, matching text starting with
                                        // it.
                                        para.add("%" + child.getObject() + "%");
                                        break;
                                    case "notLike":
                                        wherSql.append(" not like ? ");
                                        para.add("%" + child.getObject() + "%");
                                        break;
                                    case "likeLeft":
                                        wherSql.append(" like ? ");
                                        para.add("%" + child.getObject());
                                        break;
                                    case "likeRight":
                                        wherSql.append(" like ? ");
                                        para.add(child.getObject() + "%");
                                        break;
                                    case "in":
                                        wherSql.append(" in (?)");
                                        para.add(child.getObject());
                                        break;
                                    case "notIn":
                                        wherSql.append(" not in (?)");
                                        para.add(child.getObject());
                                        break;
                                    case "inSql":
                                        wherSql.append(" in (?)");
                                        para.add(child.getObject());
                                        break;
                                    case "notInSql":
                                        wherSql.append(" not in (?)");
                                        para.add(child.getObject());
                                        break;
                                    case "exists":
                                    case "notExists":
                                        break;
                                    case "isNull":
                                        wherSql.append(" is null");
                                        break;
                                    case "isNotNull":
                                        wherSql.append(" is not null");
                                        break;
                                    case "between":
                                    case "notBetween":
                                    case "or":
                                    case "and":
                                        break;
                                    default:
                                        wherSql.append(" " + child.getSymbol() + " ? ");
                                        para.add(child.getObject());
                                        break;
                                }
                            }
                            break;
                    }
                } else {
                    getWhereItem(item, para, wherSql, " and ");
                }

            }
        }

        return wherSql.toString();
    }


    /**
     * Appends one condition, preceded by connect when the string is not empty; a nameless item
     * adds nothing. Like-style values get their wildcards in the bound value, the same way as in
     * getWhereSQL.
     */
    private void getWhereItem(SearchParameter sp, List<Object> para, StringBuilder wherSql, String connect) {
        if (StringUtil.isEmpty(sp.getName())) return;
        if (StringUtil.isNotEmpty(wherSql.toString())) {
            wherSql.append(connect);
        }
        //根据字段类型决定是否进行日期转换
        if ("StringDate".equals(sp.getDateType())) {
            wherSql.append("strftime('%Y-%m-%d %H:%M:%f', " + sp.getName() + ")");
        } else {
            wherSql.append(sp.getName());
        }

        switch (sp.getSymbol()) {
            case "like":
                wherSql.append(" like ? ");
                para.add("%" + sp.getObject() + "%");
                break;
            case "notLike":
                wherSql.append(" not like ? ");
                para.add("%" + sp.getObject() + "%");
                break;
            case "likeLeft":
                wherSql.append(" like ? ");
                para.add("%" + sp.getObject());
                break;
            case "likeRight":
                wherSql.append(" like ? ");
                para.add(sp.getObject() + "%");
                break;
            case "in":
                // in and notIn accept one or two values: object 1 and object2 2 give in (?,?)
                // binding 1 then 2, while a single set value gives in (?) binding whichever one is
                // present.
                if (null != sp.getObject() && null != sp.getObject2()) {
                    wherSql.append(" in (?,?)");
                    para.add(sp.getObject());
                    para.add(sp.getObject2());
                } else {
                    if (null != sp.getObject()) {
                        wherSql.append(" in (?)");
                        para.add(sp.getObject());
                    } else if (null != sp.getObject2()) {
                        wherSql.append(" in (?)");
                        para.add(sp.getObject2());
                    }

                }
                break;
            case "notIn":
                //如果设定了两个值 就以表达式的方式来 否则就是单值的判断
                if (null != sp.getObject() && null != sp.getObject2()) {
                    wherSql.append(" not in (?,?)");
                    para.add(sp.getObject());
                    para.add(sp.getObject2());
                } else {
                    if (null != sp.getObject()) {
                        wherSql.append(" not in (?)");
                        para.add(sp.getObject());
                    } else if (null != sp.getObject2()) {
                        wherSql.append(" not in (?)");
                        para.add(sp.getObject2());
                    }

                }
                break;
            case "inSql":
                wherSql.append(" in (?)");
                para.add(sp.getObject());
                break;
            case "notInSql":
                wherSql.append(" not in (?)");
                para.add(sp.getObject());
                break;
            case "isNull":
                wherSql.append(" is null");
                break;
            case "isNotNull":
                wherSql.append(" is not null");
                break;
            case "between":
                // between is written only when both bounds are set, binding the lower then the
                // upper.
                if (null != sp.getObject() && null != sp.getObject2()) {
                    wherSql.append(" between ? and ?");
                    para.add(sp.getObject());
                    para.add(sp.getObject2());
                }
                break;
            case "notBetween":
                if (null != sp.getObject() && null != sp.getValue2()) {
                    wherSql.append(" not between ? and ?");
                    para.add(sp.getObject());
                    para.add(sp.getObject2());
                }
                break;
            default:
                wherSql.append(" " + sp.getSymbol() + " ? ");
                para.add(sp.getObject());
                break;
        }
    }
}
