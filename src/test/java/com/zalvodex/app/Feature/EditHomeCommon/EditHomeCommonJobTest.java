/*
 * Checks that removing 商品销售报表 from a group's common functions on the 编辑 screen and saving takes it
 * off the home page, while the group's other function, 销售管理, stays. The home fragment view is kept
 * across the round trip, so the assertions see that same view updated after returning.
 */
package com.zalvodex.app.Feature.EditHomeCommon;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home page's 编辑 of a group's common functions (EditHomeCommonActivity, GroupId, result 1002). */
@RunWith(RobolectricTestRunner.class)
public class EditHomeCommonJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    @Test
    public void aFunctionTakenOffTheGroupLeavesTheHomePage() {
        Activity main = AppFlow.signIn();
        View home = main.findViewById(R.id.home_fragment);
        assertNotNull(AppFlow.findText(home, "商品销售报表"));
        AppFlow.clickText(main, "编辑");
        Activity edit = AppFlow.next(main, 10000);
        View common = edit.findViewById(R.id.common_view);
        AppFlow.clickText(common, "商品销售报表"); // its "－"
        // Waits for the entry to leave common_view before saving.
        assertTrue(AppFlow.waitFor(5000, () -> AppFlow.findText(common, "商品销售报表") == null));
        edit.findViewById(R.id.right_button).performClick(); // 保存
        AppFlow.back(edit, main);
        // The home page is polled for up to 5 s until the entry is gone after the edit screen
        // returns.
        assertTrue(AppFlow.waitFor(5000, () -> AppFlow.findText(home, "商品销售报表") == null));
        assertNotNull(AppFlow.findText(home, "销售管理")); // the group keeps its other function
    }
}
