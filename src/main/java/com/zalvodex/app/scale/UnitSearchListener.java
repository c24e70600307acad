/*
 * Applies the unit list returned by the server to one detail row: it picks a unit, copies its
 * fields into the row's map and then requests the row's price. Only a success code with non-null
 * content is handled, and the work runs on the UI thread through AppUtil.setUI. The chosen unit
 * updates the detailedUnit fields, and also the detailedUnitRate and detailedBarcode fields when
 * those descriptors exist. After that, getItemOriginPrice is called with the same map and view
 * control.
 */
package com.zalvodex.app.scale;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.suplistview.ListViewControl;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 单位查询请求回调
 */
class UnitSearchListener extends HttpOnNextListener<BaseResultEntity> {
    ScaleActivity scaleActivity;
    /**
     * Row data; it is read to find the current unit and written through upDataItemData.
     */
    Map map;
    /**
     * Passed on unchanged to getItemOriginPrice.
     */
    ListViewControl viewControl;

    UnitSearchListener(ScaleActivity scaleActivity, Map map, ListViewControl listViewControl) {
        this.scaleActivity = scaleActivity;
        this.map = map;
        this.viewControl = listViewControl;
    }

    public void onNext(final BaseResultEntity baseResultEntity) {
        if (baseResultEntity != null && baseResultEntity.getCode() == 1 && baseResultEntity.getContent() != null) {
            AppUtil.setUI(this.scaleActivity, context -> {
                try {
                    // Units become SelectItems keyed by detailedUnit's value and text columns;
                    // content sent as a string is first parsed as a JSON list of maps.
                    List convertToItem = AppUtil.ConvertToItem(baseResultEntity.getContent() instanceof String ? (List) JsonUtil.toObject(baseResultEntity.getContent().toString(), new UnitSearchMapListType(this)) : (List) baseResultEntity.getContent(), UnitSearchListener.this.scaleActivity.detailedUnit.getValueColumn(), UnitSearchListener.this.scaleActivity.detailedUnit.getTextColumn());
                    SelectItem selectItem = null;
                    // An empty unit list leaves selectItem null, so nothing is updated.
                    if (convertToItem.size() > 0) {
                        // 先按商品单位名匹配，未匹配再按单位值列匹配
                        boolean found = false;
                        // First choice: the row's value under the goodUnitName key, or under its
                        // lower-case form, is matched against unit names ignoring case, so "PCS"
                        // matches "pcs".
                        if (StringUtil.isNotEmpty(UnitSearchListener.this.scaleActivity.goodUnitName) && (UnitSearchListener.this.map.containsKey(UnitSearchListener.this.scaleActivity.goodUnitName) || UnitSearchListener.this.map.containsKey(UnitSearchListener.this.scaleActivity.goodUnitName.toLowerCase()))) {
                            String data = StringUtil.getData(UnitSearchListener.this.map, UnitSearchListener.this.scaleActivity.goodUnitName, "");
                            Iterator it = convertToItem.iterator();
                            while (it.hasNext()) {
                                SelectItem selectItem2 = (SelectItem) it.next();
                                if (selectItem2.getName().equalsIgnoreCase(data)) {
                                    selectItem = selectItem2;
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            // With exactly one unit and no name match, that unit is taken.
                            if (convertToItem.size() == 1) {
                                selectItem = (SelectItem) convertToItem.get(0);
                            } else if (UnitSearchListener.this.map.containsKey(UnitSearchListener.this.scaleActivity.detailedUnit.getValueColumn()) || UnitSearchListener.this.map.containsKey(UnitSearchListener.this.scaleActivity.detailedUnit.getValueColumn().toLowerCase())) {
                                String data2 = StringUtil.getData(UnitSearchListener.this.map, UnitSearchListener.this.scaleActivity.detailedUnit.getValueColumn(), "");
                                Iterator it2 = convertToItem.iterator();
                                while (it2.hasNext()) {
                                    SelectItem selectItem2 = (SelectItem) it2.next();
                                    if (selectItem2.getName().equalsIgnoreCase(data2)) {
                                        selectItem = selectItem2;
                                        break;
                                    }
                                }
                            } else {
                                // When the map holds neither key, the first unit is taken.
                                selectItem = (SelectItem) convertToItem.get(0);
                            }
                        }
                    }
                    if (selectItem != null) {
                        // The map receives the unit, rate and barcode fields before it is passed
                        // to getItemOriginPrice.
                        UnitSearchListener.this.scaleActivity.upDataItemData(UnitSearchListener.this.map, selectItem, UnitSearchListener.this.scaleActivity.detailedUnit);
                        if (UnitSearchListener.this.scaleActivity.detailedUnitRate != null) {
                            UnitSearchListener.this.scaleActivity.upDataItemData(UnitSearchListener.this.map, selectItem, UnitSearchListener.this.scaleActivity.detailedUnitRate);
                        }
                        if (UnitSearchListener.this.scaleActivity.detailedBarcode != null) {
                            UnitSearchListener.this.scaleActivity.upDataItemData(UnitSearchListener.this.map, selectItem, UnitSearchListener.this.scaleActivity.detailedBarcode);
                        }
                        UnitSearchListener.this.scaleActivity.getItemOriginPrice(UnitSearchListener.this.viewControl, UnitSearchListener.this.map);
                    }
                } catch (Exception e) {
                    AppUtil.Toast(UnitSearchListener.this.scaleActivity, UnitSearchListener.this.scaleActivity.getTAG() + UnitSearchListener.this.scaleActivity.getString(R.string.GetUnitMenuFailure), e);
                }
            });
        }
    }
}
