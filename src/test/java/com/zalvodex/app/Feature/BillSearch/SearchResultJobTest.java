/*
 * Runs the old-style bill search. It sets a start date on the picker dialog, lists the saved sale
 * bills, ticks one and audits it through the function buttons. It then checks the success dialog
 * and the checkState of that bill in StubServers' SaleBill rows. APP_STYLE is a static field
 * shared by every test in the process, so the test sets Old itself and newStyle restores New after
 * each test, whether it passed or failed.
 */
package com.zalvodex.app.Feature.BillSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.enums.AppStyleType;

import com.zalvodex.stub.StubServers;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * Bill search results (SearchResultActivity): only the old-style bill search opens them (FunUtil → BillSearchActivity
 * when AppUtil.APP_STYLE is Old; this version starts New and nothing sets Old), so the test picks that style first.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    @After
    public void newStyle() {
        AppUtil.APP_STYLE = AppStyleType.New;
    }

    @Test
    public void theSearchListsSavedBillsAndAuditsOne() {
        AppUtil.APP_STYLE = AppStyleType.Old;
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "销售单据");
        Activity search = AppFlow.next(main, 10000);
        View start = (View) AppFlow.findText(search.getWindow().getDecorView(), "开始日期").getParent();
        // The date field is driven by touch events here, and the picker shown in response is taken
        // as the latest dialog.
        touch(start.findViewById(R.id.billcontrolitem_content));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        AppFlow.turnDate(picker.getWindow().getDecorView(), 2024, 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText startText = start.findViewById(R.id.billcontrolitem_content);
        // The field takes the yyyy-MM-dd form after the positive button, and the wait covers any
        // delay in that update.
        assertTrue(AppFlow.waitFor(5000, () -> startText.getText().toString().equals("2024-01-01")));
        search.findViewById(R.id.billmanager_btnSelect).performClick();
        Activity result = AppFlow.next(search, 10000);
        View root = result.getWindow().getDecorView();
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(root, "单号:XSD202401060001") != null));
        assertTrue(AppFlow.findText(root, "单号:XSD202401050001") != null);

        // Ticking a row is what the isShown check on fun_btn relies on.
        AppFlow.tick(root, "单号:XSD202401060001");
        View functions = result.findViewById(R.id.fun_btn);
        assertTrue(functions.isShown());
        functions.performClick();
        View audit = result.findViewById(R.id.shenhe_btn);
        assertTrue(AppFlow.waitFor(5000, audit::isShown)); // 审核 is offered for the unaudited bill
        audit.performClick();
        assertTrue(AppFlow.waitFor(10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // The message only needs to start with the bill code, a spaced colon and 审核成功. Passing it
        // as the assertion message shows the full text on failure.
        assertTrue(message, message.startsWith("XSD202401060001 : 审核成功"));
        // The SaleBill row with billId 2 must now hold checkState 1.
        JsonObject bill = StubServers.erpRows("SaleBill").stream().filter(b -> b.get("billId").getAsInt() == 2).findFirst().get();
        assertEquals("1", bill.get("checkState").getAsString());
    }

    static void touch(View v) {
        // The down and up events are both at (1,1) inside the view and 10 ms apart.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
