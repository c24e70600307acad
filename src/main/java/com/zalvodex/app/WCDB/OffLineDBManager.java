/*
 * Gives the app one WCDB SQLiteDatabase, opened through WCDBHelper with the password bytes, and
 * three layers over it: raw SQL with single-value readers, map-based row writes that match keys to
 * the table's live column names, and an annotation-driven entity mapper. Every call reaches the
 * shared connection through getSqliteDB. Self-contained writes wrap themselves in begin,
 * mark-successful and end, while the Hand variants run inside the caller's transaction. Entity
 * writes read the table's columns first and bind same-named fields, with Dates as epoch
 * milliseconds, and reads map columns back onto fields. createTable builds DDL from SQLColumn
 * lists or classes and rebuilds changed tables through a temp copy.
 */
package com.zalvodex.app.WCDB;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalvodex.app.R;
import com.zalvodex.app.core.annotation.AutoKey;
import com.zalvodex.app.core.annotation.JoinColumn;
import com.zalvodex.app.core.annotation.KeyColumn;
import com.zalvodex.app.core.annotation.OneToMany;
import com.zalvodex.app.core.annotation.OnlyColumn;
import com.zalvodex.app.core.annotation.TableColumn;
import com.zalvodex.app.core.annotation.TableName;
import com.zalvodex.app.core.form.SQLColumn;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.support.CancellationSignal;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @ClassName OffLineDBManager
 * @Description 离线数据库操作
 */
public class OffLineDBManager {
    /**
     * Log tag that most methods read directly. getTAG falls back to the R.string.OffLineDBManager
     * resource only when this has been emptied and a context is present.
     */
    private String TAG = "OffLineDBManager";
    /**
     * Default database file name, kept by the one-argument constructor. The other two constructors
     * replace it before init opens the file.
     */
    private String dbName = "MySQL.db";
    /**
     * Password whose bytes init passes to WCDBHelper. The one-argument constructor keeps this
     * default, the two-argument one swaps in its own fixed value, and the three-argument one takes
     * the caller's value.
     */
    private String password = "xxx";
    /**
     * Helper that opens the database and also serves deleteDatabase. Each run of init replaces it
     * with a new instance.
     */
    private WCDBHelper DBHelper;
    private Context context;
    /**
     * The single connection that every query, write and transaction call uses, so all transactions
     * nest on it. getSqliteDB reopens it through init only while this field is null.
     */
    private SQLiteDatabase sqliteDB;

    /**
     * Every constructor stores its arguments before calling init, because init reads context,
     * dbName and password. As a result, constructing a manager opens the database straight away.
     */
    public OffLineDBManager(Context context) {
        this.context = context;
        init();
    }

    /**
     * Opens the named file; the password is replaced before init so that this constructor always
     * passes its own fixed value.
     */
    public OffLineDBManager(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
        this.password = "YOUR_DB_PASSWORD";
        init();
    }

    /**
     * Opens dbName with the caller's password; a null password makes init throw on getBytes.
     */
    public OffLineDBManager(Context context, String dbName, String password) {
        this.context = context;
        this.dbName = dbName;
        this.password = password;
        init();
    }

    /**
     * Resolves the tag lazily from resources. Only closeDB goes through this accessor; the other
     * methods use TAG as it stands.
     */
    private String getTAG() {
        if (StringUtil.isEmpty(TAG)) {
            if (context != null)
                TAG = context.getString(R.string.OffLineDBManager);
        }
        return TAG;
    }

    /**
     * Every database call passes through here, so a field that was never set, or was set to null,
     * is reopened on first use. closeDB leaves the field set, so this does not reopen after
     * closeDB.
     */
    private SQLiteDatabase getSqliteDB() {
        if (sqliteDB == null) {
            init();
        }
        return sqliteDB;
    }

    /**
     * @Title: init
     * @return: void
     * @Description: 初始化
     */
    private void init() {
        // The password is turned into bytes with the platform default charset. Version 1 and two
        // nulls are passed as the helper's remaining arguments.
        DBHelper = new WCDBHelper(context, dbName, password.getBytes(), null, 1, null);
        // The handle returned by the helper becomes the shared connection; any failure here
        // propagates out of the constructor.
        sqliteDB = DBHelper.getWritableDatabase();
    }

    /**
     * @param tableName
     * @return boolean
     * @Title: isTableExist
     * @Description: 判断某张表是否存在
     */
    public boolean isTableExist(String tableName) {
        // Counts sqlite_master entries of type table with this exact name. The name is bound and
        // compared as text, so case must match the spelling used at creation: a table created as
        // User is not found by "user". A count(*) query always returns one row, so readOneInt does
        // not return null here.
        long IsExist = readOneInt("select count(*) from [sqlite_master] where type ='table' and name=?", new String[]{tableName});
        // Only a count of exactly 1 means the table is present.
        return IsExist == 1;
    }

    /**
     * @Title: isTemporaryExist
     * @Description: 判断某张临时表是否存在
     * @param tableName
     * @return: boolean
     */
    public boolean isTemporaryExist(String tableName) {
        // Same check against sqlite_temp_master, which lists the TEMP tables of this connection.
        long IsExist = readOneInt("select count(*) from [sqlite_temp_master] where type ='table' and name=?", new String[]{tableName});
        return IsExist == 1;
    }

    /**
     * @param tableName
     * @param createTableSQL
     * @return void
     * @Title: addNewTable
     * @Description: 添加新表
     */
    public void addNewTable(String tableName, String createTableSQL) {
        // Both names must be non-empty. Otherwise nothing runs and the call only logs, with no
        // return value to signal it.
        if (StringUtil.isNotEmpty(tableName) && StringUtil.isNotEmpty(createTableSQL)) {
            // createTableSQL supplies everything after the name, parentheses included. For
            // example, "( [id] integer primary key)" produces CREATE TABLE IF NOT EXISTS [t] (
            // [id] integer primary key). An existing table is left untouched even when its columns
            // differ.
            String sql = "CREATE TABLE IF NOT EXISTS [" + tableName.trim() + "] " + createTableSQL;
            execSQL(sql);
        } else {
            Log.d(TAG, "addNewTable: " + tableName + "、" + createTableSQL + "为空");
        }

    }

    /**
     * @param tableName
     * @param columnName
     * @param columnType
     * @return void
     * @Title: alterTable
     * @Description: 添加表列
     */
    public void alterTable(String tableName, String columnName, String columnType) {
        // Names are spliced in without brackets, and execSQL rethrows SQL errors, so a duplicate
        // column or a missing table reaches the caller as an exception. A null tableName throws on
        // trim.
        execSQL("alter table " + tableName.trim() + " add " + columnName + " " + columnType);
    }

    /**
     * @param tableName
     * @param Values
     * @return boolean
     * @Title: addNewRow
     * @Description: 插入表行
     */
    public boolean addNewRow(String tableName, Object[] Values) {
        // Positional insert: the statement names no columns, so Values must hold one value per
        // table column, in the table's declared order.
        boolean result = false;
        if (StringUtil.isNotEmpty(tableName) && Values != null && Values.length > 0) {
            try {
                // Opens a transaction, or nests into the caller's. On any exception the catch
                // leaves it unmarked, endTransaction rolls this level back, and false is returned.
                beginTransaction();
                StringBuilder builder = new StringBuilder();
                builder.append("INSERT INTO " + tableName.trim() + " VALUES(");
                // Adds one placeholder per value; for example, three values build INSERT INTO t
                // VALUES(?,?,?). The replace after the loop turns the final comma into the closing
                // parenthesis.
                for (int i = 0; i < Values.length; i++) {
                    builder.append("?,");
                }
                builder.replace(builder.length() - 1, builder.length(), ")");
                execSQL(builder.toString(), Values);
                setTransactionSuccessful();
                result = true;
            } catch (Exception ex) {
                result = false;
                Log.d(TAG, "addNewRow: " + ex);
            } finally {
                endTransaction();
            }
        }
        return result;
    }

    /**
     * TODO 事务插入一行数据
     *
     * @param tableName
     * @param Values
     * @return boolean
     * @Title: addNewRow
     */
    public boolean addNewRow(String tableName, Map Values) {
        // Inserts only the map entries whose key names a real column, binding values as given.
        // Entries with unknown keys are dropped without notice, and Dates are not converted here.
        boolean result = false;
        if (StringUtil.isNotEmpty(tableName) && Values != null && Values.size() > 0) {
            try {
                beginTransaction();
                // getColumnList learns the live column names from a zero-row select. A missing
                // table throws, and a table without columns yields null; both end as false through
                // the catch.
                List<String> columnList = getColumnList(tableName);//表列
                List<String> columnList1 = new ArrayList<>();//表列小写
                List<String> columnList2 = new ArrayList<>();//表列下划线转驼峰后小写
                // Each column is indexed twice: once lower-cased, and once run through
                // StringUtil.underlineToCamel with "_" and then lower-cased. A key therefore
                // matches either form regardless of its case.
                for (String item : columnList) {
                    columnList1.add(item.toLowerCase());
                    columnList2.add((StringUtil.underlineToCamel(item, "_")).toLowerCase());
                }
                StringBuilder builder = new StringBuilder();
                builder.append("INSERT INTO " + tableName.trim() + "(");
                List<Object> list = new ArrayList<>();
                Integer num1 = 0;
                // Map iteration order decides the column order. The values list is filled in the
                // same pass, which keeps each placeholder paired with its column.
                for (Object obj1 : Values.entrySet()) {
                    Map.Entry item = (Map.Entry) obj1;
                    String itemName = item.getKey().toString().toLowerCase();
                    Integer index = null;
                    // A plain lower-case match is tried before the converted form. indexOf picks
                    // the first column when several columns share a form.
                    if (columnList1.contains(itemName)) {
                        index = columnList1.indexOf(itemName);
                    } else if (columnList2.contains(itemName)) {
                        index = columnList2.indexOf(itemName);
                    }
                    if (index != null) {
                        // The statement uses the table's own spelling from columnList rather than
                        // the map key; for example, a key USERNAME writes the column userName.
                        builder.append(columnList.get(index) + ",");
                        list.add(item.getValue());
                        num1++;
                    }
                }
                Object[] values = list.toArray();
                // Closes the column list. When no key matched, this replaces the opening
                // parenthesis instead, the SQL becomes malformed, and the method returns false
                // through the catch.
                builder.replace(builder.length() - 1, builder.length(), ")");
                builder.append(" VALUES(");
                // num1 counts the matched entries, so it equals the number of bound values.
                for (int i = 0; i < num1; i++) {
                    builder.append("?,");
                }
                builder.replace(builder.length() - 1, builder.length(), ")");
                execSQL(builder.toString(), values);
                setTransactionSuccessful();
                result = true;
            } catch (Exception ex) {
                result = false;
                Log.d(TAG, "addNewRow: " + ex);
            } finally {
                endTransaction();
            }
        }
        return result;
    }

    /**
     * TODO 插入一行数据不手动提交事务
     *
     * @param tableName
     * @param Values
     * @return boolean
     * @Title: addNewRowHand
     */
    public boolean addNewRowHand(String tableName, Map Values) {
        // Uses the same key matching as the map form of addNewRow but opens no transaction. The
        // row commits with the caller's transaction, or immediately when none is open.
        if (StringUtil.isNotEmpty(tableName) && Values != null && Values.size() > 0) {
            try {
                List<String> columnList = getColumnList(tableName);//表列
                List<String> columnList1 = new ArrayList<>();//表列小写
                List<String> columnList2 = new ArrayList<>();//表列下划线转驼峰后小写
                for (String item : columnList) {
                    columnList1.add(item.toLowerCase());
                    columnList2.add((StringUtil.underlineToCamel(item, "_")).toLowerCase());
                }
                StringBuilder builder = new StringBuilder();
                builder.append("INSERT INTO " + tableName.trim() + "(");
                List<Object> list = new ArrayList<>();
                Integer num1 = 0;
                for (Object obj1 : Values.entrySet()) {
                    Map.Entry item = (Map.Entry) obj1;
                    String itemName = item.getKey().toString().toLowerCase();
                    Integer index = null;
                    if (columnList1.contains(itemName)) {
                        index = columnList1.indexOf(itemName);
                    } else if (columnList2.contains(itemName)) {
                        index = columnList2.indexOf(itemName);
                    }
                    if (index != null) {
                        builder.append(columnList.get(index) + ",");
                        // Dates are bound as getTime() longs, the form convertToObject reads back
                        // with new Date(long).
                        if (item.getValue() instanceof Date) {
                            list.add(((Date) item.getValue()).getTime());
                        } else {
                            list.add(item.getValue());
                        }
                        num1++;
                    }
                }
                builder.replace(builder.length() - 1, builder.length(), ")");
                Object[] values = list.toArray();
                builder.append(" VALUES(");
                for (int i = 0; i < num1; i++) {
                    builder.append("?,");
                }
                builder.replace(builder.length() - 1, builder.length(), ")");
                execSQL(builder.toString(), values);
                // Success means only that execSQL did not throw. Any exception is logged and
                // becomes false, and the caller's transaction is left open for the caller to
                // decide.
                return true;
            } catch (Exception ex) {
                Log.d(TAG, "addNewRowHand: " + ex);
            }
        }
        return false;
    }

    /**
     * TODO 事务更新表行（一行数据）
     *
     * @param tableName
     * @param uuid
     * @param Values
     * @return boolean true代表修改成功，false代表修改失败
     * @Title: updateRow
     */
    public boolean updateRow(String tableName, String uuid, Map Values) {
        // Updates one row. uuid is the name of the key column, not its value, and the value is
        // read from Values under exactly that key. For example, uuid "id" with {id=5, name="a"}
        // gives UPDATE t SET id=?,name=? WHERE id=? bound to 5, "a", 5.
        boolean result = false;
        if (StringUtil.isNotEmpty(tableName) && Values != null && Values.size() > 0) {
            try {
                beginTransaction();
                List<String> columnList = getColumnList(tableName);//表列
                List<String> columnList1 = new ArrayList<>();//表列小写
                List<String> columnList2 = new ArrayList<>();//表列下划线转驼峰后小写
                for (String item : columnList) {
                    columnList1.add(item.toLowerCase());
                    columnList2.add((StringUtil.underlineToCamel(item, "_")).toLowerCase());
                }
                StringBuilder builder = new StringBuilder();
                builder.append("UPDATE " + tableName.trim() + " SET ");
                List<Object> list = new ArrayList<>();
                for (Object obj1 : Values.entrySet()) {
                    Map.Entry item = (Map.Entry) obj1;
                    String itemName = item.getKey().toString().toLowerCase();
                    Integer index = null;
                    if (columnList1.contains(itemName)) {
                        index = columnList1.indexOf(itemName);
                    } else if (columnList2.contains(itemName)) {
                        index = columnList2.indexOf(itemName);
                    }
                    // The key column matches like any other entry, so it is also SET, to the same
                    // value it is matched on.
                    if (index != null) {
                        builder.append(columnList.get(index) + "=?,");
                        if (item.getValue() instanceof Date) {
                            list.add(((Date) item.getValue()).getTime());
                        } else {
                            list.add(item.getValue());
                        }
                    }
                }
                // Drops the trailing comma. With no matching entries it removes the space after
                // SET instead, the statement fails, and the method returns false.
                builder.replace(builder.length() - 1, builder.length(), "");
                builder.append(" WHERE " + uuid + "=?");
                // Values.get uses the exact uuid spelling. A map that holds the key in another
                // case binds null, which matches no row.
                list.add(Values.get(uuid));
                Object[] values = list.toArray();
                // execSQL does not report how many rows changed, so true means only that the
                // statement ran, even when no row has that key.
                execSQL(builder.toString(), values);
                setTransactionSuccessful();
                result = true;
            } catch (Exception ex) {
                result = false;
                Log.d(TAG, "updateRowHand: " + ex);
            } finally {
                endTransaction();
            }

        }
        return result;
    }

    /**
     * TODO 更新表行（一行数据）不手动提交事务
     *
     * @param tableName
     * @param uuid
     * @param Values    参数Values必须包括主键的值和列的值
     * @return boolean true代表修改成功，false代表修改失败
     * @Title: updateRowHand
     */
    public boolean updateRowHand(String tableName, String uuid, Map Values) {
        // Builds the same SET and WHERE as updateRow but opens no transaction; commit or rollback
        // follows the caller's transaction.
        if (StringUtil.isNotEmpty(tableName) && Values != null && Values.size() > 0) {
            try {
                List<String> columnList = getColumnList(tableName);//表列
                List<String> columnList1 = new ArrayList<>();//表列小写
                List<String> columnList2 = new ArrayList<>();//表列下划线转驼峰后小写
                for (String item : columnList) {
                    columnList1.add(item.toLowerCase());
                    columnList2.add((StringUtil.underlineToCamel(item, "_")).toLowerCase());
                }
                StringBuilder builder = new StringBuilder();
                builder.append("UPDATE " + tableName.trim() + " SET ");
                List<Object> list = new ArrayList<>();
                for (Object obj1 : Values.entrySet()) {
                    Map.Entry item = (Map.Entry) obj1;
                    String itemName = item.getKey().toString().toLowerCase();
                    Integer index = null;
                    if (columnList1.contains(itemName)) {
                        index = columnList1.indexOf(itemName);
                    } else if (columnList2.contains(itemName)) {
                        index = columnList2.indexOf(itemName);
                    }
                    if (index != null) {
                        builder.append(columnList.get(index) + "=?,");
                        if (item.getValue() instanceof Date) {
                            list.add(((Date) item.getValue()).getTime());
                        } else {
                            list.add(item.getValue());
                        }
                    }
                }
                builder.replace(builder.length() - 1, builder.length(), "");
                builder.append(" WHERE " + uuid + "=?");
                list.add(Values.get(uuid));
                Object[] values = list.toArray();
                execSQL(builder.toString(), values);
                return true;
            } catch (Exception ex) {
                Log.d(TAG, "updateRowHand: " + ex);
            }

        }
        return false;
    }

    /**
     * TODO 插入多行数据事务
     *
     * @param tableName
     * @param Values
     * @return boolean
     * @Title: addRowList
     */
    public boolean addRowList(String tableName, List<Map<String, Object>> Values) {
        // Inserts every map inside one transaction, so a single failing row rolls back the whole
        // batch and the method returns false. A null list or table name also ends as false through
        // the catch.
        boolean result = false;
        try {
            beginTransaction();
            // The column names and their two lowered forms are computed once and reused for every
            // map.
            List<String> columnList = getColumnList(tableName);//表列
            List<String> columnList1 = new ArrayList<>();//表列小写
            List<String> columnList2 = new ArrayList<>();//表列下划线转驼峰后小写
            for (String item : columnList) {
                columnList1.add(item.toLowerCase());
                columnList2.add((StringUtil.underlineToCamel(item, "_")).toLowerCase());
            }
            // Each map gets its own INSERT listing only its matched keys, so different rows may
            // name different column sets.
            for (Map<String, Object> adds : Values) {
                StringBuilder builder = new StringBuilder();
                builder.append("INSERT INTO " + tableName.trim() + "(");
                List<Object> list = new ArrayList<>();
                Integer num1 = 0;
                for (Map.Entry<String, Object> item : adds.entrySet()) {
                    String itemName = item.getKey().toString().toLowerCase();
                    Integer index = null;
                    if (columnList1.contains(itemName)) {
                        index = columnList1.indexOf(itemName);
                    } else if (columnList2.contains(itemName)) {
                        index = columnList2.indexOf(itemName);
                    }
                    if (index != null) {
                        builder.append(columnList.get(index) + ",");
                        if (item.getValue() instanceof Date) {
                            list.add(((Date) item.getValue()).getTime());
                        } else {
                            list.add(item.getValue());
                        }
                        num1++;
                    }
                }
                Object[] values = list.toArray();
                builder.replace(builder.length() - 1, builder.length(), ")");
                builder.append(" VALUES(");
                for (int i = 0; i < num1; i++) {
                    builder.append("?,");
                }
                builder.replace(builder.length() - 1, builder.length(), ")");
                execSQL(builder.toString(), values);
            }
            setTransactionSuccessful();
            result = true;
        } catch (Exception ex) {
            result = false;
            Log.d(TAG, "addRowList: " + ex);
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * TODO 插入多行数据不提交事务
     *
     * @param tableName
     * @param Values
     * @return boolean
     * @Title: addRowListHand
     */
    public boolean addRowListHand(String tableName, List<Map> Values) {
        // Batch insert without its own transaction. Rows already written stay when a later row
        // fails, unless the caller's surrounding transaction is rolled back.
        boolean result = false;
        try {
            List<String> columnList = getColumnList(tableName);//表列
            List<String> columnList1 = new ArrayList<>();//表列小写
            List<String> columnList2 = new ArrayList<>();//表列下划线转驼峰后小写
            for (String item : columnList) {
                columnList1.add(item.toLowerCase());
                columnList2.add((StringUtil.underlineToCamel(item, "_")).toLowerCase());
            }
            for (Map adds : Values) {
                StringBuilder builder = new StringBuilder();
                builder.append("INSERT INTO " + tableName.trim() + "(");
                List<Object> list = new ArrayList<>();
                Integer num1 = 0;
                for (Object obj1 : adds.entrySet()) {
                    Map.Entry item = (Map.Entry) obj1;
                    String itemName = item.getKey().toString().toLowerCase();
                    Integer index = null;
                    if (columnList1.contains(itemName)) {
                        index = columnList1.indexOf(itemName);
                    } else if (columnList2.contains(itemName)) {
                        index = columnList2.indexOf(itemName);
                    }
                    if (index != null) {
                        builder.append(columnList.get(index) + ",");
                        if (item.getValue() instanceof Date) {
                            list.add(((Date) item.getValue()).getTime());
                        } else {
                            list.add(item.getValue());
                        }
                        num1++;
                    }
                }
                Object[] values = list.toArray();
                builder.replace(builder.length() - 1, builder.length(), ")");
                builder.append(" VALUES(");
                for (int i = 0; i < num1; i++) {
                    builder.append("?,");
                }
                builder.replace(builder.length() - 1, builder.length(), ")");
                execSQL(builder.toString(), values);
            }
            result = true;
        } catch (Exception ex) {
            result = false;
            Log.d(TAG, "addRowListHand: " + ex);
        }
        return result;
    }

    /**
     * @param tableName
     * @param Values
     * @return boolean
     * @Title: inSertRow
     * @Description: 向表插入一行数据
     */
    public boolean inSertRow(String tableName, Map Values) {
        // Inserts one row through SQLiteDatabase.insert with ContentValues instead of raw SQL.
        // Keys are filtered against the table columns in the same way as addNewRow.
        boolean nResult = false;// 返回true代表写入数据成功,false代表失败
        try {
            beginTransaction();
            ContentValues newValues = new ContentValues();
            List<String> columnList = getColumnList(tableName);//表列
            List<String> columnList1 = new ArrayList<>();//表列小写
            List<String> columnList2 = new ArrayList<>();//表列下划线转驼峰后小写
            for (String item : columnList) {
                columnList1.add(item.toLowerCase());
                columnList2.add((StringUtil.underlineToCamel(item, "_")).toLowerCase());
            }
            for (Object obj1 : Values.entrySet()) {
                Map.Entry item = (Map.Entry) obj1;
                String itemName = item.getKey().toString().toLowerCase();
                Integer index = null;
                if (columnList1.contains(itemName)) {
                    index = columnList1.indexOf(itemName);
                } else if (columnList2.contains(itemName)) {
                    index = columnList2.indexOf(itemName);
                }
                if (index != null) {
                    if (item.getValue() instanceof Date) {
                        // The ContentValues entry keeps the map's own key, not the matched column
                        // spelling, so the filter above only decides which entries are kept.
                        newValues.put(item.getKey().toString(), ((Date) item.getValue()).getTime());
                    } else {
                        // Non-Date values are stored as their toString() text. A null value throws
                        // here, and the row is not inserted.
                        newValues.put(item.getKey().toString(), item.getValue().toString());
                    }
                }
            }
            // insert returns -1 when the row is not written; the transaction is still marked
            // successful in that case.
            nResult = insert(tableName.trim(), null, newValues) != -1;
            setTransactionSuccessful();
        } catch (Exception ex) {
            nResult = false;
            Log.d(TAG, "inSertRow: " + ex);
        } finally {
            endTransaction();
        }
        return nResult;
    }

    /**
     * @param tableName
     * @param listds
     * @return boolean 最后一行是否写入成功
     * @Title: inSertRow
     * @Description: 向表插入多行数据
     */
    public boolean inSertRow(String tableName, List<Map> listds) {
        // Writes every entry of every map, with no column filtering, inside one transaction.
        boolean nResult = false;// 返回true代表写入数据成功,false代表失败
        try {
            beginTransaction();
            for (Map ds : listds) {
                ContentValues newValues = new ContentValues();
                for (Object obj1 : ds.entrySet()) {
                    Map.Entry item = (Map.Entry) obj1;
                    if (item.getValue() instanceof Date) {
                        newValues.put(item.getKey().toString(), ((Date) item.getValue()).getTime());
                    } else {
                        newValues.put(item.getKey().toString(), item.getValue().toString());
                    }
                }
                // nResult is overwritten for each row, so it reports the last row only. For
                // example, if row A fails and row B succeeds, the method returns true while A
                // stays unwritten.
                if (insert(tableName.trim(), null, newValues) != -1) {
                    nResult = true;
                } else {
                    nResult = false;
                }
            }
            setTransactionSuccessful();
        } catch (Exception ex) {
            nResult = false;
            Log.d(TAG, "inSertRow: " + ex);
        } finally {
            endTransaction();
        }
        return nResult;
    }

    /**
     * TODO 事务通过键值对字段更新数据
     *
     * @param tableName
     * @param columnName
     * @param columnValue
     * @param Values
     * @return boolean
     * @Title: updateByColumn
     */
    public boolean updateByColumn(String tableName, String columnName, String columnValue, Map Values) {
        // Updates every row whose columnName equals columnValue, writing all entries of Values.
        // Values are stored as text, except Dates, which become milliseconds.
        boolean result = false;
        if (StringUtil.isNotEmpty(tableName) && StringUtil.isNotEmpty(columnName) && Values != null && Values.size() > 0) {
            try {
                beginTransaction();
                ContentValues newValues = new ContentValues();
                for (Object obj1 : Values.entrySet()) {
                    Map.Entry item = (Map.Entry) obj1;
                    if (item.getValue() instanceof Date) {
                        newValues.put(item.getKey().toString(), ((Date) item.getValue()).getTime());
                    } else {
                        newValues.put(item.getKey().toString(), item.getValue().toString());
                    }
                }
                // update returns the number of changed rows, so a filter matching no row still
                // gives true. An SQL error throws into the catch instead.
                if (update(tableName.trim(), newValues, columnName.trim() + "=?", new String[]{columnValue}) != -1) {
                    result = true;
                }
                setTransactionSuccessful();
            } catch (Exception ex) {
                result = false;
                Log.d(TAG, "updateByColumn: " + ex);
            } finally {
                endTransaction();
            }
        }
        return result;
    }

    /**
     * TODO 事务通过键字段更新表数据
     *
     * @param tableName
     * @param primaryKey
     * @param Values
     * @return boolean 最后一行是否更新成功
     * @Title: updateByColumn
     */
    public boolean updateByColumn(String tableName, String primaryKey, List<Map> Values) {
        // Per-map update keyed by primaryKey, whose value StringUtil.getDataStr reads from each
        // map as a string. The key column is also written back through the ContentValues.
        boolean result = false;
        if (StringUtil.isNotEmpty(tableName) && StringUtil.isNotEmpty(primaryKey) && Values != null && Values.size() > 0) {
            try {
                beginTransaction();
                for (Map ds : Values) {
                    String columnValue = StringUtil.getDataStr(ds, primaryKey); // 主键的值
                    ContentValues newValues = new ContentValues();
                    for (Object obj : ds.entrySet()) {
                        Map.Entry item = (Map.Entry) obj;
                        if (item.getValue() instanceof Date) {
                            newValues.put(item.getKey().toString(), ((Date) item.getValue()).getTime());
                        } else {
                            newValues.put(item.getKey().toString(), item.getValue().toString());
                        }
                    }
                    // As in the single-map version, a zero count still counts as success, and
                    // result reflects only the last map.
                    long row = update(tableName.trim(), newValues, primaryKey.trim() + "=?", new String[]{columnValue});
                    if (row != -1) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
                setTransactionSuccessful();
            } catch (Exception ex) {
                result = false;
                Log.d(TAG, "updateByColumn: " + ex);
            } finally {
                endTransaction();
            }
        }
        return result;
    }

    /**
     * @param tableName
     * @param primaryKey
     * @param Values
     * @return boolean
     * @Title: updateRow
     * @Description: 更新表行（多行数据）
     */
    private boolean updateRow(String tableName, String primaryKey, List<Map> Values) {
        // Raw-SQL variant that writes every map entry without checking it against the table's
        // columns, so each key must be an exact column name.
        boolean result = false;
        if (StringUtil.isNotEmpty(tableName) && StringUtil.isNotEmpty(primaryKey) && Values != null && Values.size() > 0) {
            try {
                beginTransaction();
                for (Map ds : Values) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("UPDATE " + tableName.trim() + " SET ");
                    List<Object> list = new ArrayList<>();
                    for (Map.Entry<String, Object> item : (Iterable<Map.Entry<String, Object>>) ds.entrySet()) {
                        // Builds one "col = ?" per entry; the trailing comma later becomes a space
                        // before WHERE. For example, {id=1, name=x} with key id gives UPDATE t SET
                        // id = ?,name = ? WHERE id = ?.
                        builder.append(item.getKey().toString() + " = ?,");
                        if (item.getValue() instanceof Date) {
                            list.add(((Date) item.getValue()).getTime());
                        } else {
                            list.add(item.getValue());
                        }
                    }
                    builder.replace(builder.length() - 1, builder.length(), " ");
                    builder.append("WHERE " + primaryKey + " = ?");
                    // The key value is bound as a string taken from the map, after all SET values,
                    // which matches the placeholder order.
                    list.add(StringUtil.getDataStr(ds, primaryKey));
                    execSQL(builder.toString(), list.toArray());
                }
                setTransactionSuccessful();
                result = true;
            } catch (Exception ex) {
                result = false;
                Log.d(TAG, "updateRow: " + ex);
            } finally {
                endTransaction();
            }
        }
        return result;
    }

    /**
     * TODO 删除满足条件的数据
     *
     * @param tableName
     * @param columnName
     * @param columnValue
     * @return boolean
     * @Title: delDataByColumn
     */
    public boolean delDataByColumn(String tableName, String columnName,
                                   String columnValue) {
        // Deletes rows whose column equals the given text. Returns true only when at least one row
        // was removed, and false for no match, empty names or an error.
        boolean nResult = false;// 返回true代表删除数据成功,false代表失败
        if (StringUtil.isNotEmpty(tableName) && StringUtil.isNotEmpty(columnName)) {
            try {
                beginTransaction();
                int num = delete(tableName.trim(), columnName.trim() + "=?", new String[]{columnValue});
                if (num > 0) {
                    nResult = true;
                }
                setTransactionSuccessful();
            } catch (Exception ex) {
                nResult = false;
                Log.d(TAG, "delDataByColumn: " + ex);
            } finally {
                endTransaction();
            }
        }
        return nResult;
    }

    /**
     * @param tableName
     * @param columnName
     * @param columnValue
     * @return List<Map>
     * @Title: getDataByColumn
     * @Description: 获取满足条件数据
     */
    public List<Map> getDataByColumn(String tableName, String columnName, String columnValue) {
        // Returns each matching row as a map from column name to text, because every cell is read
        // with getString; NULL cells become null. No match gives an empty list, and an error gives
        // null.
        List<Map> dslist = null;
        try {
            dslist = new ArrayList<>();
            Cursor mCursor = rawQuery("SELECT * FROM " + tableName.trim() + " WHERE " + columnName + "=?", new String[]{columnValue});
            while (mCursor.moveToNext()) {
                Map<String, Object> ds = new LinkedTreeMap<>();
                int columnCount = mCursor.getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    String name = mCursor.getColumnName(i);
                    // getColumnIndex(name) returns the first column with that name, which is this
                    // same column unless the result repeats a name.
                    ds.put(name, mCursor.getString(mCursor.getColumnIndex(name)));
                }
                dslist.add(ds);
            }
            return dslist;
        } catch (Exception ex) {
            Log.d(TAG, "getDataByColumn: " + ex);
        }
        return null;
    }

    /**
     * @param tableName
     * @return List<Map>
     * @Title: getAllData
     * @Description: 取表中所有数据
     */
    public List<Map> getAllData(String tableName) {
        // Reads a whole table as text maps. A missing table gives an empty list with a log line,
        // while an error gives null.
        List<Map> dslist = null;
        try {
            dslist = new ArrayList<>();
            if (isTableExist(tableName)) {
                Cursor mCursor = rawQuery("SELECT * FROM " + tableName.trim(), null);
                while (mCursor.moveToNext()) {
                    Map<String, Object> ds = new LinkedTreeMap<>();
                    int columnCount = mCursor.getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        String name = mCursor.getColumnName(i);
                        ds.put(name, mCursor.getString(mCursor.getColumnIndex(name)));
                    }
                    dslist.add(ds);
                }
            } else {
                Log.d(TAG, "getAllData: 数据库中查无该表");
            }
            return dslist;
        } catch (Exception ex) {
            Log.d(TAG, "getAllData: " + ex);
        }
        return null;
    }

    /**
     * @Title: closeDB
     * @return: void
     * @Description: 关闭数据库
     */
    public void closeDB() {
        // getSqliteDB reopens the connection first when the field is null, so the call ends with a
        // closed connection. context must be non-null for the log line below.
        if (getSqliteDB() != null)
            getSqliteDB().close();
        Log.d(getTAG(), context.getString(R.string.CloseDB));
    }

    /**
     * TODO 删除表中的所有数据
     *
     * @param table
     * @return boolean
     * @Title: clearTableData
     */
    public boolean clearTableData(String table) {
        // delete with no where clause removes every row but keeps the table and its schema.
        boolean result = false;
        if (StringUtil.isNotEmpty(table)) {
            try {
                beginTransaction();
                delete(table.trim(), null, null);
                setTransactionSuccessful();
                result = true;
            } catch (Exception ex) {
                Log.d(TAG, "clearTableData: " + ex);
            } finally {
                endTransaction();
            }
        }
        return result;
    }

    /**
     * TODO 删除多张表中的所有数据
     *
     * @param tables
     * @return boolean
     * @Title: clearTablesData
     */
    public boolean clearTablesData(List<String> tables) {
        // Empties all listed tables inside one transaction, so one failing name rolls back the
        // others. A null list also returns false.
        boolean result = false;
        try {
            beginTransaction();
            for (String item : tables) {
                delete(item.trim(), null, null);
            }
            setTransactionSuccessful();
            result = true;
        } catch (Exception ex) {
            Log.d(TAG, "clearTableData: " + ex);
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * @param dbName
     * @return boolean
     * @Title: deleteDatabase
     * @Description: 删除数据库
     */
    public boolean deleteDatabase(String dbName) {
        // Passes the given name to WCDBHelper.onDelete; the name may differ from the file this
        // manager opened, and the open connection is left as it is.
        return DBHelper.onDelete(dbName);
    }

    /**
     * TODO 开启事务
     *
     * @return void
     * @Title: beginTransaction
     */
    public void beginTransaction() {
        // If one is open, this call begins a nested transaction inside it.
        getSqliteDB().beginTransaction();
    }

    /**
     * TODO 事务检查
     *
     * @return Boolean
     * @Title: inTransaction
     */
    public Boolean inTransaction() {
        // Reports the shared connection's own flag. The exception branch is reached only if init
        // left the field null.
        if (getSqliteDB() != null) {
            return getSqliteDB().inTransaction();
        } else {
            throw new RuntimeException("数据库管理对象不能为空");
        }
    }

    /**
     * TODO 结束事务
     *
     * @return void
     * @Title: endTransaction
     */
    public void endTransaction() {
        // Ends the innermost open transaction. Because beginTransaction nests instead of joining,
        // a method that calls this in its finally block closes only the level it began. A level
        // ended without success makes the outer transaction roll back as a whole.
        if (this.inTransaction()) {
            getSqliteDB().endTransaction();
        }
    }

    /**
     * TODO 标记事务为成功状态
     *
     * @return void
     * @Title: setTransactionSuccessful
     */
    public void setTransactionSuccessful() {
        // Marks the transaction only when one is open, so calling it outside a transaction does
        // nothing. It marks the innermost level, which endTransaction must still end.
        if (this.inTransaction()) {
            getSqliteDB().setTransactionSuccessful();
        }
    }

    /**
     * @param table
     * @return String[]
     * @Description: 获取table中所有列名称数组
     */
    public String[] getColumns(String table) {
        // limit 0 returns no rows, but the cursor still carries the result's column names, which
        // is how the live schema is read. The table name is not bracketed, and a missing table
        // throws from rawQuery.
        Cursor c = rawQuery("select * from " + table + " limit 0 ");
        try {
            if (c != null && c.getColumnCount() > 0) {
                return c.getColumnNames();
            }
        } finally {
            if (c != null)
                c.close();
        }
        // Returns an empty array when the table has no columns; callers check for length 0.
        return new String[0];
    }

    /**
     * @param table
     * @return List<String>
     * @Description: 获取table中所有列名称集合
     */
    public List<String> getColumnList(String table) {
        // Uses the same zero-row query. The list from Arrays.asList is fixed-size, so callers
        // cannot add or remove names. Returns null when there are no columns.
        Cursor c = rawQuery("select * from " + table + " limit 0 ");
        try {
            if (c != null && c.getColumnCount() > 0) {
                return Arrays.asList(c.getColumnNames());
            }
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * @param table
     * @return Map
     * @Description: 获取表的列信息
     */
    public Map getPragma(String table) {
        Cursor c = rawQuery("pragma table_info(" + table + ")");
        try {
            if (c != null) {
                Map<String, Map> map = new HashMap<>();
                while (c.moveToNext()) {
                    Map<String, String> mapChild = new HashMap<>();
                    for (String columnName : c.getColumnNames()) {
                        mapChild.put(columnName, c.getString(c.getColumnIndex(columnName)));
                    }
                    map.put(c.getString(c.getColumnIndex("name")), mapChild);
                }
                return map;
            }
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * @param content entity
     * @return T
     * @Title: insert
     * @Description: 新增实体
     */
    public <T> T insert(T content) {
        // Inserts an annotated entity and returns it as re-read from the table, so database
        // defaults and assigned ids appear in the result. The table name comes from @TableName, or
        // else from the class's simple name.
        if (content == null)
            throw new RuntimeException("新增对象不能为空！");
        TableName tableName1 = content.getClass().getAnnotation(TableName.class);
        String tableName = "";
        if (tableName1 != null) {
            tableName = tableName1.value();
        }
        if (StringUtil.isEmpty(tableName)) {
            tableName = content.getClass().getSimpleName();
        }
        List<Field> keyFileds = new ArrayList<Field>();
        Field autoFileld = null;
        Field[] fields = content.getClass().getDeclaredFields();
        List<Field> oneToManyFields = new ArrayList<>();
        boolean hasTran = false;
        try {
            // Classifies the declared fields. Because of the continue statements each field lands
            // in one group only: @KeyColumn is checked first, then @AutoKey, then @OneToMany.
            for (Field field : fields) {
                // 取主键注解
                KeyColumn ann = field.getAnnotation(KeyColumn.class);
                if (ann != null) {
                    keyFileds.add(field);
                    continue;
                }
                AutoKey aAnn = field.getAnnotation(AutoKey.class);
                if (aAnn != null) {
                    autoFileld = field;
                    continue;
                }
                OneToMany oneToMany = field.getAnnotation(OneToMany.class);
                if (oneToMany != null) {
                    oneToManyFields.add(field);
                    continue;
                }

            }

            // A transaction is opened here only for entities with @OneToMany fields, and only when
            // none is open. hasTran records ownership so that only this call commits and ends it.
            if (oneToManyFields.size() > 0 && !inTransaction()) {
                hasTran = true;
                beginTransaction();
            }

            List<String> keyNames = new ArrayList<String>();

            // Key names are field names, taken to equal column names. Without @KeyColumn fields, a
            // declared field named id becomes the key name.
            if (keyFileds.size() > 0) {
                for (Field field : keyFileds) {
                    keyNames.add(field.getName());// 不能保证等于列名称
                }
            } else {
                try {
                    Field field = content.getClass().getDeclaredField("id");
                    if (field != null) {
                        keyNames.add("id");
                    }
                } catch (NoSuchFieldException noe) {
                }
            }
            String autoKeyName = "";
            if (autoFileld != null) {
                autoKeyName = autoFileld.getName();
            }
            Object obj = null;
            // With an @AutoKey field the id must still be null, because the database assigns it;
            // an id that is already set throws.
            if (StringUtil.isNotEmpty(autoKeyName)) {
                Long autoKeyV = null;
                try {
                    autoFileld.setAccessible(true);
                    Object val = autoFileld.get(content);
                    if (val != null) {
                        // The auto key field's value is cast to Long, so the field is expected to
                        // hold a Long.
                        autoKeyV = (Long) val;
                    }
                } catch (IllegalAccessException ie) {
                }
                if (autoKeyV != null) {
                    throw new RuntimeException("自增列不为空！");
                } else {
                    obj = insert(content, tableName, keyNames, null, autoKeyName);
                }
            } else {// 主键insert唯一性验证
                if (keyNames.size() > 0) {
                    List<Object> obb = new ArrayList<Object>();
                    try {
                        // Collects the values of all @KeyColumn fields. A null or unreadable value
                        // is left out and caught by the size check below.
                        for (Field field : keyFileds) {
                            field.setAccessible(true);
                            Object val = field.get(content);
                            if (val != null) {
                                obb.add(val);
                            }
                        }
                    } catch (IllegalAccessException ie) {
                    }
                    if (obb.size() != keyFileds.size()) {
                        throw new RuntimeException("主键值不能为空！");
                    } else {
                        // Builds the duplicate probe; for example, keys a and b give select a,b
                        // from [T] where [a]=? and [b]=?, bound in field order.
                        StringBuilder keyStr = new StringBuilder();
                        StringBuilder keyNs = new StringBuilder();
                        for (String key : keyNames) {
                            if (!keyStr.toString().equals("")) {
                                keyStr.append(" and ");
                                keyNs.append(",");
                            }
                            keyStr.append("[" + key + "]=?");
                            keyNs.append(key);
                        }
                        Object t = readOne("select " + keyNs + " from [" + tableName + "] where " + keyStr.toString(), obb.toArray());
                        // readOne returns the first column of the first matching row, so any match
                        // means the key is taken and the insert is refused.
                        if (t != null) {
                            throw new RuntimeException("数据库中存在相同主键的数据！");
                        }
                    }
                    // The key values are passed on so that the private insert can re-read the new
                    // row by them.
                    obj = insert(content, tableName, keyNames, obb.toArray(), autoKeyName);
                } else {
                    obj = insert(content, tableName, keyNames, null, autoKeyName);
                }
            }
            // 取所有从表实体
            if (oneToManyFields.size() > 0) {
                for (Field field : oneToManyFields) {
                    ParameterizedType type = (ParameterizedType) field.getGenericType();
                    if (type != null && type.getActualTypeArguments().length > 0) {
                        Class clazz = (Class<T>) type.getActualTypeArguments()[0];
                    }
                }
            }
            // Commits only the transaction this call opened; a caller's transaction is left for
            // the caller.
            if (hasTran) {
                if (this.inTransaction()) {
                    this.setTransactionSuccessful();
                }
            }
            return (T) obj;
        } catch (Exception ex) {
            throw new RuntimeException("");
        } finally {
            // Ends only an owned transaction. If the mark above was not reached, ending it rolls
            // the work back.
            if (hasTran) {
                if (this.inTransaction()) {
                    this.endTransaction();
                }
            }
        }
    }

    private <T> T insert(T content, String table, List<String> keyName, Object[] keyValue, String autoKey) {
        String[] columns = getColumns(table);
        if (columns == null) {
            throw new RuntimeException("表【" + table + "】不存在列");
        } else if (columns.length == 0) {
            throw new RuntimeException("表【" + table + "】不存在列");
        }
        // Path for entities with neither a key nor an auto key: uniqueness rests on the
        // @OnlyColumn fields, and the new row is found again through them.
        if (keyName.size() <= 0 && !StringUtil.isNotEmpty(autoKey)) {
            Map<String, Field> airs = new HashMap<>();
            Field[] fields = content.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Only @OnlyColumn fields form the unique filter. Each map key is the @TableColumn
                // value, or the field name when that value is empty or absent.
                OnlyColumn onlyCon = field.getAnnotation(OnlyColumn.class);
                if (onlyCon == null) {
                    continue;
                }
                TableColumn ext = field.getAnnotation(TableColumn.class);
                if (ext != null) {
                    String columnNme = ext.value();
                    if (StringUtil.isEmpty(columnNme)) {
                        columnNme = field.getName();
                    }
                    airs.put(columnNme, field);
                } else {
                    airs.put(field.getName(), field);
                }
            }
            String filter = "";
            List<Object> obst = new ArrayList<Object>();
            if (airs.size() > 0) {
                for (Map.Entry<String, Field> entry : airs.entrySet()) {
                    try {
                        Field fied = entry.getValue();
                        if (fied == null) {
                            continue;
                        }
                        fied.setAccessible(true);
                        Object value = fied.get(content);
                        // Builds the filter. For example, code="A" and name=null give "code=?  and
                        // name is null " with one bound value, "A". HashMap order decides the
                        // order of the terms.
                        if (StringUtil.isNotEmpty(filter)) {
                            filter += " and ";
                        }
                        if (value != null) {
                            if (value instanceof Date) {
                                value = ((Date) value).getTime();
                            }
                            filter += entry.getKey() + "=? ";
                            obst.add(value);
                        } else {
                            filter += entry.getKey() + " is null ";
                        }
                    } catch (IllegalAccessException ie) {
                    }
                }
                if (StringUtil.isNotEmpty(filter)) {
                    // An existing row that matches all the unique values aborts the insert with an
                    // exception.
                    Object t = readObject("select * from " + table + " where " + filter, obst.toArray(), content.getClass());
                    if (t != null)
                        throw new RuntimeException("存在相同唯一值的数据！");
                }
            }
            List<Object> ob = new ArrayList<Object>();
            String column = "";
            String value = "";
            for (String maps : columns) {
                Field field;
                try {
                    field = content.getClass().getDeclaredField(maps);
                    if (field == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object data = field.get(content);
                    // Null fields are left out of the statement, so their columns take the table
                    // default rather than an explicit NULL.
                    if (data == null) {
                        continue;
                    }
                    if (data instanceof Date) {
                        data = ((Date) data).getTime();
                    }
                    if (StringUtil.isNotEmpty(column)) {
                        column += ",";
                    }
                    column += maps;
                    if (StringUtil.isNotEmpty(value)) {
                        value += ",";
                    }
                    value += "?";
                    ob.add(data);
                } catch (NoSuchFieldException nfe) {
                } catch (IllegalAccessException iae) {
                }
            }
            // With no writable field the method throws instead of inserting an empty row.
            if (StringUtil.isNotEmpty(column)) {
                execSQL("insert into " + table + " (" + column + ") values (" + value + ")", ob.toArray());
                if (StringUtil.isNotEmpty(filter)) {
                    // Re-reads the new row through the unique filter. Without a filter it falls
                    // back to the last row that an unordered select returns.
                    return (T) readObject("select * from " + table + " where " + filter, obst.toArray(), content.getClass());
                } else {
                    return (T) readLastObject("select * from " + table, content.getClass());
                }
            } else {
                throw new RuntimeException("没有数据可以写入！");
            }
        } else {
            List<Object> ob = new ArrayList<Object>();
            String column = "";// 列名称
            String value = "";// 参数占位
            for (String maps : columns) {
                Field field;
                try {
                    // The auto column is skipped, compared ignoring case, so the database assigns
                    // its value.
                    if (StringUtil.isNotEmpty(autoKey) && autoKey.equalsIgnoreCase(maps)) {// 不包含自增列，数据库会自创
                        continue;
                    }
                    field = content.getClass().getDeclaredField(maps);
                    if (field == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object dats = field.get(content);
                    if (dats == null) {
                        continue;
                    }
                    if (dats instanceof Date) {
                        dats = ((Date) dats).getTime();
                    }
                    if (StringUtil.isNotEmpty(column)) {
                        column += ",";
                    }
                    // This branch brackets column names, which lets names that are SQL keywords
                    // through.
                    column += "[" + maps + "]";
                    if (StringUtil.isNotEmpty(value)) {
                        value += ",";
                    }
                    value += "?";
                    ob.add(dats);
                } catch (NoSuchFieldException nfe) {
                } catch (IllegalAccessException iae) {
                }
            }
            if (StringUtil.isNotEmpty(column)) {
                execSQL("insert into [" + table + "] (" + column + ") values (" + value + ")", ob.toArray());
                if (StringUtil.isNotEmpty(autoKey)) {
                    // last_insert_rowid is kept per connection, so it reports this insert's rowid.
                    // For an INTEGER PRIMARY KEY auto column that is the new id, read here as an
                    // int.
                    Integer newid = readOneInt("select last_insert_rowid() newid");
                    return (T) readObject("select * from [" + table + "] where [" + autoKey + "]=?", new Object[]{newid}, content.getClass());
                } else if (keyName != null && keyName.size() > 0) {
                    StringBuilder keyStr = new StringBuilder();
                    for (String key : keyName) {
                        if (!keyStr.toString().equals("")) {
                            keyStr.append(" and ");
                        }
                        keyStr.append("[" + key + "]=?");
                    }
                    // Re-reads the row by its key columns, binding keyValue in the same order as
                    // keyName.
                    return (T) readObject("select * from [" + table + "] where " + keyStr.toString(), keyValue, content.getClass());
                } else {
                    return (T) readLastObject("select * from [" + table + "] ", content.getClass());
                }
            } else {
                throw new RuntimeException("没有数据可以写入！");
            }
        }
    }

    /**
     * Updates the row of an annotated entity, located by its auto key or its key fields, and
     * returns the row as re-read after the write. Field classification and transaction ownership
     * follow insert(T).
     */
    public <T> T update(T content) {
        if (content == null)
            throw new RuntimeException("更新对象不能为空！");
        String table = "";
        TableName tableName1 = content.getClass().getAnnotation(TableName.class);
        if (tableName1 != null) {
            table = tableName1.value();
        }
        if (StringUtil.isEmpty(table)) {
            table = content.getClass().getSimpleName();
        }
        Field[] fields = content.getClass().getDeclaredFields();
        List<Field> keyFileds = new ArrayList<Field>();
        Field autoKeyField = null;
        List<Field> oneToManys = new ArrayList<Field>();
        boolean hasTran = false;
        try {
            for (Field field : fields) {
                // 取主键注解
                KeyColumn ann = field.getAnnotation(KeyColumn.class);
                if (ann != null) {
                    keyFileds.add(field);
                    continue;
                }
                // 自增列
                AutoKey aAnn = field.getAnnotation(AutoKey.class);
                if (aAnn != null) {
                    autoKeyField = field;
                    continue;
                }
                // 有从表
                OneToMany oneToMany = field.getAnnotation(OneToMany.class);
                if (oneToMany != null) {
                    oneToManys.add(field);
                    continue;
                }

            }
            if (oneToManys.size() > 0) {
                if (!this.inTransaction()) {
                    this.beginTransaction();
                    hasTran = true;
                }
            }
            Object rt = null;
            // 验证keyList
            List<String> keyNames = new ArrayList<String>();
            if (keyFileds.size() > 0) {
                for (Field field : keyFileds) {
                    keyNames.add(field.getName());// 不能保证等于列名称
                }
            } else {
                try {
                    Field field = content.getClass().getDeclaredField("id");
                    if (field != null) {
                        keyNames.add("id");
                    }
                } catch (NoSuchFieldException noe) {
                }
            }
            String autoKey = "";
            if (autoKeyField != null) {
                autoKey = autoKeyField.getName();
            }
            // An entity with @AutoKey is located by that id, which must be set; the id is passed
            // to the private update as a Long.
            if (StringUtil.isNotEmpty(autoKey)) {
                Long autoKeyV = null;
                try {
                    autoKeyField.setAccessible(true);
                    Object val = autoKeyField.get(content);
                    if (val != null) {
                        autoKeyV = (Long) val;
                    }
                } catch (IllegalAccessException ie) {
                }
                if (autoKeyV == null) {
                    throw new RuntimeException("自增列不能为空！");
                } else {
                    rt = update(content, table, keyNames, null, autoKey, autoKeyV);
                }
            } else if (keyNames.size() > 0) {
                // Collects the key values in field order, with Dates as milliseconds. Every key
                // value must be non-null.
                List<Object> keyValues = new ArrayList<Object>();
                try {
                    for (Field field : keyFileds) {
                        field.setAccessible(true);
                        Object val = field.get(content);
                        if (val != null) {
                            if (val instanceof Date) {// 时间转时间戳
                                val = ((Date) val).getTime();
                            }
                            keyValues.add(val);
                        }
                    }
                } catch (IllegalAccessException ie) {
                }
                if (keyValues.size() != keyFileds.size()) {
                    throw new RuntimeException("主键值的不能为空！");
                }
                StringBuilder keyStr = new StringBuilder();
                StringBuilder keyNs = new StringBuilder();
                for (String kV : keyNames) {
                    if (!keyStr.toString().equals("")) {
                        keyStr.append(" and ");
                        keyNs.append(",");
                    }
                    keyStr.append("[" + kV + "]=?");
                    keyNs.append(kV);
                }
                // The row must already exist. The probe selects the key columns, and any hit lets
                // the update go ahead.
                Object t1 = readOne("select " + keyNs + " from [" + table + "] where " + keyStr.toString(), keyValues.toArray());
                if (t1 == null) {
                    throw new RuntimeException("数据库中不存在主键值的数据！");
                }
                rt = update(content, table, keyNames, keyValues.toArray(), autoKey, null);
            } else {
                // With no key at all, the private update locates the row through its @OnlyColumn
                // values.
                rt = update(content, table, keyNames, null, autoKey, null);
            }
            // 取所有从表实体
            if (oneToManys.size() > 0) {
                for (Field field : oneToManys) {
                    ParameterizedType type = (ParameterizedType) field.getGenericType();
                    if (type != null && type.getActualTypeArguments().length > 0) {
                        Class clazz = (Class<T>) type.getActualTypeArguments()[0];
                    }

                }
            }
            if (hasTran) {
                if (this.inTransaction()) {
                    this.setTransactionSuccessful();
                }
            }
            return (T) rt;
        } catch (Exception ex) {
            // Every failure, including the validation exceptions above, is rethrown wrapped
            // together with its cause.
            throw new RuntimeException(ex);
        } finally {
            if (hasTran) {
                if (this.inTransaction()) {
                    this.endTransaction();
                }
            }
        }
    }

    /**
     * Shared by update(T): writes one row's columns from same-named fields and re-reads the row.
     * Which columns are SET, and how the row is found, depends on whether keys or an auto key
     * exist.
     */
    private <T> T update(T content, String table, List<String> keyName, Object[] keyValue, String autoKey, Long autoValue) {
        String[] columns = getColumns(table);
        if (columns == null) {
            throw new RuntimeException("表【" + table + "】不存在列");
        } else if (columns.length == 0) {
            throw new RuntimeException("表【" + table + "】不存在列");
        }
        StringBuilder keyStr = new StringBuilder();
        for (String key : keyName) {
            key.toLowerCase();
        }
        // Keyless path: the row is found by its @OnlyColumn values. There must be at least one
        // such field, and the values must already match a row.
        if (keyName.size() <= 0 && !StringUtil.isNotEmpty(autoKey)) {
            Map<String, Field> airs = new HashMap<>();
            Field[] fields = content.getClass().getDeclaredFields();
            for (Field field : fields) {
                OnlyColumn onlyCon = field.getAnnotation(OnlyColumn.class);
                if (onlyCon == null) {
                    continue;
                }
                TableColumn ext = field.getAnnotation(TableColumn.class);
                if (ext != null) {
                    String columnNme = ext.value();
                    if (StringUtil.isEmpty(columnNme)) {
                        columnNme = field.getName();
                    }
                    airs.put(columnNme, field);
                } else {
                    airs.put(field.getName(), field);
                }
            }
            String filter = "";
            List<Object> obst = new ArrayList<Object>();
            if (airs.size() <= 0) {
                throw new RuntimeException("没有唯一键！无法更新数据");
            }
            // Builds filter terms as in insert: non-null values become name=? with a bound value,
            // and nulls become name is null.
            for (Map.Entry<String, Field> entry : airs.entrySet()) {
                try {
                    Field fied = entry.getValue();
                    if (fied == null)
                        continue;
                    fied.setAccessible(true);
                    Object value = fied.get(content);
                    if (StringUtil.isNotEmpty(filter)) {
                        filter += " and ";
                    }
                    if (value != null) {
                        if (value instanceof Date) {
                            value = ((Date) value).getTime();
                        }
                        filter += entry.getKey() + "=? ";
                        obst.add(value);
                    } else {
                        filter += entry.getKey() + " is null ";
                    }
                } catch (IllegalAccessException ie) {
                }
            }
            if (StringUtil.isNotEmpty(filter)) {
                Object t = readObject("select * from " + table + " where " + filter, obst.toArray(), content.getClass());
                if (t == null) {
                    throw new RuntimeException("不存在相同唯一值的数据！");
                }
            }
            List<Object> ob = new ArrayList<Object>();
            keyStr = new StringBuilder();
            // Every column that has a same-named field is SET, and a null field writes NULL, so
            // this path overwrites the whole row from the entity.
            for (String maps : columns) {
                try {
                    Field field = content.getClass().getDeclaredField(maps);
                    if (field == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object data = field.get(content);
                    // The separating comma is added only after getDeclaredField succeeds, so
                    // columns without a field leave no gap.
                    if (StringUtil.isNotEmpty(keyStr.toString())) {
                        keyStr.append(",");
                    }
                    if (data != null) {
                        if (data instanceof Date) {
                            data = ((Date) data).getTime();
                        }
                        keyStr.append(maps + "=?");
                        ob.add(data);
                    } else {
                        keyStr.append(maps + "=null");
                    }
                } catch (NoSuchFieldException nfe) {
                } catch (IllegalAccessException iae) {
                }
            }
            if (StringUtil.isNotEmpty(keyStr.toString())) {
                String sql = "update " + table + " set " + keyStr.toString() + " where " + filter;
                // SET values come first in the statement, so they come first in the bind list,
                // followed by the filter values. For example, set code=?,name=null where code=?
                // binds "A", then "A".
                ob.addAll(obst);
                execSQL(sql, ob.toArray());
                if (StringUtil.isNotEmpty(filter)) {
                    return (T) readObject("select * from " + table + " where " + filter, obst.toArray(), content.getClass());
                } else {
                    return null;
                }
            } else {
                throw new RuntimeException("没有数据可以写入！");
            }
        } else {
            List<Object> ob = new ArrayList<Object>();

            // Keyed path: every column except the auto column and the key columns is SET. Key
            // columns are matched by the exact spelling of the field name.
            for (String maps : columns) {
                try {
                    if (StringUtil.isNotEmpty(autoKey) && autoKey.equalsIgnoreCase(maps)) {// 自增列不在此处更新
                        continue;
                    }
                    if (keyName.size() > 0 && keyName.contains(maps)) {// 主键不在此处更新
                        continue;
                    }
                    Field field = content.getClass().getDeclaredField(maps);
                    if (field == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object data = field.get(content);
                    if (StringUtil.isNotEmpty(keyStr.toString())) {
                        keyStr.append(",");
                    }
                    if (data != null) {
                        if (data instanceof Date) {
                            data = ((Date) data).getTime();
                        }
                        keyStr.append("[" + maps + "]=?");
                        ob.add(data);
                    } else {
                        // A null field writes NULL here too; this form leaves the column name
                        // unbracketed.
                        keyStr.append(maps + "=null");
                    }
                } catch (NoSuchFieldException nfe) {
                } catch (IllegalAccessException iae) {
                }
            }
            if (StringUtil.isNotEmpty(keyStr.toString())) {
                String sql = "update [" + table + "] set " + keyStr.toString() + " where ";
                // The WHERE clause uses the auto key when one exists, or else every key column
                // joined by and. Key values are bound after the SET values.
                if (StringUtil.isNotEmpty(autoKey)) {
                    sql += "[" + autoKey + "]=?";
                    ob.add(autoValue);
                } else {
                    if (keyName.size() > 0) {
                        for (int i = 0; i < keyName.size(); i++) {
                            if (i != 0) {
                                sql += " and ";
                            }
                            sql += "[" + keyName.get(i) + "]=?";
                        }
                        for (Object val : keyValue) {
                            ob.add(val);
                        }
                    }
                }
                execSQL(sql, ob.toArray());
                // Returns the row read back through the same locator, or null when no row matches
                // it.
                if (StringUtil.isNotEmpty(autoKey)) {
                    return (T) readObject("select * from [" + table + "] where [" + autoKey + "]=?", new Object[]{autoValue}, content.getClass());
                } else {
                    if (keyName.size() > 0) {
                        keyStr = new StringBuilder();
                        keyStr.append("select * from [" + table + "] where");
                        for (int i = 0; i < keyName.size(); i++) {
                            if (i != 0) {
                                keyStr.append(" and ");
                            }
                            keyStr.append("[" + keyName.get(i) + "]=?");
                        }
                        return (T) readObject(keyStr.toString(), keyValue, content.getClass());
                    } else {
                        return (T) readLastObject("select * from [" + table + "] ", content.getClass());
                    }
                }
            } else {
                throw new RuntimeException("没有数据可以写入！");
            }
        }
    }

    /**
     * Convenience form that runs the batch in its own transaction when none is open.
     */
    public List<LinkedTreeMap> insertOrUpdate(String table, List<SQLColumn> columnList, List<LinkedTreeMap> maps) {
        return this.insertOrUpdate(table, columnList, maps, true);
    }

    /**
     * Null or empty input is returned as is. A transaction is opened only when hasTran is set and
     * none is open. Only a transaction opened here is committed and ended here; a caller's
     * transaction is left for the caller.
     */
    public List<LinkedTreeMap> insertOrUpdate(String table, List<SQLColumn> columnList, List<LinkedTreeMap> maps, boolean hasTran) {
        if (maps == null) {
            return maps;
        } else if (maps.size() == 0) {
            return maps;
        }
        List<LinkedTreeMap> rtMaps = new ArrayList<LinkedTreeMap>();
        boolean ownTran = false;
        try {
            if (hasTran) {
                if (!this.inTransaction()) {
                    this.beginTransaction();
                    ownTran = true;
                }
            }
            // Each map goes through the single-map insertOrUpdate, and the results keep the input
            // order.
            for (LinkedTreeMap map : maps) {
                rtMaps.add(this.insertOrUpdate(table, columnList, map));
            }
            if (ownTran && this.inTransaction()) {
                this.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            if (ownTran && this.inTransaction()) {
                this.endTransaction();
            }
        }
        return rtMaps;
    }

    /**
     * Upserts one map into the table described by columnList and returns the row as stored. Column
     * roles and types come from each SQLColumn, not from the database.
     */
    public LinkedTreeMap insertOrUpdate(String table, List<SQLColumn> columnList, LinkedTreeMap map) {
        if (StringUtil.isNotEmpty(table)) {
            table = table.trim();
        }
        if (map == null) {
            return map;
        }
        try {
            List<SQLColumn> keys = new ArrayList<SQLColumn>();
            SQLColumn autoKey = null;
            for (SQLColumn column : columnList) {
                boolean keyCon = column.getKey();
                boolean aKeyCon = column.getAutoKey();
                // A column may be both a key and the auto column; it then sits in keys and is also
                // the auto column. When several columns are marked auto, the last one wins.
                if (keyCon && aKeyCon) {
                    keys.add(column);
                    autoKey = column;
                } else if (aKeyCon) {
                    autoKey = column;
                } else if (keyCon) {
                    keys.add(column);
                }
                String type = column.getType();
                // For datetime columns, a Date in the map is replaced by its milliseconds in the
                // caller's own map, so the input map is changed. Column types must be non-null.
                if (type.equals("datetime")) {// 时间转时间戳
                    Object obj = StringUtil.getData(map, column.getColumn());
                    if (obj != null) {
                        if (obj instanceof Date) {
                            map.put(column.getColumn(), ((Date) obj).getTime());
                        }
                    }
                }
            }
            List<String> keyNameList = new ArrayList<String>();
            if (keys.size() > 0) {
                for (SQLColumn key : keys) {
                    keyNameList.add(key.getColumn());
                }
            }
            String autoKeyStr = "";
            if (autoKey != null) {
                autoKeyStr = autoKey.getColumn();
            }
            // Auto-key path. No id means insert and let the database assign one. An id already in
            // the table means update. An id not in the table is inserted with autoKey "" so the
            // given id is written explicitly; for example, id 7 that is absent yields a row with
            // id 7.
            if (StringUtil.isNotEmpty(autoKeyStr)) {// 自增列必签
                Long autoId = null;
                if (autoKey != null) {
                    // Reads the id from the map as a Long, with null as the default.
                    autoId = StringUtil.getData((Map) map, autoKeyStr, (Long) null);
                }
                if (autoId == null) {
                    return insert(map, table, keyNameList, null, autoKeyStr);
                } else {
                    // selectCount counts the rows the select returns, so any positive count means
                    // the id exists.
                    Integer count = selectCount("select * from " + table + " where " + autoKeyStr + "=?", new Object[]{autoId});
                    if (count > 0) {
                        return update(map, table, keyNameList, null, autoKeyStr, autoId);
                    } else {
                        return insert(map, table, keyNameList, new Object[]{autoId}, "");
                    }
                }
            } else {// 无自增列
                // Key path: key values are read from the map in key order. A null key value never
                // compares equal in SQL, so such a map is inserted.
                if (keyNameList.size() > 0) {
                    List<Object> obs = new ArrayList<Object>();
                    for (String maps : keyNameList) {
                        obs.add(StringUtil.getData(map, maps));
                    }
                    StringBuilder keyStr = new StringBuilder();
                    StringBuilder keyNs = new StringBuilder();
                    for (String key : keyNameList) {
                        if (!keyStr.toString().equals("")) {
                            keyStr.append(" and ");
                            keyNs.append(",");
                        }
                        keyStr.append("[" + key + "]=?");
                        keyNs.append(key);
                    }
                    // readOne returns the first key column of the first match. A non-null result
                    // means the row exists, and it is updated.
                    Object t = readOne("select " + keyNs + " from " + table + " where " + keyStr.toString(), obs.toArray());
                    if (t != null) {// 执行更新
                        return update(map, table, keyNameList, obs.toArray(), autoKeyStr, null);
                    } else {// 执行新增
                        return insert(map, table, keyNameList, obs.toArray(), autoKeyStr);
                    }
                } else {
                    return insert(map, table, keyNameList, null, autoKeyStr);
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException("写入表【" + table + "】失败！", ex);
        }
    }

    /**
     * Map version of the entity insert: every table column whose exact name is a key in content,
     * and whose value is non-null, is written. All other keys are ignored.
     */
    private LinkedTreeMap insert(LinkedTreeMap content, String table, List<String> keyName, Object[] keyValue, String autoKey) {
        String[] columns = getColumns(table);
        if (columns == null) {
            throw new RuntimeException("表【" + table + "】不存在列");
        } else if (columns.length == 0) {
            throw new RuntimeException("表【" + table + "】不存在列");
        }
        List<Object> ob = new ArrayList<Object>();
        String column = "";// 列名称
        String value = "";// 参数占位
        for (String maps : columns) {
            if (StringUtil.isNotEmpty(autoKey) && autoKey.equalsIgnoreCase(maps)) {// 不包含自增列，数据库会自创
                continue;
            }
            Object obj = content.get(maps);
            if (obj == null) {
                continue;
            }
            if (obj instanceof Date) {
                obj = ((Date) obj).getTime();
            }
            if (StringUtil.isNotEmpty(column)) {
                column += ",";
            }
            column += "[" + maps + "]";
            if (StringUtil.isNotEmpty(value)) {
                value += ",";
            }
            value += "?";
            ob.add(obj);
        }
        if (StringUtil.isNotEmpty(column)) {
            execSQL("insert into [" + table + "] (" + column + ") values (" + value + ")", ob.toArray());
            if (StringUtil.isNotEmpty(autoKey)) {
                // The new id is the connection's last rowid, and the row is read back by the auto
                // column.
                Integer lastId = readOneInt("select last_insert_rowid() newid");
                return readObject("select * from [" + table + "] where [" + autoKey + "]=?", new Object[]{lastId});
            } else {
                if (keyName.size() > 0) {
                    StringBuilder keyStr = new StringBuilder();
                    keyStr.append("select * from [" + table + "] where");
                    for (int i = 0; i < keyName.size(); i++) {
                        if (i != 0) {
                            keyStr.append(" and ");
                        }
                        keyStr.append("[" + keyName.get(i) + "]=?");
                    }
                    // Re-reads by key values when keys exist, or otherwise takes the last row of
                    // an unordered select.
                    return readObject(keyStr.toString(), keyValue);
                } else {
                    return readLastObject("select * from [" + table + "] ");
                }
            }
        } else {
            throw new RuntimeException("没有数据可以写入！");
        }
    }

    /**
     * Map version of the entity update. Every column other than the auto and key columns is SET,
     * so a column missing from the map is written as NULL.
     */
    private LinkedTreeMap update(LinkedTreeMap map, String table, List<String> keyName, Object[] keyValue, String autoKey, Long autoValue) {
        String[] columns = getColumns(table);
        if (columns == null) {
            throw new RuntimeException("表【" + table + "】不存在列");
        } else if (columns.length == 0) {
            throw new RuntimeException("表【" + table + "】不存在列");
        }
        StringBuilder keyStr = new StringBuilder();
        for (String key : keyName) {
            key.toLowerCase();
        }
        List<Object> ob = new ArrayList<Object>();
        keyStr = new StringBuilder();
        // 自增列、主键类型都不在此处更新
        for (String maps : columns) {
            // The auto column is matched ignoring case. A key column is skipped only when its
            // lower-cased name equals an entry of keyName.
            if ((StringUtil.isNotEmpty(autoKey) && autoKey.equalsIgnoreCase(maps)) || (keyName.size() > 0 && keyName.contains(maps.toLowerCase()))) {
                continue;
            }
            Object data = map.get(maps);
            if (StringUtil.isNotEmpty(keyStr.toString())) {
                keyStr.append(",");
            }
            if (data != null) {
                if (data instanceof Date) {
                    data = ((Date) data).getTime();
                }
                keyStr.append("[" + maps + "]=?");
                ob.add(data);
            } else {
                keyStr.append(maps + "=null");
            }
        }
        if (StringUtil.isNotEmpty(keyStr.toString())) {
            String sql = "update [" + table + "] set " + keyStr.toString() + " where ";
            if (StringUtil.isNotEmpty(autoKey)) {
                sql += "[" + autoKey + "]=?";
                ob.add(autoValue);
            } else {
                if (keyName.size() > 0) {
                    for (int i = 0; i < keyName.size(); i++) {
                        if (i != 0) {
                            sql += " and ";
                        }
                        sql += "[" + keyName.get(i) + "]=?";
                    }
                    for (Object val : keyValue) {
                        ob.add(val);
                    }
                }
            }
            execSQL(sql, ob.toArray());
            if (StringUtil.isNotEmpty(autoKey)) {
                // The auto path re-reads the row by the auto key's value as stored in the map.
                return readObject("select * from [" + table + "] where [" + autoKey + "]=?", new Object[]{map.get(autoKey)});
            } else {
                if (keyName.size() > 0) {
                    keyStr = new StringBuilder();
                    keyStr.append("select * from [" + table + "] where");
                    for (int i = 0; i < keyName.size(); i++) {
                        if (i != 0) {
                            keyStr.append(" and ");
                        }
                        keyStr.append("[" + keyName.get(i) + "]=?");
                    }
                    return readObject(keyStr.toString(), keyValue);
                } else {
                    return readLastObject("select * from [" + table + "]");
                }
            }
        } else {
            throw new RuntimeException("没有数据可以写入！");
        }
    }

    /**
     * Upserts a list of entities, each into its own annotated table, inside one transaction when
     * none is open.
     */
    public <T> List<T> insertOrUpdate(List<T> content) {
        return insertOrUpdate(null, content);
    }

    /**
     * Same as above, but applies the explicit table name to every element.
     */
    public <T> List<T> insertOrUpdate(String table, List<T> content) {
        return insertOrUpdate(table, content, true);
    }

    public <T> List<T> insertOrUpdate(List<T> content, boolean hasTran) {
        return insertOrUpdate(null, content, hasTran);
    }

    /**
     * Null or empty input is returned unchanged. As in the map version, the final commit and end
     * apply only to a transaction opened here.
     */
    public <T> List<T> insertOrUpdate(String table, List<T> content, boolean hasTran) {
        if (content == null) {
            return content;
        } else if (content.size() == 0) {
            return content;
        }
        List<T> reList = new ArrayList<T>();
        boolean ownTran = false;
        try {
            if (hasTran) {
                if (!sqliteDB.inTransaction()) {
                    this.beginTransaction();
                    ownTran = true;
                }
            }
            for (T t : content) {
                T t1 = this.insertOrUpdate(table, t);
                reList.add(t1);
            }
            if (ownTran && this.inTransaction()) {
                this.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            if (ownTran && this.inTransaction()) {
                this.endTransaction();
            }
        }
        return reList;
    }

    public <T> Collection<T> insertOrUpdate(Collection<T> collection) {
        return insertOrUpdate(null, collection);
    }

    public <T> Collection<T> insertOrUpdate(String table, Collection<T> collection) {
        return insertOrUpdate(table, collection, true);
    }

    public <T> Collection<T> insertOrUpdate(Collection<T> collection, boolean hasTran) {
        return insertOrUpdate(null, collection, hasTran);
    }

    public <T> Collection<T> insertOrUpdate(String table, Collection<T> collection, boolean hasTran) {
        // The collection is copied into a list, so the result is a List in the collection's
        // iteration order.
        return this.insertOrUpdate(table, new ArrayList(collection), hasTran);
    }

    public <T> T insertOrUpdate(String table, T content) {
        boolean hasTran = false;
        try {
            if (content == null) {
                return content;
            }
            if (StringUtil.isEmpty(table)) {
                TableName tableName1 = content.getClass().getAnnotation(TableName.class);
                if (tableName1 != null) {
                    table = tableName1.value();
                }
                if (StringUtil.isEmpty(table)) {
                    table = content.getClass().getSimpleName();
                }
            }
            List<Field> keyFileds = new ArrayList<Field>();
            List<Field> propertiFieleds = new ArrayList<Field>();
            Field autoFileld = null;
            Field[] fields = content.getClass().getDeclaredFields();
            List<Field> oneToManyFields = new ArrayList<>();
            // Field roles: a field with both @KeyColumn and @AutoKey is both key and auto, and
            // @AutoKey alone makes a field auto only. @OneToMany and @OnlyColumn are read only
            // from fields that carry neither key annotation.
            for (Field field : fields) {
                // 取主键
                KeyColumn ann = field.getAnnotation(KeyColumn.class);
                AutoKey aAnn = field.getAnnotation(AutoKey.class);
                if (ann != null && aAnn != null) {
                    keyFileds.add(field);
                    autoFileld = field;
                    continue;
                }
                if (aAnn == null) {
                    if (ann != null) {
                        keyFileds.add(field);
                        continue;
                    }
                    // 取从表
                    OneToMany oneToMany = field.getAnnotation(OneToMany.class);
                    if (oneToMany != null) {
                        oneToManyFields.add(field);
                        continue;
                    }
                    // 取唯一值属性
                    OnlyColumn onlyCon = field.getAnnotation(OnlyColumn.class);
                    if (onlyCon != null) {
                        propertiFieleds.add(field);
                        continue;
                    }
                } else {
                    autoFileld = field;
                }
            }
            // 验证keyList
            List<String> keyNames = new ArrayList<String>();
            if (keyFileds.size() > 0) {
                for (Field field : keyFileds) {
                    keyNames.add(field.getName());// 不能保证等于列名称
                }
            } else {
                // Without @KeyColumn fields, a field named id is used as the key, and its value is
                // read below like any key field.
                try {
                    Field field = content.getClass().getDeclaredField("id");
                    if (field != null) {
                        keyFileds.add(field);
                        keyNames.add("id");
                    }
                } catch (NoSuchFieldException noe) {
                }
            }
            Object obj = null;
            String autoKey = "";
            if (autoFileld != null) {
                autoKey = autoFileld.getName();
            }
            // Child writes share the parent's transaction, which is opened here only when none is
            // open.
            if (oneToManyFields.size() > 0) {
                if (!this.inTransaction()) {
                    this.beginTransaction();
                    hasTran = true;
                }
            }
            // Auto path: a null id means insert. When an id is set and @OnlyColumn fields exist,
            // the id of a row matching those values replaces the entity's id, so an existing equal
            // row is updated even under another id.
            if (StringUtil.isNotEmpty(autoKey)) {// 自增列必签
                Long autoId = null;
                if (autoFileld != null) {
                    try {
                        autoFileld.setAccessible(true);
                        Object val = autoFileld.get(content);
                        if (val != null) {
                            autoId = (Long) val;
                        }
                    } catch (IllegalAccessException ie) {
                    }
                }
                if (autoId == null) {
                    obj = insert(content, table, keyNames, null, autoKey);
                } else {
                    if (propertiFieleds.size() > 0) {
                        // Builds a probe such as select id from T where 1=1 and code=?, using
                        // @TableColumn names where given. Only non-null unique values are added.
                        String sql = "select " + autoKey + " from " + table + " where 1=1 ";
                        List<Object> values = new ArrayList<Object>();
                        for (Field field : propertiFieleds) {
                            if (field != null) {
                                try {
                                    field.setAccessible(true);
                                    Object val = field.get(content);
                                    if (val != null) {
                                        if (val instanceof Date) {// 时间转时间戳
                                            val = ((Date) val).getTime();
                                        }
                                        String columnName = "";
                                        TableColumn tableColumn = field.getAnnotation(TableColumn.class);
                                        if (tableColumn != null) {
                                            columnName = tableColumn.value();
                                        }
                                        if (StringUtil.isEmpty(columnName)) {
                                            columnName = field.getName();
                                        }
                                        sql += " and " + columnName + "=?";
                                        values.add(val);
                                    }
                                } catch (IllegalAccessException e) {
                                    autoId = null;
                                }
                            }
                        }
                        // No non-null unique value means no probe. An integer id comes back as a
                        // Long through readObject; any other result keeps the entity's own id.
                        Object attributeId = values.size() > 0 ? readOne(sql, values.toArray()) : null;
                        if (attributeId instanceof Long) {
                            autoId = (Long) attributeId;
                        }
                    }
                    // When nothing matched, the entity's own id is kept and the update path runs
                    // against it.
                    if (autoId == null) {
                        obj = insert(content, table, keyNames, null, autoKey);
                    } else {// 执行更新
                        obj = update(content, table, keyNames, null, autoKey, autoId);
                    }
                }
            } else {// 无自增列
                // Every key value must be non-null here. When a row with these keys exists it is
                // updated, whether or not some row also matches the @OnlyColumn values; otherwise
                // the entity is inserted.
                if (keyNames.size() > 0) {
                    List<Object> obs = new ArrayList<Object>();
                    for (Field key : keyFileds) {
                        try {
                            key.setAccessible(true);
                            Object val = key.get(content);
                            if (val != null) {
                                if (val instanceof Date) {// 时间转时间戳
                                    val = ((Date) val).getTime();
                                }
                                obs.add(val);
                            }
                        } catch (IllegalAccessException ie) {
                            // A key field that cannot be read stops the collection, and the size
                            // check below then throws.
                            break;
                        }
                    }
                    if (obs.size() != keyFileds.size()) {// 主键验证是否为空
                        throw new RuntimeException("主键值不能为空！");
                    } else {
                        StringBuilder keyStr = new StringBuilder();
                        StringBuilder keyNs = new StringBuilder();
                        for (String key : keyNames) {
                            if (!keyStr.toString().equals("")) {
                                keyStr.append(" and ");
                                keyNs.append(",");
                            }
                            keyStr.append("[" + key + "]=?");
                            keyNs.append(key);
                        }
                        String sql = "select " + keyNs + " from " + table + " where " + keyStr.toString();
                        // 主键判断
                        T t = (T) readOne(sql, obs.toArray());
                        if (t != null) {
                            if (propertiFieleds.size() > 0) {
                                String keyCols = "";
                                for (String key : keyNames) {
                                    if (!keyCols.equals("")) {
                                        keyCols += ",";
                                    }
                                    keyCols += key;
                                }
                                sql = "select " + keyCols + " from " + table + " where 1=1 ";
                                List<Object> values = new ArrayList<Object>();
                                for (Field field : propertiFieleds) {
                                    if (field != null) {
                                        try {
                                            field.setAccessible(true);
                                            Object val = field.get(content);
                                            if (val != null) {
                                                if (val instanceof Date) {// 时间转时间戳
                                                    val = ((Date) val).getTime();
                                                }
                                                String columnName = "";
                                                TableColumn tableColumn = field.getAnnotation(TableColumn.class);
                                                if (tableColumn != null) {
                                                    columnName = tableColumn.value();
                                                }
                                                if (StringUtil.isEmpty(columnName)) {
                                                    columnName = field.getName();
                                                }
                                                sql += " and " + columnName + "=?";
                                                values.add(val);
                                            }
                                        } catch (IllegalAccessException e) {
                                        }
                                    }
                                }
                                t = (T) readOne(sql, values.toArray());
                            }
                            if (t != null) {// 存在相同数据，执行更新
                                obj = update(content, table, keyNames, obs.toArray(), autoKey, null);
                            } else {
                                obj = update(content, table, keyNames, obs.toArray(), autoKey, null);
                            }
                        } else {
                            obj = insert(content, table, keyNames, obs.toArray(), autoKey);
                        }
                    }
                } else {
                    obj = insert(content, table, keyNames, null, autoKey);
                }
            }

            // 写入所有从表实体
            if (oneToManyFields.size() > 0) {
                // Each non-empty child list is upserted through insertOrUpdate(List), each child
                // into its own table, and the field is replaced by the stored copies. Because a
                // transaction is open, the parent and its children commit together.
                for (Field field : oneToManyFields) {
                    field.setAccessible(true);
                    List<T> childrens = (List<T>) field.get(content);
                    if (childrens != null && childrens.size() > 0) {
                        List<T> aimList = insertOrUpdate(childrens);
                        field.set(content, aimList);
                    }
                }
            }
            // Commits only the transaction opened here for child writes.
            if (hasTran) {
                if (this.inTransaction()) {
                    this.setTransactionSuccessful();
                }
            }
            return (T) obj;
        } catch (Exception ex) {
            // Every failure is rethrown with the table name and the original cause.
            throw new RuntimeException("写入表【" + table + "】失败！", ex);
        } finally {
            if (hasTran) {
                if (this.inTransaction()) {
                    this.endTransaction();
                }
            }
        }
    }


    /**
     * TODO
     * 执行SQL语句（无参数）
     *
     * @param sql
     * @return void
     * @Title: execSQL
     */
    public void execSQL(String sql) {
        // Runs a statement with no bound arguments.
        this.execSQL(sql, null);
    }

    /**
     * TODO
     * 执行SQL语句
     *
     * @param sql
     * @param bindArgsObjects
     * @return void
     * @Title: execSQL
     */
    public void execSQL(String sql, Object[] bindArgsObjects) {
        this.execSQL(sql, bindArgsObjects, null);
    }

    /**
     * TODO
     * 执行SQL语句
     *
     * @param sql
     * @param bindArgsObjects
     * @param cancellationSignal
     * @return void
     * @Title: execSQL
     */
    public void execSQL(String sql, Object[] bindArgsObjects, CancellationSignal cancellationSignal) {
        // Statements run on the shared connection, and SQL errors reach the caller unchanged. The
        // transactional writers above rely on this to turn errors into false.
        try {
            getSqliteDB().execSQL(sql, bindArgsObjects, cancellationSignal);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * TODO
     * 返回查询结果的行数
     *
     * @param sql
     * @return Integer
     * @Title: selectCount
     */
    public Integer selectCount(String sql) {
        // Counts result rows; it does not read the value of a COUNT(*).
        return this.selectCount(sql, null);
    }

    /**
     * TODO
     * 返回查询结果的行数
     *
     * @param sql
     * @return Integer
     * @Title: selectCount
     */
    public Integer selectCount(String sql, Object[] bindArgs) {
        // cursor.getCount is the number of rows the query returns; for example, select count(*)
        // from t gives 1 however many rows the table holds. The result is null only when no cursor
        // comes back.
        Integer dbSize = null;// 大小
        Cursor cursor = rawQuery(sql, bindArgs);
        try {
            if (cursor != null) {
                dbSize = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dbSize;
    }

    /**
     * @param bindArgs
     * @return
     * @description: 获取最大ID
     */
    public Object selectMaxID(String sql, Object[] bindArgs) {
        // Reads the first column of the first row, typed by readObject; for example, a select
        // max(id) returns a Long, or null when there is no row.
        Object newId = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToNext()) {
                    newId = readObject(cs, 0);// 读取数据库指定行、列处的数据
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return newId;
    }

    /**
     * TODO
     * 返回指定表数量
     *
     * @param tableName
     * @return Integer
     * @Title: tableCount
     */
    public Integer tableCount(String tableName) {
        // Returns count(*) of the bracketed table as an Integer; a missing table throws.
        return readOneInt("select count(*) from [" + tableName + "]");
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据
     *
     * @param sql
     * @return String
     * @Title: readOneString
     */
    public String readOneString(String sql) {
        return readOneString(sql, (Object[]) null);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据
     *
     * @param sql
     * @return String
     * @Title: readOneString
     */
    public String readOneString(String sql, Object[] bindArgs) {
        // Returns the first column of the first row as text, or null when the query returns no
        // row.
        String result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToNext()) {
                    result = cs.getString(0);
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据
     *
     * @param sql
     * @param columnName
     * @return String
     * @Title: readOneString
     */
    public String readOneString(String sql, String columnName) {
        return this.readOneString(sql, null, columnName);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据
     *
     * @param sql
     * @param bindArgs
     * @param columnName
     * @return String
     * @Title: readOneString
     */
    public String readOneString(String sql, Object[] bindArgs, String columnName) {
        // Looks the column up by name and stops at the first row that has it. When the name is not
        // in the result, every row is scanned and null is returned.
        String result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                while (cs.moveToNext()) {
                    Integer nameIndex = cs.getColumnIndex(columnName);
                    if (nameIndex != null && nameIndex > -1) {
                        result = cs.getString(nameIndex);
                        break;
                    }
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (long)
     *
     * @param sql
     * @return Long
     * @Title: readOneLong
     */
    public Long readOneLong(String sql) {
        return this.readOneLong(sql, (Object[]) null);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (long)
     *
     * @param sql
     * @param bindArgs
     * @return Long
     * @Title: readOneLong
     */
    public Long readOneLong(String sql, Object[] bindArgs) {
        // Returns the first column of the first row as a long, or null when the query returns no
        // row.
        Long result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToNext()) {
                    result = cs.getLong(0);
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (long)
     *
     * @param sql
     * @param columnName
     * @return Long
     * @Title: readOneLong
     */
    public Long readOneLong(String sql, String columnName) {
        return this.readOneLong(sql, null, columnName);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (long)
     *
     * @param sql
     * @param bindArgs
     * @param columnName
     * @return Long
     * @Title: readOneLong
     */
    public Long readOneLong(String sql, Object[] bindArgs, String columnName) {
        // Reads a named column of the first row only; a name missing from the result gives null.
        Long result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToNext()) {
                    Integer nameIndex = cs.getColumnIndex(columnName);
                    if (nameIndex != null && nameIndex > -1) {
                        result = cs.getLong(nameIndex);
                    }
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (double)
     *
     * @param sql
     * @return Double
     * @Title: readOneDouble
     */
    public Double readOneDouble(String sql) {
        return this.readOneDouble(sql, (Object[]) null);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (double)
     *
     * @param sql
     * @param bindArgs
     * @return Double
     * @Title: readOneDouble
     */
    public Double readOneDouble(String sql, Object[] bindArgs) {
        // Returns the first column of the first row as a double, or null when there is no row.
        Double result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToNext()) {
                    result = cs.getDouble(0);
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (double)
     *
     * @param sql
     * @param columnName
     * @return Double
     * @Title: readOneDouble
     */
    public Double readOneDouble(String sql, String columnName) {
        return this.readOneDouble(sql, null, columnName);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (double)
     *
     * @param sql
     * @param bindArgs
     * @param columnName
     * @return Double
     * @Title: readOneDouble
     */
    public Double readOneDouble(String sql, Object[] bindArgs, String columnName) {
        // Reads a named column of the first row as a double; a name missing from the result gives
        // null.
        Double result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToNext()) {
                    Integer nameIndex = cs.getColumnIndex(columnName);
                    if (nameIndex != null && nameIndex > -1) {
                        result = cs.getDouble(nameIndex);
                    }
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据
     *
     * @param sql
     * @return Int
     * @Title: readOneInt
     */
    public Integer readOneInt(String sql) {
        return this.readOneInt(sql, (Object[]) null);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据
     *
     * @param sql
     * @param bindArgs
     * @return Int
     * @Title: readOneInt
     */
    public Integer readOneInt(String sql, Object[] bindArgs) {
        // Returns the first column of the first row as an int. isTableExist, tableCount and the
        // rowid reads use it, so larger integers are narrowed to int.
        Integer result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToNext()) {
                    result = cs.getInt(0);
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据
     *
     * @param sql
     * @param columnName
     * @return Int
     * @Title: readOneInt
     */
    public Integer readOneInt(String sql, String columnName) {
        return this.readOneInt(sql, null, columnName);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据
     *
     * @param sql
     * @param bindArgs
     * @param columnName
     * @return Int
     * @Title: readOneInt
     */
    public Integer readOneInt(String sql, Object[] bindArgs, String columnName) {
        // Reads a named column of the first row as an int; a name missing from the result gives
        // null.
        Integer result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToNext()) {
                    Integer nameIndex = cs.getColumnIndex(columnName);
                    if (nameIndex != null && nameIndex > -1) {
                        result = cs.getInt(nameIndex);
                    }
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (short)
     *
     * @param sql
     * @return Short
     * @Title: readOneShort
     */
    public Short readOneShort(String sql) {
        return this.readOneShort(sql, (Object[]) null);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (short)
     *
     * @param sql
     * @param bindArgs
     * @return Short
     * @Title: readOneShort
     */
    public Short readOneShort(String sql, Object[] bindArgs) {
        // Returns the first column of the first row as a short, or null when there is no row.
        Short result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToNext()) {
                    result = cs.getShort(0);
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (short)
     *
     * @param sql
     * @param columnName
     * @return Short
     * @Title: readOneShort
     */
    public Short readOneShort(String sql, String columnName) {
        return this.readOneShort(sql, null, columnName);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (short)
     *
     * @param sql
     * @param bindArgs
     * @param columnName
     * @return Short
     * @Title: readOneShort
     */
    public Short readOneShort(String sql, Object[] bindArgs, String columnName) {
        Short result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToNext()) {
                    Integer nameIndex = cs.getColumnIndex(columnName);
                    if (nameIndex != null && nameIndex > -1) {
                        result = cs.getShort(nameIndex);
                    }
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (float)
     *
     * @param sql
     * @return Float
     * @Title: readOneFloat
     */
    public Float readOneFloat(String sql) {
        return this.readOneFloat(sql, (Object[]) null);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (float)
     *
     * @param sql
     * @param bindArgs
     * @return Float
     * @Title: readOneFloat
     */
    public Float readOneFloat(String sql, Object[] bindArgs) {
        // Returns the first column of the first row as a float, or null when there is no row.
        Float result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToNext()) {
                    result = cs.getFloat(0);
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (float)
     *
     * @param sql
     * @param columnName
     * @return Float
     * @Title: readOneFloat
     */
    public Float readOneFloat(String sql, String columnName) {
        return this.readOneFloat(sql, null, columnName);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (float)
     *
     * @param sql
     * @param bindArgs
     * @param columnName
     * @return Float
     * @Title: readOneFloat
     */
    public Float readOneFloat(String sql, Object[] bindArgs, String columnName) {
        Float result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToNext()) {
                    Integer nameIndex = cs.getColumnIndex(columnName);
                    if (nameIndex != null && nameIndex > -1) {
                        result = cs.getFloat(nameIndex);
                    }
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (blob)
     *
     * @param sql
     * @return byte[]
     * @Title: readOneBlob
     */
    public byte[] readOneBlob(String sql) {
        return this.readOneBlob(sql, (Object[]) null);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (blob)
     *
     * @param sql
     * @param bindArgs
     * @return byte[]
     * @Title: readOneBlob
     */
    public byte[] readOneBlob(String sql, Object[] bindArgs) {
        // Returns the first column of the first row as bytes, or null when there is no row.
        byte[] result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToNext()) {
                    result = cs.getBlob(0);
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (blob)
     *
     * @param sql
     * @param columnName
     * @return byte[]
     * @Title: readOneBlob
     */
    public byte[] readOneBlob(String sql, String columnName) {
        return this.readOneBlob(sql, null, columnName);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据 (blob)
     *
     * @param sql
     * @param bindArgs
     * @param columnName
     * @return byte[]
     * @Title: readOneBlob
     */
    public byte[] readOneBlob(String sql, Object[] bindArgs, String columnName) {
        byte[] result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToNext()) {
                    Integer nameIndex = cs.getColumnIndex(columnName);
                    if (nameIndex != null && nameIndex > -1) {
                        result = cs.getBlob(nameIndex);
                    }
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据
     *
     * @param sql
     * @return Object
     * @Title: readOne
     */
    public Object readOne(String sql) {
        return this.readOne(sql, (Object[]) null);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据
     *
     * @param sql
     * @param bindArgs
     * @return Object
     * @Title: readOne
     */
    public Object readOne(String sql, Object[] bindArgs) {
        // Returns the first column of the first row, keeping its storage type through readObject.
        // The key-existence probes rely on it, treating any non-null result as a match.
        Object result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToFirst()) {
                    result = this.readObject(cs, 0);
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 根据index在Cursor读取数据
     *
     * @param cs
     * @return Object
     * @Title: readObject
     */
    public Object readObject(Cursor cs, Integer index) {
        // Maps the cell's storage class to a Java value: INTEGER to Long, FLOAT to Float (narrowed
        // from the stored double), TEXT to String and BLOB to byte[]. A NULL cell gives null.
        if (cs != null) {
            Integer colType = cs.getType(index);
            if (colType == Cursor.FIELD_TYPE_INTEGER) {
                return cs.getLong(index);
            } else if (colType == Cursor.FIELD_TYPE_FLOAT) {
                return cs.getFloat(index);
            } else if (colType == Cursor.FIELD_TYPE_STRING) {
                return cs.getString(index);
            } else if (colType == Cursor.FIELD_TYPE_BLOB) {
                return cs.getBlob(index);
            }
        }
        return null;
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据
     *
     * @param sql
     * @param columnName
     * @return Object
     * @Title: readOne
     */
    public Object readOne(String sql, String columnName) {
        return this.readOne(sql, null, columnName);
    }

    /**
     * TODO
     * 获取数据库中某个表的某一列的数据
     *
     * @param sql
     * @param bindArgs
     * @param columnName
     * @return Object
     * @Title: readOne
     */
    public Object readOne(String sql, Object[] bindArgs, String columnName) {
        // Applies the same typing to a named column of the first row.
        Object result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToNext()) {
                    Integer nameIndex = cs.getColumnIndex(columnName);
                    if (nameIndex != null && nameIndex > -1) {
                        Integer colType = cs.getType(nameIndex);
                        if (colType == Cursor.FIELD_TYPE_INTEGER) {
                            result = cs.getLong(nameIndex);
                        } else if (colType == Cursor.FIELD_TYPE_FLOAT) {
                            result = cs.getFloat(nameIndex);
                        } else if (colType == Cursor.FIELD_TYPE_STRING) {
                            result = cs.getString(nameIndex);
                        } else if (colType == Cursor.FIELD_TYPE_BLOB) {
                            result = cs.getBlob(nameIndex);
                        }
                    }
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 读取实体对应表中所有数据（无参数）
     *
     * @param entityClass
     * @return List<T>
     * @Title: readTable
     */
    public <T> List<T> readTable(Class<T> entityClass) {
        // Reads every row of the entity's table; a missing table gives an empty list rather than
        // an exception.
        String tableName = "";
        TableName tableNameAn = entityClass.getAnnotation(TableName.class);
        if (tableNameAn != null) {
            tableName = tableNameAn.value();
        }
        if (StringUtil.isEmpty(tableName)) {
            tableName = entityClass.getSimpleName();
        }
        if (this.isTableExist(tableName)) {
            return readTable(tableName, entityClass);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * TODO
     * 读取表中所有数据（无参数）
     *
     * @param table
     * @return List<T>
     * @Title: readTable
     */
    public <T> List<T> readTable(String table, Class<T> clz) {
        // Brackets the table name; each row becomes a new clz instance through convertToObject.
        return (List<T>) readList("select * from [" + table + "]", (Object[]) null, clz);
    }

    /**
     * TODO
     * 读取数据库（无参数）
     *
     * @param sql
     * @param clz
     * @return List<T>
     * @Title: readList
     */
    public <T> List<T> readList(String sql, Class<T> clz) {
        return (List<T>) readList(sql, (Object[]) null, clz);
    }

    /**
     * TODO
     * 读取数据库
     *
     * @param sql
     * @param ObjectArray
     * @return List<T>
     * @Title: readList
     */
    public <T> List<T> readList(String sql, Object[] ObjectArray, Class<T> clz) {
        // Maps every result row onto a new instance of clz. A null class throws before any query
        // runs.
        if (clz == null) {
            throw new RuntimeException("类型对象不能为空");
        }
        List<T> result = new ArrayList<>();
        Cursor cs = rawQuery(sql, ObjectArray);
        if (cs != null) {
            try {
                // 缓存列名对应的字段
                Map<String, Field> fieldMap = new HashMap<>();
                while (cs.moveToNext()) {
                    result.add(this.convertToObject(cs, clz, fieldMap));
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 读取数据库
     *
     * @param sql
     * @param ObjectArray
     * @return List<Map>
     * @Title: readList
     */
    public List<Map> readList(String sql, Object[] ObjectArray) {
        // Returns the rows as typed maps keyed by column name.
        List<Map> result = new ArrayList<>();
        Cursor cs = rawQuery(sql, ObjectArray);
        if (cs != null) {
            try {
                while (cs.moveToNext()) {
                    result.add(this.convertToObject(cs));
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 读取数据库，sql中#{key}替换为参数
     *
     * @param sql
     * @param ObjectMap
     * @return List<T>
     * @Title: readList
     */
    public <T> List<T> readList(String sql, Map ObjectMap, Class<T> clz) {
        // Replaces each #{name} with a bound ? whose value comes from ObjectMap. For example,
        // where a=#{x} and b=#{y} with x=1 and y=2 runs where a= ? and b= ? bound to 1, 2. Every
        // placeholder name must be a key of ObjectMap and must have a closing brace.
        List<T> result = new ArrayList<>();
        List<Object> values = new ArrayList<Object>();
        while (true) {
            Integer left = sql.indexOf("#{");
            if (left == -1) {
                break;
            }
            Integer right = sql.indexOf("}", left);
            String paramStr = sql.substring(left, right + 1);
            paramStr = paramStr.substring(2, paramStr.length() - 1);
            if (ObjectMap.containsKey(paramStr)) {
                // Each pass searches the rewritten SQL from the start, so values are collected in
                // placeholder order.
                sql = sql.substring(0, left) + " ? " + sql.substring(right + 1);
                values.add(ObjectMap.get(paramStr));
            }
        }
        Cursor cs = rawQuery(sql, values.toArray());
        if (cs != null) {
            try {
                while (cs.moveToNext()) {
                    result.add(this.convertToObject(cs, clz));
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 读取数据库，sql中#{key}替换为参数
     *
     * @param sql
     * @param ObjectMap
     * @return List<LinkedTreeMap>
     * @Title: readList
     */
    public List<LinkedTreeMap> readList(String sql, Map ObjectMap) {
        // Map-returning form of the #{} reader, with the same placeholder rules.
        List<LinkedTreeMap> result = new ArrayList<>();
        List<Object> values = new ArrayList<Object>();
        while (true) {
            Integer left = sql.indexOf("#{");
            if (left == -1) {
                break;
            }
            Integer right = sql.indexOf("}", left);
            String paramStr = sql.substring(left, right + 1);
            paramStr = paramStr.substring(2, paramStr.length() - 1);
            if (ObjectMap.containsKey(paramStr)) {
                sql = sql.substring(0, left) + " ? " + sql.substring(right + 1);
                values.add(ObjectMap.get(paramStr));
            }
        }
        Cursor cs = rawQuery(sql, values.toArray());
        if (cs != null) {
            try {
                while (cs.moveToNext()) {
                    result.add(this.convertToObject(cs));
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /***
     * TODO
     * 获取数据集
     *
     * @param sql
     * @param ObjectArray
     * @return List<String>
     * @Title: readList
     */
    public List<String> readList(String sql, Object[] ObjectArray, String columnName) {
        // Returns one column's values as text from every row. When the name is absent from the
        // result, the list is empty.
        List<String> result = new ArrayList<>();
        Cursor cs = rawQuery(sql, ObjectArray);
        if (cs != null) {
            try {
                Integer nameIndex;
                while (cs.moveToNext()) {
                    nameIndex = cs.getColumnIndex(columnName);
                    if (nameIndex != null && nameIndex > -1) {
                        result.add(cs.getString(nameIndex));
                    }
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /***
     * TODO
     * 分页获取数据集
     *
     * @param sql
     * @param currentPage
     * @param pageSize
     * @param params
     * @return BaseResultEntity
     * @Title: readPageList
     */
    public BaseResultEntity readPageList(String sql, Integer currentPage, Integer pageSize, Object[] params) {
        // Runs sql once and pages through the cursor in memory. When both paging arguments are
        // null, every row is returned with pages set to 1; otherwise both must be set. count is
        // the number of rows in the returned page.
        BaseResultEntity resultEntity = new BaseResultEntity();
        List<LinkedTreeMap> result = new ArrayList<>();
        Cursor cs = rawQuery(sql, params);
        if (cs != null) {
            try {
                Integer length = cs.getCount();
                Integer allPage = 1;
                if (currentPage == null && pageSize == null) {
                    while (cs.moveToNext()) {
                        result.add(this.convertToObject(cs));
                    }
                } else {
                    // The page count rounds up; for example, 23 rows at pageSize 10 gives 2, plus
                    // 1 for the remainder, so 3. A pageSize of 0 or less keeps 1.
                    if (pageSize > 0 && length > pageSize) {
                        allPage = length / pageSize;
                        if (length % pageSize > 0) {
                            allPage += 1;
                        }
                    }
                    // Skips the earlier pages. For page 3 at size 10, the cursor moves 20 places
                    // from before the first row, so the next read is the 21st row.
                    if (pageSize > 0 && currentPage > 1 && length >= (currentPage - 1) * pageSize) {
                        cs.move((currentPage - 1) * pageSize);
                    }
                    // A page past the last one returns no content; for example, page 4 when there
                    // are 3 pages.
                    if (currentPage <= allPage) {
                        int num = 0;
                        while (cs.moveToNext()) {
                            result.add(this.convertToObject(cs));
                            // Stops after pageSize rows, so page 3 in the 23-row example yields 3
                            // rows. With a pageSize of 0 or less, the rest of the result is read.
                            if (pageSize > 0 && pageSize - 1 == num) {
                                break;
                            }
                            num++;
                        }
                    }
                }
                resultEntity.setPages(allPage);
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        // Code 1 is set whether or not any rows were found.
        resultEntity.setCode(1);
        resultEntity.setContent(result);
        resultEntity.setCount(result.size());
        return resultEntity;
    }

    /**
     * TODO
     * 获取数据库中某个表的第一条数据（无参数）
     *
     * @param sql
     * @return LinkedTreeMap
     * @Title: readObject
     */
    public LinkedTreeMap readObject(String sql) {
        // Returns the first row as a typed map, or null when there are no rows.
        return this.readObject(sql, (Object[]) null);
    }

    /**
     * TODO
     * 获取数据库中某个表的第一条数据
     *
     * @param sql
     * @return LinkedTreeMap
     * @Title: readObject
     */
    public LinkedTreeMap readObject(String sql, Object[] bindArgs) {
        LinkedTreeMap result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToFirst()) {
                    result = this.convertToObject(cs);
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的最后一条数据（无参数）
     *
     * @param sql
     * @return LinkedTreeMap
     * @Title: readLastObject
     */
    public LinkedTreeMap readLastObject(String sql) {
        return this.readLastObject(sql, (Object[]) null);
    }

    /**
     * TODO
     * 获取数据库中某个表的最后一条数据
     *
     * @param sql
     * @return LinkedTreeMap
     * @Title: readLastObject
     */
    public LinkedTreeMap readLastObject(String sql, Object[] bindArgs) {
        // Returns the last row of the result as a typed map. Without an ORDER BY, this is
        // whichever row the query returns last.
        LinkedTreeMap result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToLast()) {
                    result = this.convertToObject(cs);
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 游标数据转Map
     *
     * @param cs
     * @return Map
     * @Title: convertToObject
     */
    private LinkedTreeMap convertToObject(Cursor cs) {
        // Column names become keys in result order. NULL cells are stored as null, so every column
        // is present in the map.
        int columnCount = cs.getColumnCount();
        LinkedTreeMap ds = new LinkedTreeMap();
        for (int j = 0; j < columnCount; j++) {
            if (!cs.isNull(j)) {
                ds.put(cs.getColumnName(j), readObject(cs, j));
            } else {
                ds.put(cs.getColumnName(j), null);
            }
        }
        return ds;
    }

    /**
     * TODO
     * 按数据类型进行转换Map
     *
     * @param cs
     * @return Map
     * @Title: convertToObjectByType
     */
    private LinkedTreeMap convertToObjectByType(Cursor cs, String tableName) {
        LinkedTreeMap ds = new LinkedTreeMap();
        int columnCount = cs.getColumnCount();
        Map pragmaDS = this.getPragma(tableName);
        for (int j = 0; j < columnCount; j++) {
            if (!cs.isNull(j)) {
                Object obj = this.readObject(cs, j);
                Map childDS = (Map) pragmaDS.get(cs.getColumnName(j));
                if (obj != null) {
                    Integer colType = cs.getType(j);
                    if (colType == Cursor.FIELD_TYPE_STRING && childDS.get("type").toString().equals("datetime")) {
                        if (obj != null) {
                            SimpleDateFormat simpledate = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
                            try {
                                obj = simpledate.parse(obj.toString());
                            } catch (Exception se) {
                            }
                        }
                    }
                }
                ds.put(cs.getColumnName(j), obj);
            } else {
                ds.put(cs.getColumnName(j), null);
            }
        }
        return ds;
    }

    /**
     * TODO
     * 获取数据库中某个表的第一条数据（无参数）
     *
     * @param sql
     * @return T
     * @Title: readObject
     */
    public <T> T readObject(String sql, Class<T> entityClass) {
        return this.readObject(sql, (Object[]) null, entityClass);
    }

    /**
     * TODO
     * 获取数据库中某个表的第一条数据
     *
     * @param sql
     * @return T
     * @Title: readObject
     */
    public <T> T readObject(String sql, Object[] bindArgs, Class<T> entityClass) {
        // Returns the first row as an entity, or null when there are no rows.
        if (entityClass == null) {
            throw new RuntimeException("类型对象不能为空");
        }
        T result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToFirst()) {
                    result = (T) this.convertToObject(cs, entityClass);
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 获取数据库中某个表的最后一条数据（无参数）
     *
     * @param sql
     * @return T
     * @Title: readLastObject
     */
    public <T> T readLastObject(String sql, Class<T> entityClass) {
        return this.readLastObject(sql, (Object[]) null, entityClass);
    }

    /**
     * TODO
     * 获取数据库中某个表的最后一条数据
     *
     * @param sql
     * @return T
     * @Title: readLastObject
     */
    public <T> T readLastObject(String sql, Object[] bindArgs, Class<T> entityClass) {
        // Returns the last row of the result as an entity, or null when there are no rows.
        if (entityClass == null) {
            throw new RuntimeException("类型对象不能为空");
        }
        T result = null;
        Cursor cs = rawQuery(sql, bindArgs);
        if (cs != null) {
            try {
                if (cs.moveToLast()) {
                    result = this.convertToObject(cs, entityClass);
                }
            } finally {
                if (cs != null)
                    cs.close();
            }
        }
        return result;
    }

    /**
     * TODO
     * 游标数据转实体
     *
     * @param cs
     * @return T
     * @Title: convertToObject
     */
    private <T> T convertToObject(Cursor cs, Class<T> entityClass) {
        return this.convertToObject(cs, entityClass, null);
    }

    /**
     * TODO
     * 游标数据转实体
     *
     * @param cs
     * @return T
     * @Title: convertToObject
     */
    private <T> T convertToObject(Cursor cs, Class<T> entityClass, Map<String, Field> fieldMap) {
        // Builds an entity from the current row. clz needs a no-argument constructor, and each
        // non-NULL column is written to the declared field with exactly the same name. Columns
        // without such a field are logged and skipped.
        try {
            int columnCount = cs.getColumnCount();
            T obj = entityClass.newInstance();
            Field field = null;
            Object objs = null;
            for (int j = 0; j < columnCount; j++) {
                String columnName = "";
                try {
                    if (cs.isNull(j)) {// 字段无值
                        continue;
                    }
                    columnName = cs.getColumnName(j);
                    field = null;
                    // With a cache, the field lookup happens once per column name. A name with no
                    // field throws before the put, so it is looked up again on every row.
                    if (fieldMap != null) {
                        if (fieldMap.containsKey(columnName)) {
                            field = fieldMap.get(columnName);
                        } else {
                            field = obj.getClass().getDeclaredField(columnName);
                            fieldMap.put(columnName, field);
                        }
                    } else {
                        field = obj.getClass().getDeclaredField(columnName);
                    }
                    if (field == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    // The switch uses the lower-cased simple type name, so boxed and primitive
                    // types share a case only where their names agree, as with Long and long; int
                    // is listed beside Integer. A char matches no case and keeps its default. Date
                    // fields are read from epoch milliseconds.
                    String type = field.getType().getSimpleName().toLowerCase();
                    switch (type) {
                        case "string":
                            objs = cs.getString(j);
                            field.set(obj, objs);
                            break;
                        case "int":
                        case "integer":
                            objs = cs.getInt(j);
                            field.set(obj, objs);
                            break;
                        case "boolean":
                            // Booleans are stored as integers, and only 1 reads as true.
                            if (cs.getInt(j) == 1) {
                                field.set(obj, true);
                            } else {
                                field.set(obj, false);
                            }
                            break;
                        case "float":
                            objs = cs.getFloat(j);
                            field.set(obj, objs);
                            break;
                        case "double":
                            objs = cs.getDouble(j);
                            field.set(obj, objs);
                            break;
                        case "long":
                            objs = cs.getLong(j);
                            field.set(obj, objs);
                            break;
                        case "short":
                            objs = cs.getShort(j);
                            field.set(obj, objs);
                            break;
                        case "date":
                            objs = new Date(cs.getLong(j));
                            field.set(obj, objs);
                            break;
                        case "byte[]":
                            objs = cs.getBlob(j);
                            field.set(obj, objs);
                            break;
                    }
                } catch (IllegalAccessException e) {
                    Log.d(TAG, "convertToObject: OffLineDBManager-readObject-【" + columnName + "】" + e);
                } catch (NoSuchFieldException e) {
                    Log.d(TAG, "convertToObject: OffLineDBManager-readObject-【" + columnName + "】" + e);
                } catch (Exception e) {
                    Log.d(TAG, "convertToObject: OffLineDBManager-readObject-【" + columnName + "】" + e);
                }
            }
            // 设置一对多字段数据
            Class clz = entityClass;
            // After the columns, each @OneToMany field that also has @JoinColumn is filled by
            // querying the element type's table for rows whose join column equals this row's
            // referencedColumnName value, read as text. The child rows load their own children the
            // same way.
            for (Field field1 : clz.getDeclaredFields()) {
                OneToMany oneToMany = field1.getAnnotation(OneToMany.class);
                if (oneToMany != null) {
                    JoinColumn joinColumn = field1.getAnnotation(JoinColumn.class);
                    if (joinColumn != null) {
                        field1.setAccessible(true);
                        ParameterizedType type = (ParameterizedType) field1.getGenericType();
                        if (type != null && type.getActualTypeArguments().length > 0) {
                            Class clz_f = (Class<T>) type.getActualTypeArguments()[0];
                            String tableName = "";
                            TableName tableNameAn = (TableName) clz_f.getAnnotation(TableName.class);
                            if (tableNameAn != null) {
                                tableName = tableNameAn.value();
                            }
                            if (StringUtil.isEmpty(tableName)) {
                                tableName = clz_f.getSimpleName();
                            }
                            String columnName = joinColumn.name();
                            String referencedColumnName = joinColumn.referencedColumnName();
                            // The referenced column must be in this row's result set, because its
                            // value is read from the cursor.
                            String referencedColumnValue = cs.getString(cs.getColumnIndex(referencedColumnName));
                            List<T> childs = (List<T>) readList("select * From [" + tableName + "] where [" + columnName + "]=?", new Object[]{referencedColumnValue}, clz_f);
                            field1.set(obj, childs);
                        }
                    }
                }
            }
            return obj;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * TODO
     * 游标所有数据查询
     *
     * @param sql
     * @return Cursor
     * @Title: rawQuery
     */
    public Cursor rawQuery(String sql) {
        return rawQuery(sql, null);
    }

    /**
     * TODO
     * 游标查询
     *
     * @param sql
     * @param bindArgObject
     * @return Cursor
     * @Title: rawQuery
     */
    public Cursor rawQuery(String sql, Object[] bindArgObject) {
        return this.rawQuery(sql, bindArgObject, null);
    }

    /**
     * TODO
     * 游标查询
     *
     * @param sql
     * @param bindArgObject
     * @param cancellationSignal
     * @return Cursor
     * @Title: rawQuery
     */
    public Cursor rawQuery(String sql, Object[] bindArgObject, CancellationSignal cancellationSignal) {
        // The returned cursor belongs to the caller, who must close it; every reader in this class
        // closes its cursor in finally.
        return getSqliteDB().rawQuery(sql, bindArgObject, cancellationSignal);
    }

    /**
     * TODO
     * 创建表（bean）
     *
     * @param content
     * @return boolean
     * @Title: createTable
     */
    public boolean createTable(Object content) {
        // Creates the table for the object's class, with reCreate and retain both true.
        if (content == null) {
            throw new RuntimeException("对象不能为空！");
        }
        return this.createTable(content.getClass());
    }

    // :TODO:创建表(tableName-表名称、columnList-列定义、reCreate-是否重新建表、retain-是否保留数据)
    public boolean createTable(String tableName, List<SQLColumn> columnList, Boolean reCreate, Boolean retain) {
        // Creates or adjusts a table from SQLColumn definitions. If the table exists and reCreate
        // is false, its rows are kept, or deleted when retain is false. If it exists and reCreate
        // is true, it is rebuilt only when the column set differs. A null reCreate or retain
        // throws on unboxing.
        if (StringUtil.isNotEmpty(tableName) && columnList != null && columnList.size() > 0) {
            if (this.isTableExist(tableName)) {
                if (!reCreate) {
                    if (!retain) {
                        execSQL("delete from [" + tableName + "]");
                    }
                    return true;
                } else {
                    String[] columns = getColumns(tableName);
                    List<String> columnDS = new ArrayList<>();
                    for (String column : columns) {
                        columnDS.add(column.toLowerCase());
                    }
                    boolean sameRe = false;
                    List<SQLColumn> keys = new ArrayList<>();
                    String rePair = "";
                    String crePair = "";
                    SQLColumn keyColumn = null;// 自增列
                    SQLColumn Autocolumn = null;// 主键列
                    // A different column count, or any definition column missing from the table,
                    // marks the table for rebuild. Names are compared ignoring case.
                    if (columns.length != columnList.size()) {
                        sameRe = true;
                    }
                    for (SQLColumn column : columnList) {
                        if (columnDS.contains(column.getColumn().toLowerCase())) {
                            if (StringUtil.isNotEmpty(rePair)) {
                                rePair += ",";
                            }
                            // rePair lists the columns present in both the old table and the new
                            // definition; only these columns are copied back.
                            rePair += "[" + column.getColumn() + "]";
                        } else {
                            sameRe = true;
                        }
                        // keys gathers the key columns; keyColumn ends up holding the auto column
                        // and Autocolumn the last key column. Plain columns go into crePair as
                        // column DDL.
                        if (column.getKey() && column.getAutoKey()) {
                            keys.add(column);
                            keyColumn = column;
                            Autocolumn = column;
                        } else {
                            if (column.getKey()) {
                                keys.add(column);
                                Autocolumn = column;
                            } else if (column.getAutoKey()) {
                                keyColumn = column;
                            } else {
                                if (StringUtil.isNotEmpty(crePair)) {
                                    crePair += ",";
                                }
                                crePair += createColumn(column.getColumn(), column.getType());
                            }
                        }
                    }
                    // The rebuild runs in order: back up the rows, drop the table, create it from
                    // the new DDL, copy back only the shared rePair columns, drop the backup, and
                    // reset the sequence. New columns therefore start empty, and data in removed
                    // columns is lost.
                    if (sameRe) {
                        // 备份旧表数据
                        String newTableName = "";
                        // Old rows are copied to temp@name@table only when the table has rows and
                        // retain is true; an older temp table with that name is dropped first.
                        // Otherwise the rows go with the old table.
                        if (tableCount(tableName) > 0 && retain) {
                            newTableName = "temp@" + tableName + "@table";
                            if (isTableExist(newTableName)) {
                                dropTable(newTableName);
                            }
                            execSQL("create table [" + newTableName + "] as select * from [" + tableName + "]");
                        }
                        // 删除旧表
                        dropTable(tableName);
                        // 建表语句
                        String createSql = "";
                        if (keyColumn != null || Autocolumn != null) {
                            String keyValue = "";
                            String Autovalue = "";
                            if (Autocolumn != null) {
                                keyValue = Autocolumn.getColumn();
                            }
                            if (keyColumn != null) {
                                Autovalue = keyColumn.getColumn();
                            }
                            // Several keys produce a table-level primary key(...) clause covering
                            // all their names.
                            if (keys.size() > 1) {
                                String keyName = "";
                                String keyCols = "";
                                for (SQLColumn column : keys) {
                                    if (StringUtil.isNotEmpty(keyCols)) {
                                        keyCols += ",";
                                        keyName += ",";
                                    }
                                    keyCols += createColumn(column.getColumn(), column.getType());
                                    keyName += column.getColumn();
                                }
                                if (StringUtil.isNotEmpty(Autovalue) && keys.contains(keyColumn)) {
                                    // 主键，自增主键
                                    createSql = "(" + keyCols + "," + crePair + ", primary key(" + keyName + "))";
                                } else if (StringUtil.isNotEmpty(Autovalue)) {
                                    // 自增
                                    createSql = "(" + createColumn(Autovalue, "Integer") + " AUTO_INCREMENT" + "," + crePair + "," + keyCols + ", primary key(" + keyName + "))";
                                } else {
                                    // 主键
                                    createSql = "(" + keyCols + "," + crePair + ", primary key(" + keyName + "))";
                                }
                            } else if (keys.size() == 0 || keys.size() == 1) {
                                // Handles one key column that is also the auto column. For
                                // example, id as key and auto plus name as string gives ( [id]
                                // integer primary key AUTOINCREMENT, [name] text collate nocase).
                                if (StringUtil.isNotEmpty(keyValue) && StringUtil.isNotEmpty(Autovalue)) {
                                    if (keyValue.equalsIgnoreCase(Autovalue)) {
                                        createSql = "(" + createColumn(Autovalue, "Integer") + " primary key AUTOINCREMENT," + crePair + ")";//自动递增
                                    } else {
                                        createSql = "(" + createColumn(Autovalue, "Integer") + " AUTO_INCREMENT," + createColumn(keyValue, Autocolumn.getType()) + " primary key," + crePair + ")";//手动递增
                                    }
                                } else if (StringUtil.isNotEmpty(keyValue) || StringUtil.isNotEmpty(Autovalue)) {
                                    if (StringUtil.isNotEmpty(Autovalue)) {
                                        createSql = "(" + createColumn(Autovalue, "Integer") + " primary key AUTOINCREMENT," + crePair + ")";//自动递增
                                    } else if (StringUtil.isNotEmpty(keyValue)) {
                                        createSql = "(" + createColumn(keyValue, Autocolumn.getType()) + " primary key," + crePair + ")";//手动递增
                                    }
                                } else {
                                    // With neither a key nor an auto column, the DDL is the plain
                                    // column list.
                                    createSql = "(" + crePair + ")";
                                }
                            }
                        } else {
                            createSql = "(" + crePair + ")";
                        }
                        // 建新表
                        addNewTable(tableName, createSql);
                        // 重设旧数据
                        if (StringUtil.isNotEmpty(newTableName)) {
                            // 数据拷贝
                            execSQL("insert into [" + tableName + "] (" + rePair + ") select " + rePair + " from [" + newTableName + "]");
                            // 删除临时表
                            dropTable(newTableName);
                            // 更新表主键自动增长序号
                            if (keyColumn != null) {
                                // Sets the auto-increment counter to the highest copied id, so new
                                // ids continue after the retained rows.
                                updateSequence(tableName, keyColumn.getColumn());
                            }
                        }
                    }
                }
            } else {
                // 创表
                List<SQLColumn> keys = new ArrayList<>();
                // New table: the same DDL rules are applied to the definitions, and the table is
                // created with IF NOT EXISTS.
                String createStr = "";
                SQLColumn keyColumn = null;// 自增列
                SQLColumn Autocolumn = null;// 主键列
                for (SQLColumn column : columnList) {
                    if (column.getAutoKey() && column.getKey()) {
                        keys.add(column);
                        keyColumn = column;
                        Autocolumn = column;
                    } else {
                        if (column.getAutoKey()) {
                            keyColumn = column;
                        } else if (column.getKey()) {
                            keys.add(column);
                            Autocolumn = column;
                        } else {
                            if (StringUtil.isNotEmpty(createStr)) {
                                createStr += ",";
                            }
                            createStr += createColumn(column.getColumn(), column.getType());
                        }
                    }
                }
                if (keyColumn != null || Autocolumn != null) {
                    String keyValue = "";
                    String Autovalue = "";
                    if (Autocolumn != null) {
                        keyValue = Autocolumn.getColumn();
                    }
                    if (keyColumn != null) {
                        Autovalue = keyColumn.getColumn();
                    }
                    if (keys.size() > 1) {
                        String keyName = "";
                        String keyCols = "";
                        for (SQLColumn column : keys) {
                            if (StringUtil.isNotEmpty(keyCols)) {
                                keyCols += ",";
                                keyName += ",";
                            }
                            keyCols += createColumn(column.getColumn(), column.getType());
                            keyName += column.getColumn();
                        }
                        if (StringUtil.isNotEmpty(Autovalue) && keys.contains(keyColumn)) {
                            // 主键，自增主键
                            createStr = "(" + keyCols + "," + createStr + ", primary key(" + keyName + "))";
                        } else if (StringUtil.isNotEmpty(Autovalue)) {
                            // 自增
                            createStr = "(" + createColumn(Autovalue, "Integer") + " AUTO_INCREMENT" + "," + createStr + "," + keyCols + ", primary key(" + keyName + "))";
                        } else {
                            // 主键
                            createStr = "(" + keyCols + "," + createStr + ", primary key(" + keyName + "))";
                        }
                    } else if (keys.size() == 0 || keys.size() == 1) {
                        if (StringUtil.isNotEmpty(keyValue) && StringUtil.isNotEmpty(Autovalue)) {
                            if (keyValue.equalsIgnoreCase(Autovalue)) {
                                createStr = "(" + createColumn(Autovalue, "Integer") + " primary key AUTOINCREMENT," + createStr + ")";//自动递增
                            } else {
                                createStr = "(" + createColumn(Autovalue, "Integer") + " AUTO_INCREMENT," + createColumn(keyValue, Autocolumn.getType()) + " primary key," + createStr + ")";//手动递增
                            }
                        } else if (StringUtil.isNotEmpty(keyValue) || StringUtil.isNotEmpty(Autovalue)) {
                            if (StringUtil.isNotEmpty(Autovalue)) {
                                createStr = "(" + createColumn(Autovalue, "Integer") + " primary key AUTOINCREMENT," + createStr + ")";//自动递增
                            } else if (StringUtil.isNotEmpty(keyValue)) {
                                createStr = "(" + createColumn(keyValue, Autocolumn.getType()) + " primary key," + createStr + ")";//手动递增
                            }
                        } else {
                            createStr = "(" + createStr + ")";
                        }
                    }
                } else {
                    createStr = "(" + createStr + ")";
                }
                // 建新表
                addNewTable(tableName, createStr);
            }
        } else {
            Log.d(TAG, "createTable: 表名-" + tableName + "出错");
            return false;
        }
        return true;
    }

    // :TODO:创建表
    public boolean createTable(Class<?> clazz) {
        // Creates or updates the class's table while keeping its rows.
        return this.createTable(clazz, true);
    }

    // :TODO:创建表(clazz-表对象、retain-是否保留数据)
    public boolean createTable(Class<?> clazz, Boolean retain) {
        // reCreate is true here, so an existing table is compared with the class and rebuilt when
        // they differ.
        return this.createTable(null, clazz, true, retain);
    }

    // :TODO:创建表(table-表名称、clazz-表对象)
    public boolean createTable(String table, Class<?> clazz) {
        // Uses the given table name instead of the one from the class, keeping rows and rebuilding
        // when the columns differ.
        return this.createTable(table, clazz, true, true);
    }

    // :TODO:创建表(clazz-表对象、reCreate-是否重新建表、retain-是否保留数据)
    public boolean createTable(String table, Class<?> clazz, Boolean reCreate, Boolean retain) {
        // Entity-driven createTable: the table name comes from the argument, @TableName, or the
        // simple class name. Element classes of @OneToMany fields get their own tables afterwards.
        // A null class returns false.
        if (clazz == null) {
            return false;
        }
        if (StringUtil.isEmpty(table)) {
            TableName tableName1 = clazz.getAnnotation(TableName.class);
            if (tableName1 != null) {
                table = tableName1.value();
            }
            if (StringUtil.isEmpty(table)) {
                table = clazz.getSimpleName();
            }
        }
        List<Class<?>> childClasses = new ArrayList<Class<?>>();
        Field[] fields = clazz.getDeclaredFields();
        Boolean tableExists = isTableExist(table);
        if (tableExists) {
            if (!retain) {
                // 不保留数据时删除旧表，删除后表仍存在才按存在处理
                tableExists = dropTable(table);
            }
        }
        if (tableExists) {
            if (!reCreate) {
                if (!retain) {
                    execSQL("delete from [" + table + "]");
                }
                return true;
            } else {
                // 处理存在表更新情况
                String[] columns = getColumns(table);
                List<String> columnDS = new ArrayList<>();
                for (String column : columns) {
                    columnDS.add(column.toLowerCase());
                }
                boolean sameRe = false;
                String rePair = "";// 查询所有列
                String crePair = "";// 创表语句关键字
                Field keyColumn = null;
                Field Autocolumn = null;
                // Compares the column count with all declared fields, including @OneToMany fields
                // that never become columns.
                if (columnDS.size() != fields.length) {
                    sameRe = true;
                }
                for (Field field : fields) {
                    // 获取字段1对多的实例类型
                    OneToMany oneToMany = field.getAnnotation(OneToMany.class);
                    if (oneToMany != null) {
                        ParameterizedType type = (ParameterizedType) field.getGenericType();
                        if (type != null && type.getActualTypeArguments().length > 0) {
                            Class clz = (Class) type.getActualTypeArguments()[0];
                            childClasses.add(clz);
                        }
                    } else {
                        // 字段列名称
                        String columnName = "";
                        // The column name is the @TableColumn value, or the field name; existing
                        // names are compared ignoring case.
                        TableColumn col = field.getAnnotation(TableColumn.class);
                        if (col != null) {
                            columnName = col.value();
                        }
                        if (StringUtil.isEmpty(columnName)) {
                            columnName = field.getName();
                        }
                        // 列已存在，源列名称一致
                        if (columnDS.contains(columnName.toLowerCase())) {
                            if (StringUtil.isNotEmpty(rePair)) {
                                rePair += ",";
                            }
                            rePair += "[" + columnName + "]";// 查询所需列名称集合
                        } else {
                            sameRe = true;
                        }
                        // 字段是否为键
                        KeyColumn key = field.getAnnotation(KeyColumn.class);
                        // 字段是否有自增
                        AutoKey autoKey = field.getAnnotation(AutoKey.class);
                        // Key and auto fields are left out of crePair and declared separately.
                        // Only the last key field and the last auto field are kept.
                        if (key != null && autoKey != null) {
                            keyColumn = field;
                            Autocolumn = field;
                        } else {
                            if (key != null) {
                                keyColumn = field;
                            } else if (autoKey != null) {
                                Autocolumn = field;
                            } else {
                                if (StringUtil.isNotEmpty(crePair)) {
                                    crePair += ",";
                                }
                                crePair += createColumn(columnName, field.getType().getSimpleName());
                            }
                        }
                    }
                }
                // 待建新表列不一致
                if (sameRe) {
                    // 备份旧表数据
                    String newTableName = "";
                    // When rebuilding, the rows are backed up whenever the table has any; retain
                    // is not checked here. The temp copy holds only the shared columns.
                    if (tableCount(table) > 0) {
                        newTableName = "temp@" + table + "@table";
                        if (isTableExist(newTableName)) {
                            dropTable(newTableName);
                        }
                        execSQL("create table [" + newTableName + "] as select " + rePair + " from [" + table + "]");
                    }
                    // 删除旧表
                    dropTable(table);
                    // 建表语句
                    String createSql = "";
                    if (keyColumn != null || Autocolumn != null) {
                        String keyValue = "";
                        String Autovalue = "";
                        if (keyColumn != null) {
                            TableColumn col = keyColumn.getAnnotation(TableColumn.class);
                            if (col != null) {
                                keyValue = col.value();
                            }
                            if (StringUtil.isEmpty(keyValue)) {
                                keyValue = keyColumn.getName();
                            }
                        }
                        if (Autocolumn != null) {
                            TableColumn col1 = Autocolumn.getAnnotation(TableColumn.class);
                            if (col1 != null) {
                                Autovalue = col1.value();
                            }
                            if (StringUtil.isEmpty(Autovalue)) {
                                Autovalue = Autocolumn.getName();
                            }
                        }
                        // Applies the same key and auto rules as the SQLColumn version, taking the
                        // key type from the field's simple type name as mapped by createColumn.
                        if (StringUtil.isNotEmpty(keyValue) && StringUtil.isNotEmpty(Autovalue)) {
                            // 主键与自增列
                            if (keyValue.equalsIgnoreCase(Autovalue)) {
                                createSql = "(" + createColumn(Autovalue, "Integer") + " primary key AUTOINCREMENT," + crePair + ")";//自动递增
                            } else {
                                createSql = "(" + createColumn(Autovalue, "Integer") + " AUTO_INCREMENT," + createColumn(keyValue, keyColumn.getType().getSimpleName()) + " primary key," + crePair + ")";//手动递增
                            }
                        } else if (StringUtil.isNotEmpty(keyValue) || StringUtil.isNotEmpty(Autovalue)) {
                            if (StringUtil.isNotEmpty(Autovalue)) {
                                createSql = "(" + createColumn(Autovalue, "Integer") + " primary key AUTOINCREMENT," + crePair + ")";//自动递增
                            } else if (StringUtil.isNotEmpty(keyValue)) {
                                createSql = "(" + createColumn(keyValue, keyColumn.getType().getSimpleName()) + " primary key," + crePair + ")";//手动递增
                            }
                        } else {
                            createSql = "(" + crePair + ")";
                        }
                    } else {
                        createSql = "(" + crePair + ")";
                    }
                    // 建新表
                    addNewTable(table, createSql);
                    // 重设旧数据
                    if (StringUtil.isNotEmpty(newTableName)) {
                        // 数据拷贝
                        execSQL("insert into [" + table + "] (" + rePair + ") select " + rePair + " from [" + newTableName + "]");
                        // 删除临时表
                        dropTable(newTableName);
                        // 更新表主键自动增长序号
                        if (Autocolumn != null) {
                            // Resets the sequence on the auto column's resolved column name.
                            String sequenceColumn = "";
                            TableColumn col = Autocolumn.getAnnotation(TableColumn.class);
                            if (col != null) {
                                sequenceColumn = col.value();
                            }
                            if (StringUtil.isEmpty(sequenceColumn)) {
                                sequenceColumn = Autocolumn.getName();
                            }
                            updateSequence(table, sequenceColumn);
                        }
                    }
                }
            }
        } else {
            // 创建新表
            String createSql = "";
            Field keyColumn = null;
            Field Autocolumn = null;
            // New table: every field except @OneToMany fields becomes a column, with key and auto
            // fields declared first.
            for (Field field : fields) {
                // 获取字段1对多的实例类型
                OneToMany oneToMany = field.getAnnotation(OneToMany.class);
                if (oneToMany != null) {
                    ParameterizedType type = (ParameterizedType) field.getGenericType();
                    if (type != null && type.getActualTypeArguments().length > 0) {
                        Class clz = (Class) type.getActualTypeArguments()[0];
                        childClasses.add(clz);
                    }
                } else {
                    // 字段是否为键
                    KeyColumn key = field.getAnnotation(KeyColumn.class);
                    // 字段是否有自增
                    AutoKey autoKey = field.getAnnotation(AutoKey.class);
                    if (key != null && autoKey != null) {
                        keyColumn = field;
                        Autocolumn = field;
                    } else {
                        if (key != null) {
                            keyColumn = field;
                        } else if (autoKey != null) {
                            Autocolumn = field;
                        } else {
                            // 字段列名称
                            String columnName = "";
                            TableColumn col = field.getAnnotation(TableColumn.class);
                            if (col != null) {
                                columnName = col.value();
                            }
                            if (StringUtil.isEmpty(columnName)) {
                                columnName = field.getName();
                            }
                            if (StringUtil.isNotEmpty(createSql)) {
                                createSql += ",";
                            }
                            createSql += createColumn(columnName, field.getType().getSimpleName());
                        }
                    }
                }
            }
            if (keyColumn != null || Autocolumn != null) {
                String keyValue = "";
                String Autovalue = "";
                if (keyColumn != null) {
                    TableColumn col = keyColumn.getAnnotation(TableColumn.class);
                    if (col != null) {
                        keyValue = col.value();
                    }
                    if (StringUtil.isEmpty(keyValue)) {
                        keyValue = keyColumn.getName();
                    }
                }
                if (Autocolumn != null) {
                    TableColumn col1 = Autocolumn.getAnnotation(TableColumn.class);
                    if (col1 != null) {
                        Autovalue = col1.value();
                    }
                    if (StringUtil.isEmpty(Autovalue)) {
                        Autovalue = Autocolumn.getName();
                    }
                }
                if (StringUtil.isNotEmpty(keyValue) && StringUtil.isNotEmpty(Autovalue)) {
                    // 主键与自增列
                    if (keyValue.equalsIgnoreCase(Autovalue)) {
                        createSql = "(" + createColumn(Autovalue, "Integer") + " primary key AUTOINCREMENT," + createSql + ")";//自动递增
                    } else {
                        createSql = "(" + createColumn(Autovalue, "Integer") + " AUTOINCREMENT," + createColumn(keyValue, keyColumn.getType().getSimpleName()) + " primary key," + createSql + ")";//手动递增
                    }
                } else if (StringUtil.isNotEmpty(keyValue) || StringUtil.isNotEmpty(Autovalue)) {
                    if (StringUtil.isNotEmpty(Autovalue)) {
                        createSql = "(" + createColumn(Autovalue, "Integer") + " primary key AUTOINCREMENT," + createSql + ")";//自动递增
                    } else if (StringUtil.isNotEmpty(keyValue)) {
                        createSql = "(" + createColumn(keyValue, keyColumn.getType().getSimpleName()) + " primary key," + createSql + ")";//手动递增
                    }
                } else {
                    createSql = "(" + createSql + ")";
                }
            } else {
                createSql = "(" + createSql + ")";
            }
            // 创表
            addNewTable(table, createSql);
        }
        // Child tables are created after the parent, each through the default createTable(Class),
        // so an existing child table is compared with its class and rebuilt as needed.
        if (childClasses.size() > 0) {
            for (Class cls : childClasses) {
                this.createTable(cls);
            }
        }
        return true;
    }

    /**
     * TODO
     * 删除表
     *
     * @param table
     * @return boolean 删除后表是否仍存在
     * @Title: dropTable
     */
    public boolean dropTable(String table) {
        // Drops the table if present and returns whether it still exists afterwards, so true means
        // it is still there. An error is logged and gives false.
        try {
            beginTransaction();
            execSQL("drop table if exists [" + table.trim() + "]");
            setTransactionSuccessful();
            return isTableExist(table);
        } catch (Exception ex) {
            Log.d(TAG, "dropTable: " + ex);
        } finally {
            endTransaction();
        }
        return false;
    }

    /**
     * TODO
     * 删除表
     *
     * @param tables
     * @return boolean
     * @Title: dropTable
     */
    public boolean dropTable(List<String> tables) {
        // Drops all named tables inside one transaction. Names are not bracketed and there is no
        // IF EXISTS, so one missing table rolls back the rest and returns false.
        try {
            beginTransaction();
            Iterator<String> table = tables.iterator();
            while (table.hasNext()) {
                execSQL("drop table " + table.next().trim());
            }
            setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            Log.d(TAG, "dropTable: " + ex);
            return false;
        } finally {
            endTransaction();
        }
    }

    /**
     * TODO
     * 重置表的自增
     *
     * @param table
     * @param key
     * @return void
     * @Title: updateSequence
     */
    public void updateSequence(String table, String key) {
        // Sets the sqlite_sequence counter of table to the current maximum of key, so the next
        // AUTOINCREMENT id is one above it; for example, copied ids up to 40 make the next insert
        // get 41. Any error is swallowed and the level is left unmarked, so it rolls back.
        try {
            beginTransaction();
            Integer maxkeyValue = readOneInt("select max([" + key + "]) from " + table);
            // sqlite_sequence holds one row per AUTOINCREMENT table. The row is updated when
            // present and inserted when missing.
            Integer existCount = readOneInt("select count(*) from [sqlite_sequence] where name=?", new Object[]{table});
            if (existCount > 0) {
                execSQL("update [sqlite_sequence] SET seq=? where name=?",
                        new Object[]{maxkeyValue, table});
            } else {
                execSQL("insert into [sqlite_sequence] (name,seq)values(?,?)",
                        new Object[]{table, maxkeyValue});
            }
            setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            endTransaction();
        }
    }

    /**
     * TODO
     * 删除
     *
     * @param tableName
     * @param whereClause
     * @param whereArgs
     * @return int
     * @Title: delete
     */
    public int delete(String tableName, String whereClause, String[] whereArgs) {
        // Thin pass-through that returns the number of rows deleted.
        return getSqliteDB().delete(tableName, whereClause, whereArgs);
    }

    /**
     * TODO
     * 添加数据
     *
     * @param table
     * @param nullColumnHack
     * @param values
     * @return long
     * @Title: insert
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Pass-through that returns the new rowid, or -1 when the row is not written.
        return getSqliteDB().insert(table, nullColumnHack, values);
    }

    /**
     * TODO
     * 修改数据
     *
     * @param table
     * @param values
     * @param whereClause
     * @param whereArgs
     * @return long
     * @Title: update
     */
    public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Pass-through that returns the number of rows changed.
        return getSqliteDB().update(table, values, whereClause, whereArgs);
    }

    /**
     * TODO
     * 添加表列
     *
     * @param tableName
     * @param cName
     * @param cType
     * @return void
     * @Title: addColumn
     */
    public void addColumn(String tableName, String cName, String cType) {
        // Unlike alterTable, this passes the type through createColumn, so a Java type name such
        // as String becomes text collate nocase.
        execSQL("alter table " + tableName + " add column " + createColumn(cName, cType));
    }

    /**
     * Turns a column name plus a Java or SQL type name into a column declaration, matching the
     * type name ignoring case.
     */
    private String createColumn(String column, String type) {
        String sql = " [" + column + "] ";
        switch (type.toLowerCase()) {
            case "varchar":
            case "string":
            case "nvarchar":
                // Text columns use nocase collation, so comparisons and sorting on them ignore
                // ASCII case, and the key and unique probes inherit this.
                sql += "text collate nocase";
                break;
            case "bit":
            case "boolean":
                sql += "boolean";
                break;
            case "int":
            case "integer":
            // int, integer, short and smallint all map to integer. long maps to bigint, which
            // SQLite also stores with integer affinity.
            case "short":
            case "smallint":
                sql += "integer";
                break;
            case "long":
                sql += "bigint";
                break;
            case "float":
            case "decimal":
                sql += "float";
                break;
            case "double":
                sql += "double";
                break;
            case "date":
            case "datetime":
                sql += "datetime";
                break;
            case "timestamp":
                sql += "timestamp";
                break;
            case "byte[]":
                sql += "blob";
                break;
        }
        // An unmatched type, such as char, leaves only the bracketed name, which declares a column
        // with no type. A null type throws on toLowerCase.
        return sql;
    }


}
