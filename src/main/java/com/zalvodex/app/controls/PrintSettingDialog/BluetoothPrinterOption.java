/*
 * Printer setting record holding a Bluetooth device name, report id, copy count, paper size, a
 * usable flag, several ids and an update stamp. The id field carries AutoKey and KeyColumn, and
 * resId, bookId, funId and bluetoothDevice carry OnlyColumn.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import com.zalvodex.app.core.annotation.AutoKey;
import com.zalvodex.app.core.annotation.KeyColumn;
import com.zalvodex.app.core.annotation.OnlyColumn;

import lombok.Data;

/**
 * 打印机设置
 *
 */
@Data
public class BluetoothPrinterOption {
 @AutoKey
 @KeyColumn
 private Long id;
 @OnlyColumn
 private Long resId;
 @OnlyColumn
 private Long bookId;
 private Long userId;
 @OnlyColumn
 private Long funId;

 /**
  * 蓝牙设备名称
  */
 @OnlyColumn
 private String bluetoothDevice;
 /**
  * 报表ID
  */
 private Long reportId;
 /**
  * 打印数量
  */
 private Integer num;
 /**
  * 纸张大小
  */
 private Integer pagesize;
 /**
  * 是否可用
  */
 private Boolean usable;

 /**
  * 更新时间
  */
 private Long updateStamp;
}
