/*
 * Runs the app as on a SUNMI device and checks that a saved bill's ticket prints on the built-in
 * printer. The class sets the SUNMI brand before the servers start. It binds the printer service
 * to take its list of printed items, makes a bill with one line and saves it. It then goes through
 * the drawer and the print setting dialog to choose the built-in printer. Last, it checks the
 * order and shape of what reached the print service.
 */
package com.zalvodex.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;
import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.PrintSettingDialog.PrintSettingDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A Sunmi terminal: its built-in printer (listed among the paired printers) prints the saved bill's ticket through
 * the device's print service. Its own sandbox (com.sunmi instrumented), so the app starts on a SUNMI build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sunmi")
public class SunmiPrintTest {

    @BeforeClass
    public static void sunmiDevice() {
        // Set before anything starts, so the app sees a SUNMI build from its first use.
        ShadowBuild.setBrand("SUNMI");
        AppFlow.startServers();
    }

    @Test
    public void billTicketPrintsOnTheBuiltInPrinter() throws Exception {
        // The printer's name is read from resources, so the test matches whatever the app shows
        // for it.
        String inBuilt = RuntimeEnvironment.getApplication().getString(R.string.InBuildPrinter);
        AppFlow.paired("00:11:22:33:44:20", inBuilt);
        // A one-element array lets the anonymous callback hand the service out.
        SunmiPrinterService[] service = new SunmiPrinterService[1];
        InnerPrinterManager.getInstance().bindService(RuntimeEnvironment.getApplication(), new InnerPrinterCallback() {
            @Override
            protected void onConnected(SunmiPrinterService s) {
                service[0] = s;
            }

            @Override
            protected void onDisconnected() {
            }
        });
        // service[0] is read right after bindService, so onConnected must already have run during
        // that call.
        List<Object> printed = service[0].printed;
        // Cleared, so only this test's printing is counted.
        printed.clear();

        Activity bill = AppFlow.newBill()[1];
        EditText code = AppFlow.field(bill.getWindow().getDecorView(), "单号");
        // Waits until the bill number is filled in before adding a line.
        assertTrue(AppFlow.waitFor(10000, () -> code.getText().length() > 0));
        AppFlow.addLine(bill, "6900000000017", null);
        AppFlow.saveBill(bill);

        AppFlow.openDrawer(bill);
        AppFlow.clickText(bill, "蓝牙打印");
        AppFlow.clickText(bill, "打印前单");
        Dialog[] p = new Dialog[1];
        // p[0] is assigned inside the condition, so the matching dialog is at hand after the wait;
        // the wait also requires the dialog to list the built-in printer.
        assertTrue(AppFlow.waitFor(10000, () -> (p[0] = ShadowDialog.getLatestDialog()) instanceof PrintSettingDialog
                && AppFlow.findText(p[0].getWindow().getDecorView(), inBuilt) != null));
        // Ticks the CheckBox in the same row as the built-in printer's name.
        AppFlow.find((View) AppFlow.findText(p[0].getWindow().getDecorView(), inBuilt).getParent(), CheckBox.class).performClick();
        p[0].findViewById(R.id.add_button).performClick();
        p[0].findViewById(R.id.setting_list_confirm).performClick();

        // two copies of the ticket, 384 dots wide (58 mm), each followed by 3 lines of paper feed
        assertTrue(AppFlow.waitFor(10000, () -> printed.size() == 4));
        // Bitmaps sit at positions 0 and 2 and the paper feeds at 1 and 3, so the order of calls
        // is checked too.
        assertEquals(384, ((Bitmap) printed.get(0)).getWidth());
        assertEquals(3, printed.get(1));
        assertEquals(384, ((Bitmap) printed.get(2)).getWidth());
        assertEquals(3, printed.get(3));
    }
}
