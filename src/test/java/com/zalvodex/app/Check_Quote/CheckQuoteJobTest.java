package com.zalvodex.app.Check_Quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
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
        groups.setSelection(groups.getCount() - 1);
        AppFlow.waitFor(300, null);
        AppFlow.clickText(screen, item);
        Activity quote = AppFlow.next(screen, 10000);
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(quote.getWindow().getDecorView(), "单号:" + code) != null));
        View row = (View) AppFlow.findText(quote.getWindow().getDecorView(), "单号:" + code).getParent().getParent().getParent().getParent();
        ((CheckBox) row.findViewById(R.id.checkbox_choose)).performClick();
        AppFlow.clickText(quote, "确定");
        assertEquals(Activity.RESULT_OK, shadowOf(quote).getResultCode());
        Intent result = shadowOf(quote).getResultIntent();
        shadowOf(screen).receiveResult(quote.getIntent(), Activity.RESULT_OK, result);
        AppFlow.waitFor(500, null);
        return result;
    }

    @Test
    public void billGetsTheBillPickedOnTheQuoteCheck() {
        seed("SaleBill", "billId", 9301, "billCode", "XSD-QUOTE-1", "billDate");
        Activity bill = AppFlow.newBill()[1];

        Intent result = pick(bill, "核对销售单", "XSD-QUOTE-1");
        assertTrue(result.getStringExtra("qutoeJSON").contains("\"billCode\":\"XSD-QUOTE-1\""));
        TabLayout tabs = bill.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("引用", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void scaleGetsTheUploadPickedOnTheQuoteCheck() {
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
