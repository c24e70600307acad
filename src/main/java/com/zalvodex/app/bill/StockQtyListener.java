/*
 * Stores a stock-quantity response as a string in a detail row's map under detailedStock's column.
 * It then recalculates that row, updates the bill totals and refreshes the list, all on the UI
 * thread. A null result, a code other than 1, or null content changes nothing.
 */
package com.zalvodex.app.bill;

import com.zalvodex.app.R;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

 class StockQtyListener extends HttpOnNextListener<BaseResultEntity> {

    final BillActivity billActivity;
    final Map map;

    StockQtyListener(final BillActivity billActivity, final Map map) {
        this.billActivity = billActivity;
        this.map = map;
    }


    @Override
    public void onNext(BaseResultEntity subjects) {

        if (subjects != null && subjects.getCode() == 1) {
            if (subjects.getContent() != null) {
                AppUtil.setUI(billActivity, context ->
                {
                    try {
                        String StockQty = "0";

                        // String content is parsed as a JSON string, and any other content is
                        // converted with toString().
                        if (subjects.getContent() instanceof String) {
                            StockQty = (String) JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<String>() {
                            }.getType());
                        } else {
                            StockQty = subjects.getContent().toString();
                        }
                        // An empty quantity is stored as "0" rather than as an empty value.
                        if (StringUtil.isEmpty(StockQty)) {
                            StockQty = "0";
                        }

                        String colName = billActivity.detailedStock.getColumnName();
                        // With no column name configured, nothing is stored, but the recalculation
                        // below still runs.
                        if (StringUtil.isNotEmpty(colName)) {
                            // An existing key is overwritten as it stands. Otherwise the value
                            // goes under the camel-case form of the column name, split on "_".
                            if (map.containsKey(colName)) {
                                map.put(colName, StockQty);
                            } else {
                                map.put(StringUtil.underlineToCamel(colName, "_"), StockQty);
                            }
                        }
                        // The row is recalculated before the totals are summed, and the adapter is
                        // refreshed last, so the list shows the new quantity and totals.
                        billActivity.calculateDetail(map);
                        billActivity.SumData();
                        billActivity.supListViewAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        AppUtil.Toast(billActivity, billActivity.getTAG() + billActivity.getString(R.string.GetItemStockQtyFailure), e);
                    }
                });
            }
        }
    }
}
