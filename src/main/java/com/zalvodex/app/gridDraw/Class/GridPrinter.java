/*
 * Holds a printer page's size, width, height and four margins as nullable Float values with no
 * defaults. Lombok supplies accessors, and equals and hashCode over all seven fields.
 */
package com.zalvodex.app.gridDraw.Class;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class GridPrinter {
    /** 尺寸 */
    private Float Size;
    /** 宽度 */
    private Float Width;
    /** 高度 */
    private Float Height;
    /** 左边界 */
    private Float LeftMargin;
    /** 上边界 */
    private Float TopMargin;
    /** 右边界 */
    private Float RightMargin;
    /** 下边界 */
    private Float BottomMargin;

}
