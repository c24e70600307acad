/*
 * Exercises label printing end to end: the app signs in, opens 价签打印 from the 增值 tab, looks up two
 * goods by barcode, and uploads them. rows reads the label list straight from the views, so the
 * assertions compare what is shown. After the upload, the rows the ERP server recorded under
 * LabelPrint are compared with the shown rows. Only the last two recorded rows are checked.
 */
package com.zalvodex.app.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.stub.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** 增值 → 价签打印 (LabelActivity): two goods looked up by barcode, laid out as label rows, uploaded. */
@RunWith(RobolectricTestRunner.class)
public class LabelJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** The cells of each label row, as shown. */
    static List<List<String>> rows(Activity label) {
        // Walks contentListView's children; each child's item_layout holds one cell per column,
        // and each cell's text_view gives the shown text. Only rows that exist as child views are
        // read.
        List<List<String>> rows = new ArrayList<>();
        ViewGroup list = label.findViewById(R.id.contentListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup cells = list.getChildAt(i).findViewById(R.id.item_layout);
            List<String> row = new ArrayList<>();
            for (int c = 0; c < cells.getChildCount(); c++) {
                row.add(((TextView) cells.getChildAt(c).findViewById(R.id.text_view)).getText().toString());
            }
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void twoLookedUpGoodsAreLaidOutAndUploaded() {
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "增值");
        AppFlow.waitFor(1000, null);
        AppFlow.clickText(main, "价签打印");
        Activity label = AppFlow.next(main, 10000);
        label.findViewById(R.id.realtime_switch).performClick();
        EditText box = label.findViewById(R.id.search_view);
        for (String barcode : new String[]{"6900000000017", "6900000000024"}) {
            // The row count before each lookup lets the wait demand exactly one new row per
            // barcode.
            int before = rows(label).size();
            box.setText(barcode);
            // IME_ACTION_DONE submits the box as the keyboard's done key would.
            box.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertTrue(AppFlow.waitFor(10000, () -> rows(label).size() == before + 1));
        }
        // Rows appear in scan order, and each holds four cells.
        assertEquals(List.of(List.of("6900000000017", "矿泉水550ml", "2", "1"), List.of("6900000000024", "绿茶500ml", "3.5", "1")), rows(label));
        // The button's caption also counts the rows.
        assertEquals("项数：2", ((TextView) label.findViewById(R.id.btn_selectAll)).getText().toString());

        // fun_btn opens the menu that holds the 上传 entry.
        label.findViewById(R.id.fun_btn).performClick();
        AppFlow.clickText(label, "上传");
        // A dialog appearing marks the end of the upload, before the server's rows are read.
        assertTrue(AppFlow.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null));
        // Each recorded row's line joins the four shown cells with commas; for example, the first
        // row gives "6900000000017,矿泉水550ml,2,1". Only the last two lines are compared, so rows
        // recorded by earlier runs do not matter.
        List<String> lines = StubServers.erpRows("LabelPrint").stream().map(r -> r.get("line").getAsString()).collect(Collectors.toList());
        assertEquals(List.of("6900000000017,矿泉水550ml,2,1", "6900000000024,绿茶500ml,3.5,1"), lines.subList(lines.size() - 2, lines.size()));
    }
}
