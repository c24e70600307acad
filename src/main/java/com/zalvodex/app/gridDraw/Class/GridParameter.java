/*
 * Holds a named grid parameter with its data type, format string and text value. The hand-written
 * toString takes the place of the one Lombok would generate.
 */
package com.zalvodex.app.gridDraw.Class;

import com.zalvodex.app.gridDraw.Enum.GridDataType;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode
@Data
public class GridParameter {
    /**
     * 名称
     */
    private String Name;
    /**
     * 参数类型
     */
    private GridDataType DataType;
    /**
     * 格式化
     */
    private String Format;
    /**
     * 值
     */
    private String Value;

    @Override
    public String toString() {
        // Reads each field through its getter; null fields print as the word null through string
        // concatenation.
        return "GridParameter(Name=" + this.getName() + ", DataType=" + this.getDataType() + ", Format=" + this.getFormat() + ", Value=" + this.getValue() + ")";
    }
}
