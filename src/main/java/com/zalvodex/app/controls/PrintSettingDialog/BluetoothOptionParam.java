/*
 * Bundles Bluetooth printer options with book, user and function ids; Lombok generates the
 * accessors.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import java.util.List;

import lombok.Data;

/**
 * 打印参数
 */
@Data
public class BluetoothOptionParam {
 private Long bookId;
 private Long userId;
 private Long funId;
 private List<BluetoothPrinterOption> appBluetoothOptions;
}
