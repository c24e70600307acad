/*
 * Query result with a success flag, data list and error fields. getSuccess maps a null flag to
 * false, and showErrorMessage toasts errorMessage.
 */
package com.zalvodex.app.core.network.api;

import android.content.Context;

import com.zalvodex.app.core.util.AppUtil;

import lombok.Data;

/**
 * 查询结果：success 为是否成功，list 为数据，errorCode/errorMessage 为错误信息
 */
@Data
public class Msg {
    private Boolean success;
    private Object list;
    private String errorCode;
    private String errorMessage;

    public Boolean getSuccess() {
        return success != null && success;
    }

    public void showErrorMessage(Context context) {
        AppUtil.Toast(context, errorMessage);
    }
}
