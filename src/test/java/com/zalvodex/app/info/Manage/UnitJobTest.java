/*
 * Follows a new good's extra units from the 商品 form, through the unit manager and the unit picker,
 * to the stored unit rows. The basic unit typed on the form appears first in the manager. Each
 * press of the add button opens the picker; a pick finishes it, and back returns the pick to the
 * manager's list. 确定 hands the list back to the form, and saving the form must store the three
 * units in order, with the rates and barcode that were typed.
 */
package com.zalvodex.app.info.Manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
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

/** 商品 tile → 新增 → 辅助单位 (ControlManager) → ControlManagerActivity → SelectUnitActivity → 箱, 包 → saved units. */
@RunWith(RobolectricTestRunner.class)
public class UnitJobTest {

    @BeforeClass
    public static void servers() {
        AppFlow.startServers();
    }

    /**
     * Reads unit names in the order of the manager's list rows.
     */
    static List<String> units(Activity manager) {
        List<String> names = new java.util.ArrayList<>();
        android.view.ViewGroup list = manager.findViewById(R.id.info_unit_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.info_unit_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void pickedUnitIsAddedShownAndSaved() {
        Activity search = AppFlow.open("应用", "商品");
        AppFlow.clickText(search, "新增");
        Activity info = AppFlow.next(search, 10000);
        AppFlow.type(info.getWindow().getDecorView(), "名称 *", "苏打水");
        AppFlow.type(info.getWindow().getDecorView(), "基本单位 *", "瓶");
        View field = (View) AppFlow.findText(info.getWindow().getDecorView(), "辅助单位").getParent();
        // The manager is opened by the select button of the 辅助单位 row, not by the field's text.
        field.findViewById(R.id.billcontrolitem_select).performClick();
        Activity manager = AppFlow.next(info, 10000);
        // The manager starts with the basic unit typed on the form.
        assertEquals(List.of("瓶"), units(manager));

        manager.findViewById(R.id.add_unit_btn).performClick();
        Activity select = AppFlow.next(manager, 10000);
        AppFlow.clickText(select, "箱");
        // A pick finishes the picker at once; back then delivers the pick to the manager.
        assertTrue(select.isFinishing());
        AppFlow.back(select, manager);
        assertEquals(List.of("瓶", "箱"), units(manager));
        // The rate and barcode typed here are stored with 箱, the unit just added.
        AppFlow.type(manager.getWindow().getDecorView(), "换算率", "24");
        AppFlow.type(manager.getWindow().getDecorView(), "条码", "6901234500024");
        // the unit being typed is kept when the next one is added
        manager.findViewById(R.id.add_unit_btn).performClick();
        select = AppFlow.next(manager, 10000);
        AppFlow.clickText(select, "包");
        AppFlow.back(select, manager);
        assertEquals(List.of("瓶", "箱", "包"), units(manager));
        // This rate is stored with 包, the unit now being edited, while 箱 keeps its 24.
        AppFlow.type(manager.getWindow().getDecorView(), "换算率", "6");
        AppFlow.clickText(manager, "确定");
        // 确定 finishes the manager; back then returns the units to the form.
        assertTrue(manager.isFinishing());
        AppFlow.back(manager, info);

        AppFlow.clickText(info, "保存");
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_confirm).performClick();
        assertTrue(AppFlow.waitFor(10000, () -> StubServers.erpRows("goods").stream()
                .anyMatch(g -> "苏打水".equals(g.get("goodName").getAsString()))));
        // The good's stored id is what links the unit rows to it.
        String goodId = StubServers.erpRows("goods").stream()
                .filter(g -> "苏打水".equals(g.get("goodName").getAsString())).findFirst().get().get("goodId").getAsString();
        List<JsonObject> saved = StubServers.erpRows("units").stream()
                .filter(u -> goodId.equals(u.get("goodId").getAsString())).collect(Collectors.toList());
        // Units are stored in the order they were listed, with the basic unit 瓶 first.
        assertEquals(List.of("瓶", "箱", "包"), saved.stream().map(u -> u.get("unitId").getAsString()).collect(Collectors.toList()));
        assertEquals(24.0, saved.get(1).get("rate").getAsDouble(), 0);
        assertEquals("6901234500024", saved.get(1).get("barcode").getAsString());
        // 包 keeps its own rate of 6.
        assertEquals(6.0, saved.get(2).get("rate").getAsDouble(), 0);
    }
}
