/*
 * Holds a detail grid's settings: blank-row and blank-column padding, border, grid-line pens, and
 * its columns, title, content and recordset. Lombok adds chained setters, and equals/hashCode
 * covering only fields declared here, not GridCommon's.
 */
package com.zalvodex.app.gridDraw.Class;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@Accessors(chain = true)
public class GridReportDetail extends GridCommon {

    /**
     * Primitive flags default to false; the Float width and object fields stay null until set.
     */
    private boolean CenterView = false;
    private String NewPage;
    //是否需要补齐空行
    private boolean AppendBlankRow=false;
    //补齐空行是否补在最后一页
    private boolean AppendBlankRowAtLast=false;
    //是否自动补列
    private boolean AppendBlankCol=false;
    //自动补列的宽度
    private Float AppendBlankColWidth;
    //是否填充到底部
    private boolean GrowToBottom=false;
    //边框
    private GridBorder Border;
    private GridControlPen ColLine;
    private GridControlPen RowLine;
    //列表数据
    private GridDetailRecordSet Recordset;
    //列配置
    private List<GridDetailColumn> Column;
    //列表内容
    private GridDetailColumnContent ColumnContent;
    //列表头
    private GridDetailColumnTitle ColumnTitle;
}
