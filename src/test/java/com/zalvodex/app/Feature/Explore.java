package com.zalvodex.app.Feature;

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
public class Explore {
    @BeforeClass
    public static void servers() { AppFlow.startServers(); }

    public static void dump(View v, String ind) {
        String t = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t + (v.getVisibility() != View.VISIBLE ? " (hidden)" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    public static Activity open(String text) {
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, text);
        Activity a = AppFlow.next(main, 10000);
        AppFlow.waitFor(3000, null);
        dump(a.getWindow().getDecorView(), "");
        System.out.println("TOAST " + AppFlow.toast());
        return a;
    }

    @Test public void report() { open("商品销售报表"); }
    @Test public void check() { open("考勤打卡"); }
    @Test public void checkRecord() { open("考勤查询"); }
    @Test public void visit() { open("拜访签到"); }
    @Test public void visitRecord() { open("拜访查询"); }
    @Test public void trail() { open("轨迹查询"); }
    @Test public void search() { open("销售单查询"); }
    static Activity mine(String text) {
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "我的");
        AppFlow.waitFor(1000, null);
        AppFlow.clickText(main, text);
        Activity a = AppFlow.next(main, 10000);
        AppFlow.waitFor(3000, null);
        dump(a.getWindow().getDecorView(), "");
        System.out.println("TOAST " + AppFlow.toast());
        return a;
    }
    @Test public void about() { mine("关于我们"); }
    @Test public void checkConfig() { mine("考勤配置"); }
    @Test public void permission() {
        Activity opt = mine("用户配置");
        AppFlow.clickText(opt, "权限设置");
        Activity a = AppFlow.next(opt, 10000);
        AppFlow.waitFor(3000, null);
        AppFlow.clickText(a, "业务员");
        AppFlow.waitFor(3000, null);
        dump(a.getWindow().getDecorView(), "");
        System.out.println("TOAST " + AppFlow.toast());
        for (String u : new String[]{"价格权限", "功能权限", "单据权限"}) {
            AppFlow.clickText(a, u);
            AppFlow.waitFor(3000, null);
            dump(a.getWindow().getDecorView(), "");
            System.out.println("TOAST " + AppFlow.toast());
            a.onBackPressed();
            AppFlow.waitFor(1000, null);
        }
    }
    @Test public void oldSearch() {
        com.zalvodex.app.core.util.AppUtil.APP_STYLE = com.zalvodex.app.enums.AppStyleType.Old;
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "销售单据");
        Activity a = AppFlow.next(main, 10000);
        AppFlow.waitFor(3000, null);
        dump(a.getWindow().getDecorView(), "");
        System.out.println("TOAST " + AppFlow.toast());
    }
    static void at(double lat, double lng) {
        android.location.LocationManager lm = (android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat); l.setLongitude(lng); l.setTime(System.currentTimeMillis()); l.setAccuracy(10);
        org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        org.robolectric.Shadows.shadowOf(lm).simulateLocation(l);
    }
    @Test public void checkIn() {
        at(22.5440, 114.0580);
        Activity a = open("考勤打卡");
        a.findViewById(com.zalvodex.app.R.id.check_confirm).performClick();
        AppFlow.waitFor(3000, null);
        dump(a.getWindow().getDecorView(), "");
        System.out.println("TOAST " + AppFlow.toast());
        a.findViewById(com.zalvodex.app.R.id.title_btnHistory).performClick();
        Activity r = AppFlow.next(a, 10000);
        AppFlow.waitFor(3000, null);
        dump(r.getWindow().getDecorView(), "");
        System.out.println("TOAST " + AppFlow.toast());
    }
    @Test public void editHome() { open("编辑"); }
}
