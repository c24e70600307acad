package com.zalvodex.app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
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
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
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
        ShadowBuild.setBrand("SUNMI");
        AppFlow.startServers();
    }

    static EditText field(View root, String label) {
        View text = AppFlow.findText(root, label);
        if (text == null) text = AppFlow.findText(root, label + " *");
        return AppFlow.find((View) text.getParent(), EditText.class);
    }

    @Test
    public void billTicketPrintsOnTheBuiltInPrinter() throws Exception {
        String inBuilt = RuntimeEnvironment.getApplication().getString(R.string.InBuildPrinter);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:20");
        shadowOf(printer).setName(inBuilt);
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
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
        List<Object> printed = service[0].printed;
        printed.clear();

        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "销售单据");
        Activity search = AppFlow.next(main, 10000);
        AppFlow.clickText(search, "新增");
        Activity bill = AppFlow.next(search, 10000);
        EditText code = field(bill.getWindow().getDecorView(), "单号");
        assertTrue(AppFlow.waitFor(10000, () -> code.getText().length() > 0));
        ((EditText) bill.findViewById(R.id.billbody_ScanBarcode)).setText("6900000000017");
        bill.findViewById(R.id.billbody_Button_Ok).performClick();
        Dialog[] d = new Dialog[1];
        assertTrue(AppFlow.waitFor(10000, () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && d[0].findViewById(R.id.title_billgood) != null
                && !field(d[0].getWindow().getDecorView(), "库存").getText().toString().isEmpty()));
        d[0].findViewById(R.id.confirm_btn).performClick();
        AppFlow.waitFor(500, null);
        bill.findViewById(R.id.bill_btnSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> "保存单据成功".equals(AppFlow.toast())));

        bill.findViewById(R.id.bill_btnSet).performClick();
        ((DrawerLayout) bill.findViewById(R.id.draw_menu)).openDrawer(Gravity.RIGHT, false); // Robolectric runs no slide
        AppFlow.waitFor(300, null);
        AppFlow.clickText(bill, "蓝牙打印");
        AppFlow.clickText(bill, "打印前单");
        Dialog[] p = new Dialog[1];
        assertTrue(AppFlow.waitFor(10000, () -> (p[0] = ShadowDialog.getLatestDialog()) instanceof PrintSettingDialog
                && AppFlow.findText(p[0].getWindow().getDecorView(), inBuilt) != null));
        AppFlow.find((View) AppFlow.findText(p[0].getWindow().getDecorView(), inBuilt).getParent(), CheckBox.class).performClick();
        p[0].findViewById(R.id.add_button).performClick();
        p[0].findViewById(R.id.setting_list_confirm).performClick();

        // two copies of the ticket, 384 dots wide (58 mm), each followed by 3 lines of paper feed
        assertTrue(AppFlow.waitFor(10000, () -> printed.size() == 4));
        assertEquals(384, ((Bitmap) printed.get(0)).getWidth());
        assertEquals(3, printed.get(1));
        assertEquals(384, ((Bitmap) printed.get(2)).getWidth());
        assertEquals(3, printed.get(3));
    }
}
