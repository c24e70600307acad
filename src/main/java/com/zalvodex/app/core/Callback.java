/*
 * Single-method callback; value is typed Object, so receivers must check whether it holds a result
 * or an exception.
 */
package com.zalvodex.app.core;

import android.content.Context;

/**
 * 通用回调：成功时传入结果，失败时传入异常
 */
public interface Callback {
    void Callback(Context context, Object value);
}
