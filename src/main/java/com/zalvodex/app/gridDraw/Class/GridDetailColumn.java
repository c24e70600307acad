package com.zalvodex.app.gridDraw.Class;

import lombok.Data;

/**
 * 明细列
 */
@Data
public class GridDetailColumn {

    /**
     * 列名
     */
    private String Name;
    /**
     * 宽度
     */
    private Float Width;
    /**
     * 是否固定宽度
     */
    private boolean FixedWidth = false;
    /**
     * 是否可见
     */
    private boolean Visible = true;
}
