// Stand-in for Tencent WCDB's com.tencent.wcdb.database.SQLiteDatabase (WCDB's native library cannot load in a JVM):
// the members the app calls, handed on to android.database.sqlite.SQLiteDatabase, which Robolectric runs. The database
// is not encrypted: WCDB's cipher needs its native library. Bind arguments keep their types in queries too.
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.support.CancellationSignal;

import java.io.File;

/** 数据库连接：参数按类型绑定（Long/Integer 为整数，Double/Float 为实数，byte[] 为二进制，其余为文本） */
public class SQLiteDatabase {
    /** 游标工厂（本替代品不使用，传 null 即可） */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    android.database.sqlite.SQLiteDatabase db() {
        return db;
    }

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static boolean deleteDatabase(File file) {
        return android.database.sqlite.SQLiteDatabase.deleteDatabase(file);
    }

    public void execSQL(String sql) {
        execSQL(sql, null);
    }

    /**
     * 返回行的语句（select）按查询执行并丢弃结果行
     */
    public void execSQL(String sql, Object[] bindArgs) {
        if (sql.trim().regionMatches(true, 0, "select", 0, 6)) {
            try (Cursor cursor = rawQuery(sql, bindArgs)) {
                cursor.moveToFirst();
            }
        } else if (bindArgs == null) db.execSQL(sql);
        else db.execSQL(sql, bindArgs);
    }

    /**
     * The signal is ignored, so the statement always runs to its end, unlike WCDB, where
     * cancelling the signal stops it.
     */
    public void execSQL(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, Object[] bindArgs) {
        return rawQuery(sql, bindArgs, null);
    }

    /**
     * The signal is ignored here too, unlike WCDB, which stops the query when the signal is
     * cancelled.
     */
    public Cursor rawQuery(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        android.database.Cursor cursor = db.rawQueryWithFactory((database, driver, editTable, query) -> {
            if (bindArgs != null)
                for (int i = 0; i < bindArgs.length; i++) DatabaseUtils.bindObjectToProgram(query, i + 1, bindArgs[i]);
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null, null);
        return new WrappedCursor(cursor);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    private static final class WrappedCursor extends CursorWrapper implements Cursor {
        WrappedCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
