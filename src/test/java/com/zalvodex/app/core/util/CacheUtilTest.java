/*
 * Creates the BillMenu table for book 1, writes menus with nested items and reads them back three
 * ways: by menu type, by raw SQL and as a column list. getBillMenu(1) returns only type-1 menus
 * ordered by serial, with their items attached.
 */
package com.zalvodex.app.core.util;

import static org.junit.Assert.assertEquals;

import com.zalvodex.app.core.form.Menu;
import com.zalvodex.app.core.form.MenuItem;
import com.zalvodex.app.core.network.http.ApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The local tables LoadingActivity writes through CacheUtil/ApiManager and the screens read back. */
@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {

    private static Menu menu(int id, int serial, String name, int type, MenuItem... items) {
        Menu menu = new Menu();
        menu.setId(id);
        menu.setSerial(serial);
        menu.setName(name);
        menu.setMenuType(type);
        menu.setItems(new ArrayList<>(Arrays.asList(items)));
        return menu;
    }

    private static MenuItem item(long id, long group, String name) {
        MenuItem item = new MenuItem();
        item.setId(id);
        item.setGroupId(group);
        item.setName(name);
        item.setOpenMode("Bill");
        return item;
    }

    @Test
    public void menusAndTheirItemsAreWrittenReplacedAndReadBack() {
        AppUtil.BookId = "1"; // the chosen book, as LoginActivity sets it
        CacheUtil.createTable("BillMenu", Menu.class, true, false);
        CacheUtil.writeData("BillMenu", Arrays.asList(
                menu(92, 2, "基础资料", 1, item(9201, 92, "客户资料")),
                menu(91, 1, "销售管理", 1, item(9101, 91, "销售单"), item(9102, 91, "销售单据查询")),
                menu(95, 1, "增值功能", 3, item(9401, 95, "价签打印"))));
        // Menu 95 has type 3 and is left out. Menu 91 (serial 1) sorts ahead of 92 (serial 2)
        // although it was written after it.
        List<Menu> menus = CacheUtil.getBillMenu(1);
        assertEquals(2, menus.size());
        assertEquals("销售管理", menus.get(0).getName());
        assertEquals(2, menus.get(0).getItems().size());
        assertEquals("客户资料", menus.get(1).getItems().get(0).getName());

        // a second download of the same key replaces the row instead of adding one
        CacheUtil.writeData("BillMenu", Arrays.asList(menu(91, 1, "销售", 1, item(9101, 91, "销售单"))));
        menus = CacheUtil.getBillMenu(1);
        // Still two menus: 92 is untouched and 91 now has the new name.
        assertEquals(2, menus.size());
        assertEquals("销售", menus.get(0).getName());

        // Rows come back as maps keyed by column name, with the ? bound to 95.
        List<Map> rows = ApiManager.getInstance().readList("select * from BillMenu where id=?", new Object[]{95});
        assertEquals("增值功能", rows.get(0).get("name"));
        // The items list is not a column of BillMenu; the six scalar fields are, in this order.
        assertEquals(Arrays.asList("id", "serial", "name", "describe", "icoName", "menuType"),
                ApiManager.getInstance().getColumnList("BillMenu"));
    }
}
