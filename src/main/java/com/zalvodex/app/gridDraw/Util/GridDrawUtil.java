/*
 * Renders a print template and its master and detail data into one Android bitmap, laid out top to
 * bottom as report headers, the detail table's title row, one row per detail record, and report
 * footers. drawBitmap sizes the page from the printer width and calculateHeight, then each section
 * paints its own bitmap and copies it onto the page at a running vertical offset kept on the
 * GridTemplate (sumHeaderHeight, sumDetailHeight, sumFooterHeight), so headers must be drawn
 * before the detail grid and both before the footers. Every visible element ends in drawControl,
 * which turns a control into text, a line or a barcode using parameter, field, summary and
 * expression lookups. Name lookups build maps keyed by names with spaces removed and cache them on
 * the template the first time they are needed. Most failures are caught where they happen and
 * passed to the optional ExceptionInterface, so one bad control or row is left out while the rest
 * of the page is still drawn.
 */
package com.zalvodex.app.gridDraw.Util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.alibaba.fastjson.JSON;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.gridDraw.Class.DetailRecodeSetField;
import com.zalvodex.app.gridDraw.Class.GridBorder;
import com.zalvodex.app.gridDraw.Class.GridColumnItem;
import com.zalvodex.app.gridDraw.Class.GridControlPen;
import com.zalvodex.app.gridDraw.Class.GridControlText;
import com.zalvodex.app.gridDraw.Class.GridDetailColumn;
import com.zalvodex.app.gridDraw.Class.GridDetailColumnCell;
import com.zalvodex.app.gridDraw.Class.GridDetailColumnContent;
import com.zalvodex.app.gridDraw.Class.GridDetailColumnTitle;
import com.zalvodex.app.gridDraw.Class.GridDetailRecordSet;
import com.zalvodex.app.gridDraw.Class.GridFont;
import com.zalvodex.app.gridDraw.Class.GridParameter;
import com.zalvodex.app.gridDraw.Class.GridPrinter;
import com.zalvodex.app.gridDraw.Class.GridReportControl;
import com.zalvodex.app.gridDraw.Class.GridReportDetail;
import com.zalvodex.app.gridDraw.Class.GridReportFooter;
import com.zalvodex.app.gridDraw.Class.GridReportHeader;
import com.zalvodex.app.gridDraw.Class.GridTemplate;
import com.zalvodex.app.gridDraw.Enum.GridAcceptDate;
import com.zalvodex.app.gridDraw.Enum.GridBackStyle;
import com.zalvodex.app.gridDraw.Enum.GridBarcodeType;
import com.zalvodex.app.gridDraw.Enum.GridCaptionAlignment;
import com.zalvodex.app.gridDraw.Enum.GridCaptionPosition;
import com.zalvodex.app.gridDraw.Enum.GridControlType;
import com.zalvodex.app.gridDraw.Enum.GridDataType;
import com.zalvodex.app.gridDraw.Enum.GridDefaultValue;
import com.zalvodex.app.gridDraw.Enum.GridPenStyle;
import com.zalvodex.app.gridDraw.Enum.GridUnit;
import com.zalvodex.app.gridDraw.GridSendItem;
import com.zalvodex.app.gridDraw.Other.ExceptionInterface;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Static-only helper with a private constructor; all the state it needs between calls lives on the
 * GridTemplate inside the GridSendItem, not in fields here.
 */
public class GridDrawUtil {

    private GridDrawUtil() {

    }

    /**
     * 把传入的字符串反序列化为SendItem对象
     *
     * @param sendItemStr       发送数据源的JSON字符串
     * @param exceptionListener 异常接口
     * @return 返回GridSendItem对象
     */
    public static GridSendItem turnStrToSendItem(String sendItemStr, ExceptionInterface exceptionListener) {
        // Deserializes with fastjson; any parse failure is reported under the label
        // "TurnStrToSendItem Failure:" and becomes a null return, so callers must check for null
        // before handing the result to drawBitmap.
        try {
            return JSON.parseObject(sendItemStr, GridSendItem.class);
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, "TurnStrToSendItem Failure:");
            }
            return null;
        }
    }

    /**
     * 绘制位图
     *
     * @param gridSendItem 传入的发送数据实体
     * @return 绘制好的位图，如出错则返回null
     */
    public static Bitmap drawBitmap(GridSendItem gridSendItem) {
        // Overload without a listener: failures inside the section and control methods are then
        // swallowed silently, and only a null return signals that the whole page failed.
        return drawBitmap(gridSendItem, null);
    }

    /**
     * 绘制位图
     *
     * @param gridSendItem      传入的发送数据实体
     * @param exceptionListener 异常接口
     * @return 绘制好的位图，如出错则返回null
     */
    public static Bitmap drawBitmap(GridSendItem gridSendItem, ExceptionInterface exceptionListener) {
        // Stays null until createBitmap succeeds; the catch returns null directly, so a half-drawn
        // page is not handed back when an exception reaches this level.
        Bitmap bitmap = null;
        try {
            // The template and its printer are required; a null for either throws into the catch
            // below and the method returns null.
            GridTemplate gridTemplate = gridSendItem.getGridTemplate();
            GridPrinter gridPrinter = gridTemplate.getPrinter();
            gridTemplate.getUnit();
            gridTemplate.getFont();
            // Printer width is in template units (CM or INCH); when it is absent a unit-specific
            // default is written back onto the printer, because drawHearderList and drawFooterList
            // read the width again from the printer rather than from this local.
            Float printWidthUnit = gridPrinter.getWidth();
            if (printWidthUnit == null) {
                // Only CM and INCH have defaults here; for any other unit the width stays null.
                switch (gridTemplate.getUnit()) {
                    case CM:
                        printWidthUnit = (Float) GridDefaultValue.CMPrinterWidth.getValue();
                        break;
                    case INCH:
                        printWidthUnit = (Float) GridDefaultValue.INCHPrinterWidth.getValue();
                        break;
                }
                gridPrinter.setWidth(printWidthUnit);
            }
            // This factor turns every template length below into pixels, in the template's unit
            // (an inch is 2.54 CM).
            Float CMToPXRate = (gridTemplate.getUnit() == GridUnit.INCH ? 2.54F : 1F) / (Float) GridDefaultValue.CMTOPXRate.getValue();
            // Page width in pixels, e.g. an INCH template 3 units wide gives 3 * 2.54 /
            // CMTOPXRate; intValue below truncates the fraction.
            Float printWidthPX = printWidthUnit * CMToPXRate;//计算取得单位为像素的页面宽度
            // The height is computed up front from declared heights because the page bitmap must
            // exist before any section is drawn; it has to agree with the heights the draw methods
            // add, or the last sections are clipped or leave blank space.
            Float printHeightPX = calculateHeight(gridSendItem, CMToPXRate, exceptionListener);//计算取得单位为像素的打印高度

            // A new ARGB_8888 bitmap starts fully transparent, hence the white fill next; a zero
            // width or height makes createBitmap throw, which lands in the catch below and yields
            // null.
            bitmap = Bitmap.createBitmap(printWidthPX.intValue(), printHeightPX.intValue(), Bitmap.Config.ARGB_8888);//创建画布
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            //绘制矩形
            canvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
            canvas.save();
            canvas.restore();

            // Swapping these three calls would draw sections on top of each other, because each
            // one reads the running sums the earlier ones leave on the template.
            drawHearderList(canvas, CMToPXRate, gridSendItem, exceptionListener);//绘制页眉数据(按每条数据计算高度,累加计算绘制)

            drawDetailGrid(canvas, CMToPXRate, gridSendItem, exceptionListener);//绘制表格（表格标题与明细内容）

            drawFooterList(canvas, CMToPXRate, gridSendItem, exceptionListener);//绘制页脚数据
            canvas.save();
            canvas.restore();
        } catch (Exception ex) {
            // Reached only for errors outside the section methods, which catch their own, e.g. a
            // null template or printer or a non-positive page size.
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, "DrawBitmap Failure:");
            }
            return null;
        }
        return bitmap;
    }

    /**
     * 绘制页眉
     *
     * @param canvas            画布
     * @param CMToPXRate        模板每单位(CM或INCH)转PX的比率
     * @param gridSendItem      传入的发送数据实体
     * @param exceptionListener 异常接口
     */
    private static void drawHearderList(Canvas canvas, Float CMToPXRate, GridSendItem gridSendItem,
                                        ExceptionInterface exceptionListener) {
        // One try covers the whole loop, so an exception in one header (for example a zero height
        // making createBitmap throw) stops all later headers as well.
        try {
            GridTemplate gridTemplate = gridSendItem.getGridTemplate();
            List<GridReportHeader> gridReportHeaders = gridTemplate.getReportHeader();
            // A missing header list draws nothing and leaves sumHeaderHeight unchanged, so the
            // detail grid starts at the top of the page.
            if (gridReportHeaders != null) {
                for (GridReportHeader gridReportHeader : gridReportHeaders) {
                    // Invisible headers neither draw nor add height, matching calculateHeight,
                    // which skips them too.
                    if (gridReportHeader.isVisible()) {//列数据可见
                        gridReportHeader.setParent(gridTemplate);//设置自己的父级
                        // Every header spans the full printer width, already defaulted by
                        // drawBitmap when the template gave none.
                        Float bwidth = gridTemplate.getPrinter().getWidth();//打印机纸宽度
                        // HeaderCMHeight is the fallback whatever the template unit is, the same
                        // value calculateHeight counts for a header without a height.
                        Float bheight = gridReportHeader.getHeight() == null ? (Float) GridDefaultValue.HeaderCMHeight.getValue() : gridReportHeader.getHeight();//未设置高度时使用默认高度
                        Float bwidthPX = bwidth * CMToPXRate;
                        Float bheightPX = bheight * CMToPXRate;
                        // Each header gets its own bitmap, so control offsets are relative to the
                        // header's top-left corner and anything drawn past its edges is clipped
                        // instead of spilling into neighbouring sections.
                        Bitmap bitmap = Bitmap.createBitmap(bwidthPX.intValue(), bheightPX.intValue(),
                                Bitmap.Config.ARGB_8888);//创建画布
                        Canvas bcanvas = new Canvas(bitmap);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        // turnStringToColor returns null for a missing colour and white for a
                        // non-hex string, so both cases end as a white background.
                        Integer headerBackColor = turnStringToColor(gridReportHeader.getBackColor(), exceptionListener);
                        paint.setColor(headerBackColor == null ? Color.WHITE : headerBackColor);//设置背景色
                        //绘制矩形
                        bcanvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
                        if (gridReportHeader.getControl() != null) {
                            for (GridReportControl gridReportControl : gridReportHeader.getControl()) //绘制本表头的所有控件
                            {
                                gridReportControl.setParent(gridReportHeader);
                                // Index 0 is passed because headers are not tied to a detail
                                // record; a RowNo system variable here prints 1 and a FieldBox
                                // reads the first detail row.
                                drawControl(bcanvas, CMToPXRate, gridReportControl, gridSendItem, 0, exceptionListener);
                            }
                        }
                        // Each header is copied below the headers drawn before it; the running
                        // header sum also moves the detail grid down.
                        Float headerTop = gridTemplate.getSumHeaderHeight();
                        // Example: with visible headers of 80 and 40 pixels, the first is copied
                        // to rows 0 to 80 and the second to rows 80 to 120.
                        Float headerBottom = headerTop + bheightPX;
                        canvas.drawBitmap(bitmap, new Rect(0, 0, bwidthPX.intValue(), bheightPX.intValue()),
                                new Rect(0, headerTop.intValue(), bwidthPX.intValue(), headerBottom.intValue()),
                                null);//在画布中绘制表头
                        // The unrounded pixel height is added, while the destination rectangle
                        // above uses truncated ints, so fractions accumulate in the sum instead of
                        // being dropped per header.
                        gridTemplate.setSumHeaderHeight(gridTemplate.getSumHeaderHeight() + bheightPX);
                    }
                }
            }
        } catch (Exception ex) {
            // Header failures are reported and swallowed so the detail grid and footers are still
            // attempted.
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, "DrawHearderList Failure:");
            }
        }
    }

    /**
     * 绘制表格
     *
     * @param canvas            画布
     * @param CMToPXRate        模板每单位(CM或INCH)转PX的比率
     * @param gridSendItem      传入的发送数据实体
     * @param exceptionListener 异常接口
     */
    private static void drawDetailGrid(Canvas canvas, Float CMToPXRate, GridSendItem gridSendItem,
                                       ExceptionInterface exceptionListener) {
        try {
            GridTemplate gridTemplate = gridSendItem.getGridTemplate();
            GridReportDetail gridReportDetail = gridTemplate.getDetailGrid();
            // Without a detail grid nothing is drawn and sumDetailHeight keeps its value, so
            // footers follow the headers directly.
            if (gridReportDetail != null) {
                gridReportDetail.setParent(gridTemplate);//设置自己的父级
                GridDetailColumnTitle gridDetailColumnTitle = gridReportDetail.getColumnTitle();//取得表格标题
                GridDetailColumnContent gridDetailColumnContent = gridReportDetail.getColumnContent();//取得表格内容
                // Title and content sections must both be present; a null one throws here and the
                // catch skips the whole grid, rows included.
                gridDetailColumnTitle.setParent(gridReportDetail);//设置自己的父级
                gridDetailColumnContent.setParent(gridReportDetail);//设置自己的父级
                // The title goes first because it adds its height to sumDetailHeight, and each
                // row's top is read from that sum.
                drawDetailTitle(canvas, CMToPXRate, gridDetailColumnTitle, gridSendItem, exceptionListener);//绘制表格标题
                // With no detailed data no rows are drawn, although calculateHeight still reserves
                // one row's height for this case.
                if (gridSendItem.getDetailedData() != null) {
                    int dataCount = gridSendItem.getDetailedData().size();//获取数据集中,明细数据条数
                    // Rows are drawn in list order; each call reads and then advances
                    // sumDetailHeight, so the record index and the vertical order agree.
                    for (int index = 0; index < dataCount; index++) {
                        drawDetailContent(canvas, CMToPXRate, gridDetailColumnContent, gridSendItem, index,
                                exceptionListener);
                    }
                }
            }
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, "DrawDetailGrid Failure:");
            }
        }
    }

    /**
     * 绘制明细表标题
     *
     * @param canvas            画布
     * @param CMToPXRate        模板每单位(CM或INCH)转PX的比率
     * @param gridDetailTitle   明细表标题实体
     * @param gridSendItem      传入的发送数据实体
     * @param exceptionListener 异常接口
     */
    private static void drawDetailTitle(Canvas canvas, Float CMToPXRate, GridDetailColumnTitle gridDetailTitle,
                                        GridSendItem gridSendItem, ExceptionInterface exceptionListener) {
        try {
            // A hidden title draws nothing and adds no height; the rows then start right under the
            // headers.
            if (gridDetailTitle.isVisible()) {//表格内容可见
                GridTemplate gridTemplate = gridSendItem.getGridTemplate();
                List<GridDetailColumnCell> columnDetailCells = gridDetailTitle.getColumnTitleCell();
                // Pixel x of the next visible column; only visible columns advance it, so hidden
                // ones leave no gap.
                Float columnLeftPX = 0F;//列左边位置
                // Read once; every title cell is placed at this same top edge.
                Float sumHeaderHeight = gridTemplate.getSumHeaderHeight();//获取前表头数据高度累计
                for (GridDetailColumnCell gridDetailCell : columnDetailCells) { //将本表的所有列进行绘制
                    gridDetailCell.setParent(gridDetailTitle);
                    // Each cell's column name must resolve to a column, since isVisible is called
                    // on the result; an unknown name throws and ends the title row at that cell.
                    GridDetailColumn gridDetailColumn = getColumnByName(gridDetailCell.getColumn(), gridTemplate,
                            exceptionListener);//获取属于本列的明细
                    if (gridDetailColumn.isVisible()) {//列数据可见
                        // The default width is stored back on the column object, so
                        // drawDetailContent later sees the same width for that column and the rows
                        // line up under the title.
                        if (gridDetailColumn.getWidth() == null) switch (gridTemplate.getUnit()) {
                            case CM://判断打印单位为CM或INCH时,设置默认宽度或最小宽度
                                gridDetailColumn.setWidth((Float) GridDefaultValue.CMCONTENTWIDTH.getValue());
                                break;
                            case INCH:
                                gridDetailColumn.setWidth((Float) GridDefaultValue.INCHCONTENTWIDTH.getValue());
                                break;
                        }
                        // The default title height is stored too; it is also the value added to
                        // sumDetailHeight once all cells are drawn.
                        if (gridDetailTitle.getHeight() == null) switch (gridSendItem.getGridTemplate().getUnit()) {
                            case CM: //判断打印单位为CM或INCH时,设置默认高度或最小高度
                                gridDetailTitle.setHeight((Float) GridDefaultValue.CMTitleHeight.getValue());
                                break;
                            case INCH:
                                gridDetailTitle.setHeight((Float) GridDefaultValue.INCHTitleHeight.getValue());
                                break;
                        }
                        // Example: a 2.5 unit column becomes 2.5 * CMToPXRate pixels; the bitmap
                        // size is truncated to int, but columnLeftPX keeps the fraction.
                        Float columnWidthPX = gridDetailColumn.getWidth() * CMToPXRate;
                        Float columnHeightPX = gridDetailTitle.getHeight() * CMToPXRate;//*打印表标题
                        Bitmap columnBitmap = Bitmap.createBitmap(columnWidthPX.intValue(), columnHeightPX.intValue(),
                                Bitmap.Config.ARGB_8888);
                        Canvas columnBcanvas = new Canvas(columnBitmap);
                        if (gridDetailCell.isFreeCell()//判断列单元数据是否为自由绘制(不在本列的范围内绘制,可自由放置绘制位置)并且控件集合数据不为空
                                && (gridDetailCell.getControl() != null && gridDetailCell.getControl().size() > 0)) {
                            // The cell background is painted before the controls so they draw on
                            // top of it; white is used when no colour is set.
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            Integer cellBackColor = turnStringToColor(gridDetailCell.getBackColor(), exceptionListener);
                            paint.setColor(cellBackColor == null ? Color.WHITE : cellBackColor);//设置背景色
                            columnBcanvas.drawRect(new Rect(0, 0, columnBitmap.getWidth(), columnBitmap.getHeight()),
                                    paint);
                            for (GridReportControl gridReportControl : gridDetailCell.getControl()) {
                                gridReportControl.setParent(gridDetailCell);
                                // Index 0 again, because title cells are not tied to a record.
                                drawControl(columnBcanvas, CMToPXRate, gridReportControl, gridSendItem, 0,
                                        exceptionListener);
                            }
                        } else {
                            // A non-free cell becomes one StaticBox sized to the column width and
                            // title height in template units (drawControl applies CMToPXRate
                            // itself), so the cell's static text is shown with the cell's
                            // alignment, border and colours.
                            drawControl(columnBcanvas, CMToPXRate,
                                    turnCellToControl(gridDetailCell, gridDetailColumn.getWidth(),
                                    (gridDetailTitle.getHeight() == null ? 0
                                    : gridDetailTitle.getHeight()), GridControlType.StaticBox, exceptionListener),
                                    gridSendItem, 0, exceptionListener);
                        }
                        // Destination rectangle: x from columnLeftPX, y from the accumulated
                        // header height, same size as the column bitmap, so the copy is one to one
                        // with no scaling.
                        Float rectRight = columnLeftPX + columnWidthPX;
                        Float rectBottom = sumHeaderHeight + columnHeightPX;
                        Rect src = new Rect(0, 0, columnWidthPX.intValue(), columnHeightPX.intValue());
                        Rect dst = new Rect(columnLeftPX.intValue(), sumHeaderHeight.intValue(), rectRight.intValue(), rectBottom.intValue());
                        // Example: visible widths of 100 and 60 pixels place the columns at 0 to
                        // 100 and 100 to 160.
                        columnLeftPX = columnLeftPX + columnWidthPX;//计算下一列左边位置
                        canvas.drawBitmap(columnBitmap, src, dst, null);
                    }
                }
                //累加表格标题高度
                gridTemplate.setSumDetailHeight(gridTemplate.getSumDetailHeight() + gridDetailTitle.getHeight() * CMToPXRate);
            }
        } catch (Exception ex) {
            // A title failure is reported but the rows are still drawn; if it happened before the
            // title height was added, the rows move up into the title's place.
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, "DrawDetailTitle Failure:");
            }
        }
    }

    /**
     * 绘制明细表内容
     *
     * @param canvas            画布
     * @param CMToPXRate        模板每单位(CM或INCH)转PX的比率
     * @param gridDetailTitle   明细表内容实体
     * @param gridSendItem      传入的发送数据实体
     * @param index             明细记录集数据位置
     * @param exceptionListener 异常接口
     */
    private static void drawDetailContent(Canvas canvas, Float CMToPXRate, GridDetailColumnContent gridDetailTitle,
                                          GridSendItem gridSendItem, int index, ExceptionInterface exceptionListener) {
        // One call draws one record; its own try lets a failing row be reported by index while
        // later rows still draw.
        try {
            // A hidden content section draws no rows and adds no height for any index.
            if (gridDetailTitle.isVisible()) {
                GridTemplate gridTemplate = gridSendItem.getGridTemplate();
                List<GridDetailColumnCell> columnDetailCells = gridDetailTitle.getColumnContentCell();
                Float columnLeftPX = 0F;//列左边位置
                // Top of this row is all header height plus the title and every row drawn before
                // it. Example: headers of 100 px, a 30 px title and 30 px rows put row 0 at 130
                // and row 2 at 190.
                Float sumDetailHeight = gridTemplate.getSumHeaderHeight() + gridTemplate.getSumDetailHeight();//累计所有明细高度
                // A missing row height gets the same default as the title height and is written
                // back, matching what calculateHeight assumed; an unknown unit gives height 0,
                // which makes createBitmap throw for each row.
                if (gridDetailTitle.getHeight() == null) switch (gridTemplate.getUnit()) {
                    case CM: //判断打印单位为CM或INCH时,设置默认高度或最小高度
                        gridDetailTitle.setHeight((Float) GridDefaultValue.CMTitleHeight.getValue());
                        break;
                    case INCH:
                        gridDetailTitle.setHeight((Float) GridDefaultValue.INCHTitleHeight.getValue());
                        break;
                    default:
                        gridDetailTitle.setHeight(0F);
                        break;
                }
                for (GridDetailColumnCell gridDetailCell : columnDetailCells) { //将本表的所有列进行绘制
                    gridDetailCell.setParent(gridDetailTitle);
                    GridDetailColumn gridDetailColumn = getColumnByName(gridDetailCell.getColumn(), gridTemplate,
                            exceptionListener);//获取属于本列的明细
                    if (gridDetailColumn.isVisible()) {//列数据可见
                        // Same default-width rule as the title; normally the title already stored
                        // the width, unless the title is hidden.
                        if (gridDetailColumn.getWidth() == null) switch (gridTemplate.getUnit()) {
                            case CM://判断打印单位为CM或INCH时,设置默认宽度或最小宽度
                                gridDetailColumn.setWidth((Float) GridDefaultValue.CMCONTENTWIDTH.getValue());
                                break;
                            case INCH:
                                gridDetailColumn.setWidth((Float) GridDefaultValue.INCHCONTENTWIDTH.getValue());
                                break;
                        }
                        Float columnWidthPX = gridDetailColumn.getWidth() * CMToPXRate;
                        Float columnHeightPX = gridDetailTitle.getHeight() * CMToPXRate;//*打印表内容
                        Bitmap columnBitmap = Bitmap.createBitmap(columnWidthPX.intValue(), columnHeightPX.intValue(),
                                Bitmap.Config.ARGB_8888);
                        Canvas columnBcanvas = new Canvas(columnBitmap);
                        if (gridDetailCell.isFreeCell()//判断列单元数据是否为自由绘制(不在本列的范围内绘制,可自由放置绘制位置)并且控件集合数据不为空
                                && (gridDetailCell.getControl() != null && gridDetailCell.getControl().size() > 0)) {
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            Integer cellBackColor = turnStringToColor(gridDetailCell.getBackColor(), exceptionListener);
                            paint.setColor(cellBackColor == null ? Color.WHITE : cellBackColor);//设置背景色
                            columnBcanvas.drawRect(new Rect(0, 0, columnBitmap.getWidth(), columnBitmap.getHeight()),
                                    paint);//绘制矩形
                            for (GridReportControl gridReportControl : gridDetailCell.getControl()) {
                                gridReportControl.setParent(gridDetailCell);
                                // Free-cell controls get the row index, so a FieldBox or MemoBox
                                // inside reads this record; the column and the content section are
                                // also attached to each control.
                                gridReportControl.setDetailColumn(gridDetailColumn);
                                gridReportControl.setDetailColumnContent(gridDetailTitle);
                                drawControl(columnBcanvas, CMToPXRate, gridReportControl, gridSendItem, index,
                                        exceptionListener);
                            }
                        } else {
                            // A non-free cell becomes a FieldBox bound to the cell's DataField, so
                            // it shows the formatted value of that field for this row.
                            GridReportControl gridReportControl = turnCellToControl(gridDetailCell, gridDetailColumn.getWidth(),
                                    (gridDetailTitle.getHeight() == null ? 0 : gridDetailTitle.getHeight()),
                                    GridControlType.FieldBox, exceptionListener);
                            drawControl(columnBcanvas, CMToPXRate, gridReportControl, gridSendItem, index,
                                    exceptionListener);
                        }
                        Float rectRight = columnLeftPX + columnWidthPX;
                        // Rows keep the title's column x positions because both walk their cells
                        // in order and skip the same hidden columns, provided title and content
                        // list the same columns in the same order.
                        Float rectBottom = sumDetailHeight + columnHeightPX;
                        Rect src = new Rect(0, 0, columnWidthPX.intValue(), columnHeightPX.intValue());
                        Rect dst = new Rect(columnLeftPX.intValue(), sumDetailHeight.intValue(), rectRight.intValue(), rectBottom.intValue());
                        columnLeftPX = columnLeftPX + columnWidthPX;//计算下一列左边位置
                        canvas.drawBitmap(columnBitmap, src, dst, null);
                    }
                }
                //累加明细行高度
                gridTemplate.setSumDetailHeight(gridTemplate.getSumDetailHeight() + gridDetailTitle.getHeight() * CMToPXRate);
            }
        } catch (Exception ex) {
            // The failing index is included in the message so the broken record can be found.
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("DrawDetailContent(Index：%s) Failure:", index));
            }
        }
    }

    /**
     * 绘制页尾
     *
     * @param canvas            画布
     * @param CMToPXRate        模板每单位(CM或INCH)转PX的比率
     * @param gridSendItem      传入的发送数据实体
     * @param exceptionListener 异常接口
     */
    private static void drawFooterList(Canvas canvas, Float CMToPXRate, GridSendItem gridSendItem,
                                       ExceptionInterface exceptionListener) {
        try {
            GridTemplate gridTemplate = gridSendItem.getGridTemplate();
            List<GridReportFooter> gridReportFooters = gridTemplate.getReportFooter();
            if (gridReportFooters != null) {
                for (GridReportFooter gridReportFooter : gridReportFooters) {
                    // Hidden footers draw nothing and add nothing to sumFooterHeight.
                    if (gridReportFooter.isVisible()) {//列数据可见
                        Float rectLeft = 0F;//左边位置为0
                        // Footers start right below the headers, all detail rows and the footers
                        // drawn before them.
                        Float rectTop = gridTemplate.getSumHeaderHeight() + gridTemplate.getSumDetailHeight()
                                + gridTemplate.getSumFooterHeight();//顶边位置为页眉、表格与前页脚的累计高度
                        gridReportFooter.setParent(gridTemplate);//设置自己的父级
                        Float bwidthCM = gridTemplate.getPrinter().getWidth();//打印机纸宽度
                        // Footers fall back to the header default height, the same value
                        // calculateHeight counts for them.
                        Float bheightCM = gridReportFooter.getHeight() == null ?
                                (Float) GridDefaultValue.HeaderCMHeight.getValue() : gridReportFooter.getHeight();//未设置高度时使用默认高度
                        Float bwidthPX = bwidthCM * CMToPXRate;
                        Float bheightPX = bheightCM * CMToPXRate;
                        Bitmap bitmap = Bitmap.createBitmap(bwidthPX.intValue(), bheightPX.intValue(),
                                Bitmap.Config.ARGB_8888);//创建画布
                        Canvas bcanvas = new Canvas(bitmap);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        Integer footerBackColor = turnStringToColor(gridReportFooter.getBackColor(), exceptionListener);
                        paint.setColor(footerBackColor == null ? Color.WHITE : footerBackColor);//设置背景色
                        //绘制矩形
                        bcanvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
                        bcanvas.save();
                        bcanvas.restore();
                        if (gridReportFooter.getControl() != null) {
                            for (GridReportControl gridReportControl : gridReportFooter.getControl()) {
                                gridReportControl.setParent(gridReportFooter);//绘制本页脚的所有控件
                                // Index 0: like headers, footers are not tied to a record, so a
                                // FieldBox here reads the first detail row, while a SummaryBox
                                // sums over all rows.
                                drawControl(bcanvas, CMToPXRate, gridReportControl, gridSendItem, 0, exceptionListener);
                            }
                        }
                        Float rectRight = rectLeft + bwidthPX;
                        Float rectBottom = rectTop + bheightPX;
                        canvas.drawBitmap(bitmap, new Rect(0, 0, bwidthPX.intValue(), bheightPX.intValue()),
                                new Rect(rectLeft.intValue(), rectTop.intValue(),
                                rectRight.intValue(), rectBottom.intValue()),
                                null);//在画布中绘制页脚
                        // Only the footer sum grows here; the header and detail sums are final
                        // before footers start.
                        gridTemplate.setSumFooterHeight(gridTemplate.getSumFooterHeight() + bheightPX);
                    }
                }
            }
        } catch (Exception ex) {
            // Footer failures are reported; footers drawn before the failing one stay on the page.
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, "DrawFooterList Failure:");
            }
        }
    }

    /**
     * 绘制控件
     *
     * @param canvas            根画布
     * @param CMToPXRate        模板每单位(CM或INCH)转PX的比率
     * @param gridReportControl ReportControl控件
     * @param gridSendItem      传入的发送数据实体
     * @param index             明细记录集数据位置
     * @param exceptionListener 异常接口
     */
    private static void drawControl(Canvas canvas, Float CMToPXRate, GridReportControl gridReportControl,
                                    GridSendItem gridSendItem, int index, ExceptionInterface exceptionListener) {
        // Every failure inside one control is caught here and reported with the index and control
        // name, so the rest of the section keeps drawing.
        try {
            GridTemplate gridTemplate = gridSendItem.getGridTemplate();
            GridControlType gridControlType = gridReportControl.getType();
            // A control with no type draws nothing.
            if (gridControlType != null) {
                // Collects the border thickness on each side; drawControlBorder fills it and the
                // text positioning reads it, so the border must be drawn before the text.
                GridControlText gridControlText = new GridControlText();//文本位置
                //取得各控件基础参数
                Float controlWidth = gridReportControl.getWidth() == null ? 0 : gridReportControl
                        .getWidth();//控件默认为0的宽度
                Float controlHeight = gridReportControl.getHeight() == null ?
                        0 : gridReportControl.getHeight();//控件默认为0的高度
                Float offsetLeft = gridReportControl.getLeft() == null ? 0 : gridReportControl.getLeft();//控件左边偏移
                Float offsetTop = gridReportControl.getTop() == null ? 0 : gridReportControl
                        .getTop();//控件顶边偏移
                // BackStyle falls back to a template default; only Normal paints a background in
                // drawControlBackground.
                GridBackStyle gridBackStyle = gridReportControl.getBackStyle() == null ?
                        (GridBackStyle) GridDefaultValue.BackStyle.getValue() : gridReportControl.getBackStyle();//获取控件背景风格
                GridBorder gridControlBorder = gridReportControl.getBorder();//文本边框风格

                // All four values are converted to pixels once; offsets are relative to the
                // section or cell bitmap passed as canvas, not to the page.
                Float controlWidthPX = controlWidth * CMToPXRate;//*从报表模板中取得模板单位的文本框宽度,再乘每单位转PX的比率
                Float controlHeightPX = controlHeight * CMToPXRate;
                Float offsetLeftPX = offsetLeft * CMToPXRate;//左偏移量(避免以后各处乘)
                Float offsetTopPX = offsetTop * CMToPXRate;//顶偏移量(避免以后各处乘)

                // Text branches leave these null and get their bitmap after the switch; Line and
                // Barcode build the final bitmap inside their own branch.
                Canvas controlCanvas = null;//声明内容位图画布
                Bitmap controlBitmap = null;
                String controlTextContent = null;//文本内容值
                switch (gridControlType) {
                    case StaticBox://静态文本框控件
                        // A named parameter takes precedence over the control's literal text; if
                        // the parameter is unknown or has no value, the text stays null and only
                        // background and border are drawn.
                        if (gridReportControl.getParameter() != null) {// 参数值控件处理
                            GridParameter gridParameter = getParameterByName(gridReportControl.getParameter(),
                                    gridTemplate, exceptionListener);
                            if (gridParameter != null) {
                                // Parameter values come from the master data, not the detail rows,
                                // so the record index plays no part here.
                                Object fieldValue = getValueByParameter(gridParameter.getName(), gridSendItem,
                                        exceptionListener);//根据参数名获取到值
                                if (fieldValue != null) {
                                    String format = gridParameter.getFormat();//获取需要格式化格式串
                                    // Without a declared type the value is printed with
                                    // toString().
                                    GridDataType dataType = gridParameter.getDataType() == null ? GridDataType.String
                                            : gridParameter.getDataType();
                                    switch (dataType) {
                                        case DateTime:
                                            // DateTime accepts a Date as is, converts a String
                                            // only when GridAcceptDate.getTypeByStr finds a type
                                            // for it, and reads a Long as epoch milliseconds; any
                                            // other type becomes null and prints nothing.
                                            if (!(fieldValue instanceof Date)) {
                                                if (fieldValue instanceof String) {
                                                    GridAcceptDate acceptDate = GridAcceptDate.getTypeByStr(fieldValue.toString());
                                                    if (acceptDate != null)
                                                        fieldValue = turnStringToDate(acceptDate, fieldValue.toString(),
                                                                exceptionListener);
                                                } else if (fieldValue instanceof Long) {
                                                    fieldValue = new Date((Long) fieldValue);
                                                } else fieldValue = null;
                                            }
                                            if (fieldValue != null && format != null) {
                                                // Example: the template pattern "HH:mm:ss.fff"
                                                // becomes "HH:mm:ss.SSS", the SimpleDateFormat
                                                // letters for milliseconds.
                                                if (format.contains(".fff"))
                                                    format = format.replace(".fff", ".SSS");//用JAVA规格可接受格式代替
                                                controlTextContent = turnDateByFormat((Date) fieldValue, format,
                                                        exceptionListener);
                                            } else if (fieldValue != null) {
                                                controlTextContent = turnDateByFormat((Date) fieldValue,
                                                        (String) GridDefaultValue.DateFormat.getValue(),
                                                        exceptionListener);//默认格式化(日期时间)
                                            }
                                            break;
                                        case Float:
                                            // Float values are formatted through their string
                                            // form, e.g. 3.456 with "0.00" gives "3.46".
                                            if (format != null)
                                                controlTextContent = turnNumberByFormat(fieldValue, format,
                                                        exceptionListener);
                                            else controlTextContent = fieldValue.toString();
                                            break;
                                        case Integer:
                                            // Integer parses the string form as an int first, so a
                                            // value such as "12.5" throws and the whole control is
                                            // skipped through the outer catch.
                                            if (format != null)
                                                controlTextContent = turnNumberByFormat(Integer.valueOf(fieldValue.toString()),
                                                        format, exceptionListener);
                                            else controlTextContent = fieldValue.toString();
                                            break;
                                        // Formats take the form "trueText:falseText";
                                        // turnBoolanByFormat decides which values count as true.
                                        case Boolean:
                                            if (format == null) {
                                                controlTextContent = turnBoolanByFormat(fieldValue, "是:否",
                                                        exceptionListener);//如无格式,给予默认格式
                                            } else {
                                                controlTextContent = turnBoolanByFormat(fieldValue, format,
                                                        exceptionListener);
                                            }
                                            break;
                                        default:
                                            controlTextContent = fieldValue.toString();
                                            break;
                                    }
                                }
                            }
                        } else {
                            // Without a parameter the static text is shown as is; a null text
                            // leaves an empty box.
                            controlTextContent = gridReportControl.getText();//取得控件的文本值
                        }
                        break;
                    // Only RowNo is handled; other system variables leave the text null.
                    case SystemVarBox://系统变量控件处理
                        switch (gridReportControl.getSystemVar()) {
                            case RowNo:
                                // Rows are numbered from 1, so index 0 prints "1"; header and
                                // footer controls are always passed 0 and so print 1.
                                controlTextContent = (index + 1) + "";//使用明细序号
                                break;
                        }
                        break;
                    case FieldBox: {//字段值控件处理
                        // DataField names the recordset field; its DBFieldName, when set, is the
                        // name used for the value lookup, otherwise its Name.
                        DetailRecodeSetField gridRecoSetField = getFieldByName(gridReportControl.getDataField(),
                                gridTemplate, exceptionListener);
                        if (gridRecoSetField != null) {
                            Object fieldValue = getValueByField(gridRecoSetField.getDBFieldName() == null ?
                                    gridRecoSetField.getName() : gridRecoSetField.getDBFieldName(), gridSendItem,
                                    index, exceptionListener);//根据控件的字段属性获取到值
                            // A missing field definition or value leaves the text null, so an
                            // empty box is drawn.
                            if (fieldValue != null) {
                                String format = gridRecoSetField.getFormat();//获取需要格式化格式串
                                GridDataType dataType = gridRecoSetField.getType() == null ?
                                        GridDataType.String : gridRecoSetField.getType();
                                switch (dataType) {
                                    case DateTime:
                                        if (!(fieldValue instanceof Date)) {
                                            if (fieldValue instanceof String) {
                                                GridAcceptDate acceptDate = GridAcceptDate.getTypeByStr(fieldValue.toString());
                                                if (acceptDate != null)
                                                    fieldValue = turnStringToDate(acceptDate, fieldValue.toString(),
                                                            exceptionListener);
                                            } else if (fieldValue instanceof Long)
                                                fieldValue = new Date((Long) fieldValue);
                                            else fieldValue = null;
                                        }
                                        if (fieldValue != null && format != null) {
                                            if (format.contains(".fff")) format = format.replace(".fff", ".SSS");//用JAVA规格可接受格式代替
                                            controlTextContent = turnDateByFormat((Date) fieldValue, format, exceptionListener);
                                        } else if (fieldValue != null)
                                            controlTextContent = turnDateByFormat((Date) fieldValue,
                                                    (String) GridDefaultValue.DateFormat.getValue(),
                                                    exceptionListener);//默认格式化(日期时间)
                                        break;
                                    case Float:
                                    // Unlike the parameter path, Integer fields are formatted
                                    // through Double as well, so "12.5" is accepted and rounded by
                                    // the format.
                                    case Integer:
                                        if (format != null)
                                            controlTextContent = turnNumberByFormat(fieldValue, format,
                                                    exceptionListener);
                                        else controlTextContent = fieldValue.toString();
                                        break;
                                    case Boolean:
                                        if (format == null) {
                                            controlTextContent = turnBoolanByFormat(fieldValue, "是:否",
                                                    exceptionListener);//如无格式,给予默认格式
                                        } else {
                                            controlTextContent = turnBoolanByFormat(fieldValue, format,
                                                    exceptionListener);
                                        }
                                        break;
                                    default:
                                        controlTextContent = fieldValue.toString();
                                        break;
                                }
                            }
                        }
                        break;
                    }
                    case SummaryBox: {//汇总值控件处理
                        // DataField holds either one field name or an expression over several
                        // field names.
                        String fieldNames = gridReportControl.getDataField();//获取运算控件字段名{或运算表达式}
                        // The character class holds '*' to '/' as a range, which covers * + , - .
                        // /, plus ( ) ? : = < >; a plain name such as "Amount" gives one token,
                        // while "Qty*Price" gives two.
                        String[] needParseFields = fieldNames.split("[*-/+()?:=<>]");
                        // Starts as "0" so a field that is not found still prints zero.
                        controlTextContent = "0"; //数字类型默认值
                        // A single token sums that field over every detail row through
                        // sumFieldValue.
                        if (needParseFields.length == 1) {
                            DetailRecodeSetField gridRecoSetField = getFieldByName(needParseFields[0], gridTemplate,
                                    exceptionListener);//获取控件的字段属性对象实体
                            if (gridRecoSetField != null) {
                                Object fieldValue = sumFieldValue(gridRecoSetField.getDBFieldName() == null ?
                                        gridRecoSetField.getName() : gridRecoSetField.getDBFieldName(), gridSendItem,
                                        exceptionListener);//根据控件的字段属性获取到值
                                // With a format, the sum is printed through DecimalFormat for
                                // numeric and String types; a DateTime or Boolean field with a
                                // format prints nothing.
                                if (fieldValue != null && gridRecoSetField.getFormat() != null) {
                                    GridDataType dataType = gridRecoSetField.getType() == null ?
                                            GridDataType.String : gridRecoSetField.getType();
                                    switch (dataType) {
                                        case String:
                                        case Double:
                                        case Float:
                                        case Long:
                                        case Integer:
                                            DecimalFormat df = new DecimalFormat(gridRecoSetField.getFormat());
                                            controlTextContent = df.format(Double.valueOf(fieldValue.toString()));
                                            break;
                                        default:
                                            controlTextContent = null;
                                            break;
                                    }
                                } else {
                                    // Without a format the sum prints in Java's default form, e.g.
                                    // the Double 12.0 as "12.0".
                                    controlTextContent = fieldValue != null ? fieldValue.toString() : null;
                                }
                            }
                        } else if (needParseFields.length > 1) {
                            Object fieldValue = sumFieldsValue(fieldNames, gridSendItem, exceptionListener);
                            if (fieldValue != null) controlTextContent = fieldValue.toString();
                        }
                        break;
                    }
                    case MemoBox:
                        // MemoBox text may embed a parameter or a field expression;
                        // getControlValue resolves it for this record.
                        controlTextContent = getControlValue(gridReportControl, gridTemplate, gridSendItem, index, exceptionListener);
                        break;
                    case Line://描线控件处理
                        // Extra horizontal room at each end so the ends of a thick sloped line are
                        // not cut off by the bitmap edge.
                        Float lineOutLength = 0F;//线因线宽在两端延伸出的长度
                        Boolean lineU2D = gridReportControl.getU2D();//描线方向(上到下)
                        Boolean lineL2R = gridReportControl.getL2R();//描线方向(左到右)
                        GridControlPen gridControlPen = gridReportControl.getPen() == null ?
                                (GridControlPen) GridDefaultValue.BorderPen.getValue() : gridReportControl.getPen();//描线线笔
                        GridPenStyle linePenStyle = gridControlPen.getStyle() == null ?
                                GridPenStyle.Line : gridControlPen.getStyle();//描线所需要的线笔风格
                        Paint paincControlLine = new Paint(Paint.ANTI_ALIAS_FLAG);
                        // Pen width times LineRate gives pixels; the width is not multiplied by
                        // CMToPXRate.
                        Float LineWidthPX = (gridControlPen.getWidth() == null ?
                                (Float) GridDefaultValue.LinePenSize.getValue() : gridControlPen.getWidth())
                                * (Float) GridDefaultValue.LineRate.getValue();
                        // A horizontal line (height 0) needs no extension; a sloped line gets
                        // sin(slope angle) times the line width.
                        if (controlHeightPX != 0) lineOutLength = getLineOutLength(controlHeightPX, controlWidthPX,
                                LineWidthPX, exceptionListener);
                        controlHeightPX = controlHeightPX + LineWidthPX;//将线宽加入控件高度
                        offsetTopPX = offsetTopPX - LineWidthPX / 2;//顶偏移上移半个线宽
                        paincControlLine.setStrokeWidth(LineWidthPX);
                        paincControlLine
                                .setColor(turnStringToColor((gridControlPen.getColor() == null ?
                                        (String) GridDefaultValue.LinePenColor.getValue() : gridControlPen.getColor()),
                                        exceptionListener));//设置线笔颜色
                        float lineLeft;//起点X坐标
                        float lineRight;//终点X坐标
                        float lineTop;//起点Y坐标
                        float lineBottom;//终点Y坐标
                        // Both branches span x from lineOutLength to width plus lineOutLength;
                        // only the vertical ends differ. L2R false with U2D unset or true starts
                        // at the bottom, as does L2R unset or true with U2D false; the other
                        // combinations start at the top.
                        if (lineL2R != null && !lineL2R) {//线方向从右到左
                            lineLeft = 0 + lineOutLength;
                            lineRight = controlWidthPX + lineOutLength;
                            if (lineU2D == null || lineU2D) {//从左下到右上
                                lineTop = controlHeightPX - LineWidthPX / 2;
                                lineBottom = LineWidthPX / 2;
                            } else {//从左上到右下
                                lineTop = LineWidthPX / 2;
                                lineBottom = controlHeightPX - LineWidthPX / 2;
                            }
                        } else {//线方向从左到右
                            lineLeft = 0 + lineOutLength;
                            lineRight = controlWidthPX + lineOutLength;
                            if (lineU2D != null && !lineU2D) {//从左下到右上
                                lineTop = controlHeightPX - LineWidthPX / 2;
                                lineBottom = LineWidthPX / 2;
                            } else {//从左上到右下
                                lineTop = LineWidthPX / 2;
                                lineBottom = controlHeightPX - LineWidthPX / 2;
                            }
                        }
                        // Only the bitmap width grows by two extensions; offsetLeftPX is
                        // unchanged, so the line is drawn shifted right by one extension.
                        controlWidthPX = controlWidthPX + lineOutLength * 2;
                        controlBitmap = Bitmap.createBitmap(controlWidthPX.intValue(), controlHeightPX.intValue(),
                                Bitmap.Config.ARGB_8888);//创建画布
                        controlCanvas = new Canvas(controlBitmap);
                        // Dash patterns are multiples of the stroke width w: Dot is w on and w
                        // off, Dash 3w/w, DashDot 3w,w,w,w, and DashDotDot adds another w,w pair,
                        // all with phase 1.
                        switch (linePenStyle) {//根据pen的风格对图片进行填充
                            case Line://绘制实线
                                controlCanvas.drawLine(lineLeft, lineTop, lineRight, lineBottom, paincControlLine);
                                break;
                            case Dot://绘制点线
                                paincControlLine.setPathEffect(new DashPathEffect(new float[]{LineWidthPX, LineWidthPX}, 1));
                                paincControlLine.setStyle(Paint.Style.FILL);
                                controlCanvas.drawLine(lineLeft, lineTop, lineRight, lineBottom, paincControlLine);
                                break;
                            case Dash://绘制虚线
                                paincControlLine.setPathEffect(new DashPathEffect(new float[]{LineWidthPX * 3, LineWidthPX}, 1));
                                paincControlLine.setStyle(Paint.Style.FILL);
                                controlCanvas.drawLine(lineLeft, lineTop, lineRight, lineBottom, paincControlLine);
                                break;
                            case DashDot: //绘制点划线
                                paincControlLine.setPathEffect(new DashPathEffect(new float[]{LineWidthPX * 3, LineWidthPX, LineWidthPX, LineWidthPX}, 1));
                                paincControlLine.setStyle(Paint.Style.FILL);
                                controlCanvas.drawLine(lineLeft, lineTop, lineRight, lineBottom, paincControlLine);
                                break;
                            case DashDotDot://绘制双点划线
                                paincControlLine.setPathEffect(new DashPathEffect(new float[]{LineWidthPX * 3, LineWidthPX, LineWidthPX, LineWidthPX, LineWidthPX, LineWidthPX}, 1));
                                paincControlLine.setStyle(Paint.Style.FILL);
                                controlCanvas.drawLine(lineLeft, lineTop, lineRight, lineBottom, paincControlLine);
                                break;
                        }
                        controlCanvas.save();
                        controlCanvas.restore();
                        break;
                    case Barcode:
                        // The barcode bitmap has the control's full size; background and border
                        // are drawn under the code, then createBarcode sizes the code from this
                        // canvas.
                        controlBitmap = Bitmap.createBitmap(controlWidthPX.intValue(), controlHeightPX.intValue(),
                                Bitmap.Config.ARGB_8888);//创建画布
                        controlCanvas = new Canvas(controlBitmap);
                        drawControlBackground(controlCanvas, controlWidthPX, controlHeightPX, gridBackStyle, gridReportControl, exceptionListener);//*绘制背景色
                        drawControlBorder(controlCanvas, controlWidthPX, controlHeightPX, gridControlBorder, gridSendItem, gridControlText, gridReportControl, exceptionListener);//*绘制边框
                        createBarcode(controlCanvas, gridReportControl, gridTemplate, gridSendItem, index, exceptionListener);//绘制条码
                        break;
                }
                if (controlHeightPX > 0 && controlWidthPX > 0 //结构不小于0,防止空位图绘制(空位图会抛异常)
                        && gridControlType != GridControlType.Line && gridControlType != GridControlType.Barcode)//条码、描线特殊处理,不需单独处理边框
                {
                    // Text controls get a fresh bitmap of the control size and are painted as
                    // background, then border, then text, so the text lands over both and is
                    // offset by the border widths.
                    controlBitmap = Bitmap.createBitmap(controlWidthPX.intValue(), controlHeightPX.intValue(),
                            Bitmap.Config.ARGB_8888);//创建画布
                    controlCanvas = new Canvas(controlBitmap);
                    drawControlBackground(controlCanvas, controlWidthPX, controlHeightPX, gridBackStyle,
                            gridReportControl, exceptionListener);//*绘制背景色
                    drawControlBorder(controlCanvas, controlWidthPX, controlHeightPX, gridControlBorder,
                            gridSendItem, gridControlText, gridReportControl, exceptionListener);//*绘制边框
                    // A null text still leaves the background and border, e.g. an unresolved
                    // parameter shows an empty framed box.
                    if (controlTextContent != null) {
                        GridFont gridFont = gridReportControl.getFont();
                        String controlFontColor = gridReportControl.getForeColor() == null ?
                                (String) GridDefaultValue.TextColor.getValue() : gridReportControl.getForeColor();
                        // Font size is stored times 10000; the division runs on a Long and
                        // truncates, e.g. 105000 becomes 10 before PTToPXRate is applied.
                        Long FontPoint = gridFont.getSize();
                        Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
                        brush.setTextSize(FontPoint / 10000 / (Float) GridDefaultValue.PTToPXRate.getValue());//*将GridFont的点大小换算为PX大小（字体大小*10000）
                        if (gridFont.getBold() != null && gridFont.getBold()) {
                            brush.setFakeBoldText(true);//手动粗体
                        }
                        if (gridFont.getItalic() != null && gridFont.getItalic()) {
                            // A negative skew slants the glyph tops to the right to imitate
                            // italics.
                            brush.setTextSkewX(-0.5f);//手动斜体
                        }
                        brush.setTextAlign(Paint.Align.LEFT);//设置默认文字靠左
                        Rect rect = new Rect();//获取绘制文字时文字的范围
                        // Bounds are relative to the baseline: top is negative (the ascent) and
                        // bottom is positive (the descent).
                        brush.getTextBounds(controlTextContent, 0, controlTextContent.length(), rect);//获取字符串范围(String,起始位置索引,长度,范围对象)
                        brush.setColor(turnStringToColor(controlFontColor, exceptionListener));//设置字体颜色
                        int DrawTopOffset = -rect.top;//基线以上的文字高度
                        // Example: bounds top -20 and bottom 5 give DrawTopOffset 20 and
                        // DrawTextFix 20 - 25/2 = 8, so a baseline 8 px below the middle roughly
                        // centres the 25 px tall glyph box.
                        int DrawTextFix = DrawTopOffset - (rect.bottom + DrawTopOffset) / 2;//使文字垂直居中的基线偏移
                        // Any value other than MiddleRight and MiddleCenter falls into the default
                        // branch with left-aligned text.
                        switch (gridReportControl.getTextAlign())
                        {
                            default://Near
                                // Default branch: start after the left border, put the baseline at
                                // the vertical middle, then shift by the paddings as given,
                                // without PaddingRate.
                                controlCanvas.translate(0.0f + gridControlText.getLeft(),//X轴偏移(左边框宽度)
                                        controlHeightPX / 2 + DrawTextFix);//Y轴偏移到中线位置
                                controlCanvas.translate(gridReportControl.getPaddingLeft(), 0);//左边距
                                controlCanvas.translate(0, gridReportControl.getPaddingTop());//上边距
                                controlCanvas.translate(0, -gridReportControl.getPaddingBottom());//下边距
                                break;
                            case MiddleRight://靠右
                                // MiddleRight: the vertical middle also counts the top border; x
                                // moves so the text ends at the right edge, less the right padding
                                // scaled by PaddingRate; top and bottom paddings are both added
                                // downwards.
                                controlCanvas.translate(0.0f + gridControlText.getLeft(), (controlHeightPX +
                                        gridControlText.getTop()) / 2 + DrawTextFix);
                                controlCanvas.translate(controlWidthPX - rect.width(), 0);//x轴偏移控件宽度,-文本绘制宽度
                                controlCanvas.translate(-gridReportControl.getPaddingRight()
                                        * (Float) GridDefaultValue.PaddingRate.getValue(), 0);//右边距
                                controlCanvas.translate(0, gridReportControl.getPaddingBottom()
                                        * (Float) GridDefaultValue.PaddingRate.getValue());//下边距
                                controlCanvas.translate(0, gridReportControl.getPaddingTop()
                                        * (Float) GridDefaultValue.PaddingRate.getValue());//上边距
                                break;
                            case MiddleCenter://居中
                                // MiddleCenter centres on the control's midpoint through
                                // Paint.Align.CENTER; borders and paddings are not considered.
                                brush.setTextAlign(Paint.Align.CENTER);//更改页面坐标,使坐标为中点
                                controlCanvas.translate(controlWidthPX / 2, controlHeightPX / 2 + DrawTextFix);
                                break;
                        }
                        // Draws at the translated origin; the text is not wrapped, and only the
                        // bitmap edge clips it.
                        controlCanvas.drawText(controlTextContent, 0, 0, brush);//绘制文本
                    }
                    controlCanvas.save();
                    controlCanvas.restore();
                }
                // Copies the control bitmap one to one to its offset on the parent canvas; for
                // Line this uses the widened size and the raised top offset.
                if (controlBitmap != null && controlCanvas != null)
                    canvas.drawBitmap(controlBitmap,
                            new Rect(0, 0, controlWidthPX.intValue(), controlHeightPX.intValue()),
                            new Rect(offsetLeftPX.intValue(), offsetTopPX.intValue(), offsetLeftPX.intValue()
                                    + controlWidthPX.intValue(), offsetTopPX.intValue() + controlHeightPX
                                    .intValue()), null);//在画布中绘制内容
            }
        } catch (Exception ex) {
            // Index and control name go into the message, since header and footer controls all
            // report index 0.
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("DrawControl(Index:%s,Label:%s) Failure:",
                        index, gridReportControl.getName()));
            }
        }
    }

    /**
     * 绘制控件的背景色
     *
     * @param canvas            画布
     * @param controlWidthPX    控件宽度
     * @param controlHeightPX   控件高度
     * @param gridBackStyle     GridBackStyle
     * @param gridReportControl ReportControl控件
     * @param exceptionListener 异常接口
     */
    private static void drawControlBackground(Canvas canvas, Float controlWidthPX, Float controlHeightPX,
                                              GridBackStyle gridBackStyle, GridReportControl gridReportControl,
                                              ExceptionInterface exceptionListener) {
        // A null style draws nothing; only Normal with a back colour fills, otherwise the control
        // stays transparent and the section colour shows through.
        if (gridBackStyle != null) {
            try {
                switch (gridBackStyle) {
                    case Normal:
                        String controlBackColor = gridReportControl.getBackColor();
                        if (controlBackColor != null) {
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            // A non-hex colour string becomes white here through
                            // turnStringToColor.
                            paint.setColor(turnStringToColor(controlBackColor, exceptionListener));//设置背景色
                            canvas.drawRect(new Rect(0, 0, controlWidthPX.intValue(), controlHeightPX.intValue()),
                                    paint);//绘制背景矩形
                            canvas.save();
                        }
                        break;
                }
            } catch (Exception ex) {
                if (exceptionListener != null) {
                    exceptionListener.Exception(ex, String.format("DrawControlBackground(Control:%s) Failure:",
                            gridReportControl.getName()));
                }
            }
        }
    }

    /**
     * 绘制控件的边框
     *
     * @param canvas            画布
     * @param controlWidthPX    控件宽度
     * @param controlHeightPX   控件高度
     * @param gridControlBorder GridBorder
     * @param gridSendItem      gridSendItem
     * @param gridControlText   控件的文本对象（记录各边边框占用的宽度）
     * @param gridReportControl ReportControl控件
     * @param exceptionListener 异常接口
     */
    private static void drawControlBorder(Canvas canvas, Float controlWidthPX, Float controlHeightPX,
                                          GridBorder gridControlBorder, GridSendItem gridSendItem,
                                          GridControlText gridControlText, GridReportControl gridReportControl,
                                          ExceptionInterface exceptionListener) {
        // No border object means no lines and zero text insets.
        if (gridControlBorder != null) {
            try {
                String controlBorderStyles = gridControlBorder.getStyles();//取得外边框风格
                String controlInnerStyles = gridControlBorder.getInnerStyles();//取得内边框风格
                Float controlLineL = 0F;//绘制的左边大小(默认为0)
                Float controlLineT = 0F;//绘制的顶边大小(默认为0)
                Float controlLineR = 0F;//绘制的右边大小(默认为0)
                Float controlLineB = 0F;//绘制的下边大小(默认为0)
                if (controlBorderStyles != null) {
                    // Square brackets are removed and the rest is split on '|' (the class [|]
                    // matches a literal bar), e.g. "[DrawLeft|DrawTop]" gives DrawLeft and
                    // DrawTop; other names match no case and draw nothing.
                    String[] lineStyleList = controlBorderStyles.replace("[", "").replace("]", "").split("[|]");
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    GridControlPen gridControlPen = gridControlBorder.getPen() == null ?
                            (GridControlPen) GridDefaultValue.BorderPen.getValue() : gridControlBorder.getPen();//获取控件边框线
                    // Pen width times BorderRate gives pixels; like line widths it is not scaled
                    // by CMToPXRate.
                    Float LineWidthPX = (gridControlPen.getWidth() == null ?
                            (Float) GridDefaultValue.BorderPenWidth.getValue() : gridControlPen.getWidth())
                            * (Float) GridDefaultValue.BorderRate.getValue();//线宽乘以边框比率
                    paint.setStrokeWidth(LineWidthPX);
                    paint.setColor(turnStringToColor((gridControlPen.getColor() == null ?
                            (String) GridDefaultValue.BorderPenColor.getValue() : gridControlPen.getColor()),
                            exceptionListener));//设置线笔颜色
                    for (String lineStyle : lineStyleList)//侦测描边风格(包括四种不同描边风格)
                    {
                        switch (lineStyle) {
                            case "DrawLeft":
                                controlLineL = LineWidthPX;//更新绘制的左边大小
                                // Each outer edge is stroked on a centre line half a width inside
                                // the bitmap, so the full stroke stays visible; the width is
                                // recorded as that side's text inset.
                                canvas.drawLine(LineWidthPX / 2, 0, LineWidthPX / 2, controlHeightPX, paint);
                                gridControlText.setLeft(LineWidthPX);
                                break;
                            case "DrawTop":
                                controlLineT = LineWidthPX;//更新绘制的顶边大小
                                canvas.drawLine(0, LineWidthPX / 2, controlWidthPX, LineWidthPX / 2, paint);
                                gridControlText.setTop(LineWidthPX);
                                break;
                            case "DrawRight":
                                controlLineR = LineWidthPX;//更新绘制的右边大小
                                canvas.drawLine(controlWidthPX - LineWidthPX / 2, 0, controlWidthPX - LineWidthPX / 2,
                                        controlHeightPX, paint);
                                gridControlText.setRight(LineWidthPX);
                                break;
                            case "DrawBottom":
                                controlLineB = LineWidthPX;//更新绘制的下边大小
                                canvas.drawLine(0, controlHeightPX - LineWidthPX / 2, controlWidthPX, controlHeightPX - LineWidthPX
                                        / 2, paint);
                                gridControlText.setBottom(LineWidthPX);
                                break;
                        }
                    }
                }
                // Inner lines sit inside the outer ones and start from the outer widths recorded
                // above, so the outer styles must be processed first.
                if (controlInnerStyles != null) {
                    String[] lineStyleList = controlInnerStyles.replace("[", "").replace("]", "").split("[|]");
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    GridControlPen gridControlPen = gridControlBorder.getInnerPen() == null ?
                            (GridControlPen) GridDefaultValue.BorderPen.getValue() : gridControlBorder.getInnerPen();//获取控件内边框线
                    Float LineWidthPX = (gridControlPen.getWidth() == null ?
                            (Float) GridDefaultValue.BorderPenWidth.getValue() : gridControlPen.getWidth())
                            * (Float) GridDefaultValue.BorderRate.getValue();//线宽乘以边框比率
                    paint.setStrokeWidth(LineWidthPX);
                    paint.setColor(turnStringToColor((gridControlPen.getColor() == null ?
                            (String) GridDefaultValue.BorderPenColor.getValue() : gridControlPen.getColor()),
                            exceptionListener));//设置线笔颜色
                    for (String lineStyle : lineStyleList)//侦测描边风格(包括四种不同描边风格)
                    {
                        switch (lineStyle) {
                            case "DrawLeft":
                                // Example: outer left and top borders of 2 px put an inner left
                                // line at x 2, running from y 2 down to the bottom less any outer
                                // bottom width.
                                canvas.drawLine(controlLineL, controlLineT, controlLineL, controlHeightPX - controlLineB,
                                        paint);
                                // Inner widths add to the insets; a style repeated in the list
                                // adds its width again each time.
                                gridControlText.setLeft(gridControlText.getLeft() + LineWidthPX);
                                break;
                            case "DrawTop":
                                canvas.drawLine(controlLineL, controlLineT, controlWidthPX - controlLineR, controlLineT,
                                        paint);
                                gridControlText.setTop(gridControlText.getTop() + LineWidthPX);
                                break;
                            case "DrawRight":
                                // Right and bottom inner lines are moved in by a further full
                                // inner width from the outer edge.
                                canvas.drawLine(controlWidthPX - controlLineR - LineWidthPX, controlLineT, controlWidthPX
                                        - controlLineR - LineWidthPX, controlHeightPX - controlLineB, paint);
                                gridControlText.setRight(gridControlText.getRight() + LineWidthPX);
                                break;
                            case "DrawBottom":
                                canvas.drawLine(controlLineL, controlHeightPX - controlLineB - LineWidthPX, controlWidthPX
                                        - controlLineR, controlHeightPX - controlLineB - LineWidthPX, paint);
                                gridControlText.setBottom(gridControlText.getBottom() + LineWidthPX);
                                break;
                        }
                    }
                }
                canvas.save();
                canvas.restore();
            } catch (Exception ex) {
                if (exceptionListener != null) {
                    exceptionListener.Exception(ex, String.format("DrawControlBorder(Control:%s) Failure:",
                            gridReportControl.getName()));
                }
            }
        }
    }

    /**
     * 求所有明细记录指定字段的和值
     *
     * @param fieldName 字段名
     * @param sendItem  传入的发送数据实体
     * @return 返回所有明细记录指定字段的和值，非数值返回0
     */
    private static Object sumFieldValue(String fieldName, GridSendItem sendItem, ExceptionInterface exceptionListener) {
        // Accumulates as Double; the early exit returns Integer 0, so callers only rely on
        // toString().
        Double result = 0.0;
        try {
            // No field name or no detail data gives 0.
            if (fieldName == null || sendItem.getDetailedData() == null) return 0;
            List<Map> repeaters = sendItem.getDetailedData();
            for (int index = 0; index < repeaters.size(); index++) {
                Object fieldValue = getValueByField(fieldName, sendItem, index, exceptionListener);
                // A missing value counts as 0.
                if (fieldValue == null) fieldValue = 0;
                boolean isNum = isNumber(fieldValue.toString(), exceptionListener);
                // A single non-numeric value makes the whole sum 0, not just that row's share.
                if (!isNum) return 0;
                // Each step adds through BigDecimal and converts back to double.
                result = new BigDecimal(result).add(new BigDecimal(fieldValue.toString())).doubleValue();
            }
        } catch (Exception ex) {
            // On an exception the rows summed so far are returned after reporting.
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("SumFieldValue(%s) Failure:", fieldName));
            }
        }
        return result;
    }

    /**
     * 几个字段通过表达式的结果总和值
     *
     * @param expression 表达式，如 a*b+c
     * @param sendItem   传入的发送数据实体
     * @return 返回几个字段通过表达式的总和值，非数值返回0
     */
    private static Object sumFieldsValue(String expression, GridSendItem sendItem,
                                         ExceptionInterface exceptionListener) {

        // Results are added as float, which keeps about seven significant digits.
        float result = 0.0f;
        try {
            // An empty expression or no detail data gives Integer 0.
            if (StringUtil.isEmpty(expression) || sendItem.getDetailedData() == null) return 0;
            List<Map> repeaters = sendItem.getDetailedData();
            // Same separator class as the SummaryBox check; empty tokens, e.g. from a leading "(",
            // are skipped below.
            String[] needParseFields = expression.split("[*-/+()?:=<>]");//获取模板参数名列表
            for (int index = 0; index < repeaters.size(); index++) {
                // Each row starts from a fresh copy of the expression.
                String resultStr = new String(expression);
                for (String field : needParseFields) {
                    if (field.isEmpty()) continue;
                    Object fieldValue = getValueByField(field, sendItem, index, exceptionListener);
                    if (fieldValue == null) fieldValue = "0";
                    // Null or non-numeric values become "0", so that row is evaluated with the
                    // field as zero.
                    Object replace = isNumber(fieldValue.toString(), exceptionListener) ? fieldValue : "0";
                    // Text replacement of every occurrence: field names must not be contained in
                    // one another, since with fields "a" and "ab", replacing "a" also rewrites the
                    // start of "ab".
                    resultStr = resultStr.replace(field, replace.toString());
                }
                // CalculatorUtil.calc must return a string Float.parseFloat accepts; otherwise the
                // exception ends the loop and the partial total is returned.
                String calcResult = CalculatorUtil.calc(resultStr);
                result += Float.parseFloat(calcResult);
            }
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("SumFieldsValue(%s) Failure:", expression));
            }
        }
        return result;
    }

    /**
     * 计算文档高度
     *
     * @param gridSendItem      传入的发送数据实体
     * @param CMToPXRate        模板每单位(CM或INCH)转PX的比率
     * @param exceptionListener 异常接口
     * @return 文档总高度值
     */
    private static Float calculateHeight(GridSendItem gridSendItem, Float CMToPXRate,
                                         ExceptionInterface exceptionListener) {
        // Works from declared heights only, in pixels; the draw methods use the same defaults, so
        // this matches what they add.
        float totalHeight = 0;
        try {
            GridTemplate gridTemplate = gridSendItem.getGridTemplate();
            List<GridReportHeader> gridReportHeaders = gridTemplate.getReportHeader();//取得页眉表头
            if (gridReportHeaders != null) {
                for (GridReportHeader gridReportHeader : gridReportHeaders) {
                    if (gridReportHeader.isVisible()) {
                        // Example: two visible headers of 1.5 and 2 units add 3.5 * CMToPXRate
                        // pixels.
                        totalHeight = totalHeight + (gridReportHeader.getHeight() == null ?
                                (Float) GridDefaultValue.HeaderCMHeight.getValue() : gridReportHeader.getHeight()) * CMToPXRate;//累加可见页眉表头高度
                    }
                }
            }
            //页头计算完后，开始算表格高度
            GridReportDetail gridReportDetail = gridTemplate.getDetailGrid();
            if (gridReportDetail != null) {
                // One row is reserved when there is no detailed data; an empty list reserves none.
                int repeaterCount = 1;
                if (gridSendItem.getDetailedData() != null) repeaterCount = gridSendItem.getDetailedData().size();
                GridDetailColumnTitle gridDetailColumnTitle = gridReportDetail.getColumnTitle();
                GridDetailColumnContent gridDetailColumnContent = gridReportDetail.getColumnContent();
                if (gridDetailColumnTitle.isVisible())//累加可见明细表格标题高度
                {
                    // A null title height uses defaultDetailHeight, the value drawDetailTitle
                    // writes back.
                    totalHeight = totalHeight + (gridDetailColumnTitle.getHeight() == null ? defaultDetailHeight(gridTemplate) : gridDetailColumnTitle.getHeight()) * CMToPXRate;
                }
                if (gridDetailColumnContent.isVisible())//累加可见所有明细高度
                {
                    // Row height times the record count, e.g. rows of 0.8 units and 10 records
                    // give 8 * CMToPXRate pixels.
                    totalHeight = totalHeight + (gridDetailColumnContent.getHeight() != null ?
                            gridDetailColumnContent.getHeight() : defaultDetailHeight(gridTemplate)) * CMToPXRate * repeaterCount;
                }
            }
            List<GridReportFooter> gridReportFooters = gridTemplate.getReportFooter();
            if (gridReportFooters != null) {
                for (GridReportFooter gridReportFooter : gridReportFooters) {
                    if (gridReportFooter.isVisible())//列数据可见
                    {
                        // Footers use the header default height, matching drawFooterList.
                        totalHeight = totalHeight + (gridReportFooter.getHeight() == null ?
                                (Float) GridDefaultValue.HeaderCMHeight.getValue() : gridReportFooter.getHeight()) * CMToPXRate;//累加可见页脚高度
                    }
                }
            }
        } catch (Exception ex) {
            // On failure the height summed so far is returned, and the page is created with that
            // partial height.
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, "CalculateHeight Failure:");
            }
        }
        return totalHeight;
    }

    /**
     * Default detail title or row height for the template's unit, as used when drawing.
     */
    private static Float defaultDetailHeight(GridTemplate gridTemplate) {
        // Other units give 0, the same fallback drawDetailContent uses for a row height.
        switch (gridTemplate.getUnit()) {
            case CM:
                return (Float) GridDefaultValue.CMTitleHeight.getValue();
            case INCH:
                return (Float) GridDefaultValue.INCHTitleHeight.getValue();
            default:
                return 0F;
        }
    }

    /**
     * 字符串转颜色值
     *
     * @param color             表示颜色字符串
     * @param exceptionListener 异常接口
     * @return Color
     */
    private static Integer turnStringToColor(String color, ExceptionInterface exceptionListener) {
        // A null colour stays null so callers can pick their own default, which is white in the
        // section methods.
        if (color == null) return null;
        try {
            // Exactly six hex digits, with no '#' and no alpha.
            boolean isHexColor = color.matches("^([0-9a-fA-F]{6})$");//判断颜色是否为16进制格式
            if (!isHexColor) return Color.WHITE;//如果颜色字符串为非16进制颜色，返回白色
            else {
                StringBuffer sbColor = new StringBuffer("#");//颜色排序
                // Example: "FF8000" becomes "#0080FF".
                sbColor.append(color.substring(4)).append(color.substring(2, 4)).append(color.substring(0, 2));//BGR顺序反转为RGB
                // Color.parseColor with six digits gives a fully opaque colour.
                return Color.parseColor(sbColor.toString());
            }
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("TurnStringToColor(Color：%s) Failure:", color));
            }
            return null;
        }
    }

    /**
     * 计算描线的左延伸值（公式：角度 = Math.atan(a / b);弧度 = π * 度数 / 180）
     *
     * @param controlHeightPX   控件高度值，像素单位（a）
     * @param controlWidthPX    控件宽度值，像素单位（b）
     * @param LineWidthPX       线的宽度，像素单位
     * @param exceptionListener 异常接口
     * @return 返回描线的左延伸值，像素单位
     */
    private static Float getLineOutLength(Float controlHeightPX, Float controlWidthPX, Float LineWidthPX,
                                          ExceptionInterface exceptionListener) {
        try {
            // atan gives the slope angle in radians; the degrees round trip on the next line
            // yields the same angle.
            double angle = Math.atan(controlHeightPX / controlWidthPX);
            // Example: height 30, width 40 and pen 2 give atan(0.75), sine 0.6 and an extension of
            // 1.2 px. A zero width gives an infinite ratio, angle pi/2 and an extension of the
            // full pen width.
            return Double.valueOf(Math.sin(Math.toDegrees(angle) * Math.PI / 180) * LineWidthPX).floatValue();
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("GetLineOutLength(Height：%s,Width：%s,Size：%s) Failure:",
                        controlHeightPX, controlWidthPX, LineWidthPX));
            }
            return null;
        }
    }

    /**
     * 通过参数名获取相应的参数值
     *
     * @param parameterName 参数名
     * @param sendItem      传入的发送数据实体
     * @return Object
     */
    private static Object getValueByParameter(String parameterName, GridSendItem sendItem,
                                              ExceptionInterface exceptionListener) {
        try {
            // No parameter name means no value.
            if (parameterName == null) return null;
            // Needs both master data and master item definitions; otherwise no value is found.
            if (sendItem.getMasterData() == null || sendItem.getMasterData().size() == 0) return null;
            if (sendItem.getMasterItems() == null || sendItem.getMasterItems().size() == 0) return null;
            GridTemplate gridTemplate = sendItem.getGridTemplate();
            // The label-to-item map is built once from MasterItems and kept on the template, with
            // spaces removed from labels; a later duplicate label replaces an earlier one.
            if (gridTemplate.getMasterItemMap() == null) {
                Map<String, GridColumnItem> map = new HashMap<>();
                List<GridColumnItem> masterItems = sendItem.getMasterItems();
                if (masterItems != null && masterItems.size() > 0) {
                    for (GridColumnItem node : masterItems) {
                        map.put(node.getLabel().replace(" ", ""), node);
                    }
                    gridTemplate.setMasterItemMap(map);
                }
            }
            // The parameter name is matched against item labels with spaces removed, e.g. "Order
            // No" finds label "OrderNo"; the item then names the master data column.
            GridColumnItem gm = gridTemplate.getMasterItemMap().get(parameterName.replace(" ", ""));
            if (gm != null) {
                String column = gm.getColumn();
                Map data = sendItem.getMasterData();
                // Copying into a TreeMap with CASE_INSENSITIVE_ORDER lets column "orderno" match
                // key "OrderNo"; the copy is made on every call.
                TreeMap treeMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
                treeMap.putAll(data);//使大小写不敏感匹配
                return treeMap.get(column);
            }
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("GetValueByParameter(Name：%s) Failure:", parameterName));
            }
        }
        return null;
    }

    /**
     * 通过字段名获取相应的字段值
     *
     * @param fieldName 字段名
     * @param sendItem  传入的发送数据实体
     * @param dataIndex 数据索引
     * @return Object
     */
    private static Object getValueByField(String fieldName, GridSendItem sendItem, int dataIndex,
                                          ExceptionInterface exceptionListener) {
        try {
            if (fieldName == null) return null;
            // Returns null without detail item definitions or detail rows.
            if (sendItem.getDetailedItems() == null || sendItem.getDetailedItems().size() == 0) return null;
            if (sendItem.getDetailedData() == null || sendItem.getDetailedData().size() == 0) return null;
            GridTemplate gridTemplate = sendItem.getGridTemplate();
            // Same caching as the master map: built once from DetailedItems, keyed by label
            // without spaces.
            if (gridTemplate.getDetailItemMap() == null) {
                Map<String, GridColumnItem> map = new HashMap<>();
                List<GridColumnItem> detailedItems = sendItem.getDetailedItems();
                if (detailedItems != null && detailedItems.size() > 0) {
                    for (GridColumnItem node : detailedItems) {
                        map.put(node.getLabel().replace(" ", ""), node);
                    }
                    gridTemplate.setDetailItemMap(map);
                }
            }
            // An unknown field name yields no item, and the null dereference on the next line is
            // caught and reported, giving null.
            GridColumnItem gm = gridTemplate.getDetailItemMap().get(fieldName.replace(" ", ""));
            String column = gm.getColumn();
            // dataIndex must be inside the detail list; an out-of-range index throws, is reported
            // and gives null.
            Map data = sendItem.getDetailedData().get(dataIndex);
            // Case-insensitive column match, as for master data.
            TreeMap treeMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
            treeMap.putAll(data);//使大小写不敏感匹配
            return treeMap.get(column);
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex,
                        String.format("GetValueByField(Name：%s,Index：%s) Failure:", fieldName, dataIndex));
            }
        }
        return null;
    }

    /**
     * 通过参数名获取相应的GridParameter对象
     *
     * @param parameterName 参数名
     * @param gridTemplate  传入的模板数据实体
     * @return GridParameter
     */
    private static GridParameter getParameterByName(String parameterName, GridTemplate gridTemplate,
                                                    ExceptionInterface exceptionListener) {
        try {
            if (parameterName == null) return null;
            // Once the map exists, lookups go through it, where a duplicate name keeps the last
            // definition; the first call scans the list and returns the first match, so duplicates
            // can resolve differently on the first and later calls.
            if (gridTemplate.getParameterMap() != null) {
                return gridTemplate.getParameterMap().get(parameterName.replace(" ", ""));
            } else {
                Map<String, GridParameter> map = new HashMap<>();
                GridParameter result = null;
                List<GridParameter> parameters = gridTemplate.getParameter();
                if (parameters != null && parameters.size() > 0) {
                    for (GridParameter node : parameters) {
                        map.put(node.getName().replace(" ", ""), node);
                        if (result == null && node.getName().replace(" ", "").equals(parameterName.replace(" ", "")))
                            result = node;//保留第一次匹配到的参数
                    }
                    // No map is cached when the template has no parameters, so each call rescans.
                    gridTemplate.setParameterMap(map);
                }
                return result;
            }
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("GetParameterByName(Name：%s) Failure:", parameterName));
            }
            return null;
        }
    }

    /**
     * 通过字段名获取相应的DetailRecodeSetField对象
     *
     * @param fieldName    字段名
     * @param gridTemplate 传入的模板数据实体
     * @return DetailRecodeSetField
     */
    private static DetailRecodeSetField getFieldByName(String fieldName, GridTemplate gridTemplate,
                                                       ExceptionInterface exceptionListener) {
        if (fieldName == null) return null;
        try {
            // Fields come from the detail grid's recordset; without a grid there are no fields.
            if (gridTemplate.getDetailGrid() == null) return null;
            if (gridTemplate.getFieldMap() != null) {
                // Cached lookup; as with parameters, a duplicate field name keeps the last
                // definition here but the first on the very first call.
                return gridTemplate.getFieldMap().get(fieldName.replace(" ", ""));
            } else {
                Map<String, DetailRecodeSetField> map = new HashMap<>();
                DetailRecodeSetField result = null;
                // Without a recordset or fields, null is returned and nothing is cached.
                GridDetailRecordSet recordsSet = gridTemplate.getDetailGrid().getRecordset();
                if (recordsSet != null) {
                    List<DetailRecodeSetField> fields = recordsSet.getField();
                    if (fields != null && fields.size() > 0) {

                        for (DetailRecodeSetField node : fields) {
                            map.put(node.getName().replace(" ", ""), node);
                            if (result == null && node.getName().replace(" ", "").equals(fieldName.replace(" ", "")))
                                result = node;//保留第一次匹配到的字段
                        }
                        gridTemplate.setFieldMap(map);
                    }
                }
                return result;
            }
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("GetFieldByName(Name：%s) Failure:", fieldName));
            }
            return null;
        }
    }

    /**
     * 通过列名获取相应的GridDetailColumn对象
     *
     * @param columnName   列名
     * @param gridTemplate 传入的模板数据实体
     * @return GridDetailColumn
     */
    private static GridDetailColumn getColumnByName(String columnName, GridTemplate gridTemplate,
                                                    ExceptionInterface exceptionListener) {
        if (columnName == null) return null;
        try {
            if (gridTemplate.getDetailGrid() == null) return null;
            if (gridTemplate.getColumnMap() != null) {
                // Cached lookup by column name with spaces removed, with the same duplicate rule
                // as fields and parameters.
                return gridTemplate.getColumnMap().get(columnName.replace(" ", ""));
            } else {
                Map<String, GridDetailColumn> map = new HashMap<>();
                GridDetailColumn result = null;
                // Columns come directly from the detail grid; an empty list caches nothing.
                List<GridDetailColumn> columns = gridTemplate.getDetailGrid().getColumn();
                if (columns != null && columns.size() > 0) {
                    for (GridDetailColumn node : columns) {
                        map.put(node.getName().replace(" ", ""), node);
                        if (result == null && node.getName().replace(" ", "").equals(columnName.replace(" ", "")))
                            result = node;//保留第一次匹配到的列
                    }
                    gridTemplate.setColumnMap(map);
                }
                return result;
            }
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("GetColumnByName(Name：%s) Failure:", columnName));
            }
            return null;
        }
    }

    /**
     * 根据数据格式转换值为字符串
     *
     * @param formatData        需要被格式化的对象
     * @param format            格式化格式
     * @param exceptionListener 异常接口
     * @return 字符串
     */
    private static String turnNumberByFormat(Object formatData, String format,
                                             ExceptionInterface exceptionListener) {
        try {
            // An invalid pattern or a non-numeric value throws, is reported and gives null, which
            // leaves the control without text.
            DecimalFormat fmt = new DecimalFormat(format);
            // Example: 1234.5 with "0.00" gives "1234.50"; separators follow the default locale.
            return fmt.format(Double.valueOf(formatData.toString()));//*先转换为浮点,然后再规格化文本
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("TurnNumberByFormat(Value：%s,Format：%s) Failure:",
                        formatData, format));
            }
        }
        return null;
    }

    /**
     * 根据数据格式转换值为字符串
     *
     * @param formatData        需要被格式化的对象
     * @param format            格式化格式（如 "TRUE:FALSE"，用 : 分隔，值为true时取左边的结果，否则取右边的）
     * @param exceptionListener 异常接口
     * @return 字符串
     */
    private static String turnBoolanByFormat(Object formatData, String format,
                                             ExceptionInterface exceptionListener) {
        try {
            // split drops trailing empty parts: "Yes:" gives one entry and ":" gives none.
            String[] statusStrList = format.split(":");
            String loadStr = null;
            // An empty result means no text for any value.
            if (statusStrList.length == 0) return loadStr;
            // True values are Boolean true, Integer 1, Long 1L, or the strings t, true and 1 in
            // any case; e.g. "Yes:No" prints Yes for "TRUE" and No for 0.
            if (formatData instanceof Boolean) {
                if (formatData.equals(true)) {//如果为TRUE,取左边第0个
                    return statusStrList[0];
                } else if (statusStrList.length > 1) return statusStrList[1];//否则取右边第1个
            } else if (formatData instanceof Integer) {
                if (formatData.equals(1)) {
                    return statusStrList[0];
                } else if (statusStrList.length > 1) return statusStrList[1];
            } else if (formatData instanceof Long) {
                if (formatData.equals(1L)) {
                    return statusStrList[0];
                } else if (statusStrList.length > 1) return statusStrList[1];
            } else if (formatData instanceof String) {
                if (String.valueOf(formatData).equalsIgnoreCase("t")
                        || String.valueOf(formatData).equalsIgnoreCase("true")
                        || String.valueOf(formatData).equalsIgnoreCase("1")) {
                    return statusStrList[0];
                } else if (statusStrList.length > 1) return statusStrList[1];
            } else if (statusStrList.length > 1) return statusStrList[1];//其它类型视为false
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("TurnBoolanByFormat(Value：%s,Format：%s) Failure:",
                        formatData, format));
            }
        }
        // Reached when a false value has no second part, e.g. format "Yes", or after a reported
        // exception.
        return null;
    }

    /**
     * 根据数据格式转换值（日期形式）为字符串
     *
     * @param formatData        需要被格式化的对象
     * @param format            格式化格式
     * @param exceptionListener 异常接口
     * @return 字符串
     */
    private static String turnDateByFormat(Date formatData, String format,
                                           ExceptionInterface exceptionListener) {
        try {
            // A new SimpleDateFormat per call, with the Chinese locale for names such as months
            // and weekdays; an invalid pattern throws, is reported and gives null.
            SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.CHINA);
            return fmt.format(formatData);
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("TurnDateByFormat(Value：%s,Format：%s) Failure:",
                        formatData, format));
            }
        }
        return null;
    }

    /**
     * 转DetailColumnCell对象为ReportControl控件
     *
     * @param gridDetailColumnCell DetailColumnCell对象（主要是取Cell中的数据源信息）
     * @param width                指定宽度
     * @param height               指定高度
     * @param controlType          指定控件类型
     * @return ReportControl控件
     */
    private static GridReportControl turnCellToControl(GridDetailColumnCell gridDetailColumnCell, Float width,
                                                       Float height, GridControlType controlType,
                                                       ExceptionInterface exceptionListener) {
        try {
            // Builds a throwaway control on each call; width and height stay in template units
            // because drawControl multiplies by CMToPXRate, and left and top stay unset, so the
            // box starts at the cell's top-left.
            GridReportControl gridReportControl = new GridReportControl();
            // BackStyle Normal is forced so the cell's own back colour fills the box; the empty
            // name is what appears in drawControl failure messages for these controls.
            gridReportControl.setType(controlType).setName("")//无名称
                    .setForeColor(gridDetailColumnCell.getForeColor())//字体颜色
                    .setPaddingLeft(gridDetailColumnCell.getPaddingLeft())//左填充量
                    .setPaddingRight(gridDetailColumnCell.getPaddingRight())//右填充量
                    .setPaddingTop(gridDetailColumnCell.getPaddingTop())//顶填充量
                    .setPaddingBottom(gridDetailColumnCell.getPaddingBottom())//底填充量
                    .setBackStyle(GridBackStyle.Normal)//背景风格
                    .setBorder(gridDetailColumnCell.getBorder())//边框风格
                    .setEndEllipsis(gridDetailColumnCell.isEndEllipsis())//文本位数超区域尾部添加...
                    .setWordWrap(gridDetailColumnCell.isWordWrap())//文本自动换行
                    .setTextAlign(gridDetailColumnCell.getTextAlign())//文本对齐
                    .setTextOrientation(gridDetailColumnCell.getTextOrientation())//文本方向
                    .setTextAngle(gridDetailColumnCell.getTextAngle())//文本旋转角度
                    .setCharSpacing(gridDetailColumnCell.getCharSpacing())//字符间距
                    .setLnSpacing(gridDetailColumnCell.getLnSpacing())//行距
                    .setFirstCharIndent(gridDetailColumnCell.getFirstCharIndent())//首字缩进
                    .setParagraphSpacing(gridDetailColumnCell.getParagraphSpacing())//段落间距
                    .setFontWidthRatio(gridDetailColumnCell.getFontWidthRatio())//字体宽度比率
                    .setHtmlTags(gridDetailColumnCell.isHtmlTags())//解析HTML标签
                    .setVisible(gridDetailColumnCell.isVisible())//控件可见与否
                    .setCanGrow(gridDetailColumnCell.isCanGrow())//文本自动增大
                    .setCanShrink(gridDetailColumnCell.isCanShrink())//文本自动缩小
                    .setText(gridDetailColumnCell.getText())//内容
                    .setDataField(gridDetailColumnCell.getDataField())//DataField
                    .setWidth(width)//宽度(指定宽度)
                    .setHeight(height)//高度(指定高度)
                    .setFont(gridDetailColumnCell.getFont())
                    .setBackColor(gridDetailColumnCell.getBackColor())
                    .setParent(gridDetailColumnCell.getParent());//指定父级
            return gridReportControl;
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("TurnCellToControl(DetailColumnCell：%s) Failure:",
                        gridDetailColumnCell.getColumn()));
            }
            return null;
        }
    }

    /**
     * 创建条码图片并绘制到画布
     *
     * @param canvas            画布
     * @param gridReportControl ReportControl控件
     * @param gridTemplate      传入的模板数据实体
     * @param gridSendItem      传入的发送数据实体
     * @param index             ReportDetail数据的位置
     * @param exceptionListener 异常接口
     * @return 始终返回null
     */
    private static Bitmap createBarcode(Canvas canvas, GridReportControl gridReportControl, GridTemplate gridTemplate,
                                        GridSendItem gridSendItem, int index, ExceptionInterface exceptionListener) {
        try {
            GridBarcodeType barcodeType = gridReportControl.getBarcodeType();
            GridCaptionPosition captionPosition = gridReportControl.getCaptionPosition();
            GridCaptionAlignment captionAlignment = gridReportControl.getCaptionAlignment();
            // The encoded content is the control text after parameter or field substitution for
            // this record.
            String controlTextContent = getControlValue(gridReportControl, gridTemplate, gridSendItem, index, exceptionListener);
            Integer barWidth = null;
            Integer barHeight = null;
            //*取得条码的宽高
            if (GridCaptionPosition.None == captionPosition && GridBarcodeType.QRCode == barcodeType)//1.不绘制文字,二维码,正方形
            {
                barWidth = Math.min(canvas.getWidth(), canvas.getHeight());
                barHeight = barWidth;//正方形
            } else if (GridCaptionPosition.None == captionPosition && GridBarcodeType.QRCode != barcodeType) {
                barWidth = canvas.getWidth();//取得控件宽并绘制
                barHeight = canvas.getHeight();
            } else if (barcodeType == GridBarcodeType.QRCode
                    && GridCaptionPosition.Above == captionPosition
                    && GridCaptionAlignment.Center == captionAlignment) {
                barWidth = Math.min(canvas.getWidth(), canvas.getHeight());//取小的边
                barHeight = barWidth;//正方形
            } else if (barcodeType == GridBarcodeType.QRCode
                    && GridCaptionPosition.Above == captionPosition &&
                    GridCaptionAlignment.Far == captionAlignment) {
                barWidth = Math.min(canvas.getWidth(), canvas.getHeight());//取小的边
                barHeight = barWidth;//正方形
            } else if (barcodeType == GridBarcodeType.QRCode
                    && GridCaptionPosition.Above == captionPosition &&
                    GridCaptionAlignment.Near == captionAlignment) {
                barWidth = Math.min(canvas.getWidth(), canvas.getHeight());//取小的边
                barHeight = barWidth;//正方形
            } else if (barcodeType == GridBarcodeType.QRCode
                    && GridCaptionPosition.Bottom == captionPosition
                    && GridCaptionAlignment.Center == captionAlignment) {
                barWidth = Math.min(canvas.getWidth(), canvas.getHeight());//取小的边
                barHeight = barWidth;//正方形
            } else if (barcodeType == GridBarcodeType.QRCode
                    && GridCaptionPosition.Bottom == captionPosition
                    && GridCaptionAlignment.Far == captionAlignment) {
                barWidth = Math.min(canvas.getWidth(), canvas.getHeight());//取小的边
                barHeight = barWidth;//正方形
            } else if (barcodeType == GridBarcodeType.QRCode
                    && GridCaptionPosition.Bottom == captionPosition &&
                    GridCaptionAlignment.Near == captionAlignment) {
                barWidth = Math.min(canvas.getWidth(), canvas.getHeight());//取小的边
                barHeight = barWidth;//正方形
            } else if (barcodeType != GridBarcodeType.QRCode
                    && GridCaptionPosition.Above == captionPosition
                    && GridCaptionAlignment.Center == captionAlignment) {
                barWidth = canvas.getWidth();//取指定容器宽
                barHeight = canvas.getHeight();//取指定容器高
            } else if (barcodeType != GridBarcodeType.QRCode
                    && GridCaptionPosition.Above == captionPosition &&
                    GridCaptionAlignment.Far == captionAlignment) {
                barWidth = canvas.getWidth();//取指定容器宽
                barHeight = canvas.getHeight();//取指定容器高
            } else if (barcodeType != GridBarcodeType.QRCode
                    && GridCaptionPosition.Above == captionPosition &&
                    GridCaptionAlignment.Near == captionAlignment) {
                barWidth = canvas.getWidth();//取指定容器宽
                barHeight = canvas.getHeight();//取指定容器高
            } else if (barcodeType != GridBarcodeType.QRCode
                    && GridCaptionPosition.Bottom == captionPosition
                    && GridCaptionAlignment.Center == captionAlignment) {
                barWidth = canvas.getWidth();//取指定容器宽
                barHeight = canvas.getHeight();//取指定容器高
            } else if (barcodeType != GridBarcodeType.QRCode
                    && GridCaptionPosition.Bottom == captionPosition &&
                    GridCaptionAlignment.Far == captionAlignment) {
                barWidth = canvas.getWidth();//取指定容器宽
                barHeight = canvas.getHeight();//取指定容器高
            } else if (barcodeType != GridBarcodeType.QRCode
                    && GridCaptionPosition.Bottom == captionPosition &&
                    GridCaptionAlignment.Near == captionAlignment) {
                barWidth = canvas.getWidth();//取指定容器宽
                barHeight = canvas.getHeight();//取指定容器高
            }
            // The fore colour falls back to black inside encodeAsBitmap when it is unset or not
            // parseable.
            Bitmap qrCodeBitmap = encodeAsBitmap(controlTextContent, barcodeType.getBarcodeFormat(),
                    barWidth, barHeight, turnStringToColor(gridReportControl.getForeColor(), exceptionListener),
                    exceptionListener);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int px = 0, py = 0;//默认靠左
            // Example: a 120 px QR code on a 200 x 120 canvas goes to x 40, y 0; other formats are
            // drawn at the top-left.
            if (barcodeType.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
                //二维码在画布中居中
                px = (canvas.getWidth() - qrCodeBitmap.getWidth()) / 2;
                py = (canvas.getHeight() - qrCodeBitmap.getHeight()) / 2;
            }
            canvas.drawBitmap(qrCodeBitmap,//image
                    px,//left：距离canvas左边的距离；
                    py,//top：距离canvas上边的距离；
                    paint);
            canvas.save();
            canvas.restore();
        } catch (Exception ex) {
            // Barcode failures are only printed to the stack trace, not passed to the listener,
            // and leave the background and border already drawn.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 通过控件的数据信息获取最终需要呈现的值
     *
     * @param gridReportControl ReportControl控件
     * @param gridTemplate      传入的模板数据实体
     * @param gridSendItem      传入的发送数据实体
     * @param index             ReportDetail数据的位置
     * @param exceptionListener 异常接口
     * @return 返回控件的值
     */
    private static String getControlValue(GridReportControl gridReportControl, GridTemplate gridTemplate,
                                          GridSendItem gridSendItem, int index, ExceptionInterface exceptionListener) {
        // Starts empty, so a failure before any assignment yields "" rather than null.
        String controlTextContent = "";
        try {
            String RegexPartten4Field = "(\\[#)(\\S)+(#\\])$";//字段匹配(格式:[#字段名#])
            // Parameter syntax is [#{Name}#] and field syntax [#expr#]; the parameter test runs
            // first because a parameter string also fits the field pattern, whose \S+ accepts
            // braces.
            String RegexPartten4Parameter = "(\\[#\\{)(\\S)+(\\}#\\])$";//参数匹配(格式:[#{参数名}#])
            // A null text throws at matches, is swallowed and gives "".
            String content = gridReportControl.getText();//取得控件的文本值
            if (content.matches(RegexPartten4Parameter)) {//参数类型
                // Strips the three-character markers on each side: "[#{Title}#]" gives "Title".
                String name = content.substring(3, content.length() - 3);//[#{参数名}#]获取自定义的参数名称
                GridParameter gridParameter = getParameterByName(name, gridTemplate, exceptionListener);
                if (gridParameter != null) {
                    Object fieldValue = getValueByParameter(gridParameter.getName(), gridSendItem, exceptionListener);//根据参数名获取到值
                    if (fieldValue != null) {
                        String format = gridParameter.getFormat();//获取需要格式化格式串
                        GridDataType dataType = gridParameter.getDataType() == null ? GridDataType.String : gridParameter.getDataType();
                        switch (dataType) {
                            case DateTime:
                                if (!(fieldValue instanceof Date)) {
                                    if (fieldValue instanceof String) {
                                        GridAcceptDate acceptDate = GridAcceptDate.getTypeByStr(fieldValue.toString());
                                        if (acceptDate != null) {
                                            fieldValue = turnStringToDate(acceptDate, fieldValue.toString(), exceptionListener);
                                        }
                                    } else if (fieldValue instanceof Long) {
                                        fieldValue = new Date((Long) fieldValue);
                                    } else fieldValue = null;
                                }
                                if (fieldValue != null && format != null) {
                                    if (format.contains(".fff"))
                                        format = format.replace(".fff", ".SSS");//用JAVA规格可接受格式代替
                                    controlTextContent = turnDateByFormat((Date) fieldValue, format, exceptionListener);
                                } else if (fieldValue != null)
                                    controlTextContent = turnDateByFormat((Date) fieldValue,
                                            (String) GridDefaultValue.DateFormat.getValue(), exceptionListener);//默认格式化
                                break;
                            case Float:
                                if (format != null)
                                    controlTextContent = turnNumberByFormat(fieldValue, format, exceptionListener);
                                else controlTextContent = fieldValue.toString();
                                break;
                            case Integer:
                                // Integer parameters need an integral string form; "12.5" throws
                                // and the method returns "".
                                if (format != null)
                                    controlTextContent = turnNumberByFormat(Integer.valueOf(fieldValue.toString()),
                                            format, exceptionListener);
                                else controlTextContent = fieldValue.toString();
                                break;
                            case Boolean:
                                if (format == null) {
                                    controlTextContent = turnBoolanByFormat(fieldValue,
                                            "是:否", exceptionListener);//如无格式,给予默认格式
                                } else {
                                    controlTextContent = turnBoolanByFormat(fieldValue, format, exceptionListener);
                                }
                                break;
                            default:
                                controlTextContent = fieldValue.toString();
                                break;
                        }
                    }
                }
            } else if (content.matches(RegexPartten4Field))//字段类型
            {
                // Removes "[#" and "#]": "[#Qty*Price#]" gives "Qty*Price".
                content = content.substring(2, content.length() - 2);//去掉[#和#]，剩下字段名或表达式
                String[] needParseFields = content.split("[*-/+()?:=<>]");//获取模板参数名列表
                for (String field : needParseFields) {
                    // Each token is looked up as a recordset field; unknown tokens and missing
                    // values are replaced with "0".
                    DetailRecodeSetField gridRecoSetField = getFieldByName(field, gridTemplate,
                            exceptionListener);//获取字段属性(字段名,字段类型,格式化格式串)
                    String replace = "0"; //用于替换的值的内容(默认为0)
                    if (gridRecoSetField != null) {
                        Object fieldValue = getValueByField(gridRecoSetField.getDBFieldName() == null ?
                                gridRecoSetField.getName() : gridRecoSetField.getDBFieldName(), gridSendItem, index,
                                exceptionListener);//根据字段名获取到值
                        if (fieldValue != null && gridRecoSetField.getFormat() != null) {
                            GridDataType dataType = gridRecoSetField.getType() == null ? GridDataType.String : gridRecoSetField.getType();
                            // With a format, numeric and String types are reformatted with
                            // DecimalFormat before substitution; other types keep "0".
                            switch (dataType) {//有需要格式化的,先进行格式化处理,只处理数字和字符串
                                case Float:
                                case Integer:
                                case String:
                                case Double:
                                case Long:
                                    DecimalFormat df = new DecimalFormat(gridRecoSetField.getFormat());
                                    replace = df.format(Double.valueOf(fieldValue.toString()));
                                    break;
                            }
                        } else if (fieldValue != null) {
                            replace = fieldValue.toString();
                        }
                    }
                    // Replaces every occurrence of the token in the expression, so one token name
                    // must not appear inside another.
                    content = content.replace(field, replace);
                }
                // The substituted text always goes through CalculatorUtil.calc, even for a single
                // field, so a plain "[#Name#]" shows whatever calc returns for that value.
                controlTextContent = CalculatorUtil.calc(content);//运算表达式结果
            } else controlTextContent = content;
        } catch (Exception ex) {
            //解析失败时返回已取得的值
        }
        return controlTextContent;
    }

    /**
     * 通过条码类型、以及宽高,转换字符串成对应条码
     *
     * @param contents          文本内容
     * @param format            条码类型
     * @param desiredWidth      图片宽度
     * @param desiredHeight     图片高度
     * @param foreColor         前景色
     * @param exceptionListener 异常接口
     * @return 条码位图
     */
    private static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight,
                                         Integer foreColor, ExceptionInterface exceptionListener) {
        // Unset modules use 0x00FFFFFF, alpha 0, so they are transparent and the control
        // background shows between the bars.
        final int WHITE = 0x00FFFFFF;//透明白色
        final int BLACK = 0xFF000000;//黑色
        // A missing fore colour falls back to opaque black.
        if (foreColor == null) {
            foreColor = BLACK;
        }
        //配置参数
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // Content is encoded as UTF-8 with the highest QR error correction level and no quiet zone
        // around the code.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        //容错级别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        //设置空白边距的宽度
        hints.put(EncodeHintType.MARGIN, 0); //default is 4

        BitMatrix result = null;
        try {
            // QR codes go through the local encode, which scales by whole modules; other formats
            // use MultiFormatWriter at the requested size.
            if (BarcodeFormat.QR_CODE == format) {
                result = encode(contents, format, desiredWidth, desiredHeight, hints, exceptionListener);
            } else {
                MultiFormatWriter writer = new MultiFormatWriter();
                result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
            }

        } catch (WriterException e) {
            // On a WriterException result stays null and getWidth below throws, which
            // createBarcode catches.
            e.printStackTrace();
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Row-major pixel array: pixel (x, y) sits at y * width + x.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? foreColor : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // The QR matrix from renderResult is larger than requested, so it is scaled down to the
        // requested size, e.g. from 105 to 100 px by a factor of 100/105.
        if (BarcodeFormat.QR_CODE == format) {
            Matrix matrix = new Matrix();
            float s1 = desiredWidth / (width * 1f);
            float s2 = desiredHeight / (height * 1f);
            matrix.postScale(s1, s2);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, height, width, matrix, true);
        }
        return bitmap;
    }

    /**
     * 编码成二维码
     *
     * @param contents          文本内容
     * @param format            条码类型
     * @param desiredWidth      图片宽度
     * @param desiredHeight     图片高度
     * @param hints             配置参数
     * @param exceptionListener 异常接口
     * @return 二维码矩阵
     */
    private static BitMatrix encode(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight,
                                    Map<EncodeHintType, ?> hints, ExceptionInterface exceptionListener) throws WriterException {
        // Empty text throws IllegalArgumentException, which passes through encodeAsBitmap to the
        // catch in createBarcode.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        // Zero sizes are allowed; renderResult then grows the output to the code's natural size.
        if (desiredWidth < 0 || desiredHeight < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + desiredWidth + 'x' + desiredHeight);
        }

        // Defaults for absent hints; encodeAsBitmap supplies both hints, giving level H and margin
        // 0.
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int margin = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // The hint value is converted through its name, so either an ErrorCorrectionLevel
                // or its string name works.
                errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }

            if (hints.containsKey(EncodeHintType.MARGIN)) {
                margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }
        // Encoder chooses the QR version from the content length and the error correction level.
        QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
        return renderResult(code, desiredWidth, desiredHeight, margin, exceptionListener);
    }

    /**
     * 绘制二维码
     *
     * @param code              QRCode
     * @param desiredWidth      图片宽度
     * @param desiredHeight     图片高度
     * @param margin            四边空白
     * @param exceptionListener 异常接口
     * @return 放大后的二维码矩阵
     */
    private static BitMatrix renderResult(QRCode code, int desiredWidth, int desiredHeight, int margin,
                                          ExceptionInterface exceptionListener) {
        ByteMatrix input = code.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }

        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();

        // Code size in modules including the margin on both sides; margin << 1 is twice the
        // margin.
        int qrWidth = inputWidth + (margin << 1);
        int qrHeight = inputHeight + (margin << 1);

        int outputWidth = Math.max(desiredWidth, qrWidth);//取大的
        int outputHeight = Math.max(desiredHeight, qrHeight);
        // Module size in pixels is one more than the largest whole number that fits, so the output
        // is larger than requested. Example: a 21-module code and 100 px give 100 / 21 = 4, plus 1
        // = 5, i.e. 105 px.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight) + 1;

        BitMatrix output = new BitMatrix(qrWidth * multiple, qrHeight * multiple);//图形大小
        // Each dark module fills a multiple by multiple block; drawing starts at the top-left, so
        // any margin space ends up on the right and bottom.
        for (int inputY = 0, outputY = 0; inputY < inputHeight; inputY++, outputY += multiple) {
            for (int inputX = 0, outputX = 0; inputX < inputWidth; inputX++, outputX += multiple) {
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }

    /**
     * 根据参数对象转换值为指定格式的日期型对象
     *
     * @param acceptDate        指定值参数对象
     * @param value             值
     * @param exceptionListener 异常接口
     * @return Date
     */
    private static Date turnStringToDate(GridAcceptDate acceptDate, String value,
                                         ExceptionInterface exceptionListener) {
        try {
            switch (acceptDate) {
                // longDate strings are epoch milliseconds; other types parse with the pattern
                // their GridAcceptDate supplies.
                case longDate:
                    return new Date(Long.parseLong(value));
                default:
                    SimpleDateFormat formatter = new SimpleDateFormat(acceptDate.getFormat(), Locale.CHINA);
                    return formatter.parse(value);
            }
        } catch (Exception ex) {
            // A parse failure is reported and gives null, and the caller then prints nothing for
            // the date.
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("TurnStringToDate(Value：%s) Failure:", value));
            }
            return null;
        }
    }

    /**
     * 判断字符串是否为数字
     *
     * @param arg               需要判断的字符串
     * @param exceptionListener 异常接口
     * @return boolean : true,是;false,不是
     */
    public static boolean isNumber(String arg, ExceptionInterface exceptionListener) {
        try {
            // Accepts e.g. "12", "-3.5" and "7." and rejects "", "+5" and " 5"; the pattern is
            // compiled on every call.
            Pattern pattern = Pattern.compile("-[0-9]+(.[0-9]+)?|[0-9]+(.[0-9]+)?|[0-9]+(.)?");
            return pattern.matcher(arg).matches();
        } catch (Exception ex) {
            // A null string throws inside matcher, is reported and counts as not a number.
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("IsNumber(String：%s) Failure:", arg));
            }
            return false;
        }
    }

    /**
     * 验证字符串是否为空
     *
     * @param obj               需要判断的字符串
     * @param exceptionListener 异常接口
     * @return boolean : true,是;false,不是
     */
    public static boolean isEmpty(String obj, ExceptionInterface exceptionListener) {
        if (obj == null) {
            return true;
        }
        try {
            if ("".equals(obj)) {
                return true;
            }
            // Whitespace-only strings such as "  " count as empty.
            if ("".equals(obj.trim())) {
                return true;
            }
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("IsEmpty(Value：%s) Failure:", obj));
            }
        }
        return false;
    }

    /**
     * 验证对象是否为空
     *
     * @param obj               需要判断的对象
     * @param exceptionListener 异常接口
     * @return boolean : true,是;false,不是
     */
    public static boolean isEmpty(Object obj, ExceptionInterface exceptionListener) {
        if (obj == null) {
            return true;
        }
        try {
            if ("".equals(obj)) {
                return true;
            }
            // Any object whose toString trims to empty counts as empty, e.g. a StringBuilder
            // holding only spaces.
            if (obj != null && "".equals(obj.toString().trim())) {
                return true;
            }
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("IsEmpty(Value：%s) Failure:", obj));
            }
        }
        return false;
    }

    /**
     * 验证字符串是否为不空
     *
     * @param obj               需要判断的字符串
     * @param exceptionListener 异常接口
     * @return boolean : true,不空;false,为空
     */
    public static boolean isNotEmpty(String obj, ExceptionInterface exceptionListener) {
        try {
            // Returns the negation of the String overload of isEmpty for the same argument.
            if (isEmpty(obj, exceptionListener)) {
                return false;
            }
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("IsNotEmpty(Value：%s) Failure:", obj));
            }
        }
        return true;
    }

    /**
     * 验证对象是否为不空
     *
     * @param obj               需要判断的对象
     * @param exceptionListener 异常接口
     * @return boolean : true,不空;false,为空
     */
    public static boolean isNotEmpty(Object obj, ExceptionInterface exceptionListener) {
        try {
            // Uses the Object overload of isEmpty, so toString() decides.
            if (isEmpty(obj, exceptionListener)) {
                return false;
            }
        } catch (Exception ex) {
            if (exceptionListener != null) {
                exceptionListener.Exception(ex, String.format("IsNotEmpty(Value：%s) Failure:", obj));
            }
        }
        return true;
    }
}
