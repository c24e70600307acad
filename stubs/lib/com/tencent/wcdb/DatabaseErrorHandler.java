// Stand-in for Tencent WCDB's com.tencent.wcdb.DatabaseErrorHandler (WCDB's native library cannot load in a JVM): the app only
// names the type (it passes null).
package com.tencent.wcdb;

/** 数据库损坏时的处理 */
public interface DatabaseErrorHandler {
}
