package com.zalvodex.app.OffLine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.util.AppUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OffProbe {
    @BeforeClass
    public static void servers() { AppFlow.startServers(); }

    @Test
    public void probe() {
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "我的");
        AppFlow.waitFor(500, null);
        AppFlow.clickText(main, "离线数据下载");
        Activity manage = AppFlow.next(main, 10000);
        dump(manage.getWindow().getDecorView(), "");
        for (String n : new String[]{"销售单", "商品", "库存", "客户", "仓库"}) tick(manage, n);
        manage.findViewById(R.id.down_btn).performClick();
        ApiManager db = ApiManager.getInstance();
        AppFlow.waitFor(15000, () -> db.isTableExist("stock") && db.isTableExist("SaleBill_xsd"));
        System.out.println("TABLES " + db.readList("select name, sql from sqlite_master"));
        for (String c : new String[]{"ZalvoDex_UpLoadState int", "ZalvoDex_OnLineMainId varchar", "ZalvoDex_OnLineMainCode varchar"}) db.execSQL("alter table SaleBill_xsd add column " + c);
        AppUtil.ProjectId = "21";
        manage.finish();
        AppFlow.waitFor(500, null);
        View sw = AppFlow.findText(main.getWindow().getDecorView(), "离线切换");
        ViewGroup row = (ViewGroup) sw.getParent();
        while (AppFlow.find(row, android.widget.Switch.class) == null) row = (ViewGroup) row.getParent();
        AppFlow.find(row, android.widget.Switch.class).performClick();
        AppFlow.waitFor(500, null);
        System.out.println("STATE " + AppUtil.getAppState() + " toast=" + AppFlow.toast());
        AppFlow.clickText(main, "首页");
        AppFlow.waitFor(500, null);
        AppFlow.clickText(main, "销售单据");
        Activity search = AppFlow.next(main, 10000);
        AppFlow.waitFor(3000, null);
        System.out.println("SEARCH toast=" + AppFlow.toast());
        dump(search.getWindow().getDecorView(), "");
        search.findViewById(R.id.btn_new).performClick();
        Activity bill = AppFlow.next(search, 10000);
        AppFlow.waitFor(3000, null);
        System.out.println("BILL toast=" + AppFlow.toast());
        View cl = AppFlow.findText(bill.getWindow().getDecorView(), "客户 *");
        ((View) cl.getParent()).findViewById(R.id.billcontrolitem_select).performClick();
        Activity sel = AppFlow.next(bill, 10000);
        AppFlow.waitFor(3000, null);
        System.out.println("SEL toast=" + AppFlow.toast());
        dump(sel.getWindow().getDecorView(), "");
        if (true) return;
        ((android.widget.EditText) bill.findViewById(R.id.billbody_ScanBarcode)).setText("6900000000017");
        bill.findViewById(R.id.billbody_Button_Ok).performClick();
        AppFlow.waitFor(5000, null);
        System.out.println("AFTER SCAN toast=" + AppFlow.toast());
        dump(bill.getWindow().getDecorView(), "");
        bill.findViewById(R.id.bill_btnSave).performClick();
        AppFlow.waitFor(5000, null);
        System.out.println("AFTER SAVE toast=" + AppFlow.toast());
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) { System.out.println("DIALOG " + d + " " + d.isShowing()); if (d.isShowing()) dump(d.getWindow().getDecorView(), "  "); }
        System.out.println("LOCAL " + db.readList("select * from SaleBill_xsd"));
    }

    private static void tick(Activity manage, String name) {
        View label = AppFlow.findText(manage.getWindow().getDecorView(), name);
        View row = (View) label.getParent();
        while (row.findViewById(R.id.select_btn) == null) row = (View) row.getParent();
        CheckBox box = row.findViewById(R.id.select_btn);
        box.performClick();
    }

    static void hv(View v) {
        if (v instanceof com.zalvodex.app.controls.home.HomeGroupRecycleView) {
            android.support.v7.widget.RecyclerView r = (android.support.v7.widget.RecyclerView) v;
            System.out.println("RV adapter=" + r.getAdapter().getItemCount() + " children=" + r.getChildCount() + " w=" + r.getWidth() + " h=" + r.getHeight());
            for (int i = 0; i < r.getChildCount(); i++) { View c = r.getChildAt(i); System.out.println("  child vis=" + c.getVisibility() + " x=" + c.getLeft() + " w=" + c.getWidth() + " alpha=" + c.getAlpha() + " text=" + ((TextView) c.findViewById(R.id.controls_home_item_text)).getText()); }
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) hv(((ViewGroup) v).getChildAt(i));
    }

    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
