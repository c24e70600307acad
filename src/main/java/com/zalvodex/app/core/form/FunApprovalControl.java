/*
 * Holds the settings for one control on an approval form: its bound column, layout, data source,
 * SQL text, button look and colors. Lombok's @Data generates the accessors, equals, hashCode and
 * toString. Hand-written getters for four Boolean flags replace the generated ones, and a fifth
 * adds an extra reader, so each returns false instead of null when the flag was never set.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.KeyColumn;

import lombok.Data;

@Data
public class FunApprovalControl
{
    @KeyColumn
    private Long id;
    private Long approvalId;//单据id
    private Integer serial;//顺序号
    private String columnName;//字段名
    private Long typeId;//数据类型
    private Long controlId;//控件类型
    private String label;//标题
    private Integer lableWidth;//标题宽度
    private Integer width;//宽度
    private Integer heigth;//高度
    private Boolean isReadOnly;//只读否
    private Boolean visible;//可见否
    private  Boolean isNotNull;//不为空
    private String  emptyText;//空提示
    private  String defValue;//默认值
    private  String defText;//默认文本
    private  String  trueValue;//是的值
    private String falseValue;//否的值
    private Long styleId;//样式名
    private Long  fontId;//字体风格id
    private Long  controlSourceId;//控件源id
    private String valueColumn;//取值字段
    private  String textColumn;//显示字段
    private Long apiId;//接口id
    private String helpCode;//帮助代码
    private Boolean offLineLoad;//离线加载
    private Integer sqlType;//是否是sql语句，1表启
    private String offSQL;//离线sql
    private String buttonIcon;//按钮图标

    private String buttonText;//按钮文本
    private Integer buttonColorId;//按钮颜色
    private Boolean bind;//是否绑定数据

    private String valueFormat;//值格式化
    private Long markId;//保存取值字段的id
    private Boolean isVirtual;// 是否是虚拟
    private String textFormat;//文本格式化
    private Long controlType;//单据控件数据类型1表控件源2表固定源
    private String  sourceColumn;//原列
    private String selectSQL;//查询sql
    private String orderSQL;//排序sql
    private Long dataTypeId;//数据类型id
    private String tableName;//表名
    private Long updatestamp;//更新戳
    private String filterColumn;//设置条件字段
    private String alias;//别名
    private String columnText;//文本列名
    private Boolean only;//唯一性
    private String columns;//列字段集合
    private String groupSQL;//组SQl
    private String emptyColor;//空颜色
    private String textColor;//文本颜色
    private String labelColor;//标题颜色
    private String backColor;

    /**
     * This replaces Lombok's getter for the wrapper field and maps null to false. The setter still
     * stores null, so only reads through this getter see the default.
     */
    public Boolean getIsReadOnly() {
        if(isReadOnly== null){
            return false;
        }else{
            return isReadOnly;
        }

    }

    /**
     * A control whose visible flag was never set reads as hidden, not shown, because null becomes
     * false.
     */
    public Boolean getVisible() {
        if(visible==null){
            return false;
        }else{
            return visible;
        }
    }

    /**
     * An unset isNotNull reads as false, so the field is treated as optional unless the flag was
     * set to true.
     */
    public Boolean getIsNotNull() {
        if(isNotNull==null){
            return false;
        }else{
            return isNotNull;
        }
    }

    /**
     * Null reads as false here too, so offline loading stays off until the flag is explicitly set.
     */
    public Boolean getOffLineLoad() {
        if(offLineLoad==null){
            return false;
        }else{
            return offLineLoad;
        }
    }

    /**
     * Lombok still generates getIsVirtual for this field, which returns the raw value, null
     * included. This differently named method gives the null-as-false reading instead.
     */
    public Boolean getVirtual() {
          if(isVirtual==null){
              return false;
          }else{
              return isVirtual;
          }
    }
}
