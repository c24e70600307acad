/*
 * Drives the 移动传秤 screen under Robolectric from sign-in to upload: switch the bottom navigation to
 * the increment tab, open the scale screen, type a barcode, fill the weight in the line dialog,
 * then check the amount on screen and the row stored on the stub ERP server. The stub servers
 * start once per class, and each test signs in again and walks the same path from the main
 * activity.
 */
package com.zalvodex.app.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.BottomNavigationView;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.stub.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** 移动传秤 (增值 tab): a weighed line is entered from a barcode and uploaded to the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScaleJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    @Test
    public void weighedLineIsUploaded() {
        Activity main = AppFlow.signIn();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_increment);
        AppFlow.waitFor(1000, null);
        AppFlow.clickText(main, "移动传秤");
        Activity scale = AppFlow.next(main, 10000);

        AppFlow.typeBarcode(scale, "6900000000017");
        // A one-slot array lets the wait lambda keep the dialog it found, since a lambda can only
        // capture effectively final locals.
        Dialog[] dialog = new Dialog[1];
        // The wait ends only once the newest dialog shows with 单价 reading 1.5, which shows that
        // the barcode was looked up and the good's price filled in.
        assertTrue(AppFlow.waitFor(10000, () -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
                && "1.5".equals(AppFlow.field(dialog[0].getWindow().getDecorView(), "单价").getText().toString())));
        View line = dialog[0].getWindow().getDecorView();
        AppFlow.type(line, "重量", "2.5");
        line.findViewById(R.id.confirm_btn).performClick();
        AppFlow.waitFor(300, null);
        // 2.5 weighed at the unit price 1.5 gives 2.5 × 1.5 = 3.75, the amount the entered line
        // must show.
        assertNotNull(AppFlow.findText(scale.getWindow().getDecorView(), "金额:3.75"));

        // The row count is taken before saving so that the check below holds however many upload
        // rows are already on the shared server.
        int uploaded = StubServers.erpRows("ScaleUploadDetail").size();
        scale.findViewById(R.id.bill_btnSave).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> "上传成功！".equals(AppFlow.toast())));
        List<JsonObject> lines = StubServers.erpRows("ScaleUploadDetail");
        // Saving must add exactly one upload row, and the newest row is taken as the one just
        // sent.
        assertEquals(uploaded + 1, lines.size());
        JsonObject row = lines.get(lines.size() - 1);
        assertEquals("1", row.get("goodId").getAsString());
        assertEquals(2.5, row.get("qty").getAsDouble(), 0);
        assertEquals(3.75, row.get("amt").getAsDouble(), 0);
    }

    @Test
    public void aBarcodeTypedAfterAnUnknownOneIsStillLookedUp() {
        Activity main = AppFlow.signIn();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_increment);
        AppFlow.waitFor(1000, null);
        AppFlow.clickText(main, "移动传秤");
        Activity scale = AppFlow.next(main, 10000);

        AppFlow.typeBarcode(scale, "6900000000999"); // no good has it
        // The pause lets the failed lookup finish first, so the next barcode shows that a miss
        // does not stop later lookups.
        AppFlow.waitFor(2000, null);
        AppFlow.typeBarcode(scale, "6900000000017");
        Dialog[] dialog = new Dialog[1];
        assertTrue(AppFlow.waitFor(10000, () -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
                && "1.5".equals(AppFlow.field(dialog[0].getWindow().getDecorView(), "单价").getText().toString())));
        View line = dialog[0].getWindow().getDecorView();
        AppFlow.type(line, "重量", "2");
        line.findViewById(R.id.confirm_btn).performClick();
        // 2 weighed at 1.5 gives the amount 3.
        assertTrue(AppFlow.waitFor(3000, () -> AppFlow.findText(scale.getWindow().getDecorView(), "金额:3") != null));
    }
}
