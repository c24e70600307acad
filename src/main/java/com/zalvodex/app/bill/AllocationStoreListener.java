/*
 * Picks a store for one bill detail row from a store-list response, writes it into the row's data
 * map, and then asks the activity to load units for that row. Parsing and the updates run on the
 * UI thread through AppUtil.setUI. The content may arrive as a JSON string or as an already-parsed
 * list. A null result, a code other than 1, or null content is ignored with no message.
 */
package com.zalvodex.app.bill;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.suplistview.ListViewControl;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

 class AllocationStoreListener extends HttpOnNextListener<BaseResultEntity> {

    final ListViewControl viewControl;
    final BillActivity billActivity;
    /**
     * Data map of the detail row being edited; upDataItemData changes it in place, and the same
     * map is then handed to getItemUnit.
     */
    final Map map;
    final BillParameter parameter;

    AllocationStoreListener(final BillActivity billActivity,final BillParameter parameter, final Map map, final ListViewControl viewControl) {
        this.billActivity = billActivity;
        this.parameter = parameter;
        this.map = map;
        this.viewControl = viewControl;
    }


    @Override
    public void onNext(BaseResultEntity subjects) {
        if (subjects != null && subjects.getCode() == 1) {
            if (subjects.getContent() != null) {
                AppUtil.setUI(billActivity, context ->
                {
                    try {
                        List<LinkedTreeMap> itemMap = null;
                        if (subjects.getContent() instanceof String) {
                            itemMap = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                            });
                        } else {
                            itemMap = (List<LinkedTreeMap>) subjects.getContent();
                        }

                        // Items are built with detailedUnit's value and text columns, and each
                        // item's getName() is what gets compared with the bill's store id below.
                        final List<SelectItem> lstSelectUnit = AppUtil.ConvertToItem(itemMap, billActivity.detailedUnit.getValueColumn(), billActivity.detailedUnit.getTextColumn());
                        SelectItem resultUnit = null;
                        if (lstSelectUnit.size() > 0) {
                            boolean hasMatch = false;
                            // take the first store that differs from the bill's own store
                            for (SelectItem item :
                                    lstSelectUnit) {
                                if (!item.getName().equals(parameter.getStoreId())) {
                                    resultUnit = item;
                                    hasMatch = true;
                                    break;
                                }
                            }
                            // When every item equals the bill's store, a one-item list still
                            // yields that item, but a longer one yields nothing: [S1] with bill
                            // store S1 picks S1, while [S1, S1] picks none.
                            if (!hasMatch && lstSelectUnit.size() == 1) {
                                resultUnit = lstSelectUnit.get(0);
                            }
                        }
                        // With no store chosen, the row is left unchanged and no unit request is
                        // made.
                        if (resultUnit != null) {
                            // The store is written into the map first, and getItemUnit then
                            // receives that same updated map.
                            billActivity.upDataItemData(map, resultUnit, billActivity.detailedAllocationStore);
                            billActivity.getItemUnit(viewControl, map);
                        }
                    } catch (Exception e) {
                        // A parse, cast or update failure only shows a toast, and any change
                        // already made to the map stays.
                        AppUtil.Toast(billActivity, billActivity.getTAG() + billActivity.getString(R.string.GetUnitMenuFailure), e);
                    }
                });
            }
        }
    }
}
