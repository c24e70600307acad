// Stand-in for SmartTable (com.bin.david.form), a table view library no registry serves: only what the app calls.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.count.DecimalCountFormat;
import com.bin.david.form.data.format.count.ICountFormat;
import com.bin.david.form.data.table.TableData;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格视图：按列画出表名、列标题、各行（列格式、对齐、背景、相同值合并）与合计行；
 * 可拖动查看，固定列停在左边；点一行交给 TableData 的行点击。
 */
public class SmartTable<T> extends View {
    private final TableConfig config = new TableConfig();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gesture;
    private final float pad;
    private final float rowHeight;
    private TableData<T> tableData;
    private List<Column> columns = new ArrayList<>();
    private String[][] cells = new String[0][];
    private String[] counts;
    private float[] widths = new float[0];

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(14 * density);
        pad = 8 * density;
        rowHeight = 32 * density;
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                int maxX = Math.max(0, (int) contentWidth() - getWidth());
                int maxY = Math.max(0, (int) (rowCount() * rowHeight) - getHeight());
                scrollTo(Math.max(0, Math.min(maxX, getScrollX() + (int) dx)), Math.max(0, Math.min(maxY, getScrollY() + (int) dy)));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                clickAt(e.getX() + getScrollX(), e.getY() + getScrollY());
                return true;
            }
        });
    }

    public TableConfig getConfig() {
        return config;
    }

    /**
     * Ignored here; SmartTable's setZoom turns on zooming the table.
     */
    public void setZoom(boolean zoom) {
    }

    /** 设好数据：算出每格文字、列宽和合计 */
    @SuppressWarnings("unchecked")
    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        columns = tableData == null ? new ArrayList<>() : new ArrayList<>(tableData.getColumns());
        List<T> rows = tableData == null ? new ArrayList<>() : tableData.getT();
        cells = new String[rows.size()][columns.size()];
        widths = new float[columns.size()];
        counts = null;
        boolean anyCount = false;
        for (int c = 0; c < columns.size(); c++) {
            Column column = columns.get(c);
            widths[c] = paint.measureText(text(column.getColumnName()));
            ICountFormat countFormat = null;
            if (column.isAutoCount()) {
                anyCount = true;
                countFormat = column.getCountFormat() != null ? column.getCountFormat() : new DecimalCountFormat();
                countFormat.clearCount();
            }
            for (int r = 0; r < rows.size(); r++) {
                Object value = column.getData(rows.get(r));
                if (countFormat != null && value instanceof Number) countFormat.count(value);
                cells[r][c] = text(column.format(value));
                widths[c] = Math.max(widths[c], paint.measureText(cells[r][c]));
            }
            if (countFormat != null) {
                if (counts == null) counts = new String[columns.size()];
                counts[c] = text(countFormat.getCountString());
                widths[c] = Math.max(widths[c], paint.measureText(counts[c]));
            }
            widths[c] += 2 * pad;
        }
        if (!anyCount || tableData == null || !tableData.isShowCount()) counts = null;
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString();
    }

    private float contentWidth() {
        float w = 0;
        for (float width : widths) w += width;
        return w;
    }

    private int headRows() {
        int n = 0;
        if (config.isShowTableTitle() && tableData != null) n++;
        if (config.isShowColumnTitle()) n++;
        return n;
    }

    private int rowCount() {
        return headRows() + cells.length + (counts != null ? 1 : 0);
    }

    /** 第 c 列左边的位置，固定列不随拖动移出左边 */
    private float columnLeft(int c) {
        float x = 0, fixedX = getScrollX();
        for (int i = 0; i < c; i++) {
            x += widths[i];
            if (columns.get(i).isFixed()) fixedX += widths[i];
        }
        return columns.get(c).isFixed() ? Math.max(x, fixedX) : x;
    }

    private void clickAt(float x, float y) {
        int row = (int) (y / rowHeight) - headRows();
        if (tableData == null || row < 0 || row >= cells.length || tableData.getOnRowClickListener() == null) return;
        int col = -1;
        for (int c = 0; c < columns.size(); c++) {
            float left = columnLeft(c);
            if (x >= left && x < left + widths[c]) col = c;
        }
        tableData.getOnRowClickListener().onClick(col < 0 ? null : columns.get(col), tableData.getT().get(row), Math.max(col, 0), row);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gesture.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) contentWidth(), widthMeasureSpec), resolveSize((int) (rowCount() * rowHeight), heightMeasureSpec));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = 0;
        if (config.isShowTableTitle() && tableData != null) {
            drawText(canvas, text(tableData.getTableName()), getScrollX(), y, getWidth(), Paint.Align.CENTER, Color.WHITE);
            y += rowHeight;
        }
        int[] order = new int[columns.size()];
        int n = 0;
        for (int c = 0; c < columns.size(); c++) if (!columns.get(c).isFixed()) order[n++] = c;
        for (int c = 0; c < columns.size(); c++) if (columns.get(c).isFixed()) order[n++] = c;
        CellInfo cellInfo = new CellInfo();
        for (int c : order) {
            Column column = columns.get(c);
            float x = columnLeft(c), cy = y;
            if (config.isShowColumnTitle()) {
                drawText(canvas, text(column.getColumnName()), x, cy, widths[c], column.getTitleAlign(), Color.WHITE);
                cy += rowHeight;
            }
            for (int r = 0; r < cells.length; r++, cy += rowHeight) {
                int color = Color.WHITE;
                if (config.getContentCellBackgroundFormat() != null) {
                    cellInfo.set(column, tableData.getT().get(r), cells[r][c], c, r);
                    int bg = config.getContentCellBackgroundFormat().getBackGroundColor(cellInfo);
                    if (bg != 0) color = bg;
                }
                boolean merged = column.isAutoMerge() && r > 0 && cells[r][c].equals(cells[r - 1][c]);
                drawText(canvas, merged ? "" : cells[r][c], x, cy, widths[c], column.getTextAlign(), color);
            }
            if (counts != null) drawText(canvas, text(counts[c]), x, cy, widths[c], column.getTextAlign(), Color.WHITE);
        }
    }

    private void drawText(Canvas canvas, String s, float x, float y, float w, Paint.Align align, int background) {
        paint.setColor(background);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + w, y + rowHeight, paint);
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x, y, x + w, y + rowHeight, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(align == null ? Paint.Align.CENTER : align);
        float tx = paint.getTextAlign() == Paint.Align.LEFT ? x + pad : paint.getTextAlign() == Paint.Align.RIGHT ? x + w - pad : x + w / 2;
        canvas.drawText(s, tx, y + (rowHeight - paint.ascent() - paint.descent()) / 2, paint);
    }
}
