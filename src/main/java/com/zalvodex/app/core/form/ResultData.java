/*
 * Generic message bean: name and text default to empty, and content is typed.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

/**
 * 描述 通讯实体
 **/
@Data
public class ResultData<T> {
    private String name = "";
    private String text = "";
    private T content;
}
