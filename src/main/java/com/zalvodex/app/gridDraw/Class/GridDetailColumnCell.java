/*
 * Holds the layout and text settings of one cell in a detail column, as plain fields with no
 * behaviour of their own. Padding and text alignment start from values taken from GridDefaultValue
 * and cast, so each cast must match the type that enum entry holds or construction throws
 * ClassCastException. Lombok @Data supplies getters, equals, hashCode and toString. The
 * hand-written setters below take the place of Lombok's void setters and return this, so settings
 * can be chained, e.g. new GridDetailColumnCell().setText(t).setVisible(false).
 */
package com.zalvodex.app.gridDraw.Class;

import com.zalvodex.app.gridDraw.Enum.GridDefaultValue;
import com.zalvodex.app.gridDraw.Enum.GridTextAlign;

import java.util.List;

import lombok.Data;

/**
 * 明细列单元
 */
@Data
public class GridDetailColumnCell extends GridCommon {

    /**
     * 列名
     */
    private String Column;

    /**
     * 前景色
     */
    private String ForeColor;

    /**
     * 左边内边距
     */
    private Float PaddingLeft = (Float) GridDefaultValue.PaddingLeft.getValue();
    /**
     * 右边内边距
     */
    private Float PaddingRight = (Float) GridDefaultValue.PaddingRight.getValue();
    /**
     * 顶部内边距
     */
    private Float PaddingTop = (Float) GridDefaultValue.PaddingTop.getValue();
    /**
     * 底部内边距
     */
    private Float PaddingBottom = (Float) GridDefaultValue.PaddingBottom.getValue();

    /**
     * 文本内容
     */
    private String Text;
    /**
     * 数据字段
     */
    private String DataField;
    /**
     * 是否可见
     */
    private boolean Visible = true;
    /**
     * 可以向下拓展
     */
    private boolean CanGrow = false;
    /**
     * 可以向上收缩
     */
    private boolean CanShrink = false;
    /**
     * 自由单元格
     */
    private boolean FreeCell = false;
    /**
     * 嵌套控件
     */
    private List<GridReportControl> Control;
    /**
     * 是否自定义边框
     */
    private boolean BorderCustom = false;
    /**
     * 边框
     */
    private GridBorder Border;
    /**
     * 超出显示省略号
     */
    private boolean EndEllipsis = false;
    /**
     * 自动换行
     */
    private boolean WordWrap;
    /**
     * 文字对齐方式
     */
    private GridTextAlign TextAlign = (GridTextAlign) GridDefaultValue.TextAlign.getValue();
    /**
     * 文字方向
     */
    private String TextOrientation;
    /**
     * 文字角度
     */
    private Float TextAngle;
    /**
     * 字符间距
     */
    private Float CharSpacing;
    /**
     * 行间距
     */
    private Float LnSpacing;
    /**
     * 首字符缩进
     */
    private Float FirstCharIndent;
    /**
     * 段间距
     */
    private Float ParagraphSpacing;
    /**
     * 字体宽高比
     */
    private Float FontWidthRatio;
    /**
     * 是否使用html标签
     */
    private boolean HtmlTags;


    /**
     * Stores the border as given, but BorderCustom is a separate field that this does not change,
     * so callers set both when both matter.
     */
    public GridDetailColumnCell setBorder(GridBorder border) {
        this.Border = border;
        return this;
    }

    /**
     * Only flips the flag; Border keeps whatever value it had, null included.
     */
    public GridDetailColumnCell setBorderCustom(boolean borderCustom) {
        this.BorderCustom = borderCustom;
        return this;
    }

    /**
     * CanGrow and CanShrink are independent flags, both false by default, and setting one does not
     * clear the other.
     */
    public GridDetailColumnCell setCanGrow(boolean canGrow) {
        this.CanGrow = canGrow;
        return this;
    }

    public GridDetailColumnCell setCanShrink(boolean canShrink) {
        this.CanShrink = canShrink;
        return this;
    }

    /**
     * Float setters accept null, which leaves the value unset instead of giving it a number.
     */
    public GridDetailColumnCell setCharSpacing(Float charSpacing) {
        this.CharSpacing = charSpacing;
        return this;
    }

    public GridDetailColumnCell setColumn(String column) {
        this.Column = column;
        return this;
    }

    /**
     * The list reference is stored as is, so later changes to the caller's list show up in this
     * cell, and a null argument stays null.
     */
    public GridDetailColumnCell setControl(List<GridReportControl> control) {
        this.Control = control;
        return this;
    }

    /**
     * DataField and Text are separate fields, and setting one leaves the other untouched.
     */
    public GridDetailColumnCell setDataField(String dataField) {
        this.DataField = dataField;
        return this;
    }

    public GridDetailColumnCell setEndEllipsis(boolean endEllipsis) {
        this.EndEllipsis = endEllipsis;
        return this;
    }

    public GridDetailColumnCell setFirstCharIndent(Float firstCharIndent) {
        this.FirstCharIndent = firstCharIndent;
        return this;
    }

    public GridDetailColumnCell setFontWidthRatio(Float fontWidthRatio) {
        this.FontWidthRatio = fontWidthRatio;
        return this;
    }

    public GridDetailColumnCell setForeColor(String foreColor) {
        this.ForeColor = foreColor;
        return this;
    }

    public GridDetailColumnCell setFreeCell(boolean freeCell) {
        this.FreeCell = freeCell;
        return this;
    }

    public GridDetailColumnCell setHtmlTags(boolean htmlTags) {
        this.HtmlTags = htmlTags;
        return this;
    }

    public GridDetailColumnCell setLnSpacing(Float lnSpacing) {
        this.LnSpacing = lnSpacing;
        return this;
    }

    /**
     * Passing null here or in the other padding setters replaces the GridDefaultValue default with
     * null; it does not restore the default.
     */
    public GridDetailColumnCell setPaddingBottom(Float paddingBottom) {
        this.PaddingBottom = paddingBottom;
        return this;
    }

    public GridDetailColumnCell setPaddingLeft(Float paddingLeft) {
        this.PaddingLeft = paddingLeft;
        return this;
    }

    public GridDetailColumnCell setPaddingRight(Float paddingRight) {
        this.PaddingRight = paddingRight;
        return this;
    }

    public GridDetailColumnCell setPaddingTop(Float paddingTop) {
        this.PaddingTop = paddingTop;
        return this;
    }

    public GridDetailColumnCell setParagraphSpacing(Float paragraphSpacing) {
        this.ParagraphSpacing = paragraphSpacing;
        return this;
    }

    public GridDetailColumnCell setText(String text) {
        this.Text = text;
        return this;
    }

    /**
     * Replaces the default alignment taken from GridDefaultValue, and a null argument is stored as
     * null.
     */
    public GridDetailColumnCell setTextAlign(GridTextAlign textAlign) {
        this.TextAlign = textAlign;
        return this;
    }

    /**
     * The angle is stored with no range check or normalisation, so 450 stays 450.
     */
    public GridDetailColumnCell setTextAngle(Float textAngle) {
        this.TextAngle = textAngle;
        return this;
    }

    /**
     * TextOrientation is a free string, and its value is not checked here.
     */
    public GridDetailColumnCell setTextOrientation(String textOrientation) {
        this.TextOrientation = textOrientation;
        return this;
    }

    /**
     * Visible starts as true, so a new cell counts as visible until this is called with false.
     */
    public GridDetailColumnCell setVisible(boolean visible) {
        this.Visible = visible;
        return this;
    }

    /**
     * WordWrap has no initializer, so it is false until set here, and like every setter in this
     * class it returns this cell.
     */
    public GridDetailColumnCell setWordWrap(boolean wordWrap) {
        this.WordWrap = wordWrap;
        return this;
    }
}
