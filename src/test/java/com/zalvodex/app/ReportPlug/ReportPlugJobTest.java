/*
 * Checks the home screen's report pager against the stub ERP. The 今日销售额 figure must rise by a bill
 * added to the stub once refresh is tapped. A drag on ReportSortActivity's list swaps the two
 * reports, main shows the new order after receiving the result, and the sort screen keeps it when
 * reopened. today reads the figure, labels reads the sort list, openSort goes through the
 * report_all popup, and touch feeds single touch events and advances the main looper.
 */
package com.zalvodex.app.ReportPlug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.stub.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Date;
import java.util.Locale;

/** The home screen's report tile shows the stand-in's figures; its order is set on ReportSortActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReportPlugJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** The value shown on the page labelled 今日销售额 (the pages are rebuilt on each refresh). */
    static String today(Activity main) {
        // The value is looked up by its label every time; a view held from an earlier call would
        // be stale after a refresh.
        View page = (View) AppFlow.findText(main.getWindow().getDecorView(), "今日销售额").getParent();
        return ((TextView) page.findViewById(R.id.report_value)).getText().toString();
    }

    @Test
    public void reportTileShowsTheStandInsFigures() {
        Activity main = AppFlow.signIn();
        // Waits until the shown value is a number, that is, until it has loaded.
        assertTrue(AppFlow.waitFor(10000, () -> today(main).matches("[\\d.]+")));
        BigDecimal before = new BigDecimal(today(main));

        JsonObject bill = new JsonObject();
        bill.addProperty("billId", 9201);
        bill.addProperty("billCode", "XSD-TILE-2");
        // The bill is dated now, in this format, so that it counts as a sale made today.
        bill.addProperty("billDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date()));
        bill.addProperty("totalAmt", 123.5);
        StubServers.erpAdd("SaleBill", bill);
        main.findViewById(R.id.refresh_btn).performClick();
        // before plus 123.5, with trailing zeros stripped: 100.00 + 123.5 = 223.50, which becomes
        // 223.5.
        String expected = before.add(new BigDecimal("123.5")).stripTrailingZeros().toPlainString();
        // The regex check comes first so that new BigDecimal never sees a non-number; compareTo
        // ignores scale, so 223.5 and 223.50 are equal.
        assertTrue(AppFlow.waitFor(10000, () -> today(main).matches("[\\d.]+")
                && new BigDecimal(today(main)).compareTo(new BigDecimal(expected)) == 0));
    }

    /** The labels of ReportSortActivity's list, top to bottom. */
    static List<String> labels(Activity sort) {
        RecyclerView list = sort.findViewById(R.id.recycle_view);
        List<String> labels = new ArrayList<>();
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so this
        // works only while every row is on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            labels.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.report_lable)).getText().toString());
        return labels;
    }

    static Activity openSort(Activity main) {
        main.findViewById(R.id.report_all).performClick();
        // report_all opens a popup window, and its 设置 entry starts the sort screen.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppFlow.findText(popup, "设置").performClick();
        return AppFlow.next(main, 10000);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // After each event the main looper is advanced 50 ms so that the handlers the event posted
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void reportOrderSetOnTheSortScreenIsKept() {
        Activity main = AppFlow.signIn();
        Activity sort = openSort(main);
        // The default order before the drag.
        assertEquals(Arrays.asList("今日销售额", "今日单数"), labels(sort));

        // hold the first row's handle, long-press, drag it below the second and let go
        RecyclerView list = sort.findViewById(R.id.recycle_view);
        View row = list.getChildAt(0), handle = row.findViewById(R.id.report_button);
        // x is in list coordinates; y adds the row's top because the handle's top is measured
        // within the row.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Holding past the long-press timeout, plus 100 ms, is what starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Six moves of a fifth of a row each end 1.2 rows down (6/5), past the second row's
        // middle.
        for (int step = 1; step <= 6; step++) touch(list, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * step / 5f);
        // Lets go at the same place the last move reached.
        touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.2f);
        // One second lets the swap settle before the order is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("今日单数", "今日销售额"), labels(sort));

        sort.findViewById(R.id.right_button).performClick();
        // Robolectric does not pass the result back by itself, so main is handed the sort screen's
        // result code and intent here.
        shadowOf(main).receiveResult(sort.getIntent(), shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        AppFlow.waitFor(500, null);
        ViewPager pages = main.findViewById(R.id.view_pager);
        assertEquals("今日单数", ((TextView) pages.getChildAt(0).findViewById(R.id.report_label)).getText().toString());
        // Reopening the sort screen shows that the new order was kept.
        assertEquals(Arrays.asList("今日单数", "今日销售额"), labels(openSort(main)));
    }
}
