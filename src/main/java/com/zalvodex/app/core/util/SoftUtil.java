/*
 * Turns menu definitions into home-screen view groups and items, leaving out entries the current
 * user may not use. Each ConvertMenu overload walks a menu's items and copies id, name, icon and
 * open mode into a HomeViewItem, which it adds to a HomeViewGroup. The filtering overloads check
 * rights through CacheUtil.getCheckFun with an AppFunTypeEnum. The list form also hides functions
 * forbidden for system users and adjusts labels by AppUtil.APP_STYLE. The single-menu form can
 * force one item state, and the varargs form copies every item with no rights check.
 */
package com.zalvodex.app.core.util;

import com.zalvodex.app.controls.home.HomeViewGroup;
import com.zalvodex.app.controls.home.HomeViewItem;
import com.zalvodex.app.core.form.AdminForbidFun;
import com.zalvodex.app.core.form.Menu;
import com.zalvodex.app.core.form.MenuItem;
import com.zalvodex.app.enums.AppFunTypeEnum;
import com.zalvodex.app.enums.AppStyleType;
import com.zalvodex.app.enums.BillItemState;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 页面相关工具类
 */
public class SoftUtil {

    /**
     * 菜单转换
     *
     * @param menus 列表
     * @return List<HomeViewGroup>
     */
    public static List<HomeViewGroup> ConvertMenu(List<Menu> menus) {
        // Same as the two-argument form, with rights checked as AppFunTypeEnum.Bill.
        return ConvertMenu(menus, AppFunTypeEnum.Bill);
    }

    /**
     * 菜单转换，并隐藏禁用权限
     *
     * @param menus          菜单集合
     * @param appFunTypeEnum 权限枚举
     * @return List<HomeViewGroup>
     */
    public static List<HomeViewGroup> ConvertMenu(List<Menu> menus, AppFunTypeEnum appFunTypeEnum) {
        List<HomeViewGroup> groups = new ArrayList<>();
        List<String> forbidIds = new ArrayList<>();
        // Ids of forbidden functions, kept as strings so they can be matched against
        // String.valueOf of each item id below; a null cache list leaves this empty.
        List<AdminForbidFun> itemList = CacheUtil.getAdminForbidFunList();
        if (itemList != null) {
            for (AdminForbidFun item : itemList) {
                forbidIds.add(item.getFunId());
            }
        }
        // An empty list, never null, comes back for null or empty menus.
        if (menus == null || menus.size() <= 0) return groups;
        for (Menu menu :
                menus) {
            // Menus without items produce no group at all.
            if (menu.getItems() == null || menu.getItems().size() <= 0) continue;
            HomeViewGroup group = new HomeViewGroup();
            // The group is keyed by the menu id as text.
            group.setName(menu.getId().toString());
            group.setText(menu.getName());
            group.setDescribe(menu.getDescribe());
            for (MenuItem item :
                    menu.getItems()) {
                // hasFun is the right to the item itself; an item with a non-null AddId also needs
                // the right to that id.
                boolean hasFun = CacheUtil.getCheckFun(item.getId(), appFunTypeEnum);
                if (AppUtil.APP_STYLE == AppStyleType.Old && !hasFun) continue;
                // An item is skipped if it lacks its own right, lacks the right to its non-null
                // AddId, or the current ERP user is a system user and the item id is in the forbid
                // list; e.g. a system user with forbid id "15" never sees item 15.
                if ((item.getAddId() != null && !CacheUtil.getCheckFun(item.getAddId(), appFunTypeEnum))
                         ||!hasFun
                        || (CacheUtil.getCurrentErpUser().isSystem() && forbidIds.contains(String.valueOf(item.getId())))) {
                    continue;
                }
                HomeViewItem viewItem = new HomeViewItem();
                viewItem.setName(item.getId().toString());
                // In the Old style a SearchBill item without "查询" in its name gets it appended;
                // otherwise a SearchBill or SearchInfo item has every "查询" removed, so "X查询" shows
                // as "X". Open modes match case-insensitively.
                if (AppUtil.APP_STYLE == AppStyleType.Old && AppFunTypeEnum.SearchBill.getCode().equalsIgnoreCase(item.getOpenMode()) && !item.getName().contains("查询")) {
                    viewItem.setText(item.getName() + "查询");
                }
                else if ((AppFunTypeEnum.SearchBill.getCode().equalsIgnoreCase(item.getOpenMode()) ||
                        AppFunTypeEnum.SearchInfo.getCode().equalsIgnoreCase(item.getOpenMode()))
                        && item.getName().contains("查询")) {
                    viewItem.setText(item.getName().replace("查询", ""));
                } else {
                    viewItem.setText(item.getName());
                }
                viewItem.setImageKey(item.getIcoName());
                viewItem.setOpenMode(item.getOpenMode());
                // Item state and the MarkLDPI flag are copied from the item only in this overload.
                viewItem.setItemState(item.getItemState());
                viewItem.setMarkLDPI(item.getMarkLDPI());
                group.addItem(viewItem);
            }
            // Groups whose items were all filtered out are left out of the result.
            if (group.getItems() != null && group.getItems().size() > 0) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * 菜单转换
     *
     * @param menu 一级菜单
     * @return HomeViewGroup
     */
    public static HomeViewGroup ConvertMenu(Menu menu) {
        return ConvertMenu(menu, null, AppFunTypeEnum.Bill);
    }

    /**
     * 菜单转换
     *
     * @param menu           一级菜单
     * @param billItemState  菜单状态
     * @param appFunTypeEnum 权限枚举
     * @return HomeViewGroup
     */
    public static HomeViewGroup ConvertMenu(Menu menu, BillItemState billItemState, AppFunTypeEnum appFunTypeEnum) {
        // Unlike the list form, a null or item-less menu yields an empty group rather than
        // nothing. The forbid list and label rules are not applied here.
        HomeViewGroup group = new HomeViewGroup();
        if (menu == null || menu.getItems() == null || menu.getItems().size() <= 0) return group;
        group.setName(menu.getId().toString());
        group.setText(menu.getName());
        group.setDescribe(menu.getDescribe());
        for (MenuItem item : menu.getItems()) {
            boolean hasFun = CacheUtil.getCheckFun(item.getId(), appFunTypeEnum);
            if (AppUtil.APP_STYLE == AppStyleType.Old && !hasFun) continue;
            // Same rights rule as the list form: the item and any AddId must both pass
            // getCheckFun.
            if (item.getAddId() != null && !CacheUtil.getCheckFun(item.getAddId(), appFunTypeEnum)) {
                continue;
            }
            if (!hasFun) continue;
            HomeViewItem viewItem = new HomeViewItem();
            viewItem.setName(item.getId().toString());
            viewItem.setText(item.getName());

            viewItem.setImageKey(item.getIcoName());
            viewItem.setOpenMode(item.getOpenMode());
            // A null billItemState leaves the view item's own default state, so ConvertMenu(Menu)
            // never sets one.
            if (billItemState != null) {
                viewItem.setItemState(billItemState);
            }
            group.addItem(viewItem);
        }
        return group;
    }

    /**
     * 菜单转换
     *
     * @param menus 菜单集合
     * @return List<HomeViewGroup>
     */
    public static List<HomeViewGroup> ConvertMenu(Menu... menus) {
        // Builds one group per menu that has items, with no rights filtering; these groups carry
        // only a text, no name or description.
        List<HomeViewGroup> groups = new ArrayList<>();
        if (menus == null || menus.length <= 0) return groups;
        for (Menu m :
                menus) {
            if (m.getItems() == null || m.getItems().size() <= 0) continue;
            HomeViewGroup group = new HomeViewGroup();
            group.setText(m.getName());
            for (MenuItem item :
                    m.getItems()) {
                HomeViewItem viewItem = new HomeViewItem();
                viewItem.setName(item.getId().toString());
                viewItem.setText(item.getName());
                viewItem.setImageKey(item.getIcoName());
                viewItem.setOpenMode(item.getOpenMode());
                group.addItem(viewItem);
            }
            // After the menu's items, the literal "1分2" is passed to addItem, so every group built
            // here ends with that entry.
            group.addItem("1分2");
            groups.add(group);
        }
        return groups;
    }

}
