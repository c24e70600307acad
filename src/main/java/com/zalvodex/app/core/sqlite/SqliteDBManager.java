/*
 * Singleton over one writable WCDB database that stores one JSON value per book, project, resource
 * and feature. The constructor creates the table if it is absent. Every query builds its key from
 * the static AppUtil.BookId, ProjectId and ResId as they are at call time, plus the given feature.
 * insert always adds a row while update only rewrites rows matching the key; findDate reports
 * whether a row exists, so the caller decides which to use. All public methods synchronize on the
 * instance, so access to the shared connection is serialized.
 */
package com.zalvodex.app.core.sqlite;

import android.content.Context;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.util.AppUtil;

/**
 * 本地界面设置记录（表 BMDL）：按当前帐套、项目、应用模块与功能名 feature 存取一段 json
 */
public class SqliteDBManager {
    private static final String DB_NAME = "BMDL.db";
    private static volatile SqliteDBManager INSTANCE;
    private final SQLiteDatabase db;

    private SqliteDBManager(Context context) {
        // Using the application context keeps the singleton from holding an Activity.
        db = new SqliteHelper(context.getApplicationContext(), DB_NAME).getWritableDatabase();
        // IF NOT EXISTS lets this run on every start without touching existing rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SqliteHelper.Schema.BMDLTable.TABLENAME + " ("
                + SqliteHelper.Schema.BMDLTable.Cols.BOOKID + " TEXT, "
                + SqliteHelper.Schema.BMDLTable.Cols.PROJECTID + " TEXT, "
                + SqliteHelper.Schema.BMDLTable.Cols.RESID + " TEXT, "
                + SqliteHelper.Schema.BMDLTable.Cols.FEATURE + " TEXT, "
                + SqliteHelper.Schema.BMDLTable.Cols.JSONVALUE + " TEXT, "
                + SqliteHelper.Schema.BMDLTable.Cols.TIME + " INTEGER)");
    }

    /**
     * The context is used only on first creation; later calls ignore it.
     */
    public static SqliteDBManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (SqliteDBManager.class) {
                if (INSTANCE == null) INSTANCE = new SqliteDBManager(context);
            }
        }
        return INSTANCE;
    }

    /**
     * The placeholder order here must match keys(): book, project, resource, feature.
     */
    private static final String WHERE = SqliteHelper.Schema.BMDLTable.Cols.BOOKID + "=? and "
            + SqliteHelper.Schema.BMDLTable.Cols.PROJECTID + "=? and "
            + SqliteHelper.Schema.BMDLTable.Cols.RESID + "=? and "
            + SqliteHelper.Schema.BMDLTable.Cols.FEATURE + "=?";

    /**
     * Read at each call, so changing AppUtil.BookId, ProjectId or ResId selects different rows.
     */
    private static Object[] keys(String feature) {
        return new Object[]{AppUtil.BookId, AppUtil.ProjectId, AppUtil.ResId, feature};
    }

    /**
     * 取记录，没有时返回 null
     */
    public synchronized SqliteUnit findDate(String feature) {
        // try-with-resources closes the cursor on every path, including the null return.
        try (Cursor cs = db.rawQuery("select * from " + SqliteHelper.Schema.BMDLTable.TABLENAME + " where " + WHERE, keys(feature))) {
            // Only the first matching row is read.
            if (!cs.moveToFirst()) return null;
            SqliteUnit unit = new SqliteUnit();
            unit.setBookId(cs.getString(cs.getColumnIndex(SqliteHelper.Schema.BMDLTable.Cols.BOOKID)));
            unit.setProjectId(cs.getString(cs.getColumnIndex(SqliteHelper.Schema.BMDLTable.Cols.PROJECTID)));
            unit.setResId(cs.getString(cs.getColumnIndex(SqliteHelper.Schema.BMDLTable.Cols.RESID)));
            unit.setFeature(cs.getString(cs.getColumnIndex(SqliteHelper.Schema.BMDLTable.Cols.FEATURE)));
            unit.setJsonValue(cs.getString(cs.getColumnIndex(SqliteHelper.Schema.BMDLTable.Cols.JSONVALUE)));
            // TIME holds whole seconds as written by now().
            unit.setTime(cs.getInt(cs.getColumnIndex(SqliteHelper.Schema.BMDLTable.Cols.TIME)));
            return unit;
        }
    }

    public synchronized void insert(String feature, String jsonValue) {
        db.execSQL("insert into " + SqliteHelper.Schema.BMDLTable.TABLENAME + " ("
                + SqliteHelper.Schema.BMDLTable.Cols.BOOKID + "," + SqliteHelper.Schema.BMDLTable.Cols.PROJECTID + ","
                + SqliteHelper.Schema.BMDLTable.Cols.RESID + "," + SqliteHelper.Schema.BMDLTable.Cols.FEATURE + ","
                + SqliteHelper.Schema.BMDLTable.Cols.JSONVALUE + "," + SqliteHelper.Schema.BMDLTable.Cols.TIME + ") values (?,?,?,?,?,?)",
                new Object[]{AppUtil.BookId, AppUtil.ProjectId, AppUtil.ResId, feature, jsonValue, now()});
    }

    /**
     * When no row matches, the table is left unchanged and no row is added.
     */
    public synchronized void update(String feature, String jsonValue) {
        Object[] keys = keys(feature);
        // Value and time come first, then the four key values in WHERE order.
        db.execSQL("update " + SqliteHelper.Schema.BMDLTable.TABLENAME + " set " + SqliteHelper.Schema.BMDLTable.Cols.JSONVALUE + "=?, "
                        + SqliteHelper.Schema.BMDLTable.Cols.TIME + "=? where " + WHERE,
                new Object[]{jsonValue, now(), keys[0], keys[1], keys[2], keys[3]});
    }

    /**
     * Divides by 1000 so the value fits an int. For example, 1234567 ms becomes 1234.
     */
    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
