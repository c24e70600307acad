package com.zalvodex.app.controls.PrintSettingDialog;

import com.zalvodex.app.gridDraw.GridSendItem;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 *
 * 打印主从数据
 */
@Data
public class PrintData {
    /**
     * 主表
     */
    private Map master;
    /**
     * 明细
     */
    private List<Map> detailed;
    /**
     * 交给打印机的数据
     */
    private GridSendItem gridSendItem;
}
