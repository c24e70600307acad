/*
 * Holds the layout and display settings of one report control (position, size, padding, text,
 * barcode and caption options), with Lombok generating accessors and chainable setters that return
 * the object itself. Padding and text alignment start from GridDefaultValue entries cast to their
 * types, and several flags and barcode options start from fixed values. Width and height have
 * hand-written getters: a Fill-docked control with no size of its own takes it from its detail
 * column or column content, so those links must be set before the size is first read.
 */
package com.zalvodex.app.gridDraw.Class;

import com.zalvodex.app.gridDraw.Enum.GridBackStyle;
import com.zalvodex.app.gridDraw.Enum.GridBarcodeType;
import com.zalvodex.app.gridDraw.Enum.GridCaptionAlignment;
import com.zalvodex.app.gridDraw.Enum.GridCaptionPosition;
import com.zalvodex.app.gridDraw.Enum.GridControlType;
import com.zalvodex.app.gridDraw.Enum.GridDefaultValue;
import com.zalvodex.app.gridDraw.Enum.GridDockType;
import com.zalvodex.app.gridDraw.Enum.GridSystemVar;
import com.zalvodex.app.gridDraw.Enum.GridTextAlign;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * 报表控件信息
 */
@Data
@Accessors(chain = true)
public class GridReportControl extends GridCommon {
    /**
     * 对象类型
     */
    private GridControlType Type;
    /**
     * 名称
     */
    private String Name;
    /**
     * 颜色
     */
    private String ForeColor;
    /**
     * 背景样式
     */
    private GridBackStyle BackStyle;
    /**
     * x坐标
     */
    private Float Left;
    /**
     * y坐标
     */
    private Float Top;
    /**
     * 宽
     */
    private Float Width;
    /**
     * 高
     */
    private Float Height;
    /**
     * 系统变量
     */
    private GridSystemVar SystemVar;
    /**
     * 内左
     */
    private Float PaddingLeft = (Float) GridDefaultValue.PaddingLeft.getValue();
    /**
     * 内右
     */
    private Float PaddingRight = (Float) GridDefaultValue.PaddingRight.getValue();
    /**
     * 内上
     */
    private Float PaddingTop = (Float) GridDefaultValue.PaddingTop.getValue();
    /**
     * 内下
     */
    private Float PaddingBottom = (Float) GridDefaultValue.PaddingBottom.getValue();
    /**
     * 边框
     */
    private GridBorder Border;
    /**
     * 是否可见
     */
    private boolean Visible = true;
    /**
     * 是否可扩展
     */
    private boolean CanGrow = false;
    /**
     * 是否可收缩
     */
    private boolean CanShrink = false;
    /**
     * 画笔
     */
    private GridControlPen Pen;
    /**
     * 对齐方式
     */
    private GridTextAlign TextAlign = (GridTextAlign) GridDefaultValue.TextAlign.getValue();
    /**
     * 停靠
     */
    private GridDockType Dock;
    /**
     * 条码类型
     */
    private GridBarcodeType BarcodeType = GridBarcodeType.Code39;
    /**
     * 标题位置
     */
    private GridCaptionPosition CaptionPosition = GridCaptionPosition.Bottom;
    /**
     * 标题对齐方式
     */
    private GridCaptionAlignment CaptionAlignment = GridCaptionAlignment.Center;
    /**
     * 文本
     */
    private String Text;
    /**
     * 参数
     */
    private String Parameter;
    /**
     * 字段
     */
    private String DataField;
    /**
     * 图片
     */
    private String Picutre;
    /**
     * 从上到下
     */
    private Boolean U2D;
    /**
     * 从左到右
     */
    private Boolean L2R;
    /**
     * 条码宽窄比
     */
    private Integer BarRatio = 2;
    /**
     * 文本超长时末尾显示省略号
     */
    private boolean EndEllipsis = false;
    /**
     * 自动换行
     */
    private boolean WordWrap;
    /**
     * 文本方向
     */
    private String TextOrientation;
    /**
     * 文本旋转角度
     */
    private Float TextAngle;
    /**
     * 字间距
     */
    private Float CharSpacing;
    /**
     * 行间距
     */
    private Float LnSpacing;
    /**
     * 段落首行缩进
     */
    private Float FirstCharIndent;
    /**
     * 段落间距
     */
    private Float ParagraphSpacing;
    /**
     * 字体宽度调整
     */
    private Float FontWidthRatio;
    /**
     * 是否使用Html来格式化当前TEXT控件。
     */
    private boolean HtmlTags;
    /**
     * 文本格式化
     */
    private String Format;
    /**
     * 表格列
     */
    private GridDetailColumn detailColumn;
    /**
     * 表格列内容
     */
    @ToString.Exclude
    private GridDetailColumnContent detailColumnContent;

    /**
     * Takes the place of the Lombok getter, which is not generated when a method of this name
     * already exists. Returns the stored width, or, for a Fill-docked control linked to a detail
     * column, fills it in from that column.
     */
    public Float getWidth() {
        if (Width == null && GridDockType.Fill == Dock && detailColumn != null) {
            // The column width is written into the field, so later reads return it even if the
            // column changes, unless the field is set back to null; e.g. a null width with a
            // column width of 80 returns 80 now and on every later call.
            Width = detailColumn.getWidth();
        }
        // Stays null when no width was set and the control is not Fill-docked or has no column.
        return Width;
    }

    /**
     * Follows the same lazy rule as getWidth, but the height comes from the column content instead
     * of the column.
     */
    public Float getHeight() {
        if (Height == null && GridDockType.Fill == Dock && detailColumnContent != null) {
            // Cached in the field like the width, so a later change to the content height is not
            // picked up.
            Height = detailColumnContent.getHeight();
        }
        // Stays null when no height was set and the control is not Fill-docked or has no column
        // content.
        return Height;
    }

}
