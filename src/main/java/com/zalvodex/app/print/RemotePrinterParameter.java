/*
 * Lombok data holder bundling a remote print job: requesting function and user, row data, detail
 * settings and grid templates.
 */
package com.zalvodex.app.print;

import com.zalvodex.app.controls.PrintSettingDialog.PrintDetailed;
import com.zalvodex.app.gridDraw.GridSendItem;

import java.util.List;
import java.util.Map;

import lombok.Data;

//远程打印参数
@Data
public class RemotePrinterParameter {
    private Long funId;
    private String funName;
    private Long userId;
    private String userName;

    /**
     * Raw map types, so keys and values are unchecked.
     */
    private Map master;
    private List<Map> detailed;
    private List<PrintDetailed> detailedList;
    private List<GridSendItem> printTemplateList;
}
