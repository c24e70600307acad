// Stand-in for Tencent WCDB's com.tencent.wcdb.support.CancellationSignal (WCDB's native library cannot load in a JVM):
// the app only names the type (it passes null).
package com.tencent.wcdb.support;

/** 取消正在进行的查询 */
public final class CancellationSignal {
}
