/*
 * Holds the outcome of one printer printing one template: a success flag, the two ids and a
 * message.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import lombok.Data;

/**
 * 一台打印机按一个模板打印的结果
 */
@Data
public class PrintResult {
    private boolean flag;
    private Long printerId;
    private Long templateId;
    private String msg;
}
