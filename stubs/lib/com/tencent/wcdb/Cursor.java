// Stand-in for Tencent WCDB's com.tencent.wcdb.Cursor (WCDB's native library cannot load in a JVM): the app's cursors,
// handed on to android.database.sqlite, which Robolectric runs.
package com.tencent.wcdb;

/** 查询结果游标，与 android.database.Cursor 相同 */
public interface Cursor extends android.database.Cursor {
}
