/*
 * Pairs a printer id with a template id and a share value.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import lombok.Data;

/**
 * 打印模板类型
 */
@Data
public class PrintDetailed {
 private Long printerId;
 private Long templateId;
 private Integer share;
}
