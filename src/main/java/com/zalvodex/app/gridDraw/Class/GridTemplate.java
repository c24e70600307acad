/*
 * Holds one print-grid template: settings such as version, the unit (CM unless set otherwise),
 * printer and detail grid, plus parameter, header and footer lists, summed heights and
 * string-keyed lookup maps. Lombok makes every setter return this so that calls can be chained,
 * gives each field a getter, builds equals/hashCode only from this class's fields and not from
 * inherited ones, and leaves the five maps out of toString.
 */
package com.zalvodex.app.gridDraw.Class;

import com.zalvodex.app.gridDraw.Enum.GridDefaultValue;
import com.zalvodex.app.gridDraw.Enum.GridUnit;

import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * 纸格模板
 */
@Accessors(chain = true)
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString(exclude = {"FieldMap", "ParameterMap", "ColumnMap", "MasterItemMap", "DetailItemMap"})
public class GridTemplate extends GridCommon {

    /**
     * 模板版本
     */
    @Getter
    public String Version;

    /**
     * 连续输出
     */
    @Getter
    public Boolean ContinuePrint;

    /**
     * 网格单位换算数量
     * 网格单位换算干几个网格
     */
    @Getter
    public Integer GridColsPerUnit;

    /**
     * 模板坐标单位
     */
    @Getter
    public GridUnit Unit = GridUnit.CM;

    /**
     * 打印输出设备
     */
    @Getter
    public GridPrinter Printer;

    /**
     * 网格的模板
     */
    @Getter
    public GridReportDetail DetailGrid;

    /**
     * 报表参数
     */
    @Getter
    public List<GridParameter> Parameter;

    /**
     * 报表头信息
     */
    @Getter
    public List<GridReportHeader> ReportHeader;

    /**
     * 报表尾信息
     */
    @Getter
    public List<GridReportFooter> ReportFooter;

    /**
     * 报表头信息高度——描图资料
     */
    @Getter
    public float SumHeaderHeight;

    /**
     * 明细合计高度
     */
    @Getter
    public float SumDetailHeight;

    /**
     * 报表尾信息高度——描图资料
     */
    @Getter
    private float SumFooterHeight;

    /**
     * 基础数据项
     * 映射主表报表头属性
     */
    @Getter
    public Map<String, DetailRecodeSetField> FieldMap;

    /**
     * 基础数据项
     * 映射主表参数属性
     */
    @Getter
    public Map<String, GridParameter> ParameterMap;

    /**
     * 网格参数-源数据项
     * 适用于前端预览必要属性描述，不含计算条目
     */
    @Getter
    public Map<String, GridDetailColumn> ColumnMap;

    /**
     * 网格参数-项目映射
     * 转制：将报表参数和计算参数对照到数据包属性找到对应的key(IId)
     * ItemName其实等同F的IId
     */
    @Getter
    public Map<String, GridColumnItem> MasterItemMap;

    /**
     * 明细输出项目
     * 网格参数-参数映射
     * 创建：网格的实例化：与网格的Column项，和数据包的集合一一对应
     */
    @Getter
    public Map<String, GridColumnItem> DetailItemMap;


    // After construction, the lists, maps and boxed fields are null and the float heights are 0
    // until the setters fill them.
    public GridTemplate() {
        // The default is cast, so the stored value must be a String or construction throws
        // ClassCastException.
        this.BackColor = (String) GridDefaultValue.BackColor.getValue();
        // Likewise the font default must be a GridFont instance.
        this.Font = (GridFont) GridDefaultValue.TextFont.getValue();
    }

}
