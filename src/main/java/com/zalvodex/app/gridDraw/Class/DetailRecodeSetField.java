/*
 * Lombok-generated bean describing one record field: its name, format, grid data type, database
 * column name and length.
 */
package com.zalvodex.app.gridDraw.Class;

import com.zalvodex.app.gridDraw.Enum.GridDataType;

import lombok.Data;

@Data
public class DetailRecodeSetField {
    private String Name;

    private String Format;

    private GridDataType Type;

    private String DBFieldName;

    private Integer Length;

}
