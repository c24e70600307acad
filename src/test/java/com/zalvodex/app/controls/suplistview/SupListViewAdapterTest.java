/*
 * Builds a SupListViewAdapter over a real SupListView and a separate total LinearLayout inside a
 * Robolectric activity, feeds it bill lines as maps and reads back every visible text. The column
 * JSON decides which cells each row shows and which fields the total row sums. The views are read
 * only after notifyDataSetChanged and an idle main looper. The editable cases click the quantity
 * buttons and check the edit box text.
 */
package com.zalvodex.app.controls.suplistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.R;

import com.zalvodex.app.core.form.User;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A bill's goods list: one row per line with the configured columns, and the total row under it. */
@RunWith(RobolectricTestRunner.class)
public class SupListViewAdapterTest {
    /**
     * Row cells come from subItems, with goodName on the first line and qty and amt on the second;
     * the total row comes from totalItems, and with showTotal true it is expected to list both
     * sums.
     */
    private static final String COLUMNS = "{\"subItems\":[{\"name\":\"goodName\",\"label\":\"商品\",\"rowIndex\":0,\"columnIndex\":0},"
            + "{\"name\":\"qty\",\"label\":\"数量\",\"rowIndex\":1,\"columnIndex\":1,\"dataType\":\"Double\"},"
            + "{\"name\":\"amt\",\"label\":\"金额\",\"rowIndex\":1,\"columnIndex\":2,\"dataType\":\"Double\"}],\"hideItems\":[],"
            + "\"totalItems\":[{\"name\":\"qty\",\"label\":\"数量\",\"rowIndex\":0,\"columnIndex\":0,\"dataType\":\"Double\"},"
            + "{\"name\":\"amt\",\"label\":\"金额\",\"rowIndex\":0,\"columnIndex\":1,\"dataType\":\"Double\"}],\"showTotal\":true}";

    /**
     * Wraps one goods line as a SupListViewItem whose data source map holds name, qty and amt
     * under the column names; qty and amt may be numbers or text.
     */
    private static SupListViewItem line(String name, Object qty, Object amt) {
        Map<String, Object> map = new HashMap<>();
        map.put("goodName", name);
        map.put("qty", qty);
        map.put("amt", amt);
        SupListViewItem item = new SupListViewItem();
        item.setDataSource(map);
        return item;
    }

    @Test
    public void rowsShowTheirColumnsAndTheTotalRowSumsThem() {
        AppUtil.BookId = "1"; // a signed-in book and user: the rows read the user's price roles
        User user = new User();
        user.setUserId("001");
        CacheUtil.setCurrentErpUser(user, false);
        // setup() takes the activity through its lifecycle so the views get attached. The list
        // gets full width (-1 is MATCH_PARENT) and a fixed 800 px height so its rows can be laid
        // out.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        SupListView list = new SupListView(activity);
        LinearLayout total = new LinearLayout(activity);
        page.addView(list, new LinearLayout.LayoutParams(-1, 800));
        page.addView(total);
        activity.setContentView(page);

        SupListViewAdapter adapter = new SupListViewAdapter(activity, list, total);
        adapter.setColumns(COLUMNS);
        List<SupListViewItem> rows = new ArrayList<>();
        rows.add(line("矿泉水550ml", 2.0, 4.0));
        // Text values mix with numbers here: the total must parse "1.5" and "5.25" and add them to
        // 2.0 and 4.0.
        rows.add(line("绿茶500ml", "1.5", "5.25"));
        adapter.setList(rows);
        adapter.notifyDataSetChanged();
        // Idling the main looper runs whatever the adapter queued there before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Each cell reads label:value, with a whole double shown without .0 (2.0 as 2). Each row
        // ends with its 删除 text, and the totals are 2+1.5=3.5 and 4+5.25=9.25.
        assertEquals(List.of("商品:矿泉水550ml", "数量:2", "金额:4", "删除", "商品:绿茶500ml", "数量:1.5", "金额:5.25", "删除"), texts(list));
        assertEquals(List.of("数量:3.5", "金额:9.25"), texts(total));

        // Removing the first line must drop its row and recompute the totals from the remaining
        // line alone.
        adapter.removeItem(rows.get(0));
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("商品:绿茶500ml", "数量:1.5", "金额:5.25", "删除"), texts(list));
        assertEquals(List.of("数量:1.5", "金额:5.25"), texts(total));
    }

    /** An editable list of one line (商品 and a 数量 cell of the given control type), as the pickers show it. */
    private static SupListView editableLine(String qtyControl, Object qty) {
        AppUtil.BookId = "1";
        User user = new User();
        user.setUserId("001");
        CacheUtil.setCurrentErpUser(user, false);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        SupListView list = new SupListView(activity);
        // Edit mode is what brings in the plus and increase quantity controls the later tests
        // click.
        list.setEdit(true);
        LinearLayout total = new LinearLayout(activity);
        page.addView(list, new LinearLayout.LayoutParams(-1, 800));
        page.addView(total);
        activity.setContentView(page);
        SupListViewAdapter adapter = new SupListViewAdapter(activity, list, total);
        adapter.setColumns("{\"subItems\":[{\"name\":\"goodName\",\"label\":\"商品\",\"rowIndex\":0,\"columnIndex\":0},"
                + "{\"name\":\"qty\",\"label\":\"数量\",\"rowIndex\":1,\"columnIndex\":1,\"dataType\":\"Double\",\"controlType\":\"" + qtyControl + "\"}],"
                + "\"hideItems\":[],\"totalItems\":[],\"showTotal\":false}");
        List<SupListViewItem> rows = new ArrayList<>();
        rows.add(line("绿茶500ml", qty, 0.0));
        adapter.setList(rows);
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void plusOnADecimalQuantityKeepsTheFraction() {
        // The SecNum control adds one to the parsed 2.5 and keeps the fraction, giving 3.5.
        SupListView list = editableLine("ListViewControlSecNum", "2.5");
        list.findViewById(R.id.secnum_plus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3.5", ((EditText) list.findViewById(R.id.secnum_edit)).getText().toString());
    }

    @Test
    public void plusAfterALoneDecimalPointCountsFromZero() {
        SupListView list = editableLine("ListViewControlNum", "");
        EditText qty = list.findViewById(R.id.num_item_edit);
        qty.setText(".");
        // The lone "." reads as zero, so the increase gives 0+1, written as "1.0" unlike the 3.5
        // above.
        list.findViewById(R.id.num_item_increase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0", qty.getText().toString());
    }

    /**
     * Collects texts depth-first in child order. A view that isn't VISIBLE is skipped with its
     * whole subtree, so hidden cells and an unshown total row add nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
