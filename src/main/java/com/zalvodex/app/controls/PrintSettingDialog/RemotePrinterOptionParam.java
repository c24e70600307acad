/*
 * Bundles book, user and function ids and a function name with their remote printer options.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import com.zalvodex.app.print.RemotePrinterOption;

import java.util.List;

import lombok.Data;

@Data
public class RemotePrinterOptionParam {
    private Long bookId;

    private Long userId;

    private Long funId;

    private String funName;

    private List<RemotePrinterOption> appPrintOptions;
}
