/*
 * Callback pair for one request: business data on success, BaseData on failure.
 */
package com.zalvodex.app.core.network.api;

/**
 * 简单的请求结果回调：成功时给出业务数据，失败时给出错误信息
 */
public interface ApiListener {
    void onSuccess(Object result);

    void onFailed(BaseData result);
}
