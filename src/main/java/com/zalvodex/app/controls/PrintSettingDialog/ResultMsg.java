/*
 * Remote print reply; content is untyped and carries the JSON of the print results.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import lombok.Data;

/**
 * 远程打印接口的返回：content 为各打印结果（PrintResult 列表）的 JSON
 */
@Data
public class ResultMsg {
    private Object content;
}
