/*
 * Drives 我的 → 用户配置 → 权限设置 and compares each toggle with the PriceRole, OptionRole and user rows
 * held by StubServers. openPermissions waits for the user list to load. openUser taps a user and
 * waits until the role cache inside PermissionFragment's instance holds a new PriceRole entry, and
 * only after that are role pages opened.
 */
package com.zalvodex.app.Feature.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.zalvodex.app.AppFlow;
import com.zalvodex.app.R;
import com.zalvodex.app.core.util.MyCacheUtil;
import com.zalvodex.stub.StubServers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** 我的 → 用户配置 → 权限设置: a user's roles and password, saved at the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PermissionJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    @Before
    public void newProcess() {
        // each test is a new process on a device: the screen's fragment singleton of an earlier test is gone
        ReflectionHelpers.setStaticField(PermissionFragment.class, "permissionFragment", null);
    }

    static Activity openPermissions() {
        Activity options = AppFlow.open("我的", "用户配置");
        AppFlow.clickText(options, "权限设置");
        Activity permissions = AppFlow.next(options, 10000);
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(permissions.getWindow().getDecorView(), "业务员") != null));
        return permissions;
    }

    static Switch switchOf(Activity a, String name) {
        // Each switch is found through the parent of its name label.
        return ((View) AppFlow.findText(a.getWindow().getDecorView(), name).getParent()).findViewById(R.id.switch_permission);
    }

    /** Taps a user and waits for the roles the app then fetches for that user (it caches them for the role pages). */
    static void openUser(Activity permissions, String name) {
        // Reads the fragment singleton's private myCacheUtil by reflection, so renaming that field
        // breaks this helper.
        MyCacheUtil cache = ReflectionHelpers.getField(PermissionFragment.getInstance(), "myCacheUtil");
        // Keeps the current PriceRole entry, or null when no user is selected yet, so the wait can
        // recognise a fresh fetch.
        Object before = cache.getSelectUser() == null ? null : cache.getUserCache("PriceRole");
        AppFlow.clickText(permissions, name);
        // Uses reference inequality, so a refetched list with the same content still ends the
        // wait. On a first open, before is null and any entry ends it.
        assertTrue(AppFlow.waitFor(10000, () -> cache.getUserCache("PriceRole") != null && cache.getUserCache("PriceRole") != before));
    }

    @Test
    public void aPriceRoleChangeIsSavedAndReadBack() {
        Activity permissions = openPermissions();
        openUser(permissions, "业务员");
        AppFlow.clickText(permissions, "价格权限");
        Switch cost = switchOf(permissions, "成本价");
        boolean was = cost.isChecked();
        cost.performClick();
        // Polls until the PriceRole row for user 002 and 成本价 holds the flipped value.
        assertTrue(AppFlow.waitFor(10000, () -> priceRole("002", "成本价") == !was));

        permissions.onBackPressed(); // to the role kinds
        permissions.onBackPressed(); // to the users; the user's roles are read again from the ERP
        openUser(permissions, "业务员");
        AppFlow.clickText(permissions, "价格权限");
        // After the user's roles are read again, the switch must show the saved value.
        assertEquals(!was, switchOf(permissions, "成本价").isChecked());

        // a role the user had no row for (业务员's 默认设置) is a new row, with an id of its own
        permissions.onBackPressed();
        AppFlow.clickText(permissions, "功能权限");
        switchOf(permissions, "默认设置").performClick();
        // Waits for a row with optionCode mrsz to appear in OptionRole.
        assertTrue(AppFlow.waitFor(10000, () -> StubServers.erpRows("OptionRole").stream().anyMatch(r -> "mrsz".equals(r.get("optionCode").getAsString()))));
        // The count of distinct ids must equal the row count, so a new row that reuses an existing
        // id fails.
        assertEquals(StubServers.erpRows("OptionRole").size(), StubServers.erpRows("OptionRole").stream().map(r -> r.get("id").getAsLong()).distinct().count());
    }

    @Test
    public void aUsersPasswordIsChanged() {
        Activity permissions = openPermissions();
        View row = (View) AppFlow.findText(permissions.getWindow().getDecorView(), "业务员").getParent();
        // txt_password on the user's row opens an input dialog that is confirmed with tip_confirm.
        row.findViewById(R.id.txt_password).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_text)).setText("789");
        input.findViewById(R.id.tip_confirm).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> "密码已修改".equals(AppFlow.toast())));
        // Reads the stored password of user 002 back from the ERP.
        assertEquals("789", StubServers.erpUser("002").get("password").getAsString());
    }

    /**
     * Returns the value of the first PriceRole row matching the user and the price name, or null
     * when there is none.
     */
    static Boolean priceRole(String userId, String name) {
        for (JsonObject r : StubServers.erpRows("PriceRole")) {
            if (userId.equals(r.get("userId").getAsString()) && name.equals(r.get("priceName").getAsString())) return r.get("value").getAsBoolean();
        }
        return null;
    }
}
