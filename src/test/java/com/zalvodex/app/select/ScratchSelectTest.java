package com.zalvodex.app.select;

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
public class ScratchSelectTest {
    @BeforeClass
    public static void servers() {
        System.setProperty("zalvodex.stublog", "true");
        AppFlow.startServers();
    }

    static void dump(View view, String ind) {
        if (view == null) return;
        String t = view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "";
        String id = "";
        try { if (view.getId() > 0) id = " #" + view.getResources().getResourceEntryName(view.getId()); } catch (Exception e) { }
        System.out.println(ind + view.getClass().getSimpleName() + id + (view.getVisibility() == View.VISIBLE ? "" : " [hidden]") + t);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), ind + "  ");
        }
    }

    @Test
    public void explore() {
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "销售单据");
        Activity search = AppFlow.next(main, 10000);
        AppFlow.waitFor(3000, null);
        System.out.println("SCREEN " + search.getClass().getName() + " toast=" + AppFlow.toast());
        AppFlow.clickText(search, "自定义");
        AppFlow.waitFor(500, null);
        android.widget.NumberPicker year = AppFlow.find(search.getWindow().getDecorView(), android.widget.NumberPicker.class);
        System.out.println("YEAR " + year.getValue() + " min " + year.getMinValue());
        int old = year.getValue();
        year.setValue(2024);
        org.robolectric.Shadows.shadowOf(year).getOnValueChangeListener().onValueChange(year, old, 2024);
        android.widget.NumberPicker month = (android.widget.NumberPicker) ((android.view.ViewGroup) year.getParent()).getChildAt(2);
        month.setValue(1);
        org.robolectric.Shadows.shadowOf(month).getOnValueChangeListener().onValueChange(month, 12, 1);
        android.widget.NumberPicker day = (android.widget.NumberPicker) ((android.view.ViewGroup) year.getParent()).getChildAt(4);
        day.setValue(1);
        org.robolectric.Shadows.shadowOf(day).getOnValueChangeListener().onValueChange(day, 14, 1);
        AppFlow.waitFor(300, null);
        AppFlow.clickText(search, "确定");
        AppFlow.waitFor(3000, null);
        System.out.println("AFTER RANGE toast=" + AppFlow.toast()+" "+((TextView)search.findViewById(com.zalvodex.app.R.id.date_tip)).getText());
        dump(search.findViewById(com.zalvodex.app.R.id.billmanager_content), "");
        android.widget.ListView lv = AppFlow.find(search.findViewById(com.zalvodex.app.R.id.billmanager_content), android.widget.ListView.class);
        System.out.println("LV count=" + lv.getCount() + " children=" + lv.getChildCount() + " h=" + lv.getHeight() + " adapter=" + lv.getAdapter().getCount());
        android.widget.EditText sv = search.findViewById(com.zalvodex.app.R.id.search_view);
        sv.setText("0106");
        sv.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        AppFlow.waitFor(3000, null);
        System.out.println("AFTER KEYWORD toast=" + AppFlow.toast());
        dump(search.findViewById(com.zalvodex.app.R.id.billmanager_content), "");
        AppFlow.clickText(search, "单号:XSD202401060001");
        Activity bill = AppFlow.next(search, 10000);
        AppFlow.waitFor(3000, null);
        System.out.println("BILL " + bill.getClass().getName() + " toast=" + AppFlow.toast());
        View remarkLabel = AppFlow.findText(bill.getWindow().getDecorView(), "备注");
        android.widget.EditText remark = AppFlow.find((View) remarkLabel.getParent(), android.widget.EditText.class);
        remark.requestFocus();
        remark.setText("改过的单");
        remark.clearFocus();
        bill.findViewById(com.zalvodex.app.R.id.bill_btnSave).performClick();
        AppFlow.waitFor(5000, () -> bill.isFinishing());
        System.out.println("SAVED finishing=" + bill.isFinishing() + " toast=" + AppFlow.toast() + " result=" + org.robolectric.Shadows.shadowOf(bill).getResultCode());
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) { if (d.isShowing()) { System.out.println("DIALOG"); dump(d.getWindow().getDecorView(), "  "); } }
        org.robolectric.Shadows.shadowOf(search).receiveResult(bill.getIntent(), org.robolectric.Shadows.shadowOf(bill).getResultCode(), org.robolectric.Shadows.shadowOf(bill).getResultIntent());
        AppFlow.waitFor(3000, null);
        dump(search.findViewById(com.zalvodex.app.R.id.billmanager_content), "");
    }
}
