/*
 * Signs in on a low-density (ldpi) screen against the stub servers and checks two things: the
 * tiles LMainActivity shows open their screens with the right extras, and each row of LSetActivity
 * opens its own screen. Both tests start from AppFlow.signIn and find views by their visible text.
 * tapTile and tapRow turn a label into the click that the control actually listens for. After each
 * test the shared static style is restored, so later classes do not inherit the low-density style.
 */
package com.zalvodex.app.LDPILayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.Feature.AboutUs.AboutUsActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Bluetooth.BluetoothActivity;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.enums.AppStyleType;
import com.zalvodex.app.login.LoginActivity;
import com.zalvodex.app.select.NewBillSearchActivity;
import com.zalvodex.app.sys.OptionActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A low-density screen: the start leads to LMainActivity with its marked tiles, and to its settings LSetActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ldpi")
public class LdpiJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** The style is a static the Application sets on a low-density screen; the next test's screen is not. */
    @After
    public void style() {
        // JUnit runs @After even when the test fails, so the static is reset in every case.
        AppUtil.APP_STYLE = AppStyleType.New;
    }

    /** Only the tile's image takes taps. */
    private static void tapTile(Activity main, String text) {
        // The text's parent is the tile cell, and going up one level lets findViewById reach the
        // image next to the text; if the text is missing, findText gives null and getParent
        // throws.
        View cell = (View) AppFlow.findText(main.getWindow().getDecorView(), text).getParent();
        cell.findViewById(R.id.itemImage).performClick();
    }

    private static void tapRow(ListView rows, String text) {
        for (int i = 0; i < rows.getCount(); i++) {
            // The adapter's items are compared directly with the label, so they must be the label
            // strings themselves; the first match wins.
            if (text.equals(rows.getItemAtPosition(i))) {
                // Child i is passed as the view for position i, which matches only while the first
                // visible row is position 0.
                rows.performItemClick(rows.getChildAt(i), i, i);
                return;
            }
        }
        // The loop ended without a match, so the failure names the missing label.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void tilesOpenTheirFunctions() {
        Activity main = AppFlow.signIn();
        assertEquals(LMainActivity.class, main.getClass());
        // only Report/SearchBill/SearchInfo items with an LDPI mark, named by the mark, then 设置
        assertNull(AppFlow.findText(main.getWindow().getDecorView(), "商品销售报表"));
        assertTrue(AppFlow.findText(main.getWindow().getDecorView(), "商品信息") != null);
        tapTile(main, "销售单");
        Activity search = AppFlow.next(main, 10000);
        assertEquals(NewBillSearchActivity.class, search.getClass());
        // The tile hands its bill id, 102, on to the search screen as the BillId extra.
        assertEquals("102", search.getIntent().getStringExtra("BillId"));
        // The title is filled in after the screen starts, so it is polled for up to 3000 ms
        // instead of read once.
        assertTrue(AppFlow.waitFor(3000, () -> "销售单".contentEquals(((TextView) search.findViewById(R.id.title_Content)).getText())));
        tapTile(main, "商品信息");
        assertEquals("204", AppFlow.next(main, 10000).getIntent().getStringExtra("InfoId"));
    }

    @Test
    public void settingsRows() {
        Activity main = AppFlow.signIn();
        tapTile(main, "设置");
        Activity set = AppFlow.next(main, 3000);
        assertEquals(LSetActivity.class, set.getClass());
        ListView rows = set.findViewById(R.id.content_layout);
        // labels and opens are parallel arrays: the row at index i must open the class at the same
        // index.
        String[] labels = {"用户配置", "打印配置", "切换用户", "关于我们"};
        Class<?>[] opens = {OptionActivity.class, BluetoothActivity.class, LoginActivity.class, AboutUsActivity.class};
        for (int i = 0; i < labels.length; i++) {
            tapRow(rows, labels[i]);
            Activity opened = AppFlow.next(set, 3000);
            // The label is the assertion message, so a failure names the row that opened the wrong
            // screen.
            assertEquals(labels[i], opens[i], opened.getClass());
        }
        // 注销 asks for confirmation first; the test presses the dialog's negative button and then
        // expects both screens to finish.
        tapRow(rows, "注销");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> set.isFinishing() && main.isFinishing()));
        // Logging out must clear the static token and drop LMainActivity's static reference.
        assertEquals("", AppUtil.Token);
        assertNull(LMainActivity.mActivity);
    }
}
