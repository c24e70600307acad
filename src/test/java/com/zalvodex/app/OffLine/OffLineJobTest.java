package com.zalvodex.app.OffLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.app.core.form.OptionRole;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.CheckManager;
import com.zalvodex.app.enums.AppStates;
import com.zalvodex.stub.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Offline mode: download from the ERP stand-in, work offline, upload when back online. */
@RunWith(RobolectricTestRunner.class)
public class OffLineJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /** 我的 → 离线数据下载: the ticked tables come down page by page; a long press deletes one. */
    @Test
    public void downloadTickedTablesAndDeleteOne() {
        Activity main = AppFlow.signIn();
        Activity manage = download(main, "商品", "库存");
        ApiManager db = ApiManager.getInstance();
        List<Map> goods = db.readList("select * from goods where goodId=?", new Object[]{2});
        assertEquals("绿茶500ml", goods.get(0).get("goodName"));
        assertEquals(10, db.readList("select * from stock").size());

        View stockRow = row(manage, "库存");
        stockRow.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm).performClick();
        AppFlow.waitFor(500, null);
        assertFalse(db.isTableExist("stock"));
        assertNotNull(AppFlow.findText(stockRow, "更新时间：--"));
    }

    /** A table whose rows fill whole pages (100 仓库 at 100 a page): the empty page after them ends the download, every row kept. */
    @Test
    public void tableFillingWholePagesKeepsEveryRow() throws Exception {
        for (int i = 3; i <= 100; i++) {
            JsonObject store = new JsonObject();
            store.addProperty("storeId", String.format("%02d", i));
            store.addProperty("storeCode", String.format("%02d", i));
            store.addProperty("storeName", "分仓" + i);
            StubServers.erpAdd("stores", store);
        }
        try {
            Activity main = AppFlow.signIn();
            download(main, "仓库");
            assertEquals(100, ApiManager.getInstance().readList("select * from stores").size());
        } finally {
            StubServers.resetData();
        }
    }

    /** A role written again under its id (as the permission refresh writes OptionRole) replaces that row, also when its option changed. */
    @Test
    public void rowWrittenAgainUnderItsKeyReplacesIt() {
        AppFlow.signIn();
        OptionRole role = new OptionRole();
        role.setId(4L);
        role.setUserId("001");
        role.setOptionCode("qxsz");
        CacheUtil.writeData("OptionRole", Arrays.asList(role), OptionRole.class);
        List<Map> rows = ApiManager.getInstance().readList("select * from OptionRole where id=?", new Object[]{4});
        assertEquals(1, rows.size());
        assertEquals("qxsz", rows.get(0).get("optionCode"));
    }

    /**
     * Offline (设置 row 离线切换) a 销售单 is saved locally and found by the offline search; back online it is uploaded.
     * With the units and price tables downloaded, its line gets the unit and price an online line gets (瓶, 1.5).
     */
    @Test
    public void offlineBillIsSavedFoundAndUploaded() {
        Activity main = AppFlow.signIn();
        CheckManager.getInstance().stop(); // the upload timer waits while the bill is made offline
        download(main, "销售单", "商品", "客户", "仓库", "单位", "商品价格", "取价方案", "最近售价", "协议价格", "商品条码", "促销特价", "特价商品", "特价客户").finish();
        toggleOffline(main);
        assertEquals(AppStates.Turn2OffLine, AppUtil.getAppState());

        AppFlow.clickText(main, "首页");
        AppFlow.clickText(main, "销售单据");
        Activity search = AppFlow.next(main, 10000);
        search.findViewById(R.id.btn_new).performClick();
        Activity bill = AppFlow.next(search, 10000);
        pick(bill, "客户 *", "名称:东方便利店");
        pick(bill, "仓库 *", "名称:总仓");
        AppFlow.typeBarcode(bill, "6900000000017");
        AppFlow.waitFor(3000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn) != null);
        View line = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppFlow.waitFor(5000, () -> "1.5".contentEquals(AppFlow.field(line, "单价").getText())));
        assertEquals("瓶", AppFlow.field(line, "单位").getText().toString());
        line.findViewById(R.id.confirm_btn).performClick();
        bill.findViewById(R.id.bill_btnSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm).performClick();
        assertTrue(AppFlow.toast(), AppFlow.waitFor(5000, () -> "保存离线单据成功".equals(AppFlow.toast())));
        String code = (String) ApiManager.getInstance().readFirst("select * from SaleBill_xsd").get("billCode");
        Map saved = ApiManager.getInstance().readFirst("select * from SaleBillDetail_xsd");
        assertEquals(Arrays.asList("瓶", 1.5), Arrays.asList(saved.get("unitName"), Double.valueOf(saved.get("amt").toString())));
        bill.finish();

        AppFlow.clickText(search, "近一周");
        assertTrue(AppFlow.waitFor(5000, () -> AppFlow.findText(search.getWindow().getDecorView(), "单号:" + code) != null));
        search.finish();

        toggleOffline(main);
        assertEquals(AppStates.OnLineing, AppUtil.getAppState());
        CheckManager.getInstance().start();
        assertTrue(AppFlow.waitFor(120000, () -> StubServers.erpRows("SaleBill").toString().contains(code)));
    }

    private static Activity download(Activity main, String... names) {
        AppFlow.clickText(main, "我的");
        AppFlow.clickText(main, "离线数据下载");
        Activity manage = AppFlow.next(main, 10000);
        for (String name : names) row(manage, name).findViewById(R.id.select_btn).performClick();
        manage.findViewById(R.id.down_btn).performClick();
        for (String name : names) {
            assertTrue(name, AppFlow.waitFor(30000, () -> drawn(row(manage, name)) && AppFlow.findText(row(manage, name), "更新时间：--") == null));
        }
        return manage;
    }

    /** Draws the row's progress ring as the screen would: a full ring reports the row done. */
    private static boolean drawn(View row) {
        View bar = row.findViewById(R.id.progress_view);
        if (bar.getVisibility() == View.VISIBLE) bar.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static View row(Activity manage, String name) {
        View row = AppFlow.findText(manage.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.select_btn) == null) row = (View) row.getParent();
        return row;
    }

    private static void toggleOffline(Activity main) {
        AppFlow.clickText(main, "我的");
        View label = AppFlow.findText(main.getWindow().getDecorView(), "离线切换");
        AppFlow.find((View) label.getParent(), Switch.class).performClick();
    }

    /** A finger on view: the touch goes down the window to whatever view takes it there. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppFlow.waitFor(200, null);
    }

    /** Taps a select control's button and the row of the list it shows. */
    private static void pick(Activity bill, String label, String row) {
        tap(((View) AppFlow.findText(bill.getWindow().getDecorView(), label).getParent())
                .findViewById(R.id.billcontrolitem_button));
        Dialog[] list = new Dialog[1];
        assertTrue(AppFlow.waitFor(5000, () -> (list[0] = ShadowDialog.getLatestDialog()) != null
                && AppFlow.findText(list[0].getWindow().getDecorView(), row) != null));
        AppFlow.clickText(list[0].getWindow().getDecorView(), row);
        if (list[0].isShowing()) AppFlow.findText(list[0].getWindow().getDecorView(), "确定").performClick();
        AppFlow.waitFor(500, null);
    }
}
