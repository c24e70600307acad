/*
 * Checks that the quote check screen returns the record the user ticks when it is opened from the
 * drawer of a sale bill and of the scale upload screen. pick drives the drawer and the quote check
 * screen and reads the result Intent through Robolectric's shadow. It then feeds that Intent back
 * to the calling screen with receiveResult, because Robolectric does not deliver activity results
 * by itself. The bill test saves a two-line bill first so that it can be picked. For the scale
 * test, seed inserts an upload row directly into StubServers' ERP tables.
 */
package com.zalvodex.app.Check_Quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.stub.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The quote check, opened for a result from the drawer (核对) of the bill and of the scale, returns the bill picked. */
@RunWith(RobolectricTestRunner.class)
public class CheckQuoteJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /**
     * The column names are passed in because each table names its key, code and date differently,
     * e.g. uploadId, uploadCode and uploadDate for ScaleUpload. The date is now, in the yyyy-MM-dd
     * HH:mm:ss.SSS form used by the other seeded rows.
     */
    static void seed(String table, String key, int id, String codeColumn, String code, String dateColumn) {
        JsonObject row = new JsonObject();
        row.addProperty(key, id);
        row.addProperty(codeColumn, code);
        row.addProperty(dateColumn, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date()));
        StubServers.erpAdd(table, row);
    }

    /** Opens the drawer, scrolls it to its last group and taps the check item; returns the quote check's result. */
    static Intent pick(Activity screen, String item, String code) {
        AppFlow.openDrawer(screen);
        ListView groups = screen.findViewById(R.id.draw_list_view);
        // Selecting the last group scrolls the ListView, so the check item at the end is laid out
        // and can be found by its text.
        groups.setSelection(groups.getCount() - 1);
        // A fixed 300 ms pause with no condition lets the scroll settle before the click.
        AppFlow.waitFor(300, null);
        AppFlow.clickText(screen, item);
        Activity quote = AppFlow.next(screen, 10000);
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(quote.getWindow().getDecorView(), "单号:" + code) != null));
        // The checkbox sits four parents above the 单号 label, so any change in the nesting of the
        // row layout changes this count.
        View row = (View) AppFlow.findText(quote.getWindow().getDecorView(), "单号:" + code).getParent().getParent().getParent().getParent();
        ((CheckBox) row.findViewById(R.id.checkbox_choose)).performClick();
        AppFlow.clickText(quote, "确定");
        // Asserting RESULT_OK after 确定 confirms that the screen set its result before the test
        // forwards it.
        assertEquals(Activity.RESULT_OK, shadowOf(quote).getResultCode());
        Intent result = shadowOf(quote).getResultIntent();
        // Hands the same result back to the caller as onActivityResult would receive it, matched
        // by the quote screen's starting Intent.
        shadowOf(screen).receiveResult(quote.getIntent(), Activity.RESULT_OK, result);
        // Gives the caller 500 ms to apply the result before the assertions run.
        AppFlow.waitFor(500, null);
        return result;
    }

    @Test
    public void billShowsTheLinesOfTheBillPickedOnTheQuoteCheck() {
        Activity bill = AppFlow.newBill()[1];
        AppFlow.addLine(bill, "6900000000017", "2");
        AppFlow.addLine(bill, "6900000000024", "3");
        String code = AppFlow.field(bill.getWindow().getDecorView(), "单号").getText().toString();
        AppFlow.saveBill(bill);

        for (int round = 0; round < 2; round++) { // a second check replaces the lines of the first
            // Both rounds pick the same saved bill. Expecting exactly two source items after the
            // second round shows the lines were replaced rather than appended to make four.
            Intent result = pick(bill, "核对销售单", code);
            assertTrue(result.getStringExtra("qutoeJSON").contains("\"billCode\":\"" + code + "\""));
            TabLayout tabs = bill.findViewById(R.id.tabs);
            // The tab at index 2 must be 引用, where the picked bill's lines are shown.
            assertEquals("引用", tabs.getTabAt(2).getText().toString());
            tabs.getTabAt(2).select();
            RecyclerView source = AppFlow.find(bill.findViewById(R.id.billtab_Source), RecyclerView.class);
            assertTrue(AppFlow.waitFor(10000, () -> source.getAdapter().getItemCount() == 2));
            // Measuring and laying out at a fixed 720 by 1600 makes the RecyclerView create its
            // item views, so findText can see them.
            source.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            source.layout(0, 0, 720, 1600);
            assertNotNull(AppFlow.findText(source, "单号:" + code));
            assertNotNull(AppFlow.findText(source, "日期:" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())));
            assertNotNull(AppFlow.findText(source, "客户:东方便利店"));
            assertNotNull(AppFlow.findText(source, "金额:11.4"));
            assertNotNull(AppFlow.findText(source, "商品:矿泉水550ml"));
            assertNotNull(AppFlow.findText(source, "商品:绿茶500ml"));
            assertNotNull(AppFlow.findText(source, "数量:3"));
        }
    }

    @Test
    public void scaleGetsTheUploadPickedOnTheQuoteCheck() {
        // Seeds an upload dated now so that the quote check lists CC-QUOTE-1.
        seed("ScaleUpload", "uploadId", 9302, "uploadCode", "CC-QUOTE-1", "uploadDate");
        Activity main = AppFlow.signIn();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_increment);
        AppFlow.waitFor(1000, null);
        AppFlow.clickText(main, "移动传秤");
        Activity scale = AppFlow.next(main, 10000);

        Intent result = pick(scale, "核对传秤单", "CC-QUOTE-1");
        assertTrue(result.getStringExtra("qutoeJSON").contains("\"uploadCode\":\"CC-QUOTE-1\""));
    }
}
