package com.zalvodex.app.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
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

/** 客户 tile (客户查询, NewInfoSearchActivity) → 新增 (NewInfoActivity) → datum/saveInfo → search → detail. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.tip_text)).getText().toString().trim();
    }

    /** {the 客户 search screen, the new-record form it opened}. */
    static Activity[] newClient() {
        Activity main = AppFlow.signIn();
        AppFlow.clickText(main, "应用");
        AppFlow.clickText(main, "客户");
        Activity search = AppFlow.next(main, 10000);
        AppFlow.clickText(search, "新增");
        Activity info = AppFlow.next(search, 10000);
        assertTrue(AppFlow.waitFor(10000, () -> !shown(info, "编码 *").isEmpty()));
        return new Activity[]{search, info};
    }

    static long count(String column, String value) {
        return StubServers.erpRows("clients").stream().filter(r -> r.has(column) && value.equals(r.get(column).getAsString())).count();
    }

    @Test
    public void recordIsSavedAndFoundBySearch() {
        Activity[] screens = newClient();
        Activity search = screens[0], info = screens[1];
        AppFlow.type(info.getWindow().getDecorView(), "名称 *", "北山超市");
        AppFlow.type(info.getWindow().getDecorView(), "电话", "0755-20000009");
        AppFlow.clickText(info, "保存");
        assertEquals("是否保存?", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> count("clientName", "北山超市") == 1));
        JsonObject saved = StubServers.erpRows("clients").stream()
                .filter(r -> "北山超市".equals(r.get("clientName").getAsString())).findFirst().get();
        assertEquals("0755-20000009", saved.get("phone").getAsString());
        assertEquals("BSCS", saved.get("helpCode").getAsString());
        // the form is cleared for the next record, with a new code
        assertTrue(AppFlow.waitFor(10000, () -> shown(info, "编码 *").startsWith("KHZL")
                && !shown(info, "编码 *").equals(saved.get("clientCode").getAsString())));
        assertEquals("", shown(info, "名称 *"));

        info.finish();
        EditText box = search.findViewById(R.id.search_view);
        box.setText(saved.get("clientCode").getAsString());
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(search.getWindow().getDecorView(), "名称:北山超市") != null));
        assertEquals(null, AppFlow.findText(search.getWindow().getDecorView(), "名称:东方便利店"));
        AppFlow.clickText(search, "名称:北山超市");
        Activity detail = AppFlow.next(search, 10000);
        assertTrue(AppFlow.waitFor(10000, () -> "北山超市".equals(shown(detail, "名称"))));
        assertEquals("0755-20000009", shown(detail, "电话"));
    }

    /** The text of the field labelled label. */
    static String shown(Activity a, String label) {
        View l = AppFlow.findText(a.getWindow().getDecorView(), label);
        return l == null ? null : AppFlow.find((View) l.getParent(), EditText.class).getText().toString();
    }

    @Test
    public void recordWithRequiredNameEmptyIsRefused() {
        Activity info = newClient()[1];
        int before = StubServers.erpRows("clients").size();
        AppFlow.type(info.getWindow().getDecorView(), "电话", "0755-20000010");
        AppFlow.clickText(info, "保存");
        assertEquals("有必填项未填写:名称", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm).performClick();
        AppFlow.waitFor(1000, null);
        assertEquals(before, StubServers.erpRows("clients").size());
    }
}
