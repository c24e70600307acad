package com.zalvodex.app.bill;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvodex.app.AppFlow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillProbe {
    @BeforeClass
    public static void servers() { AppFlow.startServers(); }

    @Test
    public void probe() {
        org.robolectric.RuntimeEnvironment.getApplication().getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        Activity main = AppFlow.signIn();
        try { java.lang.reflect.Field f = com.zalvodex.app.core.util.AppUtil.class.getDeclaredField("IsDebug"); f.setAccessible(true); f.set(null, true);
          java.lang.reflect.Field m = com.zalvodex.app.core.network.http.Manager.class.getDeclaredField("okHttpMap"); m.setAccessible(true); ((java.util.Map) m.get(null)).clear(); } catch (Exception e) { throw new RuntimeException(e); }
//dump main
        android.content.Intent in = new android.content.Intent(main, BillActivity.class);
        in.putExtra("BillId", "101");
        main.startActivity(in);
        Activity bill = AppFlow.next(main, 10000);
        AppFlow.waitFor(3000, null);
        System.out.println("BILL: " + bill.getClass() + " toast=" + AppFlow.toast());
        line(bill, "6900000000017", "3");
        line(bill, "6900000000024", "2");
        System.out.println("AFTER LINES toast=" + AppFlow.toast());
        bill.findViewById(com.zalvodex.app.R.id.bill_btnSave).performClick();
        AppFlow.waitFor(5000, null);
        System.out.println("AFTER SAVE toast=" + AppFlow.toast());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.zalvodex.app.R.id.tip_confirm).performClick();
        AppFlow.waitFor(5000, null);
        System.out.println("AFTER CONFIRM toast=" + AppFlow.toast());
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) { if (d.isShowing()) { System.out.println("DIALOG " + d); dump(d.getWindow().getDecorView(), "  "); } }
    }

    static void line(Activity bill, String barcode, String qty) {
        ((android.widget.EditText) bill.findViewById(com.zalvodex.app.R.id.billbody_ScanBarcode)).setText(barcode);
        bill.findViewById(com.zalvodex.app.R.id.billbody_Button_Ok).performClick();
        AppFlow.waitFor(5000, null);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("LINE DIALOG " + d + " " + d.isShowing());
        View root = d.getWindow().getDecorView();
        android.widget.EditText q = field(root, "数量");
        q.requestFocus();
        q.setText(qty);
        AppFlow.waitFor(500, null);
        android.widget.EditText disc = field(root, "折扣");
        disc.requestFocus();
        disc.setText("90");
        AppFlow.waitFor(500, null);
        dump(root, "  ");
        root.findViewById(com.zalvodex.app.R.id.confirm_btn).performClick();
        AppFlow.waitFor(2000, null);
    }

    static android.widget.EditText field(View root, String label) {
        View t = AppFlow.findText(root, label);
        if (t == null) t = AppFlow.findText(root, label + " *");
        return AppFlow.find((View) t.getParent(), android.widget.EditText.class);
    }

    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
