package com.zalvodex.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 我的 (SetFragment): each row opens what it opens. */
@RunWith(RobolectricTestRunner.class)
public class SetFragmentTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    @Test
    public void rows() {
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "我的");
        AppFlow.waitFor(500, null);
        for (String row : new String[]{"用户配置", "打印配置", "离线数据下载", "更改用户", "考勤配置", "关于我们"}) {
            AppFlow.clickText(main, row);
            Intent started = null;
            long end = System.currentTimeMillis() + 3000;
            while (started == null && System.currentTimeMillis() < end) {
                AppFlow.waitFor(50, null);
                started = shadowOf(main).getNextStartedActivity();
            }
            System.out.println("ROW " + row + " -> " + (started == null ? null : started.getComponent().getShortClassName() + " " + started.getExtras()) + " toast " + AppFlow.toast());
            if (started != null) {
                try {
                    Activity a = org.robolectric.Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                    AppFlow.waitFor(1500, null);
                    System.out.println("   built " + a.getClass().getSimpleName() + " toast " + AppFlow.toast());
                    if (row.equals("用户配置")) {
                        for (String sub : new String[]{"默认设置", "权限设置"}) {
                            AppFlow.clickText(a, sub);
                            Intent s2 = shadowOf(a).getNextStartedActivity();
                            System.out.println("   SUB " + sub + " -> " + (s2 == null ? null : s2.getComponent().getShortClassName()) + " toast " + AppFlow.toast());
                            if (s2 != null) {
                                Activity b = org.robolectric.Robolectric.buildActivity(Class.forName(s2.getComponent().getClassName()).asSubclass(Activity.class), s2).setup().get();
                                AppFlow.waitFor(1500, null);
                                System.out.println("   built " + b.getClass().getSimpleName() + " toast " + AppFlow.toast());
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace(System.out);
                }
            }
        }
        AppFlow.clickText(main, "检测更新");
        AppFlow.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        System.out.println("UPDATE dialog " + ShadowDialog.getLatestDialog() + " toast " + AppFlow.toast());
        AppFlow.clickText(main, "注销");
        AppFlow.waitFor(500, null);
        System.out.println("LOGOUT dialog " + ShadowAlertDialog.getLatestAlertDialog());
    }
}
