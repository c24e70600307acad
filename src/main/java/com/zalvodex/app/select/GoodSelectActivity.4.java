package com.zalvodex.app.select;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.InfoParameter;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.exception.ApiException;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppProjectEnum;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoodSelectActivity extends AppCompatActivity {
    private String billId = "";
    private String billName = "";
    private Long controlId = apiId = -1L;
    private String webApi = "";
    private String nameColumn = "";
    private String keyColumn = "";
    private String controlMark = "";
    private Long controlType = 1L;
    private Integer pageCount = 100;
    private Integer CurrentPageNum;
    private Integer searchResult;
    private Integer ItemPosition;

    private String amtColumn;
    private String priceColumn;
    private String qtyColumn;
    private String statu;

    private Control billStore;
    private Control detailedPrice;
    private Control detailedQty;
    private BillItem goodItem;

    private ImageView overSign;
    private SupListView supListView;
    private SupListViewAdapter supListViewAdapter;
    private Switch shipperSwitch;
    private RelativeLayout bootom_View;
    private TextView failureTip;
    private ProgressBar loading;

    private View mShopingCartView;
    private RecyclerView ShopingCartRecycle;

    private SupListViewItem selectGoodItem;
    private List<LinkedTreeMap> sourceResultData;
    private List<SearchParameter> nowSearchParameter;
    private List<BillItem> detailedConfig;
    private List<SupListViewItem> SelectItem;
    private List<SupListViewItem> NotOverItem;
    private List<SupListViewItem> FailureItem;

    /**
     * 显示购物车View
     */
    private void showShopingCartView() {
        try {
            if (mShopingCartView == null) {
                mShopingCartView = LayoutInflater.from(this).inflate(R.layout.select_item_layout, null);
                mShopingCartView.setTag("ShopingCartView");

                ShopingCartRecycle = mShopingCartView.findViewById(R.id.list_select_item);
                addViewDivider(ShopingCartRecycle, 1, R.color.draw_listview_line);
                ShopingCartRecycle.setLayoutManager(new LinearLayoutManager(this));
                ShopingCartRecycle.setAdapter(new BaseRecyclerAdapter<SupListViewItem>(
                        this,
                        SelectItem,
                        R.layout.shoping_cart_list_item,
                        new BaseRecyclerAdapter.OnViewHolderClickListener() {
                            @Override
                            public void onClick(int position, View v) {
                                try {
                                    selectGoodItem = SelectItem.get(position);
                                    LinkedTreeMap selectGood = (LinkedTreeMap) selectGoodItem.getDataSourceMap();
                                    showGoodView();

                                    // A missing status value turns into the text "null" through
                                    // String.valueOf, so the "null" case below covers items with
                                    // no status set, and "-1" covers items whose status was set to
                                    // -1.
                                    String status = String.valueOf(selectGood.get(statu)).toLowerCase();

                                    switch (status) {
                                        case "-1": {
                                            getSelectItemOriginPrice(selectGoodItem);
                                            reserveControlDataSource(selectGood);
                                            reserveControl(selectGood);
                                            setComplete();
                                            break;
                                        }
                                        case "null": {
                                            setSelectGood(selectGoodItem, true, true);
                                            break;
                                        }
                                    }
                                } catch (Exception ex) {
                                    // On failure the status key is dropped, so the next click on
                                    // this item takes the "null" path.
                                    selectGoodItem.getDataSourceMap().remove(statu);
                                    AppUtil.Toast(GoodSelectActivity.this, "ShopingCartRecycle-onClick", ex);
                                }
                            }
                        }) {
                    @Override
                    public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, SupListViewItem data, int position) {
                        try {
                            SupListViewItem item = SelectItem.get(position);

                            LinearLayout priceLayout = holder.getView(R.id.price_show);
                            TextView priceTv = holder.getView(R.id.price);

                            // The price row is shown only while the detail price control exists
                            // and is visible.
                            if (detailedPrice != null && detailedPrice.getItem().isVisible()) {
                                priceLayout.setVisibility(View.VISIBLE);
                            } else {
                                priceLayout.setVisibility(View.GONE);
                            }

                            if (StringUtil.isNotEmpty(priceColumn)) {
                                Object price = item.getData(priceColumn);

                                if (price != null) {
                                    priceTv.setText(getResources().getString(R.string.price_is, price.toString()));
                                } else {
                                    priceTv.setText(getResources().getString(R.string.price_is, "0"));
                                }
                            } else {
                                // Without a price column the price stays hidden but keeps its
                                // space.
                                priceTv.setVisibility(View.INVISIBLE);
                            }

                            TextView failureTv = holder.getView(R.id.item_failure);

                            if (data.isFailure()) {
                                failureTv.setVisibility(View.VISIBLE);
                            } else {
                                failureTv.setVisibility(View.GONE);
                            }

                            ((TextView) holder.getView(R.id.item_name)).setText(String.valueOf(data.getData(nameColumn)));
                            ((TextView) holder.getView(R.id.item_no)).setText(String.valueOf(data.getData(keyColumn)));

                            EditText num = holder.getView(R.id.num_input);
                            num.setInputType(InputType.TYPE_CLASS_NUMBER);
                            num.setText(StringUtil.getData(data.getMap(), qtyColumn, "0"));

                            TextWatcher textWatcher = setShopingCartTextWatcher(data);

                            // The watcher is attached only while the field has focus. Text set by
                            // binding or by the +/- buttons then does not feed back into the data
                            // map. Only typing by the user does.
                            num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (hasFocus) {
                                        num.addTextChangedListener(textWatcher);
                                    } else {
                                        num.removeTextChangedListener(textWatcher);
                                    }
                                }
                            });

                            holder.getView(R.id.num_reduce).setOnClickListener(view -> {
                                String qty = StringUtil.getData(item.getMap(), qtyColumn, "0");

                                // Decrement only above 1, so the buttons never take a quantity
                                // below 1. parseInt needs whole-number text here.
                                if (Integer.parseInt(qty) > 1) {
                                    Integer val = new BigDecimal(qty).subtract(new BigDecimal("1")).intValue();
                                    // Quantities are written under the camel-case key, because
                                    // incoming rows are rekeyed that way when they are loaded.
                                    item.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn, "_"), val);
                                    num.setText(val.toString());
                                    sumData();
                                }
                            });

                            holder.getView(R.id.num_add).setOnClickListener(view -> {
                                String qty = StringUtil.getData(item.getMap(), qtyColumn, "0");

                                // Increment only below 999, so the buttons stop at 999. For
                                // example, 998 becomes 999 and a further click does nothing.
                                if (Double.parseDouble(qty) < 999) {
                                    Integer val = new BigDecimal(qty).add(new BigDecimal("1")).intValue();
                                    item.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn, "_"), val);
                                    num.setText(val.toString());

                                    // After the quantity changes, columns bound to the quantity
                                    // control are refreshed from the same row.
                                    if (detailedQty != null) {
                                        upDataItemData(item.getDataSourceMap(), item.getDataSourceMap(), detailedQty.getItem());
                                    }

                                    sumData();
                                }
                            });

                            holder.getView(R.id.remove_layout).setOnClickListener(view -> {
                                item.setCheck(false);
                                SelectItem.remove(item);
                                // Puts a fresh copy of the original row back in the main list, so
                                // the cart edits do not stay on the search result.
                                recoveryItem(item);

                                NotOverItem.remove(item);
                                RemoveFailureItem(item);

                                // When the cart is empty, the cart view and its marker are hidden.
                                if (SelectItem.size() == 0) {
                                    RemoveSelectView(mShopingCartView);
                                    overSign.setVisibility(View.GONE);
                                }

                                if (NotOverItem.size() == 0) {
                                    loading.setVisibility(View.GONE);
                                }

                                if (FailureItem.size() == 0) {
                                    failureTv.setVisibility(View.GONE);
                                }

                                sumData();
                                supListViewAdapter.notifyDataSetChanged();
                                notifyDataSetChanged();
                            });
                        } catch (Exception ex) {
                            AppUtil.Toast(GoodSelectActivity.this, getTAG() +
                                    getString(R.string.BindHolderFailure), ex);
                        }
                    }
                });

                mShopingCartView.findViewById(R.id.view_shadow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RemoveSelectView(mShopingCartView);
                        supListViewAdapter.notifyDataSetChanged();
                    }
                });

                mShopingCartView.findViewById(R.id.remove_all).setOnClickListener(view -> {
                    // The loop only reads SelectItem. It is cleared after the loop, so the list is
                    // not changed while it is being iterated.
                    for (SupListViewItem data : SelectItem) {
                        data.setCheck(false);
                        recoveryItem(data);

                        NotOverItem.remove(data);
                        RemoveFailureItem(data);
                    }

                    SelectItem.clear();
                    sumData();
                    RemoveSelectView(mShopingCartView);
                    overSign.setVisibility(View.GONE);
                    failureTip.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                    supListViewAdapter.notifyDataSetChanged();
                });

                // The cart view is built and wired only once. Later calls just refresh it and
                // attach it again, and only if it was detached.
                AddSelectView("ShopingCartView", mShopingCartView, bootom_View, false);
            } else if (mShopingCartView.getParent() == null) {
                ShopingCartRecycle.getAdapter().notifyDataSetChanged();
                AddSelectView("ShopingCartView", mShopingCartView, bootom_View, false);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowShopingCartViewFailure), ex);
        }
    }

    /**
     * 更新字段
     */
    private void upDataItemData(Map source, Object rowData, BillItem item) {
        // Copies values from rowData into source for every detail config item whose control source
        // is this item. Nothing happens unless the item is bound.
        if (rowData != null && item != null && item.getBind()) {
            if (detailedConfig != null && detailedConfig.size() > 0) {
                for (BillItem billItem : detailedConfig) {
                    if (item.getId().equals(billItem.getControlSourceId())) {
                        // A null typeId becomes -1, so the switch never unboxes null, and such
                        // items fall through every case.
                        int typeId = billItem.getTypeId() == null ? -1 : billItem.getTypeId();

                        switch (typeId) {
                            case 4: {
                                // For type 4, the value is read from the source column, or from
                                // the column name when no source column is set.
                                String columnName = item.getSourceColumn();

                                if (StringUtil.isEmpty(columnName)) {
                                    columnName = item.getColumnName();
                                }

                                Object data = StringUtil.getData((Map) rowData, columnName);
                                StringUtil.modifySourceItem(source, billItem.getColumnName(), data);
                                break;
                            }

                            case 6: {
                                String data = StringUtil.getData((Map) rowData, item.getColumn(), "");
                                StringUtil.modifySourceItem(source, billItem.getColumnName(), data);

                                // For type 6, a bound target cascades into its own dependents. The
                                // recursion ends only if the bind chain has no cycle.
                                if (billItem.getBind()) {
                                    upDataItemData(source, rowData, billItem);
                                }

                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置购物车输入值判断
     */
    private TextWatcher setShopingCartTextWatcher(SupListViewItem item) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String str = editable.toString();

                    // Empty text stores quantity 0. Text that does not parse as an int, for
                    // example text beyond the int range, throws and ends in the toast below.
                    if (StringUtil.isNotEmpty(str)) {
                        item.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn, "_"), Integer.valueOf(str));
                        sumData();
                    } else {
                        item.getDataSourceMap().put(StringUtil.underlineToCamel(qtyColumn, "_"), 0);
                        sumData();
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.SetShopingCartTextWatcherFailure), ex);
                }
            }
        };
        return textWatcher;
    }

    /**
     * 设置List数据源
     */
    private void addSourceView(List<LinkedTreeMap> rowData) {
        try {
            List<SupListViewItem> itemList = new ArrayList<>();

            for (LinkedTreeMap map : rowData) {
                // An item already in the cart is reused, so its edited quantity and check state
                // survive a new search page.
                SupListViewItem item = findGoodItem(map);

                if (item == null) {
                    item = new SupListViewItem();
                    item.setDataSource(map);
                }

                itemList.add(item);
            }

            supListViewAdapter.addList(itemList);
            AppUtil.setUI(GoodSelectActivity.this, obj -> supListViewAdapter.notifyDataSetChanged());
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddSourceViewFailure), ex);
        }
    }

    /**
     * 查找商品
     */
    private SupListViewItem findGoodItem(LinkedTreeMap map) {
        try {
            if (map == null || SelectItem == null || keyColumn == null) {
                return null;
            }

            // Keys are compared by their string form, so numeric and text keys with the same text
            // match.
            String keyStr = StringUtil.getDataStr(map, keyColumn);

            // A row with no key value is reported and treated as not selected.
            if (keyStr == null) {
                AppUtil.Toast(this, "", "该商品无主键值！");
                return null;
            }

            for (SupListViewItem item : SelectItem) {
                Object obj = item.getData(keyColumn);

                if (obj == null) {
                    continue;
                } else if (keyStr.equals(obj.toString())) {
                    return item;
                }
            }

            return null;
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.FindGoodItemFailure), ex);
            return null;
        }
    }

    /**
     * 恢复数据源
     */
    private void recoveryItem(SupListViewItem item) {
        try {
            if (supListViewAdapter.getVector() != null) {
                // The adapter list and sourceResultData are appended and cleared together, so the
                // same index refers to the same row in both.
                int index = supListViewAdapter.getVector().indexOf(item);

                if (index != -1) {
                    // A copy is made, so later edits to the restored item do not reach the
                    // untouched search result.
                    item = copy(sourceResultData.get(index));
                    supListViewAdapter.getVector().set(index, item);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RecoveryItemFailure), ex);
        }
    }

    //endregion

    //region 查询

    /**
     * 搜索事件
     */
    private void searchEvent() {
        try {
            // A new search restarts paging at page 1 with status 0, that is, more pages expected.
            ItemPosition = 0;
            CurrentPageNum = 1;
            searchResult = 0;

            supListView.clearSelects();
            // The adapter and sourceResultData are cleared together to keep their indices aligned.
            supListViewAdapter.clear();
            sourceResultData.clear();

            AppUtil.setUI(GoodSelectActivity.this, obj -> {
                supListViewAdapter.notifyDataSetChanged();
            });
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SearchEventFailure), ex);
        }
    }

    /**
     * 数据查询
     */
    private void selectData(List<SearchParameter> parameters) {
        try {
            TextView textView = supListView.getFooterView().findViewById(R.id.text_view);
            View loading = supListView.getFooterView().findViewById(R.id.loading_view);

            InfoParameter infoParameter = getInfoParameter();
            infoParameter.setInfoId(billId);
            infoParameter.setInfoName(billName);
            infoParameter.setControlId(controlId);
            infoParameter.setControlMark(controlMark);
            infoParameter.setControlType(controlType);
            infoParameter.setPageCount(pageCount);
            infoParameter.setCurrentPage(CurrentPageNum);

            // A store id is sent only when a store has been chosen.
            if (billStore != null && billStore.getValue() != null) {
                infoParameter.setStoreId(billStore.getValue().toString());
            }

            infoParameter.setJson(JsonUtil.toJson(parameters));

            // The special flag is sent only for the SYV10 project, and only when the shipper
            // switch exists.
            if (CacheUtil.getCurrentAppProject() != null && CacheUtil.getCurrentAppProject().getId().toString().equals(AppProjectEnum.SYV10.getProjectId())) {
                if (shipperSwitch != null) {
                    infoParameter.setSpecial(shipperSwitch.isChecked());
                }
            }

            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        // Results of an outdated search are ignored
                        if (subjects != null && parameters == nowSearchParameter) {
                            if (subjects.getCode() == 1) {
                                List<LinkedTreeMap> rowData;

                                // The content may arrive as a JSON string or as an already parsed
                                // list. Both forms are handled.
                                if (subjects.getContent() instanceof String) {
                                    rowData = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                } else {
                                    rowData = (List<LinkedTreeMap>) subjects.getContent();
                                }

                                AppUtil.setUI(GoodSelectActivity.this, obj -> {
                                    if (rowData != null && rowData.size() > 0) {
                                        List<LinkedTreeMap> newData = new ArrayList<>();
                                        List<LinkedTreeMap> resultData = new ArrayList<>();

                                        // Each row is copied twice. newMap backs the visible item,
                                        // and resultMap is kept as the original row that
                                        // recoveryItem restores from.
                                        for (LinkedTreeMap map : rowData) {
                                            LinkedTreeMap newMap = new LinkedTreeMap();
                                            LinkedTreeMap resultMap = new LinkedTreeMap();

                                            for (Map.Entry entry : (Iterable<Map.Entry>) map.entrySet()) {
                                                // The amount column is reset to 0 in the incoming
                                                // row before it is copied.
                                                if (entry.getKey().toString().equals(amtColumn)) {
                                                    entry.setValue(0);
                                                }

                                                newMap.put(StringUtil.underlineToCamel(entry.getKey().toString(), "_"), entry.getValue());
                                                resultMap.put(StringUtil.underlineToCamel(entry.getKey().toString(), "_"), entry.getValue());
                                            }

                                            // When the quantity control has type 1, every new row
                                            // starts with quantity 1.
                                            if (StringUtil.isNotEmpty(qtyColumn) && detailedQty != null &&
                                                    detailedQty.getItem().getTypeId() == 1) {
                                                newMap.put(StringUtil.underlineToCamel(qtyColumn, "_"), 1);
                                                resultMap.put(StringUtil.underlineToCamel(qtyColumn, "_"), 1);
                                            }

                                            newData.add(newMap);
                                            resultData.add(resultMap);
                                        }

                                        // Appended in the same order as the adapter items, which
                                        // keeps recoveryItem's index lookup valid.
                                        sourceResultData.addAll(resultData);
                                        addSourceView(newData);

                                        // A short page means the end of the results. With
                                        // pageCount 100, 37 rows set status 1 (last page), while
                                        // 100 rows set status 0 and move CurrentPageNum to 2.
                                        if (newData.size() < pageCount) {
                                            searchResult = 1;

                                            textView.setText(getString(R.string.is_last_page));
                                            loading.setVisibility(View.GONE);
                                        } else {
                                            searchResult = 0;

                                            CurrentPageNum++;

                                            textView.setText("");
                                            loading.setVisibility(View.GONE);
                                        }
                                    } else if (CurrentPageNum == 1) {
                                        searchResult = 2;
                                        supListViewAdapter.notifyDataSetChanged();

                                        AppUtil.Toast(GoodSelectActivity.this,
                                                "",
                                                ResUtil.getString(new String[]{"txt_no", "txt_find", "txt_related", "txt_data"}) + "！");
                                    } else {
                                        searchResult = 1;
                                        supListViewAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                // A result code other than 1 sets status -1 and shows the server
                                // message.
                                searchResult = -1;

                                AppUtil.setUI(GoodSelectActivity.this, obj -> {
                                    supListViewAdapter.notifyDataSetChanged();
                                });

                                AppUtil.Toast(GoodSelectActivity.this, "", subjects.getMessage());
                            }
                        } else if (parameters == nowSearchParameter) {
                            searchResult = -1;

                            AppUtil.setUI(GoodSelectActivity.this, obj -> {
                                supListViewAdapter.notifyDataSetChanged();
                            });

                            throw new ApiException(subjects.getMessage());
                        }
                    } catch (Exception ex) {
                        AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.SelectDataFailure), ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);

                    // Network errors are shown in the list footer text.
                    textView.setText(getString(R.string.connect_failure));
                }
            }, this);

            api.setContent(infoParameter);
            api.setUrl(webApi);

            // nowSearchParameter is set both in the send callback and right after sendMsg, so
            // responses to any earlier parameter list are ignored.
            ApiManager.getInstance().sendMsg(goodItem, infoParameter, api, obj -> nowSearchParameter = parameters);

            nowSearchParameter = parameters;
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SelectDataFailure), ex);
        }
    }

    //endregion
}
