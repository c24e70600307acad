/*
 * Runs the record screens end to end under Robolectric against stub servers. The tests create a
 * client from the 客户 search screen and find it again, edit a client and a good, and try a save
 * with a required field empty. newClient, edit and save each drive a chain of screens through
 * AppFlow and return the screens the test continues on. shown reads a form field's text by its
 * label. Results are checked on screen and in the rows the stub ERP server stored, which count and
 * the stream filters query.
 */
package com.zalvodex.app.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.util.List;
import java.util.stream.Collectors;

/** 客户 tile (客户查询, NewInfoSearchActivity) → 新增 (NewInfoActivity) → datum/saveInfo → search → detail. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog's tip text is trimmed, so messages compare without surrounding
        // whitespace.
        return ((TextView) d.findViewById(R.id.tip_text)).getText().toString().trim();
    }

    /** {the 客户 search screen, the new-record form it opened}. */
    static Activity[] newClient() {
        Activity search = AppFlow.open("应用", "客户");
        AppFlow.clickText(search, "新增");
        Activity info = AppFlow.next(search, 10000);
        // The form counts as ready once its 编码 * field holds text.
        assertTrue(AppFlow.waitFor(10000, () -> !shown(info, "编码 *").isEmpty()));
        return new Activity[]{search, info};
    }

    static long count(String column, String value) {
        // Rows without the column are skipped, so they never count as matches.
        return StubServers.erpRows("clients").stream().filter(r -> r.has(column) && value.equals(r.get(column).getAsString())).count();
    }

    @Test
    public void recordIsSavedAndFoundBySearch() {
        Activity[] screens = newClient();
        Activity search = screens[0], info = screens[1];
        AppFlow.type(info.getWindow().getDecorView(), "名称 *", "白鹭超市");
        AppFlow.type(info.getWindow().getDecorView(), "电话", "0755-20000009");
        AppFlow.clickText(info, "保存");
        assertEquals("是否保存?", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm).performClick();
        // Exactly one stored row with the name shows that the record was saved once.
        assertTrue(AppFlow.waitFor(10000, () -> count("clientName", "白鹭超市") == 1));
        JsonObject saved = StubServers.erpRows("clients").stream()
                .filter(r -> "白鹭超市".equals(r.get("clientName").getAsString())).findFirst().get();
        assertEquals("0755-20000009", saved.get("phone").getAsString());
        // The help code is never typed, yet it must be stored as BLCS.
        assertEquals("BLCS", saved.get("helpCode").getAsString());
        // the form is cleared for the next record, with a new code
        assertTrue(AppFlow.waitFor(10000, () -> shown(info, "编码 *").startsWith("KHZL")
                && !shown(info, "编码 *").equals(saved.get("clientCode").getAsString())));
        // The name is emptied along with the code change, so the form is ready for another record.
        assertEquals("", shown(info, "名称 *"));

        // Closing the form returns to the search screen, where the saved code is searched for.
        info.finish();
        EditText box = search.findViewById(R.id.search_view);
        box.setText(saved.get("clientCode").getAsString());
        // The DONE editor action starts the search, as the keyboard's done key would.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(search.getWindow().getDecorView(), "名称:白鹭超市") != null));
        // Another client must not be listed, so the search really filters by the code.
        assertEquals(null, AppFlow.findText(search.getWindow().getDecorView(), "名称:东方便利店"));
        AppFlow.clickText(search, "名称:白鹭超市");
        Activity detail = AppFlow.next(search, 10000);
        assertTrue(AppFlow.waitFor(10000, () -> "白鹭超市".equals(shown(detail, "名称"))));
        assertEquals("0755-20000009", shown(detail, "电话"));
    }

    /** 应用 → tile → the record named name → its detail → 编辑: {the detail, the edit form}. */
    static Activity[] edit(String tile, String name) {
        Activity search = AppFlow.open("应用", tile);
        assertTrue(AppFlow.waitFor(10000, () -> AppFlow.findText(search.getWindow().getDecorView(), "名称:" + name) != null));
        AppFlow.clickText(search, "名称:" + name);
        Activity detail = AppFlow.next(search, 10000);
        assertTrue(AppFlow.waitFor(10000, () -> name.equals(shown(detail, "名称"))));
        detail.findViewById(R.id.title_btnSet).performClick(); // 编辑
        Activity edit = AppFlow.next(detail, 10000);
        // The edit form is ready when its required name field holds the current name.
        assertTrue(AppFlow.waitFor(10000, () -> name.equals(shown(edit, "名称 *"))));
        return new Activity[]{detail, edit};
    }

    /** 保存 on the edit form, then back at the detail, which reads the record again. */
    static void save(Activity edit, Activity detail) {
        AppFlow.clickText(edit, "保存");
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm).performClick();
        // The edit form finishes itself after a save; back then resumes the detail screen.
        assertTrue(AppFlow.waitFor(10000, edit::isFinishing));
        AppFlow.back(edit, detail);
    }

    @Test
    public void anEditedClientIsStoredAndShownWhenOpenedAgain() {
        Activity[] screens = edit("客户", "西城超市");
        Activity detail = screens[0], edit = screens[1];
        View form = edit.getWindow().getDecorView();
        // On an existing record the code field cannot take focus, while the other fields can.
        assertFalse(AppFlow.field(form, "编码").isFocusable()); // the code stays fixed
        assertTrue(AppFlow.field(form, "电话").isFocusable());
        AppFlow.type(form, "电话", "0755-20000002");
        AppFlow.type(form, "地址", "城西路8号");
        save(edit, detail);
        // Waits until the detail screen shows the changed phone number.
        assertTrue(AppFlow.waitFor(10000, () -> "0755-20000002".equals(shown(detail, "电话"))));
        assertEquals("城西路8号", shown(detail, "地址"));
    }

    @Test
    public void anEditedGoodKeepsItsUnits() {
        Activity[] screens = edit("商品", "矿泉水550ml");
        Activity detail = screens[0], edit = screens[1];
        AppFlow.type(edit.getWindow().getDecorView(), "名称 *", "矿泉水600ml");
        save(edit, detail);
        assertTrue(AppFlow.waitFor(10000, () -> "矿泉水600ml".equals(shown(detail, "名称"))));
        // the units the edit never touched are still stored, 瓶 with its barcode and 箱 with its rate
        List<JsonObject> units = StubServers.erpRows("units").stream()
                .filter(u -> "1".equals(u.get("goodId").getAsString())).collect(Collectors.toList());
        // The units of goodId 1 in stored order: 瓶 keeps its barcode and 箱 its rate of 24,
        // although only the name was changed.
        assertEquals(List.of("瓶", "箱"), units.stream().map(u -> u.get("unitId").getAsString()).collect(Collectors.toList()));
        assertEquals("6900000000017", units.get(0).get("barcode").getAsString());
        assertEquals(24.0, units.get(1).get("rate").getAsDouble(), 0);
    }

    /** The text of the field labelled label. */
    static String shown(Activity a, String label) {
        View l = AppFlow.findText(a.getWindow().getDecorView(), label);
        // Looks for the EditText inside the label's parent; returns null when no view shows the
        // label.
        return l == null ? null : AppFlow.find((View) l.getParent(), EditText.class).getText().toString();
    }

    @Test
    public void recordWithRequiredNameEmptyIsRefused() {
        Activity info = newClient()[1];
        int before = StubServers.erpRows("clients").size();
        AppFlow.type(info.getWindow().getDecorView(), "电话", "0755-20000010");
        AppFlow.clickText(info, "保存");
        // The message names the missing required field without its star.
        assertEquals("有必填项未填写:名称", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm).performClick();
        // Allows a second for any save that was sent anyway to arrive before the row counts are
        // compared.
        AppFlow.waitFor(1000, null);
        assertEquals(before, StubServers.erpRows("clients").size());
    }
}
