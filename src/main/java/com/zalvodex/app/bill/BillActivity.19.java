package com.zalvodex.app.bill;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import com.zalvodex.app.Check_Quote.SourceListAdapter;
import com.zalvodex.app.Divider.RecycleViewDivider;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutGroup;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutItem;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.suplistview.ListViewControl;
import com.zalvodex.app.controls.suplistview.ListViewControlCom;
import com.zalvodex.app.controls.suplistview.ListViewControlComEdit;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.form.PriceResult;
import com.zalvodex.app.core.network.api.BaseResultEntity;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.http.ApiManager;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.PermissionUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.PrintSetMode;
import com.google.gson.internal.LinkedTreeMap;
import java.util.List;
import java.util.Map;

public class BillActivity extends AppCompatActivity {

    //region 详情页字段
    private Control billPricePlan;
    Control detailedAllocationStore;
    private Control detailedDisc;
    private Control detailedOriginalPrice;
    private Control detailedPrice;
    Control detailedStock;
    Control detailedUnit;

    private DrawLayoutView drawLayoutView;
    private String mark;
    private LinearLayout tab_Source;
    /**
     * Maps a list column to its detail control. Used to read the mark of the edited column.
     */
    private Map<String, Control> supDetailedIndex;
    /**
     * The key in the row map that holds the chosen original price.
     */
    private String OriginPriceColumn;
    //endregion

    //region 方法

    /**
     * 打印设置
     */
    private PrintSetMode getPrintMode() {
        PrintSetMode mode = PrintSetMode.Null;
        try {
            if (this.drawLayoutView.getList().size() > 0) {
                DrawLayoutGroup drawGroup = null;
                for (DrawLayoutGroup item : this.drawLayoutView.getList()) {
                    if (item.getTitle().equalsIgnoreCase("打印")) {
                        drawGroup = item;
                        break;
                    }
                }
                if (drawGroup != null) {
                    DrawLayoutItem printSet = null;
                    // No break, so if several items share this text, the last one decides.
                    for (DrawLayoutItem item : drawGroup.getItems()) {
                        if (item.getText().equalsIgnoreCase("打印配置")) {
                            printSet = item;
                        }
                    }
                    if (printSet != null) {
                        boolean isChecked = printSet.isFChecked();
                        boolean isChecked01 = printSet.isSChecked();
                        if (!isChecked && !isChecked01) {
                            mode = PrintSetMode.Null;
                        } else if (isChecked && !isChecked01) {
                            mode = PrintSetMode.BlueTooth;
                        } else if (!isChecked && isChecked01) {
                            mode = PrintSetMode.Remote;
                        } else if (isChecked && isChecked01) {
                            mode = PrintSetMode.BlueRemote;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mode = PrintSetMode.Null;
            AppUtil.Toast(this, getTAG() + getString(R.string.GetPrintModeFailure), ex);
        }
        return mode;
    }

    /**
     * 从侧边栏获取控制：两项均未选为0，仅第一项选中为1，仅第二项选中为-1，两项均选中为null
     */
    private Integer getDrawListSetting(String name, String Item, String Item1) {
        Integer i = 0;
        try {
            if (this.drawLayoutView.getList().size() > 0) {
                DrawLayoutGroup drawGroup = null;
                for (DrawLayoutGroup item : this.drawLayoutView.getList()) {
                    if (item.getTitle().equalsIgnoreCase(name)) {
                        drawGroup = item;
                        break;
                    }
                }
                if (drawGroup != null) {
                    DrawLayoutItem Item_01 = null;
                    DrawLayoutItem Item_02 = null;
                    // Both items are looked up in one pass without break, so the last item with a
                    // matching text wins. If Item equals Item1, both resolve to the same entry.
                    for (DrawLayoutItem item : drawGroup.getItems()) {
                        if (item.getText().equalsIgnoreCase(Item)) {
                            Item_01 = item;
                        }

                        if (item.getText().equalsIgnoreCase(Item1)) {
                            Item_02 = item;
                        }
                    }
                    if (Item_01 != null && Item_02 != null) {
                        boolean isChecked = Item_01.isChecked();
                        boolean isChecked01 = Item_02.isChecked();
                        if (!isChecked && !isChecked01) {
                            i = 0;
                        } else if (isChecked && !isChecked01) {
                            i = 1;
                        } else if (!isChecked && isChecked01) {
                            i = -1;
                        } else {
                            i = null;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            i = 0;
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDrawListSettingFailure), ex);
        }
        return i;
    }

    /**
     * 获取侧边栏设置
     */
    private Integer getDrawSetting(String name, String Item) {
        Integer i = 1;
        try {
            if (this.drawLayoutView.getList().size() > 0) {
                DrawLayoutGroup drawGroup = null;
                for (DrawLayoutGroup item : this.drawLayoutView.getList()) {
                    if (item.getTitle().equalsIgnoreCase(name)) {
                        drawGroup = item;
                        break;
                    }
                }
                if (drawGroup != null) {
                    DrawLayoutItem drawItem = null;
                    for (DrawLayoutItem item : drawGroup.getItems()) {
                        if (item.getText().equalsIgnoreCase(Item)) {
                            drawItem = item;
                            break;
                        }
                    }
                    if (drawItem != null) {
                        i = drawItem.isChecked() ? 1 : 0;
                    }
                }
            }
        } catch (Exception ex) {
            i = 1;
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDrawSettingFailure), ex);
        }
        return i;
    }
    //endregion

    private SourceListAdapter sourceAdapter;
    private RecyclerView sourceLayout;

    /**
     * 初始化单据搜索结果视图
     */
    private void initSourceView() {
        // Clears the earlier list so that repeated calls do not stack RecyclerViews.
        tab_Source.removeAllViews();
        sourceLayout = new RecyclerView(this);
        sourceLayout.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        tab_Source.addView(sourceLayout);
        // The adapter is built before it is attached below.
        setSearchResoultAdapter();
        addViewDivider(sourceLayout);
        sourceLayout.setAdapter(sourceAdapter);
    }

    /**
     * 添加分隔线
     *
     * @param builder RecyclerView
     */
    private void addViewDivider(RecyclerView builder) {
        try {
            // The divider is 4 dp high in the background colour and is not drawn after the last
            // row.
            RecycleViewDivider divider = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL,
                    DensityUtil.dipToPx(this, 4), getResources().getColor(R.color.colorBackgroup));
            divider.setDrawLastItem(false);
            builder.addItemDecoration(divider);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddViewDividerFailure), ex);
        }
    }

    //region 获取可分配仓库
    private void getItemAllocationStore(ListViewControl listViewControl, Map source) {
        try {
            if (detailedAllocationStore != null) {
                BillParameter parameter = new ParameterBuilder(source, detailedAllocationStore).setStoreId().getBillParameter();
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        if (subjects != null && subjects.getCode() == 1) {
                            // The store value is written into source before the unit request is
                            // built, on the UI thread.
                            AppUtil.setUI(BillActivity.this, context -> {
                                try {
                                    upDataItemData(source, subjects.getContent(), detailedAllocationStore);
                                    getItemUnit(listViewControl, source);
                                } catch (Exception ex) {
                                    AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemAllocationStoreFailure), ex);
                                }
                            });
                        }
                    }
                }, BillActivity.this);
                webApi.setContent(parameter);
                webApi.setUrl(detailedAllocationStore.getWebApi());
                ApiManager apiManager = ApiManager.getInstance();
                apiManager.sendMsg(detailedAllocationStore.getItem(), parameter, webApi);
            } else {
                getItemUnit(listViewControl, source);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetItemAllocationStoreFailure), ex);
        }
    }
    //endregion

    //region 获取商品单位
    final void getItemUnit(ListViewControl listViewControl, Map source) {
        try {
            // With no unit control there is no else branch, so the chain stops here and prices and
            // stock are not fetched.
            if (detailedUnit != null) {
                BillParameter parameter = new ParameterBuilder(source, detailedUnit).setStoreId().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        // The unit response content is not written anywhere. Only a success code
                        // moves on to the original price.
                        if (subjects != null && subjects.getCode() == 1) {
                            try {
                                getItemOriginPrice(listViewControl, source);
                            } catch (Exception ex) {
                                AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemStockQtyFailure), ex);
                            }
                        }
                    }
                }, BillActivity.this);
                webApi.setContent(parameter);
                webApi.setUrl(detailedUnit.getWebApi());
                ApiManager apiManager = ApiManager.getInstance();
                apiManager.sendMsg(detailedUnit.getItem(), parameter, webApi);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetItemStockQtyFailure), ex);
        }
    }
    //endregion

    //region 获取商品原价
    final void getItemOriginPrice(ListViewControl listViewControl, Map source) {
        try {
            // Only an editable original-price control triggers its own lookup. Otherwise the price
            // step runs directly, with isItemOrgId = true so that it does not treat the original
            // price as unset.
            if (detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                BillParameter parameter = new ParameterBuilder(source, detailedOriginalPrice).setStoreId().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        if (subjects != null && subjects.getCode() == 1) {
                            try {
                                PriceResult result = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                List<LinkedTreeMap> priceList = result.getPriceList();

                                List<String> roleList = result.getOrderList();

                                // Prices are filtered by "name" before being converted, using the
                                // value and text columns of the original-price control.
                                List<SelectItem> list = AppUtil.ConvertToItem(PermissionUtil.filterPrices(priceList, "name"), detailedOriginalPrice.getValueColumn(), detailedOriginalPrice.getTextColumn());

                                handlerItemOrgOrder(listViewControl, roleList, list, source);

                            } catch (Exception ex) {
                                AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemOriginPriceFailure), ex);
                            }
                        }
                    }
                }, BillActivity.this);
                webApi.setContent(parameter);
                webApi.setUrl(detailedOriginalPrice.getWebApi());
                ApiManager apiManager = ApiManager.getInstance();
                apiManager.sendMsg(listViewControl.getControl().getItem(), parameter, webApi);
            } else {
                getItemPrice(listViewControl, source, true);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetItemOriginPriceFailure), ex);
        }
    }

    /**
     * Applies the original-price order list. Roles are tried in the given order, and the first
     * list entry whose "name" matches a role (ignoring case) and whose price is non-null and
     * non-zero wins. For example, with roles ["A", "B"], where A is priced 0 and B is priced 12.5,
     * B and 12.5 are picked. A null or empty roleList leaves the original price untouched and
     * passes isItemOrgId = false on to the price step.
     */
    private void handlerItemOrgOrder(ListViewControl listViewControl, List<String> roleList, List<SelectItem> list, Map source) {
        boolean isItemOrgId = roleList != null && roleList.size() > 0;
        if (isItemOrgId) {
            SelectItem item = null;
            for (String role : roleList) {
                if (item != null) {
                    break;
                }
                for (SelectItem itemSource : list) {
                    Object data = itemSource.getData("name");
                    if (data != null && StringUtil.isNotEmpty(data.toString()) && data.toString().equalsIgnoreCase(role) && itemSource.getDouble() != null && itemSource.getDouble() != 0) {
                        item = itemSource;
                        break;
                    }
                }
            }

            if (item != null) {
                SelectItem fitem = item;
                AppUtil.setUI(this, context -> {
                    try {
                        upDataItemData(source, fitem, detailedOriginalPrice);
                        source.put(OriginPriceColumn, fitem.getText());
                    } catch (Exception ex) {
                        AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemOrgPriceOrderFailure), ex);
                    }
                });
            } else {
                // An order list existed but no role matched, so the original price is reset to
                // "0".
                AppUtil.setUI(this, context -> {
                    try {
                        upDataItemData(source, "0", detailedOriginalPrice);
                    } catch (Exception ex) {
                        AppUtil.Toast(this, getString(R.string.GetItemOrgPriceOrderFailure), ex);
                    }
                });
            }
        }
        Object control_01 = StringUtil.getData(supDetailedIndex, listViewControl.getColumn());
        Control control_02 = null;
        if (control_01 instanceof Control) {
            control_02 = (Control) control_01;
        }

        // The price lookup continues only when the control bound to this column has mark "单位".
        // Edits on other columns end the chain here, so price and stock are not refreshed.
        if (control_02 != null) {
            String mark = control_02.getMark();
            switch (mark) {
                case "单位":
                    getItemPrice(listViewControl, source, isItemOrgId);
                    break;
                default:
                    break;
            }
        }
    }
    //endregion

    //region 获取商品价格
    private void getItemPrice(ListViewControl listViewControl, Map source, Boolean isItemOrgId) {
        try {
            if (detailedPrice != null) {
                BillParameter parameter = new ParameterBuilder(source, detailedPrice).setStoreId().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();

                // Only combo-type list controls trigger a price request. Other control types end
                // the chain.
                if (listViewControl instanceof ListViewControlCom || listViewControl instanceof ListViewControlComEdit) {
                    WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                        @Override
                        public void onNext(BaseResultEntity subjects) {
                            if (subjects != null && subjects.getCode() == 1) {
                                try {
                                    PriceResult result = null;
                                    // The content may arrive as a JSON string or already parsed as
                                    // a PriceResult.
                                    if (subjects.getContent() instanceof String) {
                                        result = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                    } else if (subjects.getContent() instanceof PriceResult) {
                                        result = (PriceResult) subjects.getContent();
                                    }

                                    List<LinkedTreeMap> priceList = result.getPriceList();
                                    List<String> roleList = result.getOrderList();
                                    List<SelectItem> list = AppUtil.ConvertToItem(PermissionUtil.filterPrices(priceList, "name"), detailedPrice.getValueColumn(), detailedPrice.getTextColumn());
                                    handlerItemPriceOrder(listViewControl, source, roleList, list, isItemOrgId);

                                } catch (Exception ex) {
                                    AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemPriceFailure), ex);
                                }
                            }
                        }
                    }, BillActivity.this);
                    webApi.setContent(parameter);
                    webApi.setUrl(getString(R.string.getGoodPriceList));
                    ApiManager apiManager = ApiManager.getInstance();
                    apiManager.sendMsg(detailedPrice.getItem(), parameter, webApi);

                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetPirceFailure), ex);
        }
    }

    /**
     * Picks the unit price. roleList gives the priority order. If it is empty, the bill's price
     * plan value is tried as the only role. If neither exists, a toast is shown, nothing is
     * written and the stock lookup is not reached.
     */
    private void handlerItemPriceOrder(ListViewControl listViewControl, Map source, List<String> roleList, List<SelectItem> list, boolean isItemOrgId) {
        boolean isPrice = roleList != null && roleList.size() > 0;
        SelectItem item = null;
        boolean isItemPrice = false;
        if (!isPrice) {
            isItemPrice = billPricePlan != null && billPricePlan.getValue() != null;
        }

        if (isPrice) {
            for (String role : roleList) {
                if (item != null) {
                    break;
                }

                for (SelectItem itemSource : list) {
                    Object data = itemSource.getData("name");
                    if (data != null && StringUtil.isNotEmpty(data.toString()) && data.toString().equalsIgnoreCase(role) && itemSource.getDouble() != null && itemSource.getDouble() != 0) {
                        item = itemSource;
                        break;
                    }
                }
            }
        } else if (isItemPrice) {
            String role = billPricePlan.getValue().toString();
            for (SelectItem itemSource : list) {
                Object data = itemSource.getData("name");
                if (data != null && StringUtil.isNotEmpty(data.toString()) && data.toString().equalsIgnoreCase(role) && itemSource.getDouble() != null && itemSource.getDouble() != 0) {
                    item = itemSource;
                    break;
                }
            }
        } else {
            AppUtil.Toast(this, "取价顺序为空");
        }

        // True when there was an order to follow. A failed match then writes "0" rather than
        // leaving the old price in place.
        boolean isItemPriceS = isPrice || isItemPrice;
        if (item != null) {
            SelectItem fitem = item;
            AppUtil.setUI(this, context -> {
                try {
                    //修改单价
                    upDataItemData(source, fitem, detailedPrice);

                    //改变单价时,原价也随着改变
                    if (!isItemOrgId && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                        upDataItemData(source, fitem, detailedOriginalPrice);
                    } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                        StringUtil.modifySourceByControlStr(source, fitem.getText(), fitem.getName(), detailedOriginalPrice);
                    }
                    source.put(OriginPriceColumn, fitem.getText());

                    //更改单价时,折扣率随之改变
                    if (!(detailedOriginalPrice instanceof ControlComEdit)) {
                        changePrice(detailedDisc, source);
                    } else {
                        changePrice(detailedPrice, source);
                    }

                    // Stock is fetched only after the price has been written, and only on the
                    // success and zero paths.
                    getItemStockQty(listViewControl, source);
                } catch (Exception ex) {
                    AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemPriceOrderFailure), ex);
                }
            });
        } else if (isItemPriceS) {
            AppUtil.setUI(this, context -> {
                try {
                    //清空单价
                    upDataItemData(source, "0", detailedPrice);
                    // When isItemOrgId is true and the original price is editable, the value
                    // already chosen for it is kept and only the unit price is cleared.
                    if (!isItemOrgId && detailedOriginalPrice != null && detailedOriginalPrice instanceof ControlComEdit) {
                        upDataItemData(source, "0", detailedOriginalPrice);
                        source.put(OriginPriceColumn, "0");
                    } else if (detailedOriginalPrice != null && !(detailedOriginalPrice instanceof ControlComEdit)) {
                        upDataItemData(source, "0", detailedOriginalPrice);
                        source.put(OriginPriceColumn, "0");
                    }
                    getItemStockQty(listViewControl, source);
                } catch (Exception ex) {
                    AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemPriceOrderFailure), ex);
                }
            });
        }
    }
    //endregion

    //region 获取商品库存
    private void getItemStockQty(ListViewControl listViewControl, Map source) {
        try {
            if (detailedStock != null) {
                BillParameter parameter = new ParameterBuilder(source, detailedStock).setStoreId().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        if (subjects != null && subjects.getCode() == 1) {
                            AppUtil.setUI(BillActivity.this, context -> {
                                try {
                                    upDataItemData(source, subjects.getContent(), detailedStock);
                                } catch (Exception ex) {
                                    AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.GetItemStockQtyFailure), ex);
                                }
                            });
                        }
                    }
                }, BillActivity.this);
                webApi.setContent(parameter);
                webApi.setUrl(getString(R.string.getGoodStockQty));
                ApiManager apiManager = ApiManager.getInstance();
                apiManager.sendMsg(detailedStock.getItem(), parameter, webApi);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetItemStockQtyFailure), ex);
        }
    }
    //endregion

    //region 重新获取商品价格
    private void afreshGetPrice(Map source) {
        try {
            if (detailedPrice != null) {
                BillParameter parameter = new ParameterBuilder(source, detailedPrice).setStoreId().setGoodId().setUnitId().setGiftId().setBatch().getBillParameter();
                WebApi webApi = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                    @Override
                    public void onNext(BaseResultEntity subjects) {
                        if (subjects != null && subjects.getCode() == 1) {
                            try {
                                PriceResult result = null;
                                if (subjects.getContent() instanceof String) {
                                    result = JsonUtil.toObject(subjects.getContent().toString(), PriceResult.class);
                                } else if (subjects.getContent() instanceof PriceResult) {
                                    result = (PriceResult) subjects.getContent();
                                }
                                List<LinkedTreeMap> priceList = result.getPriceList();
                                List<String> roleList = result.getOrderList();
                                List<SelectItem> list = AppUtil.ConvertToItem(PermissionUtil.filterPrices(priceList, "name"), detailedPrice.getValueColumn(), detailedPrice.getTextColumn());
                                afreshHandlerPriceOrder(roleList, source, list);

                            } catch (Exception ex) {
                                AppUtil.Toast(BillActivity.this, getTAG() + getString(R.string.AfreshGetPriceFailure), ex);
                            }

                        }
                    }
                }, BillActivity.this);
                webApi.setContent(parameter);
                webApi.setUrl(getString(R.string.getGoodPriceList));
                ApiManager apiManager = ApiManager.getInstance();
                apiManager.sendMsg(detailedPrice.getItem(), parameter, webApi);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AfreshGetPriceFailure), ex);
        }
    }

    /**
     * Uses the same matching rules as handlerItemPriceOrder but stores the item's name, not its
     * text. The first match returns at once.
     */
    private void afreshHandlerPriceOrder(List<String> roleList, Map source, List<SelectItem> list) {
        boolean isPrice = roleList != null && roleList.size() > 0;
        if (isPrice) {
            for (String role : roleList) {
                for (SelectItem itemSource : list) {
                    Object value = itemSource.getData("name");
                    if (StringUtil.isNotEmpty(value) && value.toString().equalsIgnoreCase(role) && itemSource.getDouble() != null && itemSource.getDouble() != 0) {
                        source.put(OriginPriceColumn, itemSource.getName());
                        return;
                    }
                }
            }
        } else {
            if (billPricePlan != null && (billPricePlan.getValue() != null)) {
                String role = billPricePlan.getValue().toString();
                for (SelectItem itemSource : list) {
                    Object value = itemSource.getData("name");
                    if (StringUtil.isNotEmpty(value) && value.toString().equalsIgnoreCase(role) && itemSource.getDouble() != null && itemSource.getDouble() != 0) {
                        source.put(OriginPriceColumn, itemSource.getName());
                        return;
                    }
                }
            }
        }
        // Reached when there is no order, no plan value or no non-zero match. This includes an
        // empty price list.
        source.put(OriginPriceColumn, "0");
    }
    //endregion
}
