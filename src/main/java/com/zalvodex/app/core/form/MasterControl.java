/*
 * Holds one form control's settings: its bound column, size, label, grouping, default and
 * true/false values, data-source and select SQL, button, check and calculation options, and
 * colours. Lombok's @Data supplies the accessors and object methods. The hand-written getters
 * below replace the generated ones for many Boolean flags, so an unset (null) flag reads as false
 * instead of null. Callers can branch on those getters without null checks, but a setter can still
 * store null, so a field and its getter may disagree.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;
import lombok.Data;

@Data
public class MasterControl {

    /**
     * id is the only field in the class marked with KeyColumn.
     */
    @KeyColumn
    private Long id;
    private Integer funId ;
    private Integer searchFunId ;
    private Long searchFunApiId ;
    private Integer serial ;

    private String columnName;
    private Integer typeId ;
    private Long controlId ;

    private String label;
    private Integer lableWidth ;
    private Integer width ;
    private Integer heigth ;

    private Boolean isReadOnly ;
    private Boolean visible ;

    private Boolean isNotNull ;
    private String emptyText ;

    private String groupName ;
    private Integer groupIndex ;

    private String defValue ;
    private String defText ;
    private String trueValue ;
    private String falseValue ;

    private Long styleId ;
    private Long fontId ;

    private Long controlSourceId ;
    private String valueColumn ;
    private String textColumn ;
    private Long selectApiId ;
    private String helpCode ;
    //控件是否复制
    private boolean isCopy;

    private String textFormat;
    private Long markId;
    //单据合计
    private String sumColumn;
    //表控件sql
    private String selectSQL;


    //控件类型
    private Long controlType;
    //表控件排序SQL
    private String orderSQL;
    //业务数据类型
    private Long dataTypeId;
    private String tableName;
    //多选
    private Boolean isSelect;
    //控件字段支持代码与值转换
    private Boolean changeCode;
    private String sourceColumn;
    private String alias;
    private Boolean canChange;
    //select2控件过滤
    private String filterColumn;
    private String columns;
    //打开列表绑定字段触发赋值
    private Boolean bind;
    private Long updatestamp;
    //业务表控件显示格式
    private String valueFormat;
    //文本字段显示日期控件
    private String columnText;
    //表控件分组sql
    private String groupSQL;
    //业务数据虚拟控件
    private Boolean isVirtual;
    //本字段关联另一字段数据替换
    private String relateNameColumn;
    private String relateTextColumn;
    //隐藏控件一打开就隐藏
    private Boolean firstHide;
    //日期特殊字段，时间、日期
    private String dataType;
    //网页版数据表导出打开类型
    private String openMode;
    //控件离线加载数据
    private Boolean offLineLoad;
    private Integer sqlType;
    private String offSQL;

    //前置条件
    private Boolean premise;
    //复选框控件赋值改变自动保存该行
    private Boolean changeCheck;
    //审核控件
    private Long checkApiId;
    private Boolean isCheck;
    private Long checkSourceId;
    //按钮控件
    private String buttonIcon;
    private String buttonText;
    private Long buttonColorId;
    //参照是否默认
    private Boolean needDef;
    //关闭时保存模式
    private Integer closeType;
    //计算公式
    private Boolean calculate;
    private Long controlCalculateId;
    //计算公式
    private String calculateFormula;
    //列表独立查询的控件
    private Boolean indeSearch;
    //控件为空时显示颜色
    private String emptyColor;
    //输入数据字体颜色
    private String textColor;
    //标题字体颜色
    private String labelColor;
    //控件背景颜色
    private String backColor;

    /**
     * 是否只读
     */
    public Boolean getIsReadOnly() {
        // A null flag maps to false, so a control whose read-only setting was never stored is
        // treated as not read-only. An explicit true or false is returned as stored.
        if (isReadOnly == null )
            return false;
        return this.isReadOnly;
    }
    /**
     * 是否首次隐藏
     */
    public boolean getFirstHide() {
        // Unlike the neighbouring getters this returns primitive boolean, so the null check is
        // what stops auto-unboxing a null firstHide from throwing NullPointerException.
        if (firstHide == null )
            return false;
        return this.firstHide;
    }
    /**
     * 是否不可为空
     */
    public Boolean getIsNotNull() {
        if (isNotNull == null )
            return false;
        return this.isNotNull;
    }
    /**
     * 是否绑定字段
     */
    public Boolean getBind() {
        if (bind == null )
            return false;
        return this.bind;
    }
    /**
     * 是否多选
     */
    public Boolean isSelect() {
        // isSelect() and getSelect() both read the same field with the same null-to-false rule, so
        // either name gives the same answer.
        if (isSelect == null )
            return false;
        return this.isSelect;
    }
    /**
     * 是否有前置
     */
    public Boolean getPremise() {
        if (premise == null )
            return false;
        return this.premise;
    }
    /**
     * 是否改变保存
     */
    public Boolean getChangeCheck() {
        if (changeCheck == null )
            return false;
        return this.changeCheck;
    }
    /**
     * 是否审核
     */
    public Boolean getIsCheck() {
        if (isCheck == null )
            return false;
        return this.isCheck;
    }
    public Boolean getVisible() {
        // visible also becomes false when null, so a control with no stored visibility reads as
        // hidden rather than shown.
        if (visible == null )
            return false;
        return this.visible;
    }
    public Boolean getSelect() {
        if (isSelect == null )
            return false;
        return this.isSelect;
    }
    public Boolean getChangeCode() {
        if (changeCode == null )
            return false;
        return this.changeCode;
    }
    public Boolean getCanChange() {
        if (canChange == null )
            return false;
        return this.canChange;
    }
    /**
     * 是否为虚拟字段
     */
    public Boolean getIsVirtual() {
        if (isVirtual == null )
            return false;
        return this.isVirtual;
    }
    /**
     * 是否离线加载
     */
    public Boolean getOffLineLoad() {
        if (offLineLoad == null )
            return false;
        return this.offLineLoad;
    }
    /**
     * 是否审核
     */
    public Boolean getCheck() {
        // Gives the same result as getIsCheck(): both read isCheck and return false when it is
        // null.
        if ( isCheck == null)
            return false;
        return this.isCheck;
    }
    /**
     * 参照是否默认
     */
    public Boolean getNeedDef(){
        if (needDef == null)
            return false;
        return this.needDef;
    }
    /**
     * 是否计算
     */
    public Boolean getCalculate(){
        // A null calculate reads as false, so a control with calculate unset reports no
        // calculation even if calculateFormula or controlCalculateId holds a value. This getter
        // looks only at the flag.
        if (calculate == null)
            return false;
        return this.calculate;
    }
    /**
     * 是否独立查询
     */
    public Boolean getIndeSearch(){
        // indeSearch follows the same rule as the other flags: a stored null reads as false, and
        // true or false passes through unchanged.
        if (indeSearch == null)
            return false;
        return this.indeSearch;
    }
}
