package com.zalvodex.app.controls.Bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 我的 → 打印配置: the printer settings screen finds and pairs a printer and prints its test picture. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFlow.Printer.class)
public class BluetoothActivityTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void findsPairsAndTestPrints() throws Exception {
        BluetoothDevice paired = AppFlow.paired("00:11:22:33:44:10", "票据打印机");

        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "我的");
        AppFlow.waitFor(500, null);
        AppFlow.clickText(main, "打印配置");
        Activity screen = AppFlow.next(main, 5000);
        View pairedList = screen.findViewById(R.id.bluetooth_haslinelist);
        View nearList = screen.findViewById(R.id.bluetooth_nolinelist);
        assertNotNull(AppFlow.findText(pairedList, "票据打印机"));

        // 搜索 starts discovery; the system reports a printer nearby, which accepts pairing
        screen.findViewById(R.id.title_btnSet_layout).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice label = device("66:77:88:99:AA:BB", "标签打印机");
        shadowOf(label).setCreatedBond(true);
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, label));
        assertTrue(AppFlow.waitFor(3000, () -> AppFlow.findText(nearList, "标签打印机") != null));
        AppFlow.clickText(screen, "标签打印机");
        assertTrue(AppFlow.waitFor(5000, () -> AppFlow.findText(pairedList, "标签打印机") != null));
        assertEquals(BluetoothDevice.BOND_BONDED, label.getBondState());

        // 打印测试 goes to the default printer, the first paired one: reset, then the picture as 24-dot bands
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = AppFlow.drain(paired, out);
        AppFlow.clickText(screen, "打印测试");
        assertTrue(AppFlow.waitFor(10000, () -> !reader.isAlive()));
        // the 96 x 96 test picture scaled to 385 dots: 385 rows in 17 bands of 24
        assertEquals(17, AppFlow.bands(out.toByteArray(), 385));
    }

    /** An adapter made without a list view still refreshes, with no error toast. */
    @Test
    public void anAdapterWithoutAListViewRefreshesQuietly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<BluetoothDevice> devices = new ArrayList<>();
        BluetoothListAdapter adapter = new BluetoothListAdapter(activity, devices);
        int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        devices.add(device("66:77:88:99:AA:BB", "标签打印机"));
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes[0]);
        assertEquals(1, adapter.getCount());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** 打印测试's bands (ESC * 33): the last, shorter band keeps its dots from the top, upper dot in the high bit. */
    @Test
    public void aShortLastBandStartsAtItsTop() {
        Bitmap picture = Bitmap.createBitmap(1, 25, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        picture.setPixel(0, 24, Color.BLACK);
        byte[] out = Robolectric.buildActivity(BluetoothActivity.class).get().BitmapToByte(picture).get(0);
        assertArrayEquals(new byte[]{0x1B, 0x2A, 33, 1, 0, 0, 0, 0, 0x0A, 0x1B, 0x2A, 33, 1, 0, (byte) 0x80, 0, 0, 0x0A},
                Arrays.copyOf(out, 18));
    }

    /** A QR command's length field counts the content's bytes as sent (UTF-8) plus 3, not its characters. */
    @Test
    public void aQrCommandCountsTheContentsBytes() {
        byte[] sent = PrintFormatUtils.getQrCodeCmd("编号A1").getBytes(StandardCharsets.ISO_8859_1);
        assertEquals(6 + 2 + 3, sent[3]);
    }

    /** Commands whose length byte is 0x80 or more come back one char a byte, so the printer gets that byte. */
    @Test
    public void longQrAndBarcodeCommandsKeepTheirLengthByte() {
        byte[] qr = PrintFormatUtils.getQrCodeCmd("A".repeat(125)).getBytes(StandardCharsets.ISO_8859_1);
        assertArrayEquals(new byte[]{0x1D, 0x28, 0x6B, (byte) 0x80, 0, 0x31, 0x50, 0x30, 'A'}, Arrays.copyOf(qr, 9));
        assertEquals(8 + 125, qr.length);
        byte[] barcode = PrintFormatUtils.getBarcodeCmd("A".repeat(128)).getBytes(StandardCharsets.ISO_8859_1);
        assertArrayEquals(new byte[]{0x1D, 0x6B, 0x49, (byte) 0x80, 'A'}, Arrays.copyOf(barcode, 5));
    }
}
