/*
 * Writes Line objects to an .xls file with ExcelUtil, reads the sheet with jxl, then imports it
 * back into Line objects. Column order comes from the BeanFieldAnnotation order, not from field
 * declaration. ExcelItem carries each cell's text plus an optional column width and row height.
 * The export reports through ExportListener, which the tests expect to be called before
 * writeObjListToExcel returns.
 */
package com.zalvodex.app.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvodex.app.Feature.Sign.BeanFieldAnnotation;
import com.zalvodex.app.core.form.ExcelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/** A list written to an .xls sheet: a row an object, its fields in their order as columns, and read back. */
@RunWith(RobolectricTestRunner.class)
public class ExcelUtilTest {

    /**
     * code (order 1) lands in column 0 and name (order 2) in column 1, the reverse of their
     * declaration.
     */
    public static class Line {
        @BeanFieldAnnotation(order = 2)
        public ExcelItem name;
        @BeanFieldAnnotation(order = 1)
        public String code;

        public Line() {
        }

        Line(String code, ExcelItem name) {
            this.code = code;
            this.name = name;
        }
    }

    /**
     * Length sets the column width in characters and height the row height, as the checks below
     * show.
     */
    static ExcelItem item(String text, int length, int height) {
        ExcelItem item = new ExcelItem(text);
        item.setLength(length);
        item.setHeight(height);
        return item;
    }

    @Test
    public void rowsAreWrittenInFieldOrderAndReadBack() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lines.xls");
        boolean[] over = new boolean[1];
        ExcelUtil.writeObjListToExcel(RuntimeEnvironment.getApplication(),
                Arrays.asList(new Line("编码", new ExcelItem("名称")), new Line("A01", item("矿泉水550ml", 30, 600))),
                file.getPath(), new ExcelUtil.ExportListener() {
                    @Override
                    public void Over() {
                        over[0] = true;
                    }

                    @Override
                    public void Error(Exception ex) {
                        throw new AssertionError(ex);
                    }
                });
        // Only Over sets this, so the check also shows the listener ran before the call returned.
        assertTrue(over[0]);
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        assertEquals(2, sheet.getRows());
        assertEquals("编码", sheet.getCell(0, 0).getContents());
        assertEquals("矿泉水550ml", sheet.getCell(1, 1).getContents());
        // a column is as wide as its widest cell (text + 5, or the item's own length), never under 20
        assertEquals(20, sheet.getColumnView(0).getSize() / 256);
        // jxl sizes columns in 1/256 of a character. Column 1 takes the item's 30, which is above
        // 8+5=13 for 矿泉水550ml.
        assertEquals(30, sheet.getColumnView(1).getSize() / 256);
        assertEquals(600, sheet.getRowView(1).getSize());

        // Import maps the columns back by the same order and makes one Line per row, first row
        // included, with name rebuilt as an ExcelItem.
        List<Line> back = ExcelUtil.ImportExcelData(RuntimeEnvironment.getApplication(), file.getPath(), Line.class);
        assertEquals("A01", back.get(1).code);
        assertEquals("矿泉水550ml", back.get(1).name.getText());
    }

    @Test
    public void theFileIsCompleteWhenOverIsCalled() throws Exception {
        // a share starts in Over, so the file it sends must already be whole
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.xls");
        // The -1 stays if Over never runs, so a missing callback fails the check.
        int[] rows = {-1};
        ExcelUtil.writeObjListToExcel(RuntimeEnvironment.getApplication(),
                Arrays.asList(new Line("编码", new ExcelItem("名称")), new Line("A01", new ExcelItem("矿泉水550ml"))),
                file.getPath(), new ExcelUtil.ExportListener() {
                    @Override
                    public void Over() {
                        try {
                            // Opening the workbook inside Over fails unless the file is already
                            // complete at that point.
                            rows[0] = Workbook.getWorkbook(file).getSheet(0).getRows();
                        } catch (Exception ex) {
                            throw new AssertionError(ex);
                        }
                    }

                    @Override
                    public void Error(Exception ex) {
                        throw new AssertionError(ex);
                    }
                });
        assertEquals(2, rows[0]);
    }
}
