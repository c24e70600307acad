/*
 * Printer device record with local and server ids, code, name, url and update stamp; id carries
 * KeyColumn.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

/**
 * 打印机设备
 *
 */
@Data
public class PrintDevices {
 @KeyColumn
 private Long id;
 private Long resId;
 private Long serverId;
 private String code;
 private String name;
 private String url;
 private Long updateStamp;
}
