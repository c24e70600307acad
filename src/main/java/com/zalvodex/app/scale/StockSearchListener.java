/*
 * Writes a stock quantity returned by the server into one detail row's map, then recalculates that
 * row and refreshes the list. Only a success code with non-null content is handled, and anything
 * else is ignored. The work runs through AppUtil.setUI because it ends in notifyDataSetChanged,
 * and any exception on the way shows a toast.
 */
package com.zalvodex.app.scale;

import com.zalvodex.app.R;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.Map;

/**
 * 库存查询请求回调
 */
class StockSearchListener extends HttpOnNextListener<BaseResultEntity> {
    ScaleActivity scaleActivity;
    /**
     * The row's field map, updated in place and then passed to calculateDetail.
     */
    Map map;

    StockSearchListener(ScaleActivity scaleActivity, Map map) {
        this.scaleActivity = scaleActivity;
        this.map = map;
    }

    public void onNext(final BaseResultEntity baseResultEntity) {
        if (baseResultEntity != null && baseResultEntity.getCode() == 1 && baseResultEntity.getContent() != null) {
            AppUtil.setUI(this.scaleActivity, context -> {
                try {
                    String str = baseResultEntity.getContent() instanceof String ? (String) JsonUtil.toObject(baseResultEntity.getContent().toString(), new StockSearchStringType(this).getType()) : baseResultEntity.getContent().toString();
                    // An empty quantity is stored as "0"; for example, content "" becomes "0"
                    // rather than an empty value.
                    if (StringUtil.isEmpty(str)) {
                        str = "0";
                    }
                    String columnName = StockSearchListener.this.scaleActivity.detailedStock.getColumnName();
                    // With no configured column name the map is not changed, but the row is still
                    // recalculated and redrawn.
                    if (StringUtil.isNotEmpty(columnName)) {
                        // The value is written under the column name as given if the map already
                        // holds that key, otherwise under its underlineToCamel form.
                        if (StockSearchListener.this.map.containsKey(columnName)) {
                            StockSearchListener.this.map.put(columnName, str);
                        } else {
                            StockSearchListener.this.map.put(StringUtil.underlineToCamel(columnName, "_"), str);
                        }
                    }
                    StockSearchListener.this.scaleActivity.calculateDetail(StockSearchListener.this.map);
                    StockSearchListener.this.scaleActivity.supListViewAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    AppUtil.Toast(StockSearchListener.this.scaleActivity, StockSearchListener.this.scaleActivity.getTAG() + StockSearchListener.this.scaleActivity.getString(R.string.GetItemStockQtyFailure), e);
                }
            });
        }
    }
}
