/*
 * Static, process-wide store that lets screens hand selected bills, search rows and chosen line
 * items to one another without passing them through intents. Setters keep the caller's reference
 * rather than a copy, so both sides share one object. getSelects rebuilds its list from
 * selectItems, and getSelectApprovalMaps creates an empty list on first use. clear() empties the
 * stored collections in place, which also empties any list a caller still holds. It leaves
 * selectViewGroup and SelectInfo as they are.
 */
package com.zalvodex.app.select;

import com.zalvodex.app.controls.home.HomeViewGroup;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 传递数据
 **/
public class DeliverData {

    private static LinkedTreeMap selectBill; //选择的申请单头信息

    private static List<LinkedTreeMap> searchItems; //查询申请单行信息

    private static List<SupListViewItem> selectItems; //选择的申请单行信息

    private static List<SupListViewItem> selectDetails; //选择的申请单明细

    /**
     * Raw list of row maps. getSelects rebuilds it whenever selectItems is set, so a value stored
     * by setSelects only survives while selectItems is null.
     */
    private static List selects; //选择的申请单行信息

    private static Map controlSelects; //选择的申请单行单据

    private static HomeViewGroup selectViewGroup; //选择的栏目

    private static List<LinkedTreeMap> selectApprovalMaps; //选择的审核单头

    /**
     * Public mutable field read and written directly, with no accessor, and not reset by clear().
     */
    public static LinkedTreeMap SelectInfo;

    public static LinkedTreeMap getSelectBill() {
        return selectBill;
    }

    public static void setSelectBill(LinkedTreeMap selectBill) {
        DeliverData.selectBill = selectBill;
    }

    public static List<LinkedTreeMap> getSearchItems() {
        return searchItems;
    }

    public static void setSearchItems(List<LinkedTreeMap> searchItems) {
        DeliverData.searchItems = searchItems;
    }

    public static List<SupListViewItem> getSelectItems() {
        return selectItems;
    }

    public static void setSelectItems(List<SupListViewItem> selectItems) {
        DeliverData.selectItems = selectItems;
    }

    public static void setSelectDetails(List<SupListViewItem> selectDetails) {
        DeliverData.selectDetails = selectDetails;
    }

    public static List<SupListViewItem> getSelectDetails() {
        if(selectDetails != null) {
            return selectDetails;
        }
        else {
            return null;
        }
    }

    public static List getSelects() {

        if (selectItems != null) {
            // Each call replaces selects with a new list holding each selected item's data-source
            // map. With three selected items the result has three maps, whatever setSelects stored
            // before.
            selects = new ArrayList<>();
            for (SupListViewItem item : selectItems) {
                selects.add(item.getDataSourceMap());
            }
        }
        return selects;
    }

    public static void setSelects(List selects) {
        DeliverData.selects = selects;
    }

    public static Map getControlSelects() {
        return controlSelects;
    }

    public static void setControlSelects(Map controlSelects) {
        DeliverData.controlSelects = controlSelects;
    }

    public static HomeViewGroup getSelectViewGroup() {
        return selectViewGroup;
    }

    public static void setSelectViewGroup(HomeViewGroup selectViewGroup) {
        DeliverData.selectViewGroup = selectViewGroup;
    }

    public static List<LinkedTreeMap> getSelectApprovalMaps() {
        // Never returns null: a missing list is created empty and kept, so later adds go into the
        // stored list.
        if (selectApprovalMaps == null) {
            selectApprovalMaps = new ArrayList<>();
        }
        return selectApprovalMaps;
    }

    public static void setSelectApprovalMaps(List<LinkedTreeMap> selectApprovalMaps) {
        DeliverData.selectApprovalMaps = selectApprovalMaps;
    }

    /**
     * selectBill is dropped, but the collections are emptied rather than set to null. Later
     * getters therefore return the same, now empty, objects.
     */
    public static void clear() {
        if (selectBill != null) {
            selectBill = null;
        }

        if (searchItems != null) {
            searchItems.clear();
        }

        if (selectItems != null) {
            selectItems.clear();
        }

        if(selectDetails != null) {
            selectDetails.clear();
        }

        if (selects != null) {
            selects.clear();
        }

        if (controlSelects != null) {
            controlSelects.clear();
        }

        if (selectApprovalMaps != null) {
            selectApprovalMaps.clear();
        }
    }
}
