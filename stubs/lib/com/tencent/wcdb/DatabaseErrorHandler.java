// Stand-in for Tencent WCDB's com.tencent.wcdb.DatabaseErrorHandler (WCDB's native library cannot load in a JVM).
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

/** 数据库损坏时的处理 */
public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase dbObj);
}
