/*
 * Drives the client approval flow end to end under Robolectric. It opens the client search, ticks
 * client KH003, opens the 审核 drawer item and approves the record with a remark. It then checks
 * both the result dialog and the ERP row held by StubServers. The helpers row and state read that
 * row back by clientCode, so the assertions see what the app saved rather than what the screen
 * shows. A second pass over the same record checks that an approved record is refused with a toast
 * and starts no activity.
 */
package com.zalvodex.app.Approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.stub.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 客户 search → pick KH003 → drawer 审核 → ApprovalActivity (approval/getApprovalAllow, approval/saveApproval). */
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /**
     * Scans every row of the ERP clients table for a matching clientCode. get() throws
     * NoSuchElementException when the code is absent, which fails the test instead of returning
     * null.
     */
    static JsonObject row(String code) {
        return StubServers.erpRows("clients").stream().filter(r -> code.equals(r.get("clientCode").getAsString())).findFirst().get();
    }

    /**
     * checkState is read as a string. The test expects 0 before approval and 1 after.
     */
    static String state(String code) {
        return row(code).get("checkState").getAsString();
    }

    /** Taps the item of the right-hand drawer (opened by right_button; Robolectric draws no slide) that shows text. */
    static void tapInDrawer(Activity screen, String text) {
        // Keeps the last touchable whose TextView text equals the label, so a later match
        // overrides an earlier one. If none matches, item stays null and performClick throws
        // NullPointerException.
        View item = null;
        // getTouchables lists the drawer's clickable descendants. find is called twice per view,
        // once to test for null and once for the text.
        for (View v : screen.findViewById(R.id.draw_view).getTouchables()) {
            if (AppFlow.find(v, TextView.class) != null && text.contentEquals(AppFlow.find(v, TextView.class).getText())) item = v;
        }
        item.performClick();
    }

    @Test
    public void pickedRecordIsApprovedAtTheStandInAndNotOfferedAgain() {
        Activity search = AppFlow.open("应用", "客户");
        // The search list loads asynchronously, so the test waits for the KH003 row before
        // asserting its state.
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(search.getWindow().getDecorView(), "编码:KH003") != null));
        assertEquals("0", state("KH003"));
        // Ticking the row is what makes the drawer's 审核 act on KH003.
        AppFlow.tick(search.getWindow().getDecorView(), "编码:KH003");
        search.findViewById(R.id.right_button).performClick();
        tapInDrawer(search, "审核");
        Activity approval = AppFlow.next(search, 10000);
        // Waiting for the 状态:0 label means the record has been loaded onto the approval screen
        // before the remark is typed.
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(approval.getWindow().getDecorView(), "状态:0") != null));
        // The remark field is found through the parent of the 审核意见 label, so moving the EditText
        // out of that parent breaks this lookup.
        EditText remark = AppFlow.find((View) AppFlow.findText(approval.getWindow().getDecorView(), "审核意见").getParent(), EditText.class);
        remark.requestFocus();
        remark.setText("同意");
        AppFlow.clickText(approval, "审核");
        // The dialog's text and the ERP row are checked only after the dialog shows, so the save
        // has completed.
        assertTrue(AppFlow.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("KH003:审核成功", ((TextView) result.findViewById(R.id.tip_text)).getText().toString().trim());
        assertEquals("1", state("KH003"));
        assertEquals("同意", row("KH003").get("remark").getAsString());

        result.findViewById(R.id.tip_confirm).performClick();
        AppFlow.back(approval, search);
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(search.getWindow().getDecorView(), "编码:KH003") != null));
        AppFlow.tick(search.getWindow().getDecorView(), "编码:KH003");
        search.findViewById(R.id.right_button).performClick();
        tapInDrawer(search, "审核");
        // The now-approved record is refused with the toast 无待审核单据, and the next assertion checks
        // that no approval screen was started.
        assertEquals("无待审核单据", AppFlow.toast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
