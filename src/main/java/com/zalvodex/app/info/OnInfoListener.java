/*
 * Callback fired once data has been received.
 */
package com.zalvodex.app.info;

public interface OnInfoListener {
    /**
     * 数据收到后
     */
    void onNext();
}
