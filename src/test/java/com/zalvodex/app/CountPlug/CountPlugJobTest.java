/*
 * Checks that the home screen's 今日销售单 tile shows the sale bill count and updates when refresh is
 * pressed. The test reads the current figure, then adds one SaleBill row dated now to StubServers'
 * ERP. It taps refresh and expects the figure to grow by exactly one, so the test holds whatever
 * bills already exist.
 */
package com.zalvodex.app.CountPlug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The home screen's count tile shows the stand-in's figure and follows it on 刷新. */
@RunWith(RobolectricTestRunner.class)
public class CountPlugJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** The count shown on the tile labelled 今日销售单 (the tiles are rebuilt on each refresh). */
    static String count(Activity main) {
        // The tile is looked up again on every call because refresh rebuilds the tiles, so a view
        // kept from before would be stale.
        View tile = (View) AppFlow.findText(main.getWindow().getDecorView(), "今日销售单").getParent();
        return ((TextView) tile.findViewById(R.id.count_value)).getText().toString();
    }

    @Test
    public void countTileShowsTheStandInsFigure() {
        Activity main = AppFlow.signIn();
        // Waits until the figure is all digits, meaning it has loaded, before parsing it.
        assertTrue(AppFlow.waitFor(10000, () -> count(main).matches("\\d+")));
        int before = Integer.parseInt(count(main));

        JsonObject bill = new JsonObject();
        bill.addProperty("billId", 9101);
        bill.addProperty("billCode", "XSD-TILE-1");
        bill.addProperty("billDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date()));
        bill.addProperty("totalAmt", 12.5);
        StubServers.erpAdd("SaleBill", bill);
        main.findViewById(R.id.refresh_btn).performClick();
        // Example: a figure of 3 before the refresh must read 4 after it.
        assertTrue(AppFlow.waitFor(10000, () -> String.valueOf(before + 1).equals(count(main))));
        TextView tag = ((View) AppFlow.findText(main.getWindow().getDecorView(), "今日销售单").getParent()).findViewById(R.id.tag_value);
        // The tag line must be visible and start with 本月 followed by a space.
        assertTrue(tag.getText().toString().startsWith("本月 "));
        assertEquals(View.VISIBLE, tag.getVisibility());
    }
}
