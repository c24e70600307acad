/*
 * Prints saved sales bills end to end against the stub ERP, in both modes. In Bluetooth mode, the
 * ticket is drawn on a canvas whose shadow records each drawText string, and the printer's socket
 * bytes are drained so the ESC * bands can be counted. In remote mode, the print dialog's options
 * are saved to the ERP and read back, and each bill becomes a PrintJob row with master and detail
 * parts. The helpers add one line and save a bill, wait until the print dialog shows a given
 * device, find a device row's checkbox and scroll a bill list to a given row. The ERP's stored
 * options drive later dialogs: an earlier BluetoothPrinterOption preselects the printer and the
 * template.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvodex.app.AppFlow;
import com.zalvodex.app.MainActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutGroup;
import com.zalvodex.app.controls.PrintTemplateDialog.PrintTemplateDialog;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.stub.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Printing a saved 销售单: to a paired Bluetooth printer, to the ERP's remote printer, with the options kept. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppFlow.Printer.class, PrintJobTest.Ticket.class})
public class PrintJobTest {
    /** The texts drawn on any canvas (the ticket's bitmap is drawn with the legacy canvas, which paints no pixels). */
    @Implements(Canvas.class)
    public static class Ticket extends ShadowLegacyCanvas {
        /**
         * The list is cleared by each test just before the drawing it checks, and it is
         * synchronized so texts drawn from any thread are kept.
         */
        static final List<String> texts = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            // The text is still passed on to the legacy canvas, so drawing behaves as it would
            // without the recording.
            super.drawText(text, x, y, paint);
        }
    }

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** Scans 矿泉水550ml (1.5), takes 3 and saves the bill; returns its code. */
    static String addLineAndSave(Activity bill) {
        EditText code = AppFlow.field(bill.getWindow().getDecorView(), "单号");
        // The bill counts as ready once its code field is filled, and the code is read only after
        // that.
        assertTrue(AppFlow.waitFor(10000, () -> code.getText().length() > 0)); // the bill is ready once it has its code
        // One 矿泉水550ml at 1.5 x 3 gives the 4.50 that the ticket asserts expect.
        AppFlow.addLine(bill, "6900000000017", "3");
        String saved = code.getText().toString();
        AppFlow.saveBill(bill);
        return saved;
    }

    /** The print dialog once its lists came from the ERP: the device rows it shows. */
    static Dialog printDialog(String device) {
        Dialog[] d = new Dialog[1];
        // The dialog found by the check is stored in the array, so the one returned is the very
        // dialog that passed; a lambda cannot assign a local variable.
        assertTrue(AppFlow.waitFor(10000, () -> (d[0] = ShadowDialog.getLatestDialog()) instanceof PrintSettingDialog
                && AppFlow.findText(d[0].getWindow().getDecorView(), device) != null));
        return d[0];
    }

    static CheckBox box(Dialog dialog, String device) {
        // The device name's text view and its checkbox share a parent row, so the search for the
        // checkbox starts from that parent.
        return AppFlow.find((View) AppFlow.findText(dialog.getWindow().getDecorView(), device).getParent(), CheckBox.class);
    }

    @Test
    public void bluetoothPrintOfTheSavedBillWritesItsTicketToThePrinter() throws Exception {
        BluetoothDevice printer = AppFlow.paired("00:11:22:33:44:01", "票据打印机");
        Activity bill = AppFlow.newBill()[1];
        String code = addLineAndSave(bill);
        AppFlow.openDrawer(bill);

        // no print mode ticked yet
        AppFlow.clickText(bill, "打印前单");
        assertTrue(AppFlow.waitFor(10000, () -> "未选择打印模式".equals(AppFlow.toast())));

        AppFlow.clickText(bill, "蓝牙打印");
        AppFlow.clickText(bill, "打印前单");
        Dialog dialog = printDialog("票据打印机");
        box(dialog, "票据打印机").performClick();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = AppFlow.drain(printer, out);
        // The recorded texts are cleared just before confirming, so only this ticket's drawText
        // calls are compared.
        Ticket.texts.clear();
        dialog.findViewById(R.id.setting_list_confirm).performClick();
        assertTrue(AppFlow.waitFor(20000, () -> !reader.isAlive()));

        // the stand-in's 销售单小票: header, one line, footer (1.6 + 0.6 + 0.6 + 1.0 cm, 304 px at 464 wide),
        // scaled to the 58 mm paper's 384 dots: 252 dots high, 11 bands of 24
        assertEquals(11, AppFlow.bands(out.toByteArray(), 384));
        // The list is compared in order, which fixes the ticket's drawing order: the title, the
        // code, the column heads, the line's values and then the total.
        assertEquals(Arrays.asList("销售单", code, "商品", "数量", "单价", "金额", "矿泉水550ml", "3", "1.50", "4.50", "合计", "4.50"),
                Ticket.texts);
        // the printer's options are kept on the ERP
        assertTrue(AppFlow.waitFor(10000, () -> StubServers.erpRows("BluetoothPrinterOption").stream()
                .anyMatch(o -> "00:11:22:33:44:01".equals(o.get("bluetoothDevice").getAsString()) && o.get("usable").getAsBoolean())));
    }

    @Test
    public void remoteOptionsAreSavedAndUsedToPrintOnSave() {
        Activity bill = AppFlow.newBill()[1];
        AppFlow.openDrawer(bill);
        AppFlow.clickText(bill, "远程打印");
        AppFlow.clickText(bill, "保存时打印");
        AppFlow.clickText(bill, "打印配置");
        Dialog dialog = printDialog("前台打印机");
        box(dialog, "前台打印机").performClick();
        // A single press of add_button gives the 2 copies that are asserted as num below.
        dialog.findViewById(R.id.add_button).performClick();
        dialog.findViewById(R.id.setting_list_confirm).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> "保存远程打印设置成功".equals(AppFlow.toast())));
        JsonObject option = StubServers.erpRows("RemotePrinterOption").get(0);
        assertEquals(1, option.get("printerId").getAsInt());
        assertEquals(2, option.get("num").getAsInt());

        // saving prints at once with the options read back: 前台打印机, 2 copies, template 1
        String code = addLineAndSave(bill);
        // 保存时打印 makes the save itself send a PrintJob, without any print command.
        assertTrue(AppFlow.waitFor(10000, () -> !StubServers.erpRows("PrintJob").isEmpty()));
        JsonObject job = StubServers.erpRows("PrintJob").get(0);
        assertEquals(code, job.getAsJsonObject("master").get("billCode").getAsString());
        JsonObject sent = job.getAsJsonArray("detailedList").get(0).getAsJsonObject();
        assertEquals(1, sent.get("printerId").getAsInt());
        assertEquals(1, sent.get("templateId").getAsInt());
        assertEquals(2, sent.get("share").getAsInt());
        assertTrue(AppFlow.waitFor(10000, () -> "上传数据成功".equals(AppFlow.toast())));
    }

    /** Scrolls the bill list a row at a time until the row of the bill with code shows (the list lays out only the rows that fit). */
    static boolean showRow(Activity search, String code) {
        int[] row = new int[1];
        return AppFlow.waitFor(10000, () -> {
            SupListView bills = AppFlow.find(search.getWindow().getDecorView(), SupListView.class);
            if (AppFlow.findText(bills, "单号:" + code) != null) return true;
            // The selection steps through the rows one at a time and starts again at 0 after the
            // last; Math.max keeps the modulus from being zero while the list is still empty.
            bills.setSelection(row[0]++ % Math.max(1, bills.getCount()));
            return false;
        });
    }

    @Test
    public void remotePrintOfTwoTickedBillsSendsEachItsOwnJob() {
        Activity[] screens = AppFlow.newBill();
        Activity list = screens[0], bill = screens[1];
        String first = addLineAndSave(bill);
        AppFlow.back(bill, list);
        AppFlow.clickText(list, "新增");
        Activity other = AppFlow.next(list, 10000);
        // The second bill counts as ready once its client has been filled in.
        assertTrue(AppFlow.waitFor(10000, () -> !AppFlow.field(other.getWindow().getDecorView(), "客户").getText().toString().isEmpty()));
        String second = addLineAndSave(other);
        AppFlow.back(other, list);
        // the bill list opened anew from the main screen shows both bills; both ticked
        Activity main = MainActivity.mActivity;
        AppFlow.back(list, main);
        AppFlow.clickText(main, "销售单据");
        Activity search = AppFlow.next(main, 10000);
        // The newer bill is looked for first, on the assumption that the list shows the newest
        // bills at the top.
        for (String code : Arrays.asList(second, first)) {
            assertTrue(code, showRow(search, code));
            AppFlow.tick(AppFlow.find(search.getWindow().getDecorView(), SupListView.class), "单号:" + code);
        }
        search.findViewById(R.id.right_button).performClick();
        ((DrawerLayout) search.findViewById(R.id.draw_menu)).openDrawer(Gravity.RIGHT, false); // the slide runs on draw passes
        AppFlow.waitFor(300, null);
        AppFlow.clickText(search, "远程打印");
        ListView menu = search.findViewById(R.id.draw_list_view);
        TextView print = null;
        // The drawer menu's rows are searched for the button whose text is 打印, after 远程打印 has been
        // chosen.
        for (int i = 0; i < menu.getChildCount() && print == null; i++) {
            TextView button = menu.getChildAt(i).findViewById(R.id.button);
            if (button != null && "打印".contentEquals(button.getText())) print = button;
        }
        int before = StubServers.erpRows("PrintJob").size();
        print.performClick();
        Dialog dialog = printDialog("前台打印机");
        // The checkbox may already be ticked from options saved earlier, and a click would then
        // untick it, so it is clicked only when unchecked.
        if (!box(dialog, "前台打印机").isChecked()) box(dialog, "前台打印机").performClick();
        dialog.findViewById(R.id.setting_list_confirm).performClick();

        // one job a bill: its own bill as master, its own printer line, nothing of the other bill
        assertTrue(AppFlow.waitFor(10000, () -> StubServers.erpRows("PrintJob").size() >= before + 2));
        // The extra half second gives any third job time to arrive, so that the count of exactly 2
        // below means something.
        AppFlow.waitFor(500, null);
        List<JsonObject> jobs = StubServers.erpRows("PrintJob").subList(before, StubServers.erpRows("PrintJob").size());
        assertEquals(2, jobs.size());
        List<String> masters = new ArrayList<>();
        for (JsonObject job : jobs) {
            masters.add(job.getAsJsonObject("master").get("billCode").getAsString());
            // Each job must hold exactly one printer line, which shows the two bills were not
            // merged into one job.
            assertEquals(1, job.getAsJsonArray("detailedList").size());
        }
        assertTrue(masters.containsAll(Arrays.asList(first, second)));
    }

    @Test
    public void aTemplateTheErpDrawsIsPrintedFromItsPicture() throws Exception {
        BluetoothDevice printer = AppFlow.paired("00:11:22:33:44:02", "票据打印机");
        // A template of type ticket is added for the same funId as the option below, so the dialog
        // can offer it.
        StubServers.erpAdd("PrintTemplate", JsonParser.parseString(
                "{\"id\": 2, \"type\": 1, \"name\": \"服务器小票\", \"funId\": 101, \"ticket\": true}").getAsJsonObject());
        // chosen for this printer earlier: its options come back from the ERP
        StubServers.erpAdd("BluetoothPrinterOption", JsonParser.parseString("{\"id\": 90, \"resId\": 1, \"bookId\": 1, "
                + "\"userId\": 1, \"funId\": 101, \"bluetoothDevice\": \"00:11:22:33:44:02\", \"reportId\": 2, \"num\": 1, "
                + "\"pagesize\": 58, \"usable\": true}").getAsJsonObject());
        Activity bill = AppFlow.newBill()[1];
        addLineAndSave(bill);
        AppFlow.openDrawer(bill);
        AppFlow.clickText(bill, "蓝牙打印");
        AppFlow.clickText(bill, "打印前单");
        Dialog dialog = printDialog("票据打印机");
        assertTrue(box(dialog, "票据打印机").isChecked());
        assertEquals("服务器小票", ((TextView) dialog.findViewById(R.id.templateName)).getText().toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = AppFlow.drain(printer, out);
        dialog.findViewById(R.id.setting_list_confirm).performClick();
        assertTrue(AppFlow.waitFor(20000, () -> !reader.isAlive()));
        // Only a nonzero band count is checked, because the drawn size of this template is not
        // fixed by the test.
        assertTrue(AppFlow.bands(out.toByteArray(), 384) > 0);
    }

    @Test
    public void theTicketPictureIsShared() {
        Activity[] screens = AppFlow.newBill();
        Activity search = screens[0], bill = screens[1];
        String code = addLineAndSave(bill);
        AppFlow.back(bill, search);
        assertTrue(showRow(search, code));
        AppFlow.clickText(search, "单号:" + code);
        Activity saved = AppFlow.next(search, 10000);
        assertTrue(AppFlow.waitFor(10000, () -> code.equals(AppFlow.field(saved.getWindow().getDecorView(), "单号").getText().toString())));
        AppFlow.openDrawer(saved);
        ListView menu = saved.findViewById(R.id.draw_list_view); // scrolled down to the 分享 group
        // The drawer menu is scrolled to the 分享 group, so its entries are laid out before 分享小票 is
        // clicked.
        for (int i = 0; i < menu.getCount(); i++)
            if ("分享".equals(((DrawLayoutGroup) menu.getItemAtPosition(i)).getTitle())) menu.setSelection(i);
        AppFlow.waitFor(500, null);
        AppFlow.clickText(saved, "分享小票");
        Dialog[] d = new Dialog[1];
        assertTrue(AppFlow.waitFor(10000, () -> (d[0] = ShadowDialog.getLatestDialog()) instanceof PrintTemplateDialog
                && AppFlow.findText(d[0].getWindow().getDecorView(), "销售单小票") != null));
        Ticket.texts.clear();
        AppFlow.clickText(d[0].getWindow().getDecorView(), "销售单小票");

        // the ticket is drawn from the template with the bill's line and handed to the share sheet as a picture
        Intent chooser = shadowOf(saved).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The shared stream is a PNG in the cache whose name ends in cache_design.png.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("cache_design.png"));
        // containsAll rather than equality is used, because the template may draw texts besides
        // the code, the good and the amount.
        assertTrue(Ticket.texts.containsAll(Arrays.asList(code, "矿泉水550ml", "4.50")));
    }
}
