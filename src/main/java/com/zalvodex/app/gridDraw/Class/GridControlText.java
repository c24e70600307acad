/*
 * Holds four float edge values (top, left, right, bottom) with Lombok accessors.
 */
package com.zalvodex.app.gridDraw.Class;

import lombok.Data;

@Data
public class GridControlText {
    // <上边, 左边, 右边, 下边>

    private float Top;
    private float Left;
    private float Right;
    private float Bottom;
}
