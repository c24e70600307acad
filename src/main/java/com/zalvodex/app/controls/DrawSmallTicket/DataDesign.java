/*
 * Describes one element of a small-ticket print layout as a mutable bean, and nests child elements
 * through content to form a tree. Lombok supplies the plain accessors. The hand-written accessors
 * turn null paddings into zero and keep the border end coordinates in step with origin plus size,
 * in both directions. copy clones the element tree: child elements and the line list become new
 * objects, while bound data and bitmaps stay shared.
 */
package com.zalvodex.app.controls.DrawSmallTicket;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field; the methods
 * written below take the place of the generated ones with the same name.
 */
@Data
public class DataDesign {
    private String text;//文本内容

    private boolean autoLine;//打印条码及文本时，自动计算需要打印的行，true：自动计算
    private Integer linePad;//打印条码及文本时，每行间距，正数向下填充，负数向上填充

    /**
     * Stays null until filled; copy gives the clone its own list only when this is non-null.
     */
    private List<String> textS;//配合autoLine，存储text条码解析出来的多行文本
    private Bitmap bitmap;
    private Integer codeWidth;//条码打印宽度   像素
    private Integer codeHeight;//条码高度      像素
    private BarcodeFormat barcodeFormat;//条码格式
    private boolean showCodeStr;//true 打印条码的文本

    private Integer size;//字体大小
    private String column;//来源字段
    private String drawType;//绘制类型

    private String dataType;//数据类型  date：日期类型
    private String timeFormat;//时间格式   和dataType对应
    private String dataFormat;//数据格式

    private String align;//对齐方式  center：居中，right：右对齐
    private String alignDirect;//对齐方向 data源对象开始为起始点 或 上下左右为起始点
    private Float alignCoor;//对齐坐标

    private Integer pathSize;
    private Integer dashSize;
    /**
     * Primitive, so an unset color reads as 0 rather than null.
     */
    private int color;

    private Float startX;//开始x坐标
    private Float startY;//开始y坐标

    private Float lineSize;
    private Float lineStopX;
    private Float lineStopY;
    private Float stopX;
    private Float stopY;

    private Float textHeight;//文本高度
    private Float textWidth;//文本宽度

    private Float pageHeight;//小票页面高度
    private Float pageWidth;//小票页面宽度
    private Float marginTop;//距离上外边距
    private Float marginBottom;//距离下外边距
    private Float marginLeft;//距离左外边距
    private Float marginRight;//距离右外边距

    private Float borderX;//border矩形x坐标
    private Float borderY;//border矩形y坐标
    private Float borderEndX;//border矩形结束x坐标
    private Float borderEndY;//border矩形结束y坐标
    private Float borderHeight;//border矩形高度
    private Float borderWidth;//border矩形宽度


    /**
     * Read through getPadTop and its siblings, which turn null into 0f, so callers can add
     * paddings without null checks.
     */
    private Float padTop;//内容距离边框的距离
    private Float padBottom;
    private Float padLeft;
    private Float padRight;

    private boolean boldText;//text加粗
    private boolean horizontal;//横向打印

    /**
     * Each child is itself a DataDesign; copy walks this list recursively.
     */
    private List<DataDesign> content;//内容填充容器

    /**
     * copy passes this, master and details by reference, so a clone and its source see the same
     * data objects.
     */
    private Object dataSource;//当前控件绑定的数据源
    private Map master;//当前打印区域绑定的主实体数据源
    private List<Map> details;//当前打印区域绑定的子实体数据源
    private boolean showBorder;//true：显示边框
    private Integer backgroundColor;//处理特殊字符的背景颜色
    private Integer borderColor;//显示border边框颜色
    private Float borderSize;//显示border边框线条粗细

    private Integer index;//记录在配置文件中的顺序


    /**
     * Builds a new instance field by field through the setters. Scalars and references such as
     * bitmap, dataSource, master and details are shared with the source. content is rebuilt by
     * recursive copy, and textS gets a fresh list of the same strings. Padding is read through the
     * defaulting getters, so a source with padTop null yields a copy with padTop 0f.
     */
    public static DataDesign copy(DataDesign dataDesign) {
        DataDesign res = new DataDesign();
        res.setText(dataDesign.getText());
        res.setAutoLine(dataDesign.isAutoLine());
        res.setLinePad(dataDesign.getLinePad());
        res.setBitmap(dataDesign.getBitmap());
        res.setSize(dataDesign.getSize());
        res.setColumn(dataDesign.getColumn());
        res.setDrawType(dataDesign.getDrawType());
        res.setDataType(dataDesign.getDataType());
        res.setTimeFormat(dataDesign.getTimeFormat());
        res.setDataFormat(dataDesign.getDataFormat());
        res.setBarcodeFormat(dataDesign.getBarcodeFormat());
        res.setAlign(dataDesign.getAlign());
        res.setAlignDirect(dataDesign.getAlignDirect());
        res.setAlignCoor(dataDesign.getAlignCoor());
        res.setPathSize(dataDesign.getPathSize());
        res.setDashSize(dataDesign.getDashSize());
        res.setColor(dataDesign.getColor());
        res.setStartX(dataDesign.getStartX());
        res.setStartY(dataDesign.getStartY());
        res.setLineSize(dataDesign.getLineSize());
        res.setLineStopX(dataDesign.getLineStopX());
        res.setLineStopY(dataDesign.getLineStopY());
        res.setStopX(dataDesign.getStopX());
        res.setStopY(dataDesign.getStopY());
        res.setTextHeight(dataDesign.getTextHeight());
        res.setTextWidth(dataDesign.getTextWidth());
        res.setPageHeight(dataDesign.getPageHeight());
        res.setPageWidth(dataDesign.getPageWidth());
        res.setMarginTop(dataDesign.getMarginTop());
        res.setMarginBottom(dataDesign.getMarginBottom());
        res.setMarginLeft(dataDesign.getMarginLeft());
        res.setMarginRight(dataDesign.getMarginRight());
        res.setPadTop(dataDesign.getPadTop());
        res.setPadBottom(dataDesign.getPadBottom());
        res.setPadLeft(dataDesign.getPadLeft());
        res.setPadRight(dataDesign.getPadRight());
        res.setBorderX(dataDesign.getBorderX());
        res.setBorderY(dataDesign.getBorderY());
        res.setBorderEndX(dataDesign.getBorderEndX());
        res.setBorderEndY(dataDesign.getBorderEndY());
        res.setBorderHeight(dataDesign.getBorderHeight());
        res.setBorderWidth(dataDesign.getBorderWidth());
        res.setBoldText(dataDesign.isBoldText());
        res.setHorizontal(dataDesign.isHorizontal());
        res.setDataSource(dataDesign.getDataSource());
        res.setCodeWidth(dataDesign.getCodeWidth());
        res.setCodeHeight(dataDesign.getCodeHeight());
        res.setMaster(dataDesign.getMaster());
        res.setDetails(dataDesign.getDetails());
        res.setShowBorder(dataDesign.isShowBorder());
        res.setBackgroundColor(dataDesign.getBackgroundColor());
        res.setBorderColor(dataDesign.getBorderColor());
        res.setBorderSize(dataDesign.getBorderSize());
        res.setShowCodeStr(dataDesign.isShowCodeStr());
        res.setIndex(dataDesign.getIndex());

        // Recursion makes every nested level a distinct object, so editing a child of the copy
        // leaves the source tree unchanged; a null content stays null.
        if (dataDesign.getContent() != null) {
            List<DataDesign> r = new ArrayList<>();
            res.setContent(r);
            for (DataDesign design : dataDesign.getContent()) {
                r.add(copy(design));
            }
        } else {
            res.setContent(null);
        }

        // No else branch is needed here, because a new instance already has textS null.
        if (dataDesign.getTextS() != null) {
            List<String> r = new ArrayList<>();
            res.setTextS(r);
            for (String design : dataDesign.getTextS()) {
                r.add(design);
            }
        }
        return res;
    }


    /**
     * Null means no padding; returning 0f lets layout code add values such as marginLeft + padLeft
     * directly.
     */
    public Float getPadTop() {
        return padTop == null ? 0f : padTop;
    }

    public Float getPadBottom() {
        return padBottom == null ? 0f : padBottom;
    }

    public Float getPadLeft() {
        return padLeft == null ? 0f : padLeft;
    }

    public Float getPadRight() {
        return padRight == null ? 0f : padRight;
    }

    /**
     * Despite the parameter name, sets the left and right margins.
     */
    public void setMarginHorizon(Float y) {
        setMarginRight(y);
        setMarginLeft(y);
    }

    /**
     * Sets the top and bottom margins to the same value.
     */
    public void setMarginVertical(Float x) {
        setMarginTop(x);
        setMarginBottom(x);
    }

    /**
     * Applies one value to all four margins; for example, setMargin(5f) gives top, bottom, left
     * and right margins of 5.
     */
    public void setMargin(Float pading) {
        setMarginHorizon(pading);
        setMarginVertical(pading);
    }


    /**
     * Stores the height and, when both it and borderY are known, derives the bottom edge: borderY
     * 5 and height 10 give borderEndY 15. With borderY null, only the height is stored.
     */
    public void setBorderHeight(Float borderHeight) {
        this.borderHeight = borderHeight;
        if (borderHeight != null) {
            if (getBorderY() != null) {
                if ((getBorderEndY() == null) || getBorderEndY() != borderHeight + getBorderY()) {
                    setBorderEndY(borderHeight + getBorderY());
                }
            }
        }
    }

    /**
     * Works like setBorderHeight along x: borderX 2 and width 30 give borderEndX 32. The plain
     * borderX setter derives nothing, so borderX must be set before the width for this to take
     * effect.
     */
    public void setBorderWidth(Float borderWidth) {
        this.borderWidth = borderWidth;
        if (borderWidth != null) {
            if (getBorderX() != null) {
                if ((getBorderEndX() == null) || getBorderEndX() != borderWidth + getBorderX()) {
                    setBorderEndX(borderWidth + getBorderX());
                }
            }
        }
    }

    /**
     * Inverse of setBorderWidth: the width is recomputed from the end and borderX, so borderX 2
     * and end 32 give width 30. Setting borderX after the end does not trigger this.
     */
    public void setBorderEndX(Float borderEndX) {
        this.borderEndX = borderEndX;
        if (null != borderEndX) {
            if (getBorderX() != null) {
                if ((getBorderWidth() == null) || getBorderWidth() != borderEndX - getBorderX()) {
                    this.setBorderWidth(borderEndX - getBorderX());
                }
            }
        }
    }

    /**
     * Inverse of setBorderHeight: borderY 5 and end 15 give height 10. If borderY is null, only
     * the end is stored.
     */
    public void setBorderEndY(Float borderEndY) {
        this.borderEndY = borderEndY;
        if (null != borderEndY) {
            if (getBorderY() != null) {
                if ((getBorderHeight() == null) || getBorderHeight() != borderEndY - getBorderY()) {
                    this.setBorderHeight(borderEndY - getBorderY());
                }
            }
        }
    }
}
