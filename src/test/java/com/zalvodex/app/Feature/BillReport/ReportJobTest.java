/*
 * Drives the goods sales report screen end to end under Robolectric: each test signs in through
 * AppFlow, opens the report from the main screen and reads the result through the static helpers
 * at the bottom. openReportFrom20240101 is the shared entry for tests that need sold rows. It
 * first waits for the empty-result toast of today's default range and only then switches to a
 * custom range, so later waits see the reloaded list. shows, text, totals and goods read the decor
 * view, the total row and the list rows, and day formats a date relative to now in the pattern the
 * date filter displays.
 */
package com.zalvodex.app.Feature.BillReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.home.HomeViewItem;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.core.util.FunUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The goods sales report (商品销售报表) from the main screen, against the stand-in's two sale bills of January 2024:
 * the date range, its rows and totals, the client filter of ReportOption and the drill-down to the detail report.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {

    /**
     * Runs once for the class, so every test talks to the same servers started by AppFlow.
     */
    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    @Test
    public void aDateRangeShowsTheSoldGoodsWithTheirTotals() {
        Activity report = openReportFrom20240101();
        // The report loads asynchronously, so the first row is awaited for up to 10 s before the
        // other goods are checked without waiting.
        assertTrue(AppFlow.waitFor(10000, () -> shows(report, "商品:绿茶500ml")));
        assertTrue(shows(report, "商品:矿泉水550ml") && shows(report, "数量:30") && shows(report, "金额:60"));
        // The filter reads start — end, and the end is today, computed by day(0, ...) when the
        // assertion runs.
        assertEquals("2024年01月01日 — " + day(0, "yyyy年MM月dd日"), text(report.findViewById(R.id.report_filter_date)));
        assertEquals(List.of("40.0", "90.0"), totals(report)); // 数量 24+6+10, 金额 48+12+30
    }

    @Test
    public void theClientFilterOfTheOptionsNarrowsTheRowsAndTotals() {
        Activity report = openReportFrom20240101();
        assertTrue(AppFlow.waitFor(10000, () -> shows(report, "商品:绿茶500ml")));
        // The title's set button opens the options screen, and AppFlow.next returns the activity
        // started from the report.
        report.findViewById(R.id.report_title_btnSet).performClick();
        Activity options = AppFlow.next(report, 10000);
        // The 客户 label's parent is the option row that holds its select button.
        View client = (View) AppFlow.findText(options.getWindow().getDecorView(), "客户").getParent();
        client.findViewById(R.id.billcontrolitem_select).performClick();
        AppFlow.pickInList("名称:东方便利店");
        options.findViewById(R.id.report_title_btnSet).performClick(); // 确定
        // Control returns to the report, which is expected to reload with the chosen client.
        AppFlow.back(options, report);

        // One condition waits for both the removal of 绿茶 and the presence of 矿泉水, so a list that
        // has not reloaded cannot pass.
        assertTrue(AppFlow.waitFor(10000, () -> !shows(report, "商品:绿茶500ml") && shows(report, "商品:矿泉水550ml")));
        assertEquals(List.of("24.0", "48.0"), totals(report)); // bill 1 only (东方便利店)
    }

    @Test
    public void aRowDrillsDownToItsDetailReport() {
        Activity report = openReportFrom20240101();
        assertTrue(AppFlow.waitFor(10000, () -> shows(report, "商品:矿泉水550ml")));
        // Tapping a row opens a chooser of detail reports rather than a report directly.
        AppFlow.clickText(report, "商品:矿泉水550ml");
        AppFlow.pickInList("商品销售明细"); // the chooser of its detail reports
        Activity detail = AppFlow.next(report, 10000);
        assertEquals(ReportDetailedActivity.class, detail.getClass());
        assertTrue(AppFlow.waitFor(10000, () -> shows(detail, "单号:XSD202401050001") && shows(detail, "单号:XSD202401060001")));
        // Checked only after the wait, so the loaded detail list carries the tapped good alone.
        assertTrue(!shows(detail, "商品:绿茶500ml"));
        assertEquals(List.of("60.0"), totals(detail)); // 48 + 12 of 矿泉水550ml
    }

    @Test
    public void theDateTabsSetTheRange() {
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "商品销售报表");
        Activity report = AppFlow.next(main, 10000);
        String today = day(0, "yyyy年MM月dd日");
        // With no tab chosen, the range starts and ends today.
        assertEquals(today + " — " + today, text(report.findViewById(R.id.report_filter_date)));
        AppFlow.clickText(report, "昨天");
        assertEquals(day(-1, "yyyy年MM月dd日") + " — " + day(-1, "yyyy年MM月dd日"), text(report.findViewById(R.id.report_filter_date)));
        AppFlow.clickText(report, "一周");
        assertEquals(day(-7, "yyyy年MM月dd日") + " — " + today, text(report.findViewById(R.id.report_filter_date)));
        AppFlow.clickText(report, "一个月");
        // 一个月 goes back one calendar month rather than 30 days: on 31 March the expected start is
        // 28 or 29 February.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(month.getTime()) + " — " + today,
                text(report.findViewById(R.id.report_filter_date)));
    }

    @Test
    public void aPresetDateFilterSetsTheRangeOfItsTab() {
        Activity main = AppFlow.signIn();
        // A hand-built tile item lets FunUtil.OpenFun open the report with an extra parameter map,
        // which a click on the tile cannot pass.
        HomeViewItem item = new HomeViewItem().setName("103").setText("商品销售报表").setOpenMode("Report");
        FunUtil.OpenFun(main, item, Map.of("date@filter", "week")); // as 经营概况 opens it on 近7天
        Activity report = AppFlow.next(main, 10000);
        // date@filter=week gives the same range as the 一周 tab: seven days back up to today.
        assertEquals(day(-7, "yyyy年MM月dd日") + " — " + day(0, "yyyy年MM月dd日"), text(report.findViewById(R.id.report_filter_date)));
    }

    @Test
    public void aFirstTapOnTheAmountSortShowsTheRowsAscending() {
        Activity report = openReportFrom20240101();
        SupListView rows = AppFlow.find(report.getWindow().getDecorView(), SupListView.class);
        // Besides the first row, the wait requires the adapter's sort map to hold two entries
        // under amt_SERIALIZED before the sort is tapped.
        assertTrue(AppFlow.waitFor(10000, () -> shows(report, "商品:绿茶500ml")
                && ((SupListViewAdapter) rows.getAdapter()).getSortMap().getOrDefault("amt_SERIALIZED", List.of()).size() == 2)); // sorted lists built
        AppFlow.clickText(report.findViewById(R.id.report_sort), "金额"); // arrow 升序
        // A fixed 500 ms pause with no condition gives the sorted list time to redraw before its
        // children are read.
        AppFlow.waitFor(500, null);
        assertEquals(List.of("商品:绿茶500ml", "商品:矿泉水550ml"), goods(rows)); // 金额 30, then 60
    }

    /** Opens the report and picks 自定义 from 2024-01-01 to today on the date wheels. */
    static Activity openReportFrom20240101() {
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "商品销售报表");
        Activity report = AppFlow.next(main, 10000);
        assertTrue(AppFlow.waitFor(10000, () -> "查询结果为空".equals(AppFlow.toast()))); // today: nothing sold
        AppFlow.clickText(report, "自定义");
        // Only the start wheels are turned to 2024-01-01, and the end stays today.
        AppFlow.turnDate(report.findViewById(R.id.data_picker), 2024, 1, 1);
        // Confirming applies the range, and callers then wait for the reloaded rows.
        report.findViewById(R.id.btn_confirm).performClick();
        return report;
    }

    /** The 商品 text of each shown row of the list, top to bottom. */
    static List<String> goods(ViewGroup rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each child is checked against both names in a fixed order, and a row matching
            // neither adds nothing, so the result holds only these two goods in screen order.
            for (String name : List.of("商品:绿茶500ml", "商品:矿泉水550ml")) {
                if (AppFlow.findText(rows.getChildAt(i), name) != null) names.add(name);
            }
        }
        return names;
    }

    /**
     * Returns each cell's report_total_item_sum text of the total row in column order, e.g.
     * ["40.0", "90.0"] for 数量 then 金额.
     */
    static List<String> totals(Activity report) {
        List<String> sums = new ArrayList<>();
        // The first child of report_total is cast to TableRow, so a different layout throws
        // ClassCastException.
        TableRow row = (TableRow) ((ViewGroup) report.findViewById(R.id.report_total)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) sums.add(text(row.getChildAt(i).findViewById(R.id.report_total_item_sum)));
        return sums;
    }

    /**
     * True when any view under the decor view shows exactly this text as AppFlow.findText matches
     * it.
     */
    static boolean shows(Activity a, String text) {
        return AppFlow.findText(a.getWindow().getDecorView(), text) != null;
    }

    /**
     * Casts to TextView, so callers must pass the id of a text view.
     */
    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Adds offset days to now and rolls over month and year: day(-1) on 1 January gives 31
     * December of the year before.
     */
    static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
    }
}
