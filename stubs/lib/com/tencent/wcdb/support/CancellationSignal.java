// Stand-in for Tencent WCDB's com.tencent.wcdb.support.CancellationSignal (WCDB's native library cannot load in a JVM):
// handed on to android.os.CancellationSignal.
package com.tencent.wcdb.support;

/** 取消正在进行的查询 */
public final class CancellationSignal {
    final android.os.CancellationSignal signal = new android.os.CancellationSignal();

    public void cancel() {
        signal.cancel();
    }

    public boolean isCanceled() {
        return signal.isCanceled();
    }

    public static android.os.CancellationSignal unwrap(CancellationSignal cancellationSignal) {
        return cancellationSignal == null ? null : cancellationSignal.signal;
    }
}
