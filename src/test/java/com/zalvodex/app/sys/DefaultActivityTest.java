/*
 * Walks 我的 → 用户配置 → 默认设置, picks 门店仓 for 默认仓库, and checks that the choice reaches both the
 * SysDefault rows on the stub ERP server and the app's cache. The stub servers start once for the
 * class; the test signs in, moves through two activities and waits for the 保存成功 toast before
 * reading either store.
 */
package com.zalvodex.app.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.app.core.form.SysDefault;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.stub.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 我的 → 用户配置 → 默认设置: a default picked from its list is saved on the book server and in the app's cache. */
@RunWith(RobolectricTestRunner.class)
public class DefaultActivityTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    @Test
    public void pickedDefaultIsSaved() {
        Activity main = AppFlow.signIn();
        main.findViewById(R.id.navigation_set).performClick();
        AppFlow.waitFor(300, null);
        AppFlow.clickText(main, "用户配置");
        Activity option = AppFlow.next(main, 3000);
        AppFlow.clickText(option, "默认设置");
        Activity defaults = AppFlow.next(option, 3000);
        View row = AppFlow.findText(defaults.getWindow().getDecorView(), "默认仓库");
        while (row.findViewById(R.id.billcontrolitem_select) == null) row = (View) row.getParent();
        row.findViewById(R.id.billcontrolitem_select).performClick();
        AppFlow.pickInList("门店仓");
        assertTrue(AppFlow.waitFor(10000, () -> "保存成功".equals(AppFlow.toast())));
        JsonObject saved = StubServers.erpRows("SysDefault").stream()
                .filter(r -> r.get("markId").getAsInt() == 5).findFirst().get();
        // Both the value "02" and the text of the picked entry must be stored.
        assertEquals("02", saved.get("value").getAsString());
        assertEquals("门店仓", saved.get("text").getAsString());
        SysDefault cached = CacheUtil.getSysDefault(1, 5L, null);
        assertEquals("门店仓", cached.getText());
    }
}
