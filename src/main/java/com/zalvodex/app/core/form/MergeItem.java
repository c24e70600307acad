package com.zalvodex.app.core.form;

import lombok.Data;

//合并单元格范围
@Data
public class MergeItem {
    /**
     * Primitive ints, so any unset bound reads as 0.
     */
    private  int startCol; //开始列
    private  int startRow; //开始行
    private  int endCol;   //结束列
    private  int endRow;   //结束行
}
