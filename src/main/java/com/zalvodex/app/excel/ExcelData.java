/*
 * Holds one cell's display settings and value. Lombok @Data generates the accessors, and the
 * String overload of setValue turns text into a number according to dataType, so the type should
 * be set before the value.
 */
package com.zalvodex.app.excel;

import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.List;

import lombok.Data;

@Data
public class ExcelData {

    /**
     * 值类型
     */
    private String dataType = "String";

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * 值显示格式
     */
    private String dataFormat;

    /**
     * 事件
     */
    private String EventType;

    /**
     *值
     */
    private Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Empty text becomes 0 for Int, Double and Float. Any other type stores the text as is. Text
     * that fails to parse leaves value unchanged and shows a toast instead of throwing.
     */
    public void setValue(String val){
        try {
            //判断接收变量类型
            if(StringUtil.isNotEmpty(this.dataType)){
                switch (this.dataType){
                   case "Int": this.value = StringUtil.isEmpty(val)?0:Integer.valueOf(val);
                    break;
                    case "Double":
                    // The (Object) cast stops the ternary from promoting to double. Empty text
                    // therefore stores an Integer 0, while a parsed value stores a Double for both
                    // Double and Float.
                    case "Float": this.value = StringUtil.isEmpty(val)?(Object) 0:Double.valueOf(val);
                    break;
               default: this.value = val;
                    break;
                }
            }else{
                this.value = val;
            }
        } catch (Exception e) {
            AppUtil.Toast(null, "ExCelData", "SetValue Failure");
        }
    }

    /**
     *文字
     */
    private String text;

    /**
     * 宽度
     */
    private Integer width;

    /**
     * 横向位置
     */
    private int x;

    /**
     * 纵向位置
     */
    private int y;

    /**
     * 是否可以计算（默认不可计算）
     */
    private boolean canSum;

    /**
     * 是否锁定
     */
    private boolean islock;

    /**
     * 动态数组
     */
    private List<ExcelData> vector;

}
