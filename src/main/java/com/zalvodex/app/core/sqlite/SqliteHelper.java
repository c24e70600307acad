/*
 * Opens a WCDB SQLite database by name, optionally encrypted with a password given as a string or
 * as bytes, at schema version 3. It can also delete that database's file. onCreate and onUpgrade
 * are empty, so no tables are created or migrated here. The nested Schema constants name the BMDL
 * table and its columns.
 */
package com.zalvodex.app.core.sqlite;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {
    /**
     * Opening a file stored at a lower version invokes onUpgrade, which does nothing.
     */
    private static final int DEFAULT_VERSION = 3;
    /**
     * This field is static, so each new helper overwrites it; onDelete uses the helper's own name.
     */
    private static String DEFAULT_NAME = "";

    private Context mContext;
    private String mName;

    public SqliteHelper(Context context, String name) {
        super(context, name, null, DEFAULT_VERSION, null);
        mContext = context;
        mName = name;
        DEFAULT_NAME = name;
    }

    public SqliteHelper(Context context, String name, String password) {
        // The string is turned into bytes with the platform default charset. mName is set by the
        // byte-array constructor this delegates to.
        this(context, name, password.getBytes());
        mContext = context;
        DEFAULT_NAME = name;
    }

    public SqliteHelper(Context context, String name, byte[] password) {
        super(context, name, password, null, DEFAULT_VERSION, null);
        mContext = context;
        mName = name;
        DEFAULT_NAME = name;
    }
    /**
     * 删除数据库
     */
    public boolean onDelete() {
        // The path is resolved through the context's database directory using this helper's own
        // name.
        return SQLiteDatabase.deleteDatabase(mContext.getDatabasePath(mName));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Schema holds only name constants, for use by code that builds queries against the BMDL
     * table.
     */
    class Schema {

        final class BMDLTable {
            static final String TABLENAME = "BMDL";

            final class Cols {
                static final String BOOKID = "bookId";
                static final String PROJECTID = "projectId";
                static final String RESID = "resId";
                static final String FEATURE = "feature";
                static final String JSONVALUE = "jsonValue";
                static final String TIME = "time";
            }
        }
    }
}
