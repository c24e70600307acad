/*
 * Chainable Lombok bean describing one grid column: its column key, display label and data type
 * text.
 */
package com.zalvodex.app.gridDraw.Class;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ToString
public class GridColumnItem {
    public String Column;
    public String Label;
    public String DataType;//数据类型
}
