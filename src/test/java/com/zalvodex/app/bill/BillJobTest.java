/*
 * Drives the sales bill screen under Robolectric. Most tests take a fresh search and bill pair
 * from AppFlow.newBill, add lines by typed barcode, a scanned frame, the goods picker or a quoted
 * bill, and then check the line dialog, the bill's 合计金额 field and the rows the ERP server holds
 * through StubServers.erpRows. Results of child screens are handed back by hand with
 * shadowOf(...).receiveResult. scan does the same for Capture after feeding it a drawn barcode
 * frame. Save refusals are proven by comparing the server's SaleBill row count before and after.
 */
package com.zalvodex.app.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.PrintSettingDialog.PrintSettingDialog;
import com.zalvodex.app.controls.scan.Capture;
import com.zalvodex.stub.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The bill jobs: a sales bill entered from the "销售单据" tile, saved to the ERP stand-in and found by its search. */
@RunWith(RobolectricTestRunner.class)
public class BillJobTest {

    @BeforeClass
    public static void servers() {
        // Servers start once per class, so saved bills pile up across tests; that is why the tests
        // take row counts before acting instead of expecting fixed numbers.
        AppFlow.startServers();
    }

    /** 扫描 opens Capture; a camera frame showing the barcode comes back to the bill as Capture's result. */
    static void scan(Activity bill, String barcode) throws Exception {
        AppFlow.clickText(bill, "扫描");
        // The click starts Capture for a result, and its intent is reused both to build Capture
        // and to route the result back to the bill.
        Intent intent = shadowOf(bill).getNextStartedActivityForResult().intent;
        Capture capture = Robolectric.buildActivity(Capture.class, intent).setup().get();
        BitMatrix bars = new Code128Writer().encode(barcode, BarcodeFormat.CODE_128, 300, 100);
        // A YUV 4:2:0 buffer for a 320×240 preview: 76800 luminance bytes plus half as many chroma
        // bytes, 115200 in all.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        // Filling the buffer with 255 gives a white background; the bars are drawn only into the
        // luminance plane, the first 76800 bytes.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 300; x++)
                if (bars.get(x, y)) frame[(y + 70) * 320 + x + 10] = 0;
        Camera camera = Camera.open();
        // The preview size is set to match the frame's dimensions before the frame is handed over.
        camera.getParameters().setPreviewSize(320, 240);
        // The preview callback is called directly, as the camera would call it.
        capture.onPreviewFrame(frame, camera);
        ShadowActivity shadow = shadowOf(capture);
        // A successful decode finishes Capture with RESULT_OK, and its result intent is then
        // delivered to the bill.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(bill).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void billWithTwoLinesIsSavedAndFound() throws Exception {
        Activity[] screens = AppFlow.newBill();
        Activity search = screens[0], bill = screens[1];

        AppFlow.typeBarcode(bill, "6900000000017");
        View line = AppFlow.goodsDialog();
        assertEquals("1.5", AppFlow.field(line, "单价").getText().toString());
        AppFlow.type(line, "数量", "3");
        // 折扣 is a percent, so this line is 3 × 1.5 × 0.9 = 4.05.
        AppFlow.type(line, "折扣", "90");
        line.findViewById(R.id.confirm_btn).performClick();
        AppFlow.waitFor(300, null);

        scan(bill, "6900000000024");
        line = AppFlow.goodsDialog();
        AppFlow.type(line, "数量", "2");
        line.findViewById(R.id.confirm_btn).performClick();
        AppFlow.waitFor(1000, null);
        // 4.05 plus the second good at 2.8 each (5.8 − 3.0 in the whole-bill test) × 2 = 5.6 gives
        // 9.65.
        assertEquals("9.65", AppFlow.field(bill.getWindow().getDecorView(), "合计金额").getText().toString());

        // The 单号 is read before saving so the search list can be checked for that code.
        String code = AppFlow.field(bill.getWindow().getDecorView(), "单号").getText().toString();
        AppFlow.saveBill(bill);

        bill.finish();
        // The bill's result is delivered to the search screen by hand, and the search is then
        // expected to refresh and list the new code.
        shadowOf(search).receiveResult(bill.getIntent(), shadowOf(bill).getResultCode(), null);
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(search.getWindow().getDecorView(), "单号:" + code) != null));
        assertNotNull(AppFlow.findText(search.getWindow().getDecorView(), "金额:9.65"));
    }

    @Test
    public void goodPickedOnThePickerBecomesALine() {
        Activity bill = AppFlow.newBill()[1];
        AppFlow.clickText(bill, "选货");
        Activity picker = AppFlow.next(bill, 10000);
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(picker.getWindow().getDecorView(), "名称:洗衣液2kg") != null));
        AppFlow.tick(picker.getWindow().getDecorView(), "名称:洗衣液2kg");
        // The picker's summary confirms one kind at quantity 1 before 确定 is tried.
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(picker.getWindow().getDecorView(), "已选1种，数量1") != null));
        // 确定 is refused ("...的数据中,请稍等") while the picked good's unit and price still load: tap until it closes
        assertTrue(AppFlow.waitFor(10000, () -> {
            // Each poll taps 确定 again, and isFinishing turns true once the picker accepts and
            // closes.
            picker.findViewById(R.id.confirm_btn).performClick();
            return picker.isFinishing();
        }));
        shadowOf(bill).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(bill.getWindow().getDecorView(), "商品:洗衣液2kg") != null));
        assertNotNull(AppFlow.findText(bill.getWindow().getDecorView(), "金额:25"));
        // The total field shows the double form 25.0, while the line shows 金额:25.
        assertEquals("25.0", total(bill));
    }

    @Test
    public void saveWithTheClientEmptyIsRefused() {
        Activity bill = AppFlow.newBill()[1];
        // The count is taken first, because bills from earlier tests stay on the server.
        int saved = StubServers.erpRows("SaleBill").size();
        clearClient(bill);
        bill.findViewById(R.id.bill_btnSave).performClick();
        AppFlow.waitFor(1000, null);
        // The refusal shows as this toast, and the unchanged row count proves nothing was sent.
        assertEquals("未选择客户!!!", AppFlow.toast());
        assertEquals(saved, StubServers.erpRows("SaleBill").size());
    }

    private static void clearClient(Activity bill) {
        EditText client = AppFlow.field(bill.getWindow().getDecorView(), "客户");
        // The field is focused and given 200 ms before the delete button is reached through its
        // parent and clicked.
        client.requestFocus();
        AppFlow.waitFor(200, null);
        ((View) client.getParent()).findViewById(R.id.billcontrolitem_del).performClick();
    }

    @Test
    public void saveBeforeTheQueryWithTheClientEmptyIsRefused() {
        Activity bill = AppFlow.newBill()[1];
        // A line is added first, so only the empty client is missing for this bill.
        AppFlow.addLine(bill, "6900000000017", null);
        int saved = StubServers.erpRows("SaleBill").size();
        clearClient(bill);
        bill.findViewById(R.id.bill_btnSelect).performClick();
        // Confirming the dialog of bill_btnSelect is the path under test; the server's row count
        // must stay the same afterward.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm).performClick();
        AppFlow.waitFor(2000, null);
        assertEquals(saved, StubServers.erpRows("SaleBill").size());
    }

    @Test
    public void printOpensFromTheSavedBill() {
        Activity bill = AppFlow.newBill()[1];
        AppFlow.addLine(bill, "6900000000031", null);
        AppFlow.saveBill(bill);
        // The print entries sit in the side drawer, reached through 蓝牙打印 and then 打印前单.
        AppFlow.openDrawer(bill);
        AppFlow.clickText(bill, "蓝牙打印");
        AppFlow.clickText(bill, "打印前单");
        assertTrue(AppFlow.waitFor(10000, () -> ShadowDialog.getLatestDialog() instanceof PrintSettingDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void quoteBringsTheLinesOfASavedBill() {
        Activity bill = AppFlow.newBill()[1];
        AppFlow.addLine(bill, "6900000000017", "2");
        AppFlow.addLine(bill, "6900000000024", null);
        String code = AppFlow.field(bill.getWindow().getDecorView(), "单号").getText().toString();
        AppFlow.saveBill(bill);
        // The detail count is taken after this save, so quoting and saving again must add exactly
        // two more rows.
        int lines = StubServers.erpRows("SaleBillDetail").size();

        AppFlow.openDrawer(bill);
        ListView groups = bill.findViewById(R.id.draw_list_view);
        // The drawer list is scrolled to its last group so that 引用销售单 is laid out and can be
        // clicked.
        groups.setSelection(groups.getCount() - 1);
        AppFlow.waitFor(300, null);
        AppFlow.clickText(bill, "引用销售单");
        Activity quote = AppFlow.next(bill, 10000);
        View list = quote.getWindow().getDecorView();
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(list, "单号:" + code) != null));
        AppFlow.tick(list, "单号:" + code);
        // select_over becomes visible once a bill is ticked, and confirm is pressed only after
        // that.
        assertTrue(AppFlow.waitFor(10000, () -> quote.findViewById(R.id.select_over).getVisibility() == View.VISIBLE));
        quote.findViewById(R.id.btn_confirm).performClick();
        AppFlow.back(quote, bill);
        // 5.8 = 2 × 1.5 + 2.8, the same lines as the saved bill.
        assertTrue(AppFlow.waitFor(10000, () -> "5.8".equals(total(bill))));
        // 金额:3 is the first quoted line: quantity 2 at 1.5.
        assertNotNull(AppFlow.findText(bill.getWindow().getDecorView(), "金额:3"));
        AppFlow.saveBill(bill); // the toast of the first save still shows: wait for the lines
        assertTrue(AppFlow.waitFor(10000, () -> StubServers.erpRows("SaleBillDetail").size() == lines + 2));
    }

    // ---- the price, discount and amount rules of a line (BillActivity's own handlers and formulas)

    static String total(Activity bill) {
        // The 合计金额 field exactly as shown, e.g. "5.8" or "25.0".
        return AppFlow.field(bill.getWindow().getDecorView(), "合计金额").getText().toString();
    }

    @Test
    public void priceDiscountAndDiscountedPriceFollowEachOther() {
        Activity bill = AppFlow.newBill()[1];
        AppFlow.typeBarcode(bill, "6900000000017");
        View line = AppFlow.goodsDialog();
        // the price order of the stand-in lists 批发价 before 零售价
        assertEquals("1.5", AppFlow.field(line, "单价").getText().toString());
        // With no discount, the discounted price equals the price.
        assertEquals("1.5", AppFlow.field(line, "折后单价").getText().toString());
        AppFlow.type(line, "折扣", "80");
        // 80 percent of 1.5 is 1.2.
        assertEquals("1.2", AppFlow.field(line, "折后单价").getText().toString());
        AppFlow.type(line, "折后单价", "1.35");
        // Typing the discounted price works backward: 1.35 / 1.5 = 0.9, shown as 90.
        assertEquals("90", AppFlow.field(line, "折扣").getText().toString());
        AppFlow.type(line, "单价", "2");
        // A new price keeps the 90 discount: 2 × 0.9 = 1.8.
        assertEquals("1.8", AppFlow.field(line, "折后单价").getText().toString());
        AppFlow.type(line, "数量", "3");
        line.findViewById(R.id.confirm_btn).performClick();
        AppFlow.waitFor(300, null);
        // 3 × 1.8 = 5.4, shown both on the line and as the total.
        assertNotNull(AppFlow.findText(bill.getWindow().getDecorView(), "金额:5.4"));
        assertEquals("5.4", total(bill));
    }

    @Test
    public void wholeBillDiscountRepricesEveryLine() {
        Activity bill = AppFlow.newBill()[1];
        AppFlow.addLine(bill, "6900000000017", "2");
        AppFlow.addLine(bill, "6900000000024", null);
        // Two at 1.5 is 3.0, plus one of the second good at 2.8.
        assertEquals("5.8", total(bill));

        AppFlow.openDrawer(bill);
        // 修改 in the drawer opens an input for a percent applied to the whole bill.
        AppFlow.clickText(bill, "修改");
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_text)).setText("80");
        input.findViewById(R.id.tip_confirm).performClick();
        AppFlow.waitFor(1000, null);
        // 80 is applied to each line: 3 × 0.8 = 2.4 and 2.8 × 0.8 = 2.24.
        assertNotNull(AppFlow.findText(bill.getWindow().getDecorView(), "金额:2.4"));
        assertNotNull(AppFlow.findText(bill.getWindow().getDecorView(), "金额:2.24"));
        // 2.4 + 2.24 = 4.64.
        assertEquals("4.64", total(bill));
    }

    @Test
    public void quantityChangedOnALineRecalculatesItsAmount() {
        Activity bill = AppFlow.newBill()[1];
        AppFlow.addLine(bill, "6900000000017", "2");
        assertEquals("3.0", total(bill));
        // The bill's first num_item_increase button raises that line's quantity to 3, so its
        // amount becomes 3 × 1.5 = 4.5.
        bill.findViewById(R.id.num_item_increase).performClick();
        AppFlow.waitFor(500, null);
        assertNotNull(AppFlow.findText(bill.getWindow().getDecorView(), "金额:4.5"));
        assertEquals("4.5", total(bill));
    }
}
