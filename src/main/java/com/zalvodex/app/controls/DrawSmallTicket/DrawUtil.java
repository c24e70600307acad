/*
 * Lays out and paints a tree of DataDesign nodes onto a white ARGB bitmap; a node with a content
 * list is a container, and any other node is a leaf drawn according to its draw type. unionData
 * builds such a tree from title, per-row content and end templates bound to master and detail
 * data. One of two layout passes must run before drawData: setData stores start and stop points,
 * while setDataWithBorder stores border boxes from margins, padding, alignment and sibling order,
 * and also sets the page height. Both passes resolve leaf text through setText, and every result
 * is stored on the nodes themselves. Most methods catch and log their own exceptions, so a failing
 * step leaves values unset instead of throwing.
 */
package com.zalvodex.app.controls.DrawSmallTicket;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;

import com.zalvodex.app.controls.PrintSettingDialog.ZxingCode;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrawUtil {
    /**
     * Draws a dashed stroke between the node's start and stop points, over its background and
     * under its border. When stopX or stopY is missing it is derived from the measured width or
     * height, so a node that has only textWidth and textHeight can still be drawn.
     */
    public static void drawDottedLine(Canvas canvas, DataDesign dataDesign) {
        try {
            drawBackGround(canvas, dataDesign);
//-------------画虚线----------------------------------1.画虚线起始位置
            float startX = dataDesign.getStartX();
            float startY = dataDesign.getStartY();
//-------------画虚线----------------------------------2.画虚线终止位置
            Float stopX = dataDesign.getStopX();
            Float stopY = dataDesign.getStopY();

            // The derived end is startX + textWidth. For Y, the stroke size is subtracted: startY
            // 10, textHeight 2 and size 2 give stopY 10, which is a horizontal line.
            if (stopX == null && dataDesign.getTextWidth() != null)
                stopX = startX + dataDesign.getTextWidth();
            if (stopY == null && dataDesign.getTextHeight() != null)
                stopY = startY + dataDesign.getTextHeight() - (dataDesign.getSize());


            Paint paint = new Paint();//画笔

            paint.setStyle(Paint.Style.STROKE);//画笔样式
            paint.setAntiAlias(true);
            paint.setStrokeWidth(dataDesign.getSize());
            paint.setColor(dataDesign.getColor());
            // The two intervals are the on length and the off length of the dash pattern, repeated
            // along the line from phase 0.
            paint.setPathEffect(new DashPathEffect(new float[]{dataDesign.getPathSize(), dataDesign.getDashSize()}, 0));
            {
                // Both ends are shifted down by half the stroke width, so the stroke's upper edge
                // sits on startY rather than its centre. With size 4 and startY 20 the centre runs
                // at 22 and the ink covers 20 to 24.
                canvas.drawLine(
                        startX,
                        startY + dataDesign.getSize() / 2,
                        stopX,
                        stopY + dataDesign.getSize() / 2,
                        paint);

                drawBorder(canvas, dataDesign);
            }
        } catch (Exception ex) {
            // Any failure, such as unboxing a null stop coordinate, is logged and the line is not
            // drawn; drawData then continues with the next node.
            Log.d("DrawUtil", "drawDottedLine: " + ex);
        }

    }

    /**
     * Draws a solid stroke from start to stop. Unlike drawDottedLine it does not derive missing
     * stop values, so stopX and stopY must already be set, as setStopDomain does for line types. A
     * null value throws on unboxing and is only logged.
     */
    public static void drawLine(Canvas canvas, DataDesign dataDesign) {
        try {
            drawBackGround(canvas, dataDesign);

//-------------画实线----------------------------------1.画实线起始位置
            float startX = dataDesign.getStartX();
            float startY = dataDesign.getStartY();
//-------------画实线----------------------------------2.画实线终止位置
            Float stopX = dataDesign.getStopX();
            Float stopY = dataDesign.getStopY();
            Paint paint = new Paint();//画笔

            paint.setStyle(Paint.Style.STROKE);//画笔样式
            paint.setAntiAlias(true);//初始化抗锯齿

            paint.setStrokeWidth(dataDesign.getSize());
            paint.setColor(dataDesign.getColor());
            {
                // Applies the same half-stroke downward shift as the dashed line, keeping the
                // stroke's top edge on startY.
                canvas.drawLine(
                        startX,
                        startY + dataDesign.getSize() / 2,
                        stopX,
                        stopY + dataDesign.getSize() / 2,
                        paint);
                drawBorder(canvas, dataDesign);
            }
        } catch (Exception ex) {
            Log.d("DrawUtil", "drawLine: " + ex);
        }
    }

    /**
     * Draws a single line of text at the node's start point, with the background painted
     * underneath and the border on top.
     */
    public static void drawText(Canvas canvas, DataDesign dataDesign) {
        try {
            drawBackGround(canvas, dataDesign);

            float startX = dataDesign.getStartX();
            float startY = dataDesign.getStartY();

            //===============================================================
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  //>>>文字画笔
            textPaint.setTextSize(dataDesign.getSize());
            if (dataDesign.isBoldText()) {
                textPaint.setFakeBoldText(true); // 模拟实现粗体文字
            }
            Rect rect = new Rect();
            // The bounds give rect.top, which is negative for glyphs that rise above the baseline;
            // it is used below to place the baseline.
            textPaint.getTextBounds(dataDesign.getText(), 0, dataDesign.getText().length(), rect);
            float[] charLen = new float[dataDesign.getText().length()];
            textPaint.getTextWidths(dataDesign.getText(), charLen);
            {
                //=====================
                textPaint.setTextAlign(Paint.Align.CENTER);//>>>>>居中
                textPaint.setColor(dataDesign.getColor());

                // With CENTER alignment the x coordinate is the text's midpoint, so startX +
                // textWidth/2 puts the left edge at about startX. The baseline is startY -
                // rect.top: startY 50 and rect.top -20 put the baseline at 70, so the tallest
                // glyph top touches startY.
                canvas.drawText(dataDesign.getText(), startX + dataDesign.getTextWidth() / 2, startY - rect.top, textPaint);

                drawBorder(canvas, dataDesign);

            }
        } catch (Exception ex) {
            Log.d("DrawUtil", "drawText: " + ex);
        }

    }

    /**
     * Draws the wrapped lines that setAutoLineText stored in textS, one below the other from the
     * start point. The border is drawn once, after all the lines.
     */
    public static void drawAutoLineText(Canvas canvas, DataDesign dataDesign) {


        try {
            drawBackGround(canvas, dataDesign);


            List<String> lineS = dataDesign.getTextS();

            float startX = dataDesign.getStartX();
            float startY = dataDesign.getStartY();
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  //>>>文字画笔
            textPaint.setTextSize(dataDesign.getSize());
            if (dataDesign.isBoldText()) {
                textPaint.setFakeBoldText(true); // 模拟实现粗体文字
            }


            for (String s : lineS) {

                // A line's width is the sum of each character's advance rounded up, the same rule
                // used when text is measured, so the centre computed below matches the stored
                // width.
                float lineLen = 0f;
                int charLen = s.length();
                float[] widths = new float[charLen];
                textPaint.getTextWidths(s, widths);
                for (int i = 0; i < charLen; i++) {
                    lineLen += (int) Math.ceil(widths[i]);
                }
                Rect rect = new Rect();
                textPaint.getTextBounds(s, 0, charLen, rect);

                textPaint.setTextAlign(Paint.Align.CENTER);//>>>>>居中
                textPaint.setColor(dataDesign.getColor());


                // Centring at startX + lineLen/2 puts each line's left edge at startX, so wrapped
                // lines come out left-aligned.
                canvas.drawText(s, startX + lineLen / 2, startY - rect.top, textPaint);
                startY += rect.bottom - rect.top;
                if (dataDesign.getLinePad() != null) {
                    startY += dataDesign.getLinePad();
                }
            }

            drawBorder(canvas, dataDesign);
        } catch (Exception ex) {
            Log.d("DrawUtil", "drawAutoLineText: " + ex);
        }

    }

    /**
     * Draws a barcode or QR bitmap by scaling the whole source image into a box at the start
     * point. The box is codeWidth wide and as tall as the bitmap itself, so only the width is
     * stretched.
     */
    public static void drawBitmap(Canvas canvas,
                                  DataDesign dataDesign)
    {
        try
        {
            drawBackGround(canvas, dataDesign);
            Paint mPaint2 = new Paint();
            Bitmap mBitmap = dataDesign.getBitmap();
            // The start coordinates are truncated to whole pixels by intValue.
            canvas.drawBitmap(mBitmap,
                    new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                    new Rect(dataDesign.getStartX().intValue(), dataDesign.getStartY().intValue(),
                            dataDesign.getStartX().intValue() + dataDesign.getCodeWidth(),
                            dataDesign.getStartY().intValue() + mBitmap.getHeight()), mPaint2);
            drawBorder(canvas, dataDesign);
        } catch (Exception ex)
        {
            Log.d("DrawUtil", "drawBitmap: " + ex);
        }
    }

    /**
     * Fills the node's border rectangle when a background colour is set; without one nothing is
     * drawn. The border values are truncated to whole pixels, and a null border field throws and
     * is logged.
     */
    public static void drawBackGround(Canvas canvas, DataDesign dataDesign) {
        try {
            if (dataDesign.getBackgroundColor() != null) {
                Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  //>>>背景画笔
                backPaint.setColor(dataDesign.getBackgroundColor());
                canvas.drawRect(
                        new Rect(
                                dataDesign.getBorderX().intValue(),
                                dataDesign.getBorderY().intValue(),
                                dataDesign.getBorderX().intValue() + dataDesign.getBorderWidth().intValue(),
                                dataDesign.getBorderY().intValue() + dataDesign.getBorderHeight().intValue())
                        , backPaint);
            }
        } catch (Exception ex) {
            Log.d("DrawUtil", "drawBackGround: " + ex);
        }

    }

    /**
     * When showBorder is on, outlines the border box with four separate lines (top, bottom, left,
     * right), using borderColor and using borderSize as the stroke width.
     */
    public static void drawBorder(Canvas canvas,
                                  DataDesign dataDesign)
    {
        try
        {
            if (dataDesign.isShowBorder())
            {
                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  //>>>边界画笔
                textPaint.setColor(dataDesign.getBorderColor());
                textPaint.setStrokeWidth(dataDesign.getBorderSize());
                canvas.drawLine(dataDesign.getBorderX(), dataDesign.getBorderY(),
                        dataDesign.getBorderX() + dataDesign.getBorderWidth(), dataDesign.getBorderY(),
                        textPaint);
                canvas.drawLine(dataDesign.getBorderX(), dataDesign.getBorderY() + dataDesign.getBorderHeight(),
                        dataDesign.getBorderX() + dataDesign.getBorderWidth(), dataDesign.getBorderY() + dataDesign.getBorderHeight(),
                        textPaint);
                canvas.drawLine(dataDesign.getBorderX(), dataDesign.getBorderY(), dataDesign.getBorderX(),
                        dataDesign.getBorderY() + dataDesign.getBorderHeight(),
                        textPaint);
                canvas.drawLine(dataDesign.getBorderX() + dataDesign.getBorderWidth(), dataDesign.getBorderY(),
                        dataDesign.getBorderX() + dataDesign.getBorderWidth(), dataDesign.getBorderY() + dataDesign.getBorderHeight(),
                        textPaint);
            }

        } catch (Exception ex)
        {
            Log.d("DrawUtil", "drawBorder: " + ex);
        }
    }

    /**
     * Calibration drawing: centres a fixed sample string at text size 120 on a white box the size
     * of the text, then draws one coloured line for each font metric: red for top, blue for
     * ascent, yellow for descent, green for bottom and cyan for the baseline.
     */
    public static void drawTextCenterTest(Canvas canvas) {

        int canvas_width = canvas.getWidth();
        int canvas_height = canvas.getHeight();

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  //>>>文字画笔
        textPaint.setTextSize(120);

        textPaint.setTextAlign(Paint.Align.LEFT);

        final Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // The height spans the whole font box, from top (negative, above the baseline) down to
        // bottom.
        int text_height = fontMetrics.bottom - fontMetrics.top;
        Rect rect = new Rect();
        String text = "abcdefghijk";
        textPaint.getTextBounds(text, 0, text.length(), rect);
        int text_width = rect.right - rect.left;

        int X = (canvas_width - text_width) / 2;
        int Y = (canvas_height - text_height) / 2;
        // Subtracting the negative top puts the top of the font box on Y. With Y 300 and top -127
        // the baseline is at 427.
        int baseline = Y - fontMetrics.top;

        {
            textPaint.setColor(Color.WHITE);
            canvas.drawRect(new Rect(X, Y, X + text_width, Y + text_height), textPaint);

            textPaint.setColor(Color.BLACK);
            canvas.drawText(text, X, baseline, textPaint);
            textPaint.setStrokeWidth(3);
            textPaint.setColor(Color.RED);
            canvas.drawLine(X, baseline + fontMetrics.top, X + text_width, baseline + fontMetrics.top, textPaint);

            textPaint.setColor(Color.BLUE);
            canvas.drawLine(X, baseline + fontMetrics.ascent, X + text_width, baseline + fontMetrics.ascent, textPaint);

            textPaint.setColor(Color.YELLOW);
            canvas.drawLine(X, baseline + fontMetrics.descent, X + text_width, baseline + fontMetrics.descent, textPaint);

            textPaint.setColor(Color.GREEN);
            canvas.drawLine(X, baseline + fontMetrics.bottom, X + text_width, baseline + fontMetrics.bottom, textPaint);

            textPaint.setColor(Color.CYAN);
            canvas.drawLine(X, baseline, X + text_width, baseline, textPaint);
        }

    }

    /**
     * 合并模板数据条目设计对象
     */
    public static DataDesign unionData(DataDesign tilte,
                                       DataDesign content,
                                       DataDesign end,
                                       Map master, List<Map> details) {
        // The title template is dereferenced here before the null checks below, so it must be
        // non-null.
        try {
            tilte.setMaster(master);
            tilte.setDetails(details);
            if (content != null) {
                content.setMaster(master);
                content.setDetails(details);
            }
            if (end != null) {
                end.setMaster(master);
                end.setDetails(details);
            }

            DataDesign res = new DataDesign();
            res.setBorderX(0f);
            res.setBorderY(0f);
            res.setStartX(0f);
            res.setStartY(0f);
            res.setMaster(master);
            res.setDetails(details);
            List<DataDesign> designs = new ArrayList<>();
            res.setContent(designs);
            // The title is added only when master data exists. The end copy is added in any case
            // and gets master as its source even when master is null.
            if (master != null) {
                DataDesign design_t = DataDesign.copy(tilte);
                design_t.setDataSource(master);
                design_t.setMaster(master);
                design_t.setDetails(details);
                designs.add(design_t);
            }
            if (content != null) {

                DataDesign contentDesc = new DataDesign();
                List<DataDesign> contentContent = new ArrayList<>();
                contentDesc.setContent(contentContent);
                // Details must be non-null when a content template is given; otherwise size()
                // throws and the method returns null. Each row copy gets a 1-based index, which
                // getColumnText substitutes for @D_INDEX@, and gets its row map as data source.
                // Three rows yield indexes 1, 2 and 3.
                for (int i = 0; i < details.size(); i++) {
                    DataDesign design = DataDesign.copy(content);
                    design.setIndex(i + 1);
                    design.setDataSource(details.get(i));

                    contentContent.add(design);
                }

                designs.add(contentDesc);
            }
            if (end != null) {
                DataDesign design_e = DataDesign.copy(end);
                design_e.setDataSource(master);
                designs.add(design_e);
            }

            return res;
        } catch (Exception ex) {
            Log.d("DrawUtil", "unionData: " + ex);
            // On failure this returns null; the drawBitmap overload that calls it then fails on
            // the null and also returns null.
            return null;
        }
    }

    /**
     * Lays out the tree with the start/stop pass and paints it on a white bitmap of the given
     * width. pageHeight must already be stored on the node, because setData computes stop points
     * but no page height. Returns null if anything throws, including bitmap creation.
     */
    public static Bitmap drawBitmap(int width,
                                    DataDesign dataDesign) {
        try {

            dataDesign.setPageWidth((float) width);
            setData(dataDesign);


            Bitmap allBitmap = Bitmap.createBitmap(width,
                    dataDesign.getPageHeight().intValue(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas_all = new Canvas(allBitmap);
            Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            {
                // The white fill comes first so that areas without a background colour become
                // white instead of transparent pixels.
                paint2.setColor(Color.WHITE);
                canvas_all.drawRect(
                        new Rect(0, 0, allBitmap.getWidth(), allBitmap.getHeight())
                        , paint2);
                drawData(canvas_all, dataDesign);
            }

            canvas_all.save();
            canvas_all.restore();

            return allBitmap;
        } catch (Exception ex) {
            Log.d("DrawUtil", "drawBitmap: " + ex);
            return null;
        }

    }

    /**
     * Border-pass version. The root border width is pinned to the bitmap width, setDataWithBorder
     * computes the page height from the laid-out content, and the result is also written to
     * storage by saveBitMap. There is no catch here, so a missing page height makes the intValue
     * call throw to the caller.
     */
    public static Bitmap drawBitmapNew(int width,
                                       DataDesign dataDesign) {

        dataDesign.setPageWidth((float) width);
        dataDesign.setBorderWidth((float) width);
        setDataWithBorder(dataDesign);


        Bitmap allBitmap = Bitmap.createBitmap(width,
                dataDesign.getPageHeight().intValue(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas_all = new Canvas(allBitmap);
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        {
            paint2.setColor(Color.WHITE);
            canvas_all.drawRect(
                    new Rect(0, 0, allBitmap.getWidth(), allBitmap.getHeight())
                    , paint2);
            drawData(canvas_all, dataDesign);
        }

        canvas_all.save();
        canvas_all.restore();

        saveBitMap(allBitmap);

        return allBitmap;
    }

    /**
     * Like the overload above, but the root border height is also pinned to height.
     * setDataWithBorder still ends by replacing pageHeight with the content's bottom extent, so
     * the bitmap height follows the content. The height argument fixes only the root border box,
     * unless layout throws before that point.
     */
    public static Bitmap drawBitmapNew(int width,
                                       int height,
                                       DataDesign dataDesign) {

        dataDesign.setPageWidth((float) width);
        dataDesign.setPageHeight((float) height);
        dataDesign.setBorderWidth((float) width);
        dataDesign.setBorderHeight((float) height);
        setDataWithBorder(dataDesign);


        Bitmap allBitmap = Bitmap.createBitmap(width,
                dataDesign.getPageHeight().intValue(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas_all = new Canvas(allBitmap);
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        {
            paint2.setColor(Color.WHITE);
            canvas_all.drawRect(
                    new Rect(0, 0, allBitmap.getWidth(), allBitmap.getHeight())
                    , paint2);
            drawData(canvas_all, dataDesign);
        }

        canvas_all.save();
        canvas_all.restore();

        saveBitMap(allBitmap);

        return allBitmap;
    }

    /**
     * 合并模板数据条目设计对象并绘制成图片
     */
    public static Bitmap drawBitmap(int width,
                                    TemplateDesign temp,
                                    Map master,
                                    List<Map> details) {
        try {
            DataDesign dataDesign = DrawUtil.unionData(temp.getTitleData(), temp.getContentData(), temp.getEndData(), master, details);


            dataDesign.setPageWidth((float) width);
            setDataWithBorder(dataDesign);


            Bitmap allBitmap = Bitmap.createBitmap(width,
                    dataDesign.getPageHeight().intValue(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas_all = new Canvas(allBitmap);
            Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            {
                paint2.setColor(Color.WHITE);
                canvas_all.drawRect(
                        new Rect(0, 0, allBitmap.getWidth(), allBitmap.getHeight())
                        , paint2);
                drawData(canvas_all, dataDesign);
            }

            canvas_all.save();
            canvas_all.restore();

            return allBitmap;
        } catch (Exception ex) {
            Log.d("DrawUtil", "drawBitmap: " + ex);
            return null;
        }
    }

    /**
     * Writes the bitmap as a PNG into Print_History under the external storage root, creating the
     * folder when it is missing. The file name holds the current time to the second, so two saves
     * in the same second write the same file. PNG is lossless, so the quality value 50 does not
     * change the output.
     */
    public static void saveBitMap(Bitmap bm) {
        Log.d("DrawUtil", "正在生成本地图片");
        // 图片保存目录

        StringBuilder temp_file_path = new StringBuilder();
        temp_file_path.append(Environment.getExternalStorageDirectory().getPath() + "/Print_History");
        File file = new File(temp_file_path.toString());
        if (!file.exists()) {
            // A failed mkdirs is only logged. Opening the file below then throws
            // FileNotFoundException, which is printed, and no image is written.
            if (file.mkdirs()) {
                Log.d("DrawUtil", "创建文件夹成功");
            } else {
                Log.d("DrawUtil", "创建文件夹失败");
            }
        } else {
            Log.d("DrawUtil", "文件夹已存在");
        }

        // 获取系统时间 然后将其转化为String类型，通过系统时间来给文件命名
        DateFormat df = new SimpleDateFormat("yyyyMMddhhmmss", Locale.CHINA);
        temp_file_path.append("/tickerPic_" + df.format(new Date()) + ".png");
        File mPicFile = new File(temp_file_path.toString());//此方法是从定义的目录(文件夹)下创建文件
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mPicFile);
            bm.compress(Bitmap.CompressFormat.PNG, 50, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The stream is closed only when it was opened; an error while closing is printed and
        // otherwise ignored.
        try {
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("DrawUtil", "图片" + mPicFile.getName() + "生成完毕!");

    }

    /**
     * 获取数据渲染的起始坐标
     */
    private static void setStartCoor(DataDesign parent,
                                     DataDesign dataDesign)

    {
        try {
            float startX = parent.getStartX();
            float startY = parent.getStartY();

            boolean count = false;//是否已按对齐方式或定位方式设置过坐标

            if (dataDesign.getSize() != null && dataDesign.getText() != null) {
                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  //>>>文字画笔
                textPaint.setTextSize(dataDesign.getSize());
                Rect rect = new Rect();
                textPaint.getTextBounds(dataDesign.getText(), 0, dataDesign.getText().length(), rect);


                String align = dataDesign.getAlign();//对齐方式
                String align_m = dataDesign.getAlignDirect();//非对齐比外部定位方式
                Float align_f = dataDesign.getAlignCoor();//非对齐比外部定位方式坐标值

                if (StringUtil.isNotEmpty(align)) {
                    // 若有对齐信息
                    count = true;
                    switch (align.toLowerCase()) {
                        case "left":
                            startX = 0;
                            break;
                        case "center":
                            // Centre is half the page minus half the glyph-bounds width. Page 384
                            // with bounds left 2 and right 102 gives 192 - 51 + 1 = 142, so a
                            // 100-pixel-wide text starts at 142.
                            startX = dataDesign.getPageWidth() / 2 - rect.right / 2 + rect.left / 2;
                            break;
                        case "right":
                            // Right alignment subtracts the bounds width from the page width, so
                            // the text's right edge meets the page edge.
                            startX = dataDesign.getPageWidth() - rect.right + rect.left;
                            break;
                        // An unrecognised align value leaves X at the parent's start but still
                        // counts as handled, so only the vertical margin is applied.
                        default:
                            break;
                    }
                    dataDesign.setStartX(startX);//个性化对齐位置
                    //设置Y
                    setMarginTop(parent, dataDesign, startY);
                } else if (StringUtil.isNotEmpty(align_m) && align_f != null) {
                    count = true;
                    switch (align_m.toLowerCase()) {
                        case "left":
                            dataDesign.setStartX(align_f);
                            //设置Y
                            setMarginTop(parent, dataDesign, startY);
                            break;
                        case "bottom":
                            // Bottom pinning places the text's lower edge on alignCoor by
                            // subtracting the bounds height: coordinate 200 and height 24 give
                            // startY 176.
                            dataDesign.setStartY(align_f - (rect.bottom - rect.top));
                            //设置X
                            setMarginLeft(parent, dataDesign, startX);
                            break;
                        case "right":
                            // Right pinning places the text's right edge on alignCoor by
                            // subtracting the bounds width.
                            dataDesign.setStartX(align_f - rect.right + rect.left);
                            //设置Y
                            setMarginTop(parent, dataDesign, startY);
                            break;
                        case "top":
                            dataDesign.setStartY(align_f);
                            //设置X
                            setMarginLeft(parent, dataDesign, startX);
                            break;
                        // For an unrecognised direction, count is already true, so no coordinate
                        // is set here and the fallback below is skipped as well.
                        default:
                            break;
                    }
                }

            }
            // Nodes without size or text, and nodes without any alignment, are placed purely by
            // margins on both axes.
            if (!count) {
                setMarginLeft(parent, dataDesign, startX);
                //设置Y
                setMarginTop(parent, dataDesign, startY);
            }
        } catch (Exception e) {
            Log.d("DrawUtil", "setStartCoor: " + e);
        }

    }

    /**
     * 设置水平方向的偏移
     */
    private static void setMarginLeft(DataDesign parent,
                                      DataDesign dataDesign,
                                      float startX) {
        try {
            DataDesign preDesign = null;
            Float preStopX = null;

            // Position in the parent's content list decides which sibling counts as previous. A
            // node that is not in the list gets -1 and is treated as the first.
            int preIndex = parent.getContent().indexOf(dataDesign);
            if (preIndex > 0) {//是否有前置条目
                preDesign = parent.getContent().get(preIndex - 1);
                preStopX = preDesign.getStopX();
            }

            if (preDesign == null || !parent.isHorizontal()) {
                // 无前置条目或垂直排列模式：以父起点为基准
                if (dataDesign.getMarginLeft() != null) {
                    dataDesign.setStartX(startX + dataDesign.getMarginLeft());
                } else if (parent.getMarginLeft() != null) {
                    dataDesign.setStartX(startX + parent.getMarginLeft());
                } else {
                    dataDesign.setStartX(startX);
                }
            } else {
                //处理水平模式下的起始位置
                // 水平排列模式下的上一个对象
                float x_m_pre = 0;
                float x_m_cur = 0;
                // Example: the predecessor's stopX is 100, it has no right margin, the parent's
                // right margin is 4 and the node's own left margin is 6, giving startX 110.
                // setData handles siblings in list order, so the predecessor's stopX is already
                // set.
                if (preDesign.getMarginRight() != null) {
                    x_m_pre = preDesign.getMarginRight();
                } else {
                    x_m_pre = parent.getMarginRight() == null ? 0f : parent.getMarginRight();
                }
                if (dataDesign.getMarginLeft() != null) {
                    x_m_cur = dataDesign.getMarginLeft();
                } else if (parent.getMarginLeft() != null) {
                    x_m_cur = parent.getMarginLeft();
                }
                //修改当前定位为前置SuperX+前置margin+本margin
                dataDesign.setStartX(preStopX + x_m_pre + x_m_cur);

            }
        } catch (Exception e) {
            Log.d("DrawUtil", "setMarginLeft: " + e);
        }

    }

    /**
     * 设置垂直方向的偏移
     */
    private static void setMarginTop(DataDesign parent,
                                     DataDesign dataDesign,
                                     float startY) {
        try {
            DataDesign preDesign = null;
            Float preStopY = null;
            int preIndex = parent.getContent().indexOf(dataDesign);
            if (preIndex > 0) {//是否有前置条目
                preDesign = parent.getContent().get(preIndex - 1);
                preStopY = preDesign.getStopY();
            }
            if (preDesign == null || parent.isHorizontal()) {
                // 无前置条目或水平排列模式：以父起点为基准
                if (dataDesign.getMarginTop() != null) {
                    dataDesign.setStartY(startY + dataDesign.getMarginTop());
                } else if (parent.getMarginTop() != null) {
                    dataDesign.setStartY(startY + parent.getMarginTop());
                } else {
                    dataDesign.setStartY(startY);
                }
            } else {
                //处理垂直模式下的起始位置
                // 垂直排列模式下的上一个对象
                float y_m_pre = 0;
                float y_m_cur = 0;
                // Example: the predecessor's stopY is 40, its bottom margin is 2, the node has no
                // top margin and the parent's top margin is 3, giving startY 45.
                if (preDesign.getMarginBottom() != null) {
                    y_m_pre = preDesign.getMarginBottom();
                } else {
                    y_m_pre = parent.getMarginBottom() == null ? 0f : parent.getMarginBottom();
                }
                if (dataDesign.getMarginTop() != null) {
                    y_m_cur = dataDesign.getMarginTop();
                } else if (parent.getMarginTop() != null) {
                    y_m_cur = parent.getMarginTop();
                }
                //修改当前定位为前置SuperY+前置margin+本margin
                dataDesign.setStartY(preStopY + y_m_pre + y_m_cur);

            }
        } catch (Exception e) {
            Log.d("DrawUtil", "setMarginTop: " + e);
        }

    }

    /**
     * 设置渲染范围的终点domain
     */
    public static void setStopDomain(DataDesign dataDesign) {
        try {
            if (StringUtil.isNotEmpty(dataDesign.getDrawType())) {
                switch (dataDesign.getDrawType().toLowerCase()) {
                    //根据渲染类型设置StopX，StopY
                    case "dotted":
                    case "line":
                    case "desline":
//                    虚线参数：X Y StopX StopY

                        float startX = dataDesign.getStartX();
                        float startY = dataDesign.getStartY();

                        Float stopX = dataDesign.getLineStopX();
                        Float stopY = dataDesign.getLineStopY();

                        if (stopX == null)//默认Stop
                        {
                            float pad_x = 0f;//默认边界
                            if (dataDesign.getMarginRight() != null)
                                pad_x = dataDesign.getMarginRight();

                            // By default a line ends at the page width minus the node's own right
                            // margin: page 384, margin 8 and startX 10 give stopX 376 and width
                            // 366.
                            stopX = dataDesign.getPageWidth() - pad_x;
                        }
                        // The default height equals the stroke size. drawDottedLine later
                        // subtracts the size again from this height, which gives a horizontal
                        // line.
                        if (stopY == null)
                            stopY = startY + dataDesign.getSize();


                        float textWidth = stopX - startX;
                        float textHeight = stopY - startY;
                        dataDesign.setTextWidth(textWidth);
                        dataDesign.setTextHeight(textHeight);
                        dataDesign.setStopX(stopX);
                        dataDesign.setStopY(stopY);

                        break;
                    case "text":
                    case "column":
                        setTextStop(dataDesign);

                        break;
                    default:
                        break;
                }
            } else {//默认文字类型
                setTextStop(dataDesign);
            }
        } catch (Exception ex) {
            Log.d("DrawUtil", "setStopDomain: " + ex);
        }


    }

    /**
     * 设置默认文字显示类型的Stop
     */
    private static void setTextStop(DataDesign dataDesign)
    {
        try
        {
            float stopX = 0f;

            float startX = dataDesign.getStartX();
            float startY = dataDesign.getStartY();

            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  //>>>文字画笔
            textPaint.setTextSize(dataDesign.getSize());

            if (dataDesign.isBoldText())
            {
                //有加粗要求
                textPaint.setFakeBoldText(true); // 模拟实现粗体文字
            }
            Rect rect = new Rect();

            String text = dataDesign.getText();
            textPaint.getTextBounds(text,
                    0, dataDesign.getText().length(), rect);
            float text_h = rect.bottom - rect.top;

            int text_off = dataDesign.getText().length();
            float[] widths = new float[text_off];
            textPaint.getTextWidths(dataDesign.getText(), widths);

            for (int i = 0; i < text_off; i++)
                stopX += (int) Math.ceil(widths[i]);

            dataDesign.setStopX(
                    startX + stopX);
            dataDesign.setStopY(
                    startY + text_h);

            dataDesign.setTextWidth(stopX);
            dataDesign.setTextHeight(text_h);
        } catch (Exception ex)
        {
            Log.d("DrawUtil", "setTextStop: " + ex);
        }
    }

    /**
     * 设置打印范围-根据子集结果设置母集stop域
     */
    public static void setParentStop(DataDesign dataDesign, float stopX, float stopY)
    {
        try
        {
            dataDesign.setStopX(stopX);
            dataDesign.setStopY(stopY);

            dataDesign.setTextWidth(
                    stopX - dataDesign.getStartX());
            dataDesign.setTextHeight(
                    stopY - dataDesign.getStartY());
        } catch (Exception ex)
        {
            Log.d("DrawUtil", "setParentStop: " + ex);
        }
    }

    /**
     * 设置整个打印范围
     */
    public static void setData(DataDesign dataDesign) {

        try {
            float stopX = 0, stopY = 0;
            for (DataDesign design_column : dataDesign.getContent()) {
                // 遍历下级
                //0- 设置DataSource
                if (dataDesign.getDataSource() != null)
                    design_column.setDataSource(dataDesign.getDataSource());
                // 传递页面宽度
                design_column.setPageWidth(
                        dataDesign.getPageWidth());
                // Text must be resolved before setStartCoor, which measures the text to apply
                // alignment. setText receives no parent here, so none of its parent fallbacks are
                // available.
                if (design_column.getContent() == null) {

                    //0- 设置数据
                    setText(null,design_column);

                    //1- 设置打印范围起始坐标
                    setStartCoor(dataDesign, design_column);
                    // 2- 设置终点坐标
                    setStopDomain(design_column);

                } else {
                    //0- 设置打印范围起始坐标
                    setStartCoor(dataDesign, design_column);
                    //1-进入递归
                    setData(design_column);
                }

                // The maxima start at 0, so an empty container gets stop 0,0 and the extent always
                // includes the origin. Every child must have a stop point by now. A null one
                // throws, and the catch then leaves the remaining siblings and the parent's stop
                // unset.
                if (stopX < design_column.getStopX())
                    stopX = design_column.getStopX();
                if (stopY < design_column.getStopY())
                    stopY = design_column.getStopY();

            }
            //3- 设置整体终点坐标
            setParentStop(dataDesign, stopX, stopY);
        } catch (Exception ex) {

            Log.d("DrawUtil", "setData: " + ex);
        }


    }

    /**
     * 设置文字显示
     */
    public static void setText(DataDesign parent,DataDesign dataDesign)
    {
        try {
            if (dataDesign.getTextHeight() != null && dataDesign.getTextWidth() != null)
            {
                //已计算过
                return;
            }
            String drawType = dataDesign.getDrawType();
            if (dataDesign.getText() != null && StringUtil.isEmpty(drawType)) {
                drawType = "text";
            }

            if (StringUtil.isNotEmpty(drawType)) {
                switch (drawType.toLowerCase()) {
                    // Formula: evaluate the column expression, then apply number or date
                    // formatting, then measure.
                    case "formula":
                    {
                        calculation(dataDesign);

                        changeDateType(dataDesign);
                        setTextSize(dataDesign);
                        break;
                    }
                    case "text": {
                        setTextSize(dataDesign);
                        break;
                    }
                    case "column": {
                        // Column: the text is the column template with its placeholders filled
                        // from the row, master and details. A null result becomes the empty string
                        // so that measuring does not fail.
                        String data = getColumnText(dataDesign);
                        if (data != null)
                            dataDesign.setText(data.toString());
                        else
                            dataDesign.setText("");

                        changeDateType(dataDesign);
                        setTextSize(dataDesign);
                        break;
                    }
                    case "dotted":
                    case "line":
                    case "desline": {
                        // Line width priority is lineSize, then borderWidth, then the space from
                        // borderX to the page edge minus a right margin (own, else the parent's).
                        // Page 384, borderX 10 and a parent right margin of 8 give 366. The height
                        // is the stroke size.
                        Float lineWidth = dataDesign.getLineSize();
                        if (lineWidth == null) {
                            if (dataDesign.getBorderWidth() != null)
                                lineWidth = dataDesign.getBorderWidth();
                            else{
                                if (dataDesign.getBorderX()==null)
                                    setBorderX(parent,dataDesign);
                                lineWidth = dataDesign.getPageWidth() - dataDesign.getBorderX();
                                float pad_x = 0f;//默认边界
                                if (dataDesign.getMarginRight() != null)
                                    pad_x = dataDesign.getMarginRight();
                                else if (parent!=null && parent.getMarginRight()!= null)
                                    pad_x = parent.getMarginRight();

                                lineWidth -= pad_x;
                            }
                        }

                        float textWidth = lineWidth;
                        float textHeight = (float)dataDesign.getSize();

                        dataDesign.setTextHeight(textHeight);
                        dataDesign.setTextWidth(textWidth);
                        // lineSize is written back so that later steps, such as setBorderSize,
                        // reuse the same width.
                        dataDesign.setLineSize(lineWidth);
                        break;
                    }
                    // Code images are generated from the node by ZxingCode, and their pixel size
                    // becomes the node's size. A null bitmap throws and is logged, leaving the
                    // size unset.
                    case "barcode": {
                        // 条码

                        Bitmap mCodeBitmap = ZxingCode.createBarcode(dataDesign);
                        dataDesign.setBitmap(mCodeBitmap);

                        dataDesign.setTextWidth((float)mCodeBitmap.getWidth());
                        dataDesign.setTextHeight((float)mCodeBitmap.getHeight());
                        break;
                    }
                    case "qrcode": {
                        // 二维码

                        Bitmap mQrBitmap = ZxingCode.createQRCode(dataDesign);
                        dataDesign.setBitmap(mQrBitmap);

                        dataDesign.setTextWidth((float) mQrBitmap.getWidth());
                        dataDesign.setTextHeight((float) mQrBitmap.getHeight());
                        break;
                    }

                }
            }
        } catch (Exception ex) {

            Log.d("DrawUtil", "setText: " + ex);
        }


    }

    /**
     * 更改文字类型
     */
    private static void changeDateType(DataDesign dataDesign)
    {
        try
        {
            Object value = dataDesign.getText();

            if (value != null &&
                    StringUtil.isNotEmpty(value.toString()) &&
                    StringUtil.isNotEmpty(dataDesign.getDataType()) &&
                    StringUtil.isNotEmpty(dataDesign.getDataFormat()))
            {
                //数值型参数
                switch (dataDesign.getDataType().toLowerCase())
                {
                    case "float":
                    case "double":
                        // Example: text "3.14159" with format "0.00" becomes "3.14". Text that is
                        // not a number throws, and the text keeps its earlier value.
                        if (!StringUtil.isEmpty(value))//只针对不为空的
                            value = new DecimalFormat(dataDesign.getDataFormat()).format(Double.valueOf(value.toString()));
                        break;
                    case "datetime":
                        // 如果为时间类型
                        DateFormat outFmt = new SimpleDateFormat(dataDesign.getDataFormat(), Locale.CHINA);
                        switch (value.getClass().getSimpleName().toLowerCase())
                        {
                            case "string":
                            {
                                //如果是字符串类型
                                if (StringUtil.isNotEmpty(dataDesign.getTimeFormat()))
                                {
                                    // The input is parsed with timeFormat in the US locale and
                                    // re-formatted with dataFormat in the Chinese locale. Without
                                    // a timeFormat the string is left as it is.
                                    SimpleDateFormat inputFmt = new SimpleDateFormat(dataDesign.getTimeFormat(), Locale.US);
                                    value = outFmt.format(inputFmt.parse(value.toString()));
                                }
                            }
                            break;
                            case "long":
                                value = outFmt.format(new Date((Long) value));
                                break;
                            case "datetime":
                                value = outFmt.format(value);
                                break;
                        }
                        break;
                    default:

                }
            }


            // Empty values clear the text. Otherwise a column "Total: @start@amt@end@ yuan" with
            // value "3.14" becomes "Total: 3.14 yuan"; 7 is the length of "@start@". A column with
            // @start@ but no later @end@ makes substring throw, and the text keeps its earlier
            // value.
            if (StringUtil.isEmpty(value))
                dataDesign.setText("");
            else
                dataDesign.setText(
                        (dataDesign.getColumn().contains("@start@") ?
                                dataDesign.getColumn().replace(
                                        "@start@" + dataDesign.getColumn().substring(
                                                dataDesign.getColumn().indexOf("@start@") + 7,
                                                dataDesign.getColumn().indexOf("@end@")
                                        ) + "@end@"
                                        , value.toString()) : value).toString());
        } catch (Exception ex)
        {
            Log.d("DrawUtil", "changeDateType: " + ex);
        }
    }

    /**
     * 算术逻辑运算器
     */
    private static String calculation(DataDesign dataDesign)
    {
        try
        {


            String express = getColumnText(dataDesign);
            //            计算：先逐层计算括号内的子表达式
            Pattern pattern = Pattern.compile("\\([^\\(\\)]*\\)");

            // The pattern matches a parenthesised group with no parentheses inside, that is, an
            // innermost one. For "(2+(3*4))" the first pass replaces "(3*4)" with its result, and
            // the next pass evaluates the outer group.
            while (express.contains("("))
            {
                Matcher m = pattern.matcher(express);

                List<String> subStrS = new ArrayList<>();
                while (m.find())
                    subStrS.add(m.group());
                // With an unmatched "(" nothing matches, so the loop stops instead of repeating
                // forever, and calc receives the remaining text.
                if (subStrS.isEmpty())
                    break;
                for (int i = 0; i < subStrS.size(); i++)
                {
                    express = express.replace(subStrS.get(i),
                            CalculatorUtil.calc(subStrS.get(i).substring(1, subStrS.get(i).length() - 1)));
                }


            }
            // When the raw column holds an @T_S@…@T_E@ segment, the result replaces that segment
            // inside the raw column, keeping the text outside it as written; 5 is the length of
            // "@T_S@".
            String calcText = CalculatorUtil.calc(express);

            // 处理标签还原
            if (dataDesign.getColumn().contains("@T_S@"))
                calcText = dataDesign.getColumn().replace("@T_S@" +
                                dataDesign.getColumn().substring(
                                        dataDesign.getColumn().indexOf("@T_S@") + 5,
                                        dataDesign.getColumn().indexOf("@T_E@")
                                ) + "@T_E@"
                        , calcText);

            dataDesign.setText(calcText);

            return calcText;
        } catch (Exception ex)
        {
            Log.d("DrawUtil", "calculation: " + ex);
            return null;
        }
    }

    /**
     * 获取column文字
     */

    private static String getColumnText(DataDesign dataDesign)
    {
        try
        {
            String col = dataDesign.getColumn();

            // The index is replaced before matching, so it can form part of a name inside the
            // other placeholders.
            if (col.contains("@D_INDEX@"))
                col = col.replace("@D_INDEX@",
                        dataDesign.getIndex() != null ? dataDesign.getIndex().toString() : "");

            // Lookbehind and lookahead keep only the name: in "sum(amt)" the match is "amt". Names
            // cannot contain parentheses, and the tag forms' names cannot contain "@".
            String patternStr = "(?<=sum\\()([^(\\)]+)(?=\\))";
            String patternStrM = "(?<=@M_S@)([^@]+)(?=@M_E@)";
            String patternStrD = "(?<=@D_S@)([^@]+)(?=@D_E@)";

            Pattern pattern = Pattern.compile(patternStr);
            Pattern patternM = Pattern.compile(patternStrM);
            Pattern patternD = Pattern.compile(patternStrD);


            Matcher m = pattern.matcher(col);
            Matcher m_M = patternM.matcher(col);
            Matcher m_D = patternD.matcher(col);

            List<String> subStrS = new ArrayList<>();
            List<String> subStrSM = new ArrayList<>();
            List<String> subStrSD = new ArrayList<>();
            while (m.find())
                if (StringUtil.isNotEmpty(m.group()))
                    subStrS.add(m.group());
            while (m_M.find())
                if (StringUtil.isNotEmpty(m_M.group()))
                    subStrSM.add(m_M.group());
            while (m_D.find())
                if (StringUtil.isNotEmpty(m_D.group()))
                    subStrSD.add(m_D.group());

            for (String colName : subStrS)
            {
                // Each detail row adds its value, or 0.0 when the value is absent. Rows with 2 and
                // 3.5 give 5.5, and "sum(amt)" is replaced by the Double text "5.5". Details must
                // be non-null here.
                Double temp = 0.0;
                for (Map map : dataDesign.getDetails())
                    temp += StringUtil.getData(map,
                            colName, 0.0);
                //            变为最后值
                col = col.replace("sum(" + colName + ")", temp.toString());
            }

            for (String colNameM : subStrSM)
            {
                Object temp = StringUtil.getData(
                        dataDesign.getMaster(),
                        colNameM,
                        "");
                col = col.replace("@M_S@" + colNameM + "@M_E@", temp.toString());
            }
            for (String colNameD : subStrSD)
            {
                Object temp = StringUtil.getData(
                        (Map) dataDesign.getDataSource(),
                        colNameD,
                        "");
                col = col.replace("@D_S@" + colNameD + "@D_E@", temp.toString());
            }

            // Only when no placeholder matched at all is the whole template used as a key; an
            // absent key yields "".
            if (subStrS.size() == 0 && subStrSM.size() == 0 && subStrSD.size() == 0)//都没有
                col = StringUtil.getData(
                        (Map) dataDesign.getDataSource(),
                        col,
                        "");

            return col;
        } catch (Exception ex)
        {
            Log.d("DrawUtil", "getColumnText: " + ex);
            return "";
        }
    }

    /**
     * 设置文字尺寸大小
     */
    private static void setTextSize(DataDesign dataDesign)
    {
        try
        {
            if (dataDesign.getTextHeight() == null && dataDesign.getTextWidth() == null)
            {
                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  //>>>文字画笔
                textPaint.setTextSize(dataDesign.getSize());
                float textWidth = 0;
                int text_off = dataDesign.getText().length();
                float[] widths = new float[text_off];
                textPaint.getTextWidths(dataDesign.getText(), widths);
                for (int i = 0; i < text_off; i++)
                    textWidth += (int) Math.ceil(widths[i]);

                Rect rect = new Rect();
                textPaint.getTextBounds(dataDesign.getText(), 0, text_off, rect);

                float textHeight = rect.bottom - rect.top;

                dataDesign.setTextHeight(textHeight);
                dataDesign.setTextWidth(textWidth);
            }
        } catch (Exception ex)
        {
            Log.d("DrawUtil", "setTextSize: " + ex);
        }
    }

    /**
     * 设置框
     */
    private static void setBoarder(DataDesign parent,DataDesign dataDesign)
    {
        try
        {
//        0-计算文字信息
            setText(parent,dataDesign);

//        1-计算边框左上坐标
            if (dataDesign.getBorderX() == null)
            {
                setBorderX(parent,dataDesign);
            }
            if (dataDesign.getBorderY() == null)
            {
                setBorderY(parent,dataDesign);
            }

//        2-计算边框尺寸
            Float borderW = dataDesign.getBorderWidth();
            Float borderH = dataDesign.getBorderHeight();

            // The box size is recalculated when either side is missing. The side that is present
            // is passed through and kept by setBorderSize, unless the type forces its own size.
            if (borderW == null || borderH == null)
            {
                // 参考内容大小、父边框尺寸、子内容边距计算得出
                if (dataDesign.getSize() != null)
                {
                    //设置边框尺寸
                    setBorderSize(parent,dataDesign, borderW, borderH);
                }
            }


//        3-设置内容坐标
            setStartXY(parent,dataDesign);

        } catch (Exception ex)
        {
            Log.d("DrawUtil", "setBoarder: " + ex);
        }
    }

    /**
     * 设置边框尺寸
     * 宽度为-1时按页面宽度减去边距计算，否则按内容类型计算
     */
    private static void setBorderSize(DataDesign parent,DataDesign dataDesign, Float borderW, Float borderH) {
        try {
            if (borderW != null && (float) -1 == borderW) {
                Float pageW = parent.getPageWidth();

                if (dataDesign.getMarginLeft() != null)
                    pageW -= dataDesign.getMarginLeft();
                else if (parent.getMarginLeft() != null)
                    pageW -= parent.getMarginLeft();

                if (dataDesign.getMarginRight() != null)
                    pageW -= dataDesign.getMarginRight();
                else if (parent.getMarginRight() != null)
                    pageW -= parent.getMarginRight();

                borderW = pageW - dataDesign.getBorderX();
            }

            String drawType = dataDesign.getDrawType();
            if (StringUtil.isEmpty(drawType))
                drawType = "text";


            switch (drawType.toLowerCase()) {
                case "qrcode":
                case "barcode":
                    if (dataDesign.getBitmap() != null)
                    {
                        borderH = (float) dataDesign.getBitmap().getHeight();
                        borderW = (float) dataDesign.getBitmap().getWidth();
                    } else
                    {
                        // A code node without a bitmap gets size zero, so the extent sums in
                        // setDataWithBorder still have values.
                        borderH = 0F;
                        borderW = 0F;
                    }

                    break;
                case "text":
                case "column":
                case "formula":
                case "datetime":
                {
                    //                    文字类型
                    Float padTop = dataDesign.getPadTop();
                    Float padBottom = dataDesign.getPadBottom();
                    Float padLeft = dataDesign.getPadLeft();
                    Float padRight = dataDesign.getPadRight();
                    if (borderW == null)
                    {
                        // A text box is the content width plus left and right padding, cut off at
                        // the page edge. Text 100 wide with pads 4 and 4 at borderX 300 on a 384
                        // page gives 108, cut to 84. All four pads must be set: a null pad throws
                        // on unboxing and the size stays unset.
                        borderW = dataDesign.getTextWidth() + padLeft + padRight;
                        if ((borderW + dataDesign.getBorderX()) > dataDesign.getPageWidth())
                            borderW = dataDesign.getPageWidth() - dataDesign.getBorderX();
                    }
                    if (borderH == null)
                        borderH = dataDesign.getTextHeight() + padTop + padBottom;


                }
                break;
                case "line":
                case "desline":
                case "dotted":
                {
                    //处理线条尺寸
                    Float lineWidth = dataDesign.getLineSize();
                    // For lines the width is lineSize, else the measured width, else the space to
                    // the page edge minus a right margin; the height is the stroke size.
                    if (lineWidth == null)
                    {
                        if (dataDesign.getTextWidth() != null)
                            lineWidth = dataDesign.getTextWidth();
                        else
                        {
                            float pad_x = 0f;//默认边界
                            lineWidth = dataDesign.getPageWidth() - dataDesign.getBorderX();

                            if (dataDesign.getMarginRight() != null)
                                pad_x = dataDesign.getMarginRight();
                            else if (parent.getMarginRight() != null)
                                pad_x = parent.getMarginRight();

                            lineWidth -= pad_x;
                        }
                    }
                    if (borderW == null)
                        borderW = lineWidth;
                    if (borderH == null)
                        borderH = (float) (dataDesign.getSize());

                }
                break;
            }

            // For unlisted types the incoming values are stored as they are.
            dataDesign.setBorderWidth(borderW);
            dataDesign.setBorderHeight(borderH);
        } catch (Exception ex) {
            Log.d("DrawUtil", "setBorderSize: " + ex);
        }
    }

    /**
     * 自动换行
     */
    private static void setAutoLineText(DataDesign parent,DataDesign dataDesign)
    {
        try
        {
            List<String> subS = new ArrayList<>();
            // textS is replaced on every call, so wrapping again starts from scratch.
            dataDesign.setTextS(subS);

            String str = dataDesign.getText();//原始大字符串


            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  //>>>文字画笔
            textPaint.setTextSize(dataDesign.getSize());


            int text_off = dataDesign.getText().length();
            float[] widths = new float[text_off];
            textPaint.getTextWidths(dataDesign.getText(), widths);

            float textWidth = 0;//计算已输出字节长度
            Rect rect = new Rect();
            textPaint.getTextBounds(dataDesign.getText(), 0, text_off, rect);

            // Line height comes from the bounds of the whole string, so every line is given the
            // same height, plus linePad when set.
            float text_height_nor = rect.bottom - rect.top;//文字高度

            if (dataDesign.getLinePad()!=null)
                text_height_nor+=dataDesign.getLinePad();

            int offset = 0;

            for (int i = 0; i < text_off; i++) {
                textWidth += (int) Math.ceil(widths[i]);
                // Example with 10-pixel characters and border width 25: after "abc" the total is
                // 30 > 25, so "ab" is emitted, offset moves to 2, and i-- measures "c" again as
                // the first character of the next line. The i > offset test keeps a single
                // character wider than the border on its own line instead of emitting an empty
                // line.
                if (textWidth > dataDesign.getBorderWidth() && i > offset) {

                    //到极限长度后设置起点

                    subS.add(str.substring(offset, i));
                    offset = i;
                    i--;
                    textWidth = 0;
                }
            }
            // The text after the last break is always added, so text that fits yields exactly one
            // line and nothing else changes.
            subS.add(str.substring(offset));

            if (subS.size() > 1) {
                // Three lines of height 20 with linePad 4 give a text height of 72. setBorderSize
                // then keeps the border width and recomputes the height from this value plus
                // padding.
                dataDesign.setTextHeight((float) (text_height_nor * subS.size()));
                dataDesign.setTextWidth(dataDesign.getBorderWidth());
                setBorderSize(parent,dataDesign,
                        dataDesign.getBorderWidth(), null);
            }

        } catch (Exception ex)
        {
            Log.d("DrawUtil", "setAutoLineText: " + ex);
        }

    }

    /**
     * 设置打印坐标
     */
    private static void setStartXY(DataDesign parent,DataDesign dataDesign)
    {
        try
        {
            // Text is wrapped only when it would run past the page from its border x. Wrapping
            // resets textWidth to the box width, so the centre offset below becomes 0.
            if (dataDesign.isAutoLine() && ( dataDesign.getBorderX() + dataDesign.getTextWidth() )> dataDesign.getPageWidth() )
                setAutoLineText(parent,dataDesign);

            boolean isCouont = false;
            float startX = dataDesign.getBorderX();
            float startY = dataDesign.getBorderY();

            if (dataDesign.getSize() != null && dataDesign.getStartX() == null && dataDesign.getStartY() == null) {
                String drawType = dataDesign.getDrawType();
                if (StringUtil.isEmpty(drawType))
                    drawType = "text";

                switch (drawType.toLowerCase()) {
                    case "text":
                    case "column": {
//                        文字模式和列模式
                        String align = dataDesign.getAlign();
                        if (StringUtil.isNotEmpty(align)) {
                            isCouont = true;
                            switch (align.toLowerCase()) {
                                case "right":
                                    // For a box 200 wide with text 80 at borderX 10, right puts
                                    // startX at 130, centre at 70 and left at 10. Any unrecognised
                                    // align value takes the centre branch, because default is
                                    // listed together with it.
                                    startX = startX + (dataDesign.getBorderWidth() - dataDesign.getTextWidth());
                                    break;
                                default:
                                case "center":
                                    startX = startX + (dataDesign.getBorderWidth() - dataDesign.getTextWidth()) / 2;
                                    break;
                                case "left":
                                    break;
                            }
                            // Vertical centring applies with any align value: box height 30 and
                            // text height 20 give borderY + 5.
                            startY = startY + (dataDesign.getBorderHeight() - dataDesign.getTextHeight()) / 2;
                        }
                    }
                    break;

                }
                if (isCouont) {
                    dataDesign.setStartX(startX);
                    dataDesign.setStartY(startY);
                } else {
                    // On each axis the padding falls back from the node's own value to the
                    // parent's and then to none.
                    if (dataDesign.getPadTop()!=null)
                        dataDesign.setStartY(startY + dataDesign.getPadTop());
                    else if (parent.getPadTop()!=null)
                        dataDesign.setStartY(startY + parent.getPadTop());
                    else
                        dataDesign.setStartY(startY);

                    if (dataDesign.getPadLeft() !=null)
                        dataDesign.setStartX(startX + dataDesign.getPadLeft());
                    else if (parent.getPadLeft() !=null)
                        dataDesign.setStartX(startX + parent.getPadLeft());
                    else
                        dataDesign.setStartX(startX);
                }
            }
        } catch (Exception ex)
        {
            Log.d("DrawUtil", "setStartXY: " + ex);
        }
    }

    /**
     * 设置x
     * Ⓐ从属于对齐和内容对象集合
     * Ⓑ从属于页面坐标
     */
    private static void setBorderX(DataDesign parent,DataDesign dataDesign) {
        try {

            if (StringUtil.isNotEmpty(dataDesign.getAlignDirect()) &&
                    dataDesign.getAlignCoor() != null)   //针对非对齐对象进行边框处理
            {
                switch (dataDesign.getAlignDirect().toLowerCase()) {
                    case "left":
                        dataDesign.setBorderX(dataDesign.getAlignCoor());
                        if (dataDesign.getBorderWidth() == null) {
                            if (dataDesign.getTextWidth() != null)
                                dataDesign.setBorderEndX(dataDesign.getAlignCoor() + dataDesign.getTextWidth());
                        } else
                            dataDesign.setBorderEndX(dataDesign.getAlignCoor() + dataDesign.getBorderWidth());
                        break;
                    case "right":
                        if (dataDesign.getBorderWidth() == null) {
                            // Right pinning with neither width known leaves borderX null, so the
                            // flow rule below places the box instead.
                            if (dataDesign.getTextWidth() != null)
                                dataDesign.setBorderX(dataDesign.getAlignCoor() - dataDesign.getTextWidth());
                        } else
                            dataDesign.setBorderX(dataDesign.getAlignCoor() - dataDesign.getBorderWidth());

                        dataDesign.setBorderEndX(dataDesign.getAlignCoor());
                        break;
                    default:
                }
            }
            if (dataDesign.getBorderX() == null) {
                DataDesign preDesign = null;
                Float preSuperX = null;
                int preIndex = parent.getContent().indexOf(dataDesign);
                if (preIndex > 0) {
                    //有前置条目，取其边框结束位置
                    preDesign = parent.getContent().get(preIndex - 1);
                    // The previous sibling must already have a border x and a width; siblings are
                    // laid out in list order, so it does.
                    preSuperX = preDesign.getBorderX() + preDesign.getBorderWidth();
                }

                if (preDesign == null || !parent.isHorizontal()) {
                    //无前置条目或容器为垂直对象容纳模式時，以父容器为参数，计算自己的左上角X坐标

                    if (dataDesign.getMarginLeft() != null)
                        dataDesign.setBorderX(parent.getBorderX() + dataDesign.getMarginLeft());
                    else if (parent.getMarginLeft() != null)
                        dataDesign.setBorderX(parent.getBorderX() + parent.getMarginLeft());
                    else
                        dataDesign.setBorderX(parent.getBorderX());

                } else {
                    //容器为水平对象容纳模式時，以父容器和同父容器前置成员为参数，计算自己的左上角X坐标

                    //起点：前置节点显示结束 + 前置节点右边距(缺省为父容器右边距) + 本节点左边距(缺省为父容器左边距)
                    float margin = 0f;

                    //获取前置节点右边距
                    float c_margin_r = 0f;
                    // Example: the previous box is at 10 with width 50, the parent's right margin
                    // is 4 and the node's own left margin is 2, giving borderX 66.
                    if (preDesign.getMarginRight() != null)
                        c_margin_r = preDesign.getMarginRight();
                    else if (parent.getMarginRight() != null)
                        c_margin_r = parent.getMarginRight();

                    //计算
                    margin = preSuperX + c_margin_r;
                    // 左边距
                    if (dataDesign.getMarginLeft() != null)
                        dataDesign.setBorderX(margin + dataDesign.getMarginLeft());
                    else if (parent.getMarginLeft() != null)
                        dataDesign.setBorderX(margin + parent.getMarginLeft());
                    else
                        dataDesign.setBorderX(margin);
                }
            }
        } catch (Exception ex) {
            Log.d("DrawUtil", "setBorderX: " + ex);
        }
    }

    /**
     * 设置Y
     * Ⓐ从属于对齐和内容对象集合
     * Ⓑ从属于页面坐标
     */
    private static void setBorderY(DataDesign parent,DataDesign dataDesign)
    {
        try
        {
            // Unlike setBorderX, the direction is only checked for null here; an empty direction
            // matches no case.
            if (dataDesign.getAlignDirect() != null && dataDesign.getAlignCoor() != null)
            {
                switch (dataDesign.getAlignDirect().toLowerCase())
                {
                    case "top":
                        dataDesign.setBorderY(dataDesign.getAlignCoor());
                        if (dataDesign.getBorderHeight() == null)
                        {
                            if (dataDesign.getTextHeight() != null)
                                dataDesign.setBorderEndY(dataDesign.getAlignCoor() + dataDesign.getTextHeight());
                        } else
                            dataDesign.setBorderEndY(dataDesign.getAlignCoor() + dataDesign.getBorderHeight());
                        break;
                    case "bottom":
                        if (dataDesign.getBorderHeight() == null)
                        {
                            if (dataDesign.getTextHeight() != null)
                                dataDesign.setBorderY(dataDesign.getAlignCoor() - dataDesign.getTextHeight());
                        } else
                            dataDesign.setBorderY(dataDesign.getAlignCoor() - dataDesign.getBorderHeight());

                        dataDesign.setBorderEndY(dataDesign.getAlignCoor());
                        break;
                    default:
                }

            }

            if (dataDesign.getBorderY() == null)
            {
                DataDesign preDesign = null;
                Float preSuperY = null;
                int preIndex = parent.getContent().indexOf(dataDesign);
                if (preIndex > 0)
                {
                    //有前置条目，取其边框结束位置
                    preDesign = parent.getContent().get(preIndex - 1);
                    preSuperY = preDesign.getBorderY() + preDesign.getBorderHeight();
                }


                if (preDesign == null || parent.isHorizontal())
                    //无前置条目或容器为水平对象容纳模式時，以父容器为参数，计算自己的左上角Y坐标
                    if (dataDesign.getMarginTop() != null)
                        dataDesign.setBorderY(parent.getBorderY() + dataDesign.getMarginTop());
                    else if (parent.getMarginTop() != null)
                        dataDesign.setBorderY(parent.getBorderY() + parent.getMarginTop());
                    else
                        dataDesign.setBorderY(parent.getBorderY());
                else
                {
                    //容器为垂直对象容纳模式時，以父容器和同父容器前置成员为参数，计算自己的左上角Y坐标

                    //起点：前置节点显示结束 + 前置节点下边距(缺省为父容器下边距) + 本节点上边距(缺省为父容器上边距)
                    float margin = 0f;

                    //获取前置节点下边距
                    float c_margin_b = 0f;

                    // Example: the previous box is at y 20 with height 30, its bottom margin is 5,
                    // the node has no top margin and the parent's top margin is 2, giving borderY
                    // 57.
                    if (preDesign.getMarginBottom() != null)
                        c_margin_b = preDesign.getMarginBottom();
                    else
                        c_margin_b = parent.getMarginBottom() == null ? 0f : parent.getMarginBottom();

                    //计算
                    margin = preSuperY + c_margin_b;

                    // 上边距
                    if (dataDesign.getMarginTop() != null)
                        dataDesign.setBorderY(margin + dataDesign.getMarginTop());
                    else if (parent.getMarginTop() != null)
                        dataDesign.setBorderY(margin + parent.getMarginTop());
                    else
                    {
                        dataDesign.setBorderY(margin);
                    }

                }
            }
        } catch (Exception ex)
        {
            Log.d("DrawUtil", "setBorderY: " + ex);
        }
    }

    /**
     * 设置下一个条目的XY坐标值
     */
    private static void setNextXY(DataDesign parent,DataDesign dataDesign)
    {
        try
        {
            int index = parent.getContent().indexOf(dataDesign);
            if (index != parent.getContent().size() - 1)
            {
                DataDesign dataDesign1 = parent.getContent().get(index + 1);
                if (dataDesign1.getBorderX() == null && dataDesign1.getBorderY() == null)
                {
                    //说明下一个还没有计算
                    inheritData(parent,dataDesign1);
                    //设置下一个的文字信息
                    setText(parent,dataDesign1);
                    //设置下一个左上坐标
                    setBorderX(parent,dataDesign1);
                    setBorderY(parent,dataDesign1);
                }
            }
        } catch (Exception ex)
        {
            Log.d("DrawUtil", "setNextXY: " + ex);
        }
    }

    /**
     * 设置打包模式渲染对象XY坐标值
     * 1-尝试x
     * 2-尝试y
     * 3-尝试边框width
     * 4-尝试边框H
     */
    private static void setPackXY(DataDesign parent,DataDesign dataDesign)
    {
        try
        {
            if (dataDesign.getBorderX() == null && dataDesign.getBorderY() == null)
            {
                setBorderX(parent, dataDesign);

                setBorderY(parent, dataDesign);

                if (dataDesign.getBorderWidth() == null && !parent.isHorizontal() && parent.getBorderWidth() != null)
                {
                    // Example: parent borderEndX 384, own right margin 8 and borderX 8 give width
                    // 368.
                    if (dataDesign.getMarginRight() != null)
                        dataDesign.setBorderWidth(((parent.getBorderEndX() - dataDesign.getMarginRight()) - dataDesign.getBorderX()));
                    else if (parent.getMarginRight() != null)
                        dataDesign.setBorderWidth((parent.getBorderEndX() - parent.getMarginRight()) - dataDesign.getBorderX());
                }

                if (dataDesign.getBorderHeight() == null && parent.isHorizontal() && parent.getBorderHeight() != null)
                {
                    if (dataDesign.getMarginBottom() != null)
                        dataDesign.setBorderHeight((parent.getBorderEndY() - dataDesign.getMarginBottom()) - dataDesign.getBorderY());
                    else if (parent.getMarginBottom() != null)
                        dataDesign.setBorderHeight((parent.getBorderEndY() - parent.getMarginBottom()) - dataDesign.getBorderY());
                }
            }


        } catch (Exception ex)
        {
            Log.d("DrawUtil", "setPackXY: " + ex);
        }
    }

    /**
     * 从属数据源内容配置遗传下去
     */
    private static void inheritData(DataDesign parent,DataDesign child)
    {
        try
        {
            if (parent.getDataSource() != null)
            {
                //从属数据源内容遗传
                child.setDataSource(parent.getDataSource());
                child.setMaster(parent.getMaster());
                child.setDetails(parent.getDetails());
                child.setIndex(parent.getIndex());
            }

            //页面宽度遗传下去
            child.setPageWidth(parent.getPageWidth());
        } catch (Exception ex)
        {
            Log.d("DrawUtil", "inheritData: " + ex);
        }
    }

    /**
     * 设置整个边框数据
     */
    public static void setDataWithBorder(DataDesign dataDesign)
    {
        try
        {

            float superY = 0f;//超前Y
            float superX = 0f;//超前X
            for (DataDesign design_column : dataDesign.getContent())
            {
                // 遍历下级
                //0- 设置数据源参数和从属参数
                inheritData(dataDesign, design_column);
                if (design_column.getContent() == null)
                {

                    //0- 设置坐标、设置边框尺寸、渲染内容起点
                    setBoarder(dataDesign, design_column);
                } else
                {
                    //0- 设置坐标、
                    setPackXY(dataDesign, design_column);

                    //1-进入递归
                    setDataWithBorder(design_column);
                }
                //设置下一个条目的坐标
                setNextXY(dataDesign, design_column);

                //设置超前参数
                Float m_pad = design_column.getMarginBottom();
                // A missing bottom margin counts as 0, so the space below each child is included
                // in the extent.
                if (m_pad == null)
                    m_pad = 0f;

                // Every child must have a border x, y, width and height by now. A null value
                // throws, and the catch leaves the remaining siblings and this node's size and
                // page height unset.
                if (superX < design_column.getBorderX() + design_column.getBorderWidth())
                    superX = design_column.getBorderX() + design_column.getBorderWidth();

                if (superY < design_column.getBorderY() + design_column.getBorderHeight() + m_pad)
                    superY = design_column.getBorderY() + design_column.getBorderHeight() + m_pad;


            }

            //是否自动测算长宽
            if (dataDesign.getBorderHeight() == null)
            {
                // The extents start at 0 and are absolute, so the size is measured from the node's
                // own origin: a bottom of 95 with borderY 10 gives height 85.
                Float tempH = superY - dataDesign.getBorderY();
                dataDesign.setBorderHeight(tempH);
                dataDesign.setBorderEndY(dataDesign.getBorderY() + tempH);
            }

            if (dataDesign.getBorderWidth() == null)
            {
                Float tempW = superX - dataDesign.getBorderX();
                dataDesign.setBorderWidth(tempW);
                dataDesign.setBorderEndX(dataDesign.getBorderX() + tempW);
            }


            // The page height is the absolute bottom plus the node's bottom margin: children
            // ending at 95 with a margin of 10 give 105. Recursive calls also set it on inner
            // containers, but the bitmap methods read the root's value.
            if (dataDesign.getMarginBottom() != null)
                dataDesign.setPageHeight(
                        superY + dataDesign.getMarginBottom());
            else
                dataDesign.setPageHeight(
                        superY);
        } catch (Exception ex)
        {
            Log.d("DrawUtil", "setDataWithBorder: " + ex);
        }
    }

    /**
     * 绘制设计对象
     *
     * @param canvas     画布
     * @param dataDesign 设计对象
     */
    public static void drawData(Canvas canvas, DataDesign dataDesign) {
        try {
            for (DataDesign design_column : dataDesign.getContent()) {
                // 遍历下级
                if (design_column.getContent() == null) {
                    String drawType = design_column.getDrawType();
                    if (drawType == null && design_column.getText() != null)
                        drawType = "text";
                    if (StringUtil.isNotEmpty(drawType)) {
                        switch (drawType.toLowerCase()) {
                            case "column":
                            case "formula":
                            case "text":
                                // Wrapped text is drawn line by line only when setAutoLineText
                                // produced more than one line.
                                if (design_column.isAutoLine() && design_column.getTextS() != null && design_column.getTextS().size() > 1)
                                    drawAutoLineText(canvas, design_column);
                                else
                                    drawText(canvas, design_column);
                                break;
                            // "line" is drawn solid and "dotted" dashed. "desline" and any other
                            // unlisted non-empty type draw nothing.
                            case "line":
                                drawLine(canvas, design_column);
                                break;
                            case "dotted":
                                drawDottedLine(canvas, design_column);
                                break;
                            case "qrcode":
                            case "barcode":
                                drawBitmap(canvas, design_column);
                                break;
                        }
                    } else
                        drawText(canvas, design_column);
                } else
                {
                    // 设置背景绘制
                    drawBackGround(canvas, design_column);
                    // 设置边框绘制
                    drawBorder(canvas, design_column);
                    drawData(canvas, design_column);
                }
            }
        } catch (Exception ex) {
            Log.d("DrawUtil", "drawData: " + ex);
        }

    }

}
