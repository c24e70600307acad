/*
 * Describes a font by name, size, weight, style flags and character set. getDefalFont builds a new
 * instance on every call, so a caller may change the one it gets without affecting others.
 */
package com.zalvodex.app.gridDraw.Class;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode
@Data
public class GridFont {

    /**
     * 字体名称
     */
    private String Name;
    /**
     * 字体尺寸
     */
    private Long Size;
    /**
     * 字体粗度
     */
    private Long Weight;
    /**
     * 是否是粗体
     */
    private Boolean Bold;
    /**
     * 是否是斜体
     */
    private Boolean Italic;
    /**
     * 解码集
     */
    private Long Charset;

    // 默认字体
    public static GridFont getDefalFont() {

        // Italic is left null while Bold is set to false; the size, weight and charset numbers are
        // stored as given.
        GridFont font = new GridFont();
        font.setBold(false);
        font.setName("宋体");
        font.setSize(105000L);
        font.setWeight(400L);
        font.setCharset(134L);
        return font;

    }

}
