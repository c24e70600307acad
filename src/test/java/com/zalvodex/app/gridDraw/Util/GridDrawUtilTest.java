package com.zalvodex.app.gridDraw.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalvodex.app.gridDraw.Class.GridColumnItem;
import com.zalvodex.app.gridDraw.GridSendItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A ticket drawn from a grid template: bands stacked top to bottom, columns side by side, fields and totals. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GridDrawUtilTest.Texts.class)
public class GridDrawUtilTest {

    /** The texts drawn on any canvas (the legacy canvas paints no pixels, but it places the bitmaps it is given). */
    @Implements(Canvas.class)
    public static class Texts extends ShadowLegacyCanvas {
        static final List<String> drawn = new ArrayList<>();

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    // 5 cm wide (400 px at 80 px a cm); header 1 cm, title and rows 0.5 cm, footer 1 cm; 备注 is a hidden column
    static final String TEMPLATE = "{'Printer': {'Width': 5.0}, 'Parameter': [{'Name': '单号'}],"
            + "'ReportHeader': [{'Height': 1.0, 'Control': [{'Type': 'StaticBox', 'Parameter': '单号', 'Width': 5, 'Height': 1}]}],"
            + "'DetailGrid': {'Recordset': {'Field': [{'Name': '商品'}, {'Name': '数量', 'Type': 'Float'},"
            + "    {'Name': '单价', 'Type': 'Float', 'Format': '0.00'}, {'Name': '金额', 'Type': 'Float', 'Format': '0.00'}]},"
            + "  'Column': [{'Name': '商品', 'Width': 2.0}, {'Name': '备注', 'Width': 1.0, 'Visible': false}, {'Name': '单价', 'Width': 1.5}],"
            + "  'ColumnTitle': {'Height': 0.5, 'ColumnTitleCell': [{'Column': '商品', 'Text': '商品'}, {'Column': '备注', 'Text': '备注'},"
            + "    {'Column': '单价', 'Text': '单价'}]},"
            + "  'ColumnContent': {'Height': 0.5, 'ColumnContentCell': [{'Column': '商品', 'DataField': '商品'},"
            + "    {'Column': '备注', 'DataField': '商品'}, {'Column': '单价', 'DataField': '单价'}]}},"
            + "'ReportFooter': [{'Height': 1.0, 'Control': [{'Type': 'Line', 'Top': 0.1, 'Width': 5, 'Height': 0},"
            + "  {'Type': 'SummaryBox', 'DataField': '金额', 'Top': 0.2, 'Width': 2, 'Height': 0.5},"
            + "  {'Type': 'SummaryBox', 'DataField': '数量*单价', 'Left': 2, 'Top': 0.2, 'Width': 2, 'Height': 0.5}]}]}";

    static Map<String, Object> line(String good, Object qty, Object price, Object amt) {
        Map<String, Object> row = new HashMap<>();
        row.put("goodName", good);
        row.put("qty", qty);
        row.put("price", price);
        row.put("amt", amt);
        return row;
    }

    /** The bill as the print dialog hands it over: master and lines, and the labels of the function's columns. */
    static GridSendItem bill(Map<String, Object>... lines) {
        Map<String, Object> master = new HashMap<>();
        master.put("billCode", "XSD0001");
        return new GridSendItem().setReport(TEMPLATE).setMasterData(master).setDetailedData(new ArrayList<>(Arrays.asList(lines)))
                .setMasterItems(Arrays.asList(new GridColumnItem().setLabel("单号").setColumn("BILLCODE")))
                .setDetailedItems(Arrays.asList(new GridColumnItem().setLabel("商品").setColumn("goodName"),
                        new GridColumnItem().setLabel("数量").setColumn("qty"), new GridColumnItem().setLabel("单价").setColumn("price"),
                        new GridColumnItem().setLabel("金额").setColumn("amt")));
    }

    @Test
    public void bandsStackAndVisibleColumnsSitSideBySide() {
        Bitmap page = GridDrawUtil.drawBitmap(bill(line("矿泉水", 3, 1.5, 4.5), line("绿茶", 2, "2.8", 5.6), line("面包", 1, 3, 3)));
        assertEquals(400, page.getWidth());
        assertEquals(80 + 40 + 3 * 40 + 80, page.getHeight());
        String placed = shadowOf(page).getDescription();
        // title at 80, the lines at 120, 160, 200; 单价 right after 商品 (160 px), the hidden 备注 takes no room
        for (int y : new int[]{80, 120, 160, 200}) {
            assertTrue(placed.contains("at (0," + y + ") with height=40 and width=160"));
            assertTrue(placed.contains("at (160," + y + ") with height=40 and width=120"));
        }
        assertFalse(placed.contains("width=80 taken"));
        // the footer under the last line, its rule 2 px thick centred on 0.1 cm
        assertTrue(placed.contains("at (0,240) with height=80 and width=400"));
        assertTrue(placed.contains("Bitmap (400 x 2) at (0,7)"));
    }

    @Test
    public void twoHeadersAndTwoFootersStackInTheirOrder() {
        // a 0.5 cm band before the header and before the footer of the ticket above
        String template = TEMPLATE.replace("'ReportHeader': [", "'ReportHeader': [{'Height': 0.5}, ")
                .replace("'ReportFooter': [", "'ReportFooter': [{'Height': 0.5}, ");
        Bitmap page = GridDrawUtil.drawBitmap(bill(line("矿泉水", 3, 1.5, 4.5)).setReport(template));
        assertEquals(40 + 80 + 40 + 40 + 40 + 80, page.getHeight());
        String placed = shadowOf(page).getDescription();
        assertTrue(placed, placed.contains("at (0,0) with height=40 and width=400"));
        assertTrue(placed, placed.contains("at (0,40) with height=80 and width=400"));
        assertTrue(placed, placed.contains("at (0,120) with height=40 and width=160")); // the title under both headers
        assertTrue(placed, placed.contains("at (0,200) with height=40 and width=400"));
        assertTrue(placed, placed.contains("at (0,240) with height=80 and width=400"));
    }

    @Test
    public void fieldsAndTotalsComeFromTheBill() {
        Texts.drawn.clear();
        GridDrawUtil.drawBitmap(bill(line("矿泉水", 3, 1.5, 4.05), line("绿茶", 2, "2.8", 5.6)));
        // master parameter by its label (column matched in any case); lines by label with the field's format;
        // totals: the sum of 金额 in 0.00, and 数量*单价 worked out line by line and added
        assertEquals(Arrays.asList("XSD0001", "商品", "单价", "矿泉水", "1.50", "绿茶", "2.80", "9.65", "10.1"), Texts.drawn);

        Texts.drawn.clear();
        GridDrawUtil.drawBitmap(bill(line("矿泉水", 3, 1.5, 4.5), line("赠品", 1, 0, "赠送")));
        // one line's 金额 is no number: that total is 0
        assertEquals("0.00", Texts.drawn.get(Texts.drawn.size() - 2));
    }

    @Test
    public void anInchTemplateIsSizedInInches() {
        // the ticket above in inches, at 203.2 px an inch: 5 in wide; header 1 in, title and one line 0.5 in each, footer 1 in
        Bitmap page = GridDrawUtil.drawBitmap(bill(line("矿泉水", 3, 1.5, 4.5)).setReport("{'Unit': 'INCH', " + TEMPLATE.substring(1)));
        assertEquals(1016, page.getWidth());
        assertEquals(609, page.getHeight());
    }
}
