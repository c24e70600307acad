/*
 * Chooses a unit for a goods detail row from a unit-list response and writes it into the row map
 * for the unit column. When those columns are configured, it also writes the unit-rate and barcode
 * columns. It then requests the original price for that row. The work runs on the UI thread, and
 * content may be a JSON string or an already-parsed list. A null result, a code other than 1, or
 * null content is ignored.
 */
package com.zalvodex.app.bill;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.suplistview.ListViewControl;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

 class GoodUnitListener extends HttpOnNextListener<BaseResultEntity> {

    final ListViewControl viewControl;
    final BillActivity billActivity;
    final Map map;

   GoodUnitListener(final BillActivity billActivity,final Map map,final ListViewControl viewControl) {
        this.billActivity = billActivity;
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

                        final List<SelectItem> lstSelectUnit = AppUtil.ConvertToItem(itemMap, billActivity.detailedUnit.getValueColumn(), billActivity.detailedUnit.getTextColumn());
                        SelectItem resultUnit = null;
                        if (lstSelectUnit.size() > 0) {
                            boolean hasMatch = false;
                            // First choice: the unit id stored in the row under goodUnitName (the
                            // key may be as given or lower-cased), matched case-insensitively
                            // against item names.
                            if (StringUtil.isNotEmpty(billActivity.goodUnitName) && (map.containsKey(billActivity.goodUnitName) || map.containsKey(billActivity.goodUnitName.toLowerCase()))) {
                                String unitId = StringUtil.getData(map, billActivity.goodUnitName, "");
                                for (SelectItem item : lstSelectUnit
                                ) {
                                    if (item.getName().equalsIgnoreCase(unitId)) {
                                        resultUnit = item;
                                        hasMatch = true;
                                        break;
                                    }
                                }
                            }
                            // Fallbacks in order: a single item is taken as is; otherwise the
                            // row's current value in detailedUnit's value column is matched;
                            // otherwise the first item is taken. For example, [BOX, PCS] with a
                            // row value of "pcs" picks PCS. If the row has that key but no name
                            // matches, nothing is picked.
                            if (!hasMatch) {
                                if (lstSelectUnit.size() == 1) {
                                    resultUnit = lstSelectUnit.get(0);
                                } else if (map.containsKey(billActivity.detailedUnit.getValueColumn()) || map.containsKey(billActivity.detailedUnit.getValueColumn().toLowerCase())) {
                                    String unitId = StringUtil.getData(map, billActivity.detailedUnit.getValueColumn(), "");
                                    for (SelectItem item :
                                            lstSelectUnit
                                    ) {
                                        if (item.getName().equalsIgnoreCase(unitId)) {
                                            resultUnit = item;
                                            break;
                                        }
                                    }
                                } else {
                                    resultUnit = lstSelectUnit.get(0);
                                }
                            }
                        }
                        // Without a chosen unit the row is not updated and no price request is
                        // sent.
                        if (resultUnit != null) {
                            billActivity.upDataItemData(map, resultUnit, billActivity.detailedUnit);
                            // The rate and barcode columns are updated only when the activity
                            // defines them, each from the same chosen item.
                            if (billActivity.detailedUnitRate != null) {
                                billActivity.upDataItemData(map, resultUnit, billActivity.detailedUnitRate);
                            }
                            if (billActivity.detailedBarcode != null) {
                                billActivity.upDataItemData(map, resultUnit, billActivity.detailedBarcode);
                            }
                            // Called after every column update, so the price request receives the
                            // map with the new unit.
                            billActivity.getItemOriginPrice(viewControl, map);
                        }
                    } catch (Exception e) {
                        // Failures only show a toast, and column updates already made remain in
                        // the map.
                        AppUtil.Toast(billActivity, billActivity.getTAG() + billActivity.getString(R.string.GetUnitMenuFailure), e);
                    }
                });
            }

        }
    }
}
