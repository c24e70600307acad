/*
 * Tests the sales-bill search screen against the stub ERP server. Each test seeds its own SaleBill
 * rows with seed and opens the screen with openSearch. It then narrows the list by keyword, date
 * tab, custom range or client condition, and acts on a ticked row through the right-hand drawer
 * with manage. Codes come from the shared IDS counter, so tests do not collide on server rows that
 * may outlive a test. Checks read the rows inside billmanager_content, the list footer, the latest
 * dialog and the stored rows. PickerJobTest reuses seed and today.
 */
package com.zalvodex.app.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/** Bill search (销售单据 → NewBillSearchActivity) and the manage actions it offers, against the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillSearchJobTest {
    /**
     * The first id is 910000 plus ten times the millisecond within the current second; at …123 ms
     * the first seed gets 910000 + 1230 + 1 = 911231, and each seed then adds one, so codes stay
     * distinct within a run.
     */
    private static final AtomicLong IDS = new AtomicLong(910000 + System.currentTimeMillis() % 1000 * 10);
    /**
     * Seeded billDate values use this form with milliseconds, for example 2025-03-10 10:00:00.000.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** An unaudited 销售单 in the stand-in: one line of 6 矿泉水 at 2.0; returns its code. */
    static String seed(String date) {
        return seed("SEL", date, 2, "西城超市");
    }

    static String seed(String prefix, String date, int clientId, String client) {
        return seed(prefix, date, clientId, client, true);
    }

    /**
     * Adds one header row and, when withLine is set, one detail row with the same id. The detail
     * is 6 at 2.0, so its amt 12.0 matches the header's totalAmt. With withLine false the bill has
     * no lines, which the two-bill print test relies on.
     */
    static String seed(String prefix, String date, int clientId, String client, boolean withLine) {
        long id = IDS.incrementAndGet();
        String code = prefix + id;
        JsonObject bill = new JsonObject();
        bill.addProperty("billId", id);
        bill.addProperty("billCode", code);
        bill.addProperty("billDate", date);
        bill.addProperty("clientId", clientId);
        bill.addProperty("clientName", client);
        bill.addProperty("storeId", "01");
        bill.addProperty("storeName", "总仓");
        bill.addProperty("totalAmt", 12.0);
        // "0" is the unaudited state; the audit test expects "1" once 审核 has run.
        bill.addProperty("checkState", "0");
        StubServers.erpAdd("SaleBill", bill);
        if (!withLine) return code;
        JsonObject line = new JsonObject();
        line.addProperty("detailId", id);
        line.addProperty("billId", id);
        line.addProperty("serial", 1);
        line.addProperty("goodId", 1);
        line.addProperty("goodName", "矿泉水550ml");
        line.addProperty("unitId", "瓶");
        line.addProperty("unitName", "瓶");
        line.addProperty("qty", 6);
        line.addProperty("price", 2.0);
        line.addProperty("disc", 100);
        line.addProperty("discPrice", 2.0);
        line.addProperty("amt", 12.0);
        StubServers.erpAdd("SaleBillDetail", line);
        return code;
    }

    static String today() {
        return daysAgo(0);
    }

    static String daysAgo(int days) {
        // days is widened to long before the multiply, so large day counts do not overflow;
        // daysAgo(3) gives the same clock time three days back.
        return DAY.format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /**
     * Returns null when no SaleBill row carries the code, which the delete test uses to prove
     * removal.
     */
    static JsonObject stored(String code) {
        for (JsonObject row : StubServers.erpRows("SaleBill")) {
            if (code.equals(row.get("billCode").getAsString())) return row;
        }
        return null;
    }

    static Activity openSearch() {
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "销售单据");
        Activity search = AppFlow.next(main, 10000);
        // A user types a keyword once the first page (今天) has come; one typed while it loads is not sent.
        assertTrue(AppFlow.waitFor(10000, () -> !footer(search).isEmpty() && !search.getString(R.string.loading).equals(footer(search))));
        return search;
    }

    /** Types the keyword in the search box and sends it with the keyboard's done key. */
    static void search(Activity search, String keyword) {
        EditText box = search.findViewById(R.id.search_view);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static boolean shows(Activity search, String text) {
        // Only the list container is searched, so the same text in a dialog or the header does not
        // count as a shown row.
        return AppFlow.findText(search.findViewById(R.id.billmanager_content), text) != null;
    }

    static String footer(Activity search) {
        // The footer view inside the list holds the loading text or 没有查询结果, which the tests wait
        // on.
        return ((TextView) search.findViewById(R.id.billmanager_content).findViewById(R.id.text_view)).getText().toString();
    }

    /** Ticks the row of the bill, then taps the drawer item (the drawer's slide is not drawn here, so it is opened at once). */
    static void manage(Activity search, String code, String item) {
        manage(search, code, item, R.id.text);
    }

    /**
     * id chooses among several drawer views that carry the same text; 打印 is matched on R.id.button
     * and the other items on R.id.text.
     */
    static void manage(Activity search, String code, String item, int id) {
        AppFlow.tick(search.findViewById(R.id.billmanager_content), "单号:" + code);
        search.findViewById(R.id.right_button).performClick();
        ((DrawerLayout) search.findViewById(R.id.draw_menu)).openDrawer(Gravity.RIGHT, false);
        AppFlow.waitFor(300, null);
        ArrayList<View> found = new ArrayList<>();
        search.findViewById(R.id.draw_view).findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getId() != id) continue;
            while (!v.isClickable()) v = (View) v.getParent();
            v.performClick();
            return;
        }
        // Reached when no view with the text has the wanted id.
        throw new AssertionError("no drawer item " + item);
    }

    /** The dialog showing, once its message holds text. */
    static Dialog dialogSaying(String text) {
        Dialog[] d = new Dialog[1];
        ArrayList<View> found = new ArrayList<>();
        // The latest dialog is read again on every poll, because the message may come in a dialog
        // that replaces an earlier one. found only grows, so the first match ends the wait.
        assertTrue(text, AppFlow.waitFor(10000, () -> {
            d[0] = ShadowDialog.getLatestDialog();
            if (d[0] != null && d[0].isShowing()) d[0].getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        }));
        // d holds the dialog from the last poll, which is the one whose text matched.
        return d[0];
    }

    @Test
    public void findsSavedBillsByDateRangeAndKeyword() {
        // Two bills fall in March and one on each side of it, so a 1–31 March range must list
        // exactly march and other.
        String march = seed("2025-03-10 10:00:00.000");
        String february = seed("2025-02-10 10:00:00.000");
        String april = seed("2025-04-10 10:00:00.000");
        String other = seed("2025-03-12 10:00:00.000");
        Activity search = openSearch();

        AppFlow.clickText(search, "自定义");
        AppFlow.waitFor(500, null);
        // The first tab sets the start date; selecting tab 1 switches the same picker to the end
        // date before it is turned.
        AppFlow.turnDate(search.findViewById(R.id.data_picker), 2025, 3, 1);
        ((TabLayout) search.getWindow().getDecorView().findViewById(R.id.table_item)).getTabAt(1).select();
        AppFlow.turnDate(search.findViewById(R.id.data_picker), 2025, 3, 31);
        AppFlow.clickText(search, "确定");
        assertEquals("2025年03月01日 — 2025年03月31日", ((TextView) search.findViewById(R.id.date_tip)).getText().toString());
        assertTrue(AppFlow.waitFor(10000, () -> shows(search, "单号:" + march) && shows(search, "单号:" + other)));
        assertNull(AppFlow.findText(search.getWindow().getDecorView(), "单号:" + february));
        assertNull(AppFlow.findText(search.getWindow().getDecorView(), "单号:" + april));

        // Within the range, the keyword must leave only the bill whose code it names.
        search(search, march);
        assertTrue(AppFlow.waitFor(10000, () -> shows(search, "单号:" + march) && !shows(search, "单号:" + other)));
    }

    @Test
    public void searchFindingNothingShowsNoResult() {
        String code = seed(today());
        Activity search = openSearch();
        search(search, code);
        assertTrue(AppFlow.waitFor(10000, () -> shows(search, "单号:" + code)));

        // A keyword matching no code must empty the list and put 没有查询结果 in the footer.
        search(search, "SELNONE");
        assertTrue(AppFlow.waitFor(10000, () -> "没有查询结果".equals(footer(search))));
        assertNull(AppFlow.findText(search.getWindow().getDecorView(), "单号:" + code));
    }

    @Test
    public void openedBillIsChangedSavedAndTheListShowsIt() {
        String code = seed(today());
        Activity search = openSearch();
        search(search, code);
        // 12 is the seeded totalAmt, 6 × 2.0.
        assertTrue(AppFlow.waitFor(10000, () -> shows(search, "金额:12")));

        AppFlow.clickText(search, "单号:" + code);
        Activity bill = AppFlow.next(search, 10000);
        assertTrue(AppFlow.waitFor(10000, () -> bill.findViewById(R.id.num_item_increase) != null));
        // One tap raises the line from 6 to 7, so the saved total becomes 7 × 2.0 = 14.
        bill.findViewById(R.id.num_item_increase).performClick();
        bill.findViewById(R.id.bill_btnSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm).performClick();
        assertTrue(AppFlow.waitFor(10000, bill::isFinishing));

        // The finished bill's result is handed to the search screen as Android would on finish,
        // and the list then shows the new total.
        shadowOf(search).receiveResult(bill.getIntent(), shadowOf(bill).getResultCode(), shadowOf(bill).getResultIntent());
        assertTrue(AppFlow.waitFor(10000, () -> shows(search, "金额:14")));
        assertEquals(14.0, stored(code).get("totalAmt").getAsDouble(), 0.001);
    }

    @Test
    public void deletedBillLeavesTheList() {
        String code = seed(today());
        Activity search = openSearch();
        search(search, code);
        assertTrue(AppFlow.waitFor(10000, () -> shows(search, "单号:" + code)));

        manage(search, code, "删除单据");
        AppFlow.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppFlow.clickText(dialogSaying(code + " 删除成功").getWindow().getDecorView(), "关闭");
        // The only match was deleted, so the list must fall back to the no-result footer.
        assertTrue(AppFlow.waitFor(10000, () -> "没有查询结果".equals(footer(search))));
        assertNull(stored(code));
    }

    @Test
    public void auditedBillIsMarkedAndKeptFromDelete() {
        String code = seed(today());
        Activity search = openSearch();
        search(search, code);
        assertTrue(AppFlow.waitFor(10000, () -> shows(search, "单号:" + code)));

        manage(search, code, "审核");
        AppFlow.clickText(dialogSaying(code + " : 审核成功").getWindow().getDecorView(), "关闭");
        // Auditing moves the stored checkState from "0" to "1".
        assertEquals("1", stored(code).get("checkState").getAsString());

        assertTrue(AppFlow.waitFor(10000, () -> shows(search, "单号:" + code)));
        manage(search, code, "删除单据");
        AppFlow.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Deleting an audited bill is refused with this toast, and the row stays on the server.
        assertEquals("无待删除单据", AppFlow.toast());
        assertNotNull(stored(code));
    }

    @Test
    public void printOfTheBillOpensThePrintSettings() {
        String code = seed(today());
        Activity search = openSearch();
        search(search, code);
        assertTrue(AppFlow.waitFor(10000, () -> shows(search, "单号:" + code)));

        // 打印 is matched on R.id.button, the view carrying that text in the drawer.
        manage(search, code, "打印", R.id.button);
        Dialog[] d = new Dialog[1];
        // The print settings are known by their setting_list_confirm button.
        assertTrue(AppFlow.waitFor(10000, () -> (d[0] = ShadowDialog.getLatestDialog()) != null
                && d[0].findViewById(R.id.setting_list_confirm) != null));
        assertTrue(d[0].isShowing());
    }

    /** Rule: with several bills ticked, the print settings open once every bill has answered, also when the last one has no lines. */
    @Test
    public void printOfTwoBillsOpensThePrintSettingsWhenTheLastHasNoLines() {
        String full = seed("SELP", today(), 2, "西城超市");
        // Both codes share the SELP prefix, so one keyword lists both; the second has no detail
        // row.
        String empty = seed("SELP", today(), 2, "西城超市", false);
        Activity search = openSearch();
        search(search, "SELP");
        assertTrue(AppFlow.waitFor(10000, () -> shows(search, "单号:" + full) && shows(search, "单号:" + empty)));

        AppFlow.tick(search.findViewById(R.id.billmanager_content), "单号:" + full);
        // full is ticked by hand first and manage then ticks empty, so two bills are selected and
        // the one without lines is the last.
        manage(search, empty, "打印", R.id.button);
        Dialog[] d = new Dialog[1];
        assertTrue(AppFlow.waitFor(10000, () -> (d[0] = ShadowDialog.getLatestDialog()) != null
                && d[0].findViewById(R.id.setting_list_confirm) != null));
        assertTrue(d[0].isShowing());
    }

    /** Rule: the date tabs bound the search: 今天, the last 7 days, the last month. */
    @Test
    public void dateTabsBoundTheSearch() {
        // 3, 20 and 45 days back: inside a week, inside a month but not a week, and outside both.
        String week = seed("SELT", daysAgo(3), 2, "西城超市");
        String month = seed("SELT", daysAgo(20), 2, "西城超市");
        String older = seed("SELT", daysAgo(45), 2, "西城超市");
        Activity search = openSearch();
        search(search, "SELT");
        // None of the three is from today, so under the first page's 今天 range the keyword finds
        // nothing.
        assertTrue(AppFlow.waitFor(10000, () -> "没有查询结果".equals(footer(search))));

        AppFlow.clickText(search, "近一周");
        assertTrue(AppFlow.waitFor(10000, () -> shows(search, "单号:" + week)));
        assertTrue(!shows(search, "单号:" + month) && !shows(search, "单号:" + older));

        AppFlow.clickText(search, "近一个月");
        assertTrue(AppFlow.waitFor(10000, () -> shows(search, "单号:" + week) && shows(search, "单号:" + month)));
        assertTrue(!shows(search, "单号:" + older));
    }

    /** Rule: a ticked option condition (客户) filters with "=" on the option picked, beside the keyword. */
    @Test
    public void optionConditionFiltersByThePickedClient() {
        // The two bills differ only in client, id 1 and id 2.
        String east = seed("SELC", today(), 1, "东方便利店");
        String west = seed("SELC", today(), 2, "西城超市");
        Activity search = openSearch();
        search(search, "SELC");
        assertTrue(AppFlow.waitFor(10000, () -> shows(search, "单号:" + east) && shows(search, "单号:" + west)));

        EditText box = search.findViewById(R.id.search_view);
        // x is halfway between the padding and the total left padding, inside the left drawable's
        // area; with padding 8 and total 56 it is 32. The overlay found next opens from this
        // touch.
        float x = (box.getPaddingLeft() + box.getTotalPaddingLeft()) / 2f, y = box.getHeight() / 2f;
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The tag is matched with its spelling as it stands.
        View overlay = search.getWindow().getDecorView().findViewWithTag("QuerySettingVIew");
        assertTrue(AppFlow.waitFor(5000, () -> AppFlow.findText(overlay, "客户") != null));
        View client = (View) AppFlow.findText(overlay, "客户").getParent();
        while (client.findViewById(R.id.image_dagou) == null) client = (View) client.getParent();
        client.findViewById(R.id.image_dagou).performClick();
        assertTrue(AppFlow.waitFor(5000, () -> AppFlow.findText(overlay.findViewById(R.id.list_condition_item), "西城超市") != null));
        AppFlow.clickText(overlay.findViewById(R.id.list_condition_item), "西城超市");
        overlay.findViewById(R.id.btn_confirm).performClick();

        // With 西城超市 picked, only the client-2 bill may stay listed.
        assertTrue(AppFlow.waitFor(10000, () -> shows(search, "单号:" + west) && !shows(search, "单号:" + east)));
    }
}
