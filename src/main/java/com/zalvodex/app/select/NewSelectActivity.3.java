package com.zalvodex.app.select;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvodex.app.Divider.RecycleViewDivider;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlGoodText;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.ApiControl;
import com.zalvodex.app.core.form.AppGood;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.zalvodex.app.core.form.AppGoodConditionDetailed;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.form.SearchParameter;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.ControlUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.OptionRoleEnum;
import com.google.gson.reflect.TypeToken;
import com.oreooo.library.ListBase.BaseRecyclerAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen for picking goods for a bill. It builds detail controls from the cached per-bill
 * configuration, builds search conditions from the API configuration, and shows the chosen good's
 * details in a dialog.
 */
public class NewSelectActivity extends AppCompatActivity {

    private String billId = "";
    private String billName = "";
    private AppGood good;//当前 产品单据通用信息 + 临时存储的其它扩展信息
    private Long apiId;
    private Long controlType = 1L;

    private SupListViewItem  selectGoodItem;

    private List<BillItem> detailedConfig;
    private List<BillItem> formulaList;
    private List<BillItem> apiConfig;
    private List<AppGoodCondition> searchData;
    private List<Long> ConditionIds;

    private List<Control> masterControls;
    private List<Control> detailedControls;
    private Map<String,Control> supDetailedIndex;
    OnInfoDataListener infoDataListener;
    private List<AppGoodCondition> masterList;//过滤参数

    private void createGoodView(){
        try {
            // The dialog is built only once and then reused. It cannot be cancelled by tapping
            // outside, so the user must close it through its own controls.
            if (normalDialog == null) {
                AlertDialog.Builder normalDialogBuilder = new AlertDialog.Builder(this);
                normalDialogBuilder.setCancelable(false);
                AppUtil.setUI(this, context -> {
                    // The dialog is assigned inside the UI callback, so normalDialog can still be
                    // null right after createGoodView returns if that callback has not run yet.
                    normalDialog = normalDialogBuilder.setView(goodView).create();
                });
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.CreateGoodViewFailure), ex);
        }
    }

    private void showGoodView() {
        createGoodView();
        AppUtil.setUI(this, context -> {
            try {
                // selectGoodItem must already hold the chosen row, because every visibility check
                // below reads from its data map.
                Map selectMap = (Map) selectGoodItem.getDataSourceMap();

                if (detailedGood != null) {
                    // The good control is always hidden. Its text is shown as the dialog title
                    // instead.
                    detailedGood.getView().setVisibility(View.GONE);
                }

                if (detailedBatch != null) {
                    isBatch(selectMap);
                }
                if (detailedProduce != null) {
                    if (!isProduce(selectMap)) {
                        detailedProduce.getView().setVisibility(View.GONE);
                    } else {
                        detailedProduce.getView().setVisibility(View.VISIBLE);
                    }
                }
                if (detailedEffective != null) {
                    if (!isEffective(selectMap)) {
                        detailedEffective.getView().setVisibility(View.GONE);
                    } else {
                        detailedEffective.getView().setVisibility(View.VISIBLE);
                    }
                }
                String billGoodName = "";
                if (detailedGood != null) {
                    billGoodName = String.valueOf(selectMap.get(detailedGood.getTextColumn()));
                    // String.valueOf turns a missing key into the text "null". In that case the
                    // lookup is retried with the underlineToCamel form of the column, so either
                    // key style in the data map works.
                    if (StringUtil.isEmpty(billGoodName) || billGoodName.equalsIgnoreCase("null")) {
                        billGoodName = String.valueOf(selectMap.get(StringUtil.underlineToCamel(detailedGood.getTextColumn(), "_")));
                    }
                }

                ((TextView) goodView.findViewById(R.id.title_billgood)).setText(billGoodName);
                // Show the dialog before moving focus, so the focus lands on a visible detail
                // control.
                normalDialog.show();
                ControlUtil.goNextFocus(this, detailedControls, null);

            } catch (Exception ex) {
                AppUtil.Toast(this, getTAG() + getString(R.string.ShowGoodViewFailure), ex);
            }
        });

    }

    private void initControl() {
        try {
            List<DetailedControl> list = CacheUtil.getDetailedControl(billId);//当前客户当前单据的控件配置
            if (list != null && list.size() > 0) {
                for (DetailedControl item : list) {
                    BillItem detailedBillItem = BillItem.createBill(item);
                    detailedConfig.add(detailedBillItem);

                    // Type 3 items with a formula are calculated fields. They are collected once
                    // so the formula list holds no duplicates.
                    if (null != item.getTypeId() && item.getTypeId() == 3 && StringUtil.isNotEmpty(item.getFormula())) {
                        //计算控件
                        if (!formulaList.contains(detailedBillItem)) {
                            formulaList.add(detailedBillItem);
                        }
                    }
                    // Items without a control type stay in detailedConfig and formulaList but get
                    // no control.
                    if (StringUtil.isEmpty(detailedBillItem.getControlType()))
                        continue;
                    // A control type not listed below keeps this plain Control. No item view is
                    // created for it, but it is still bound and indexed like the others.
                    Control control = new Control();
                    switch (detailedBillItem.getControlType()) {
                        case "ControlEdit":
                            control = new ControlEdit(this, detailedBillItem, false);
                            control.createItemView(goodLayout);
                            break;
                        case "ControlText":
                            control = new ControlText(this, detailedBillItem, false);
                            control.createItemView(goodLayout);
                            break;
                        case "ControlDate":
                            control = new ControlDate(this, detailedBillItem, false);
                            control.createItemView(goodLayout);
                            break;
                        case "ControlCom":
                            control = new ControlCom(this, detailedBillItem, false);
                            ((ControlCom) control).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlComEdit":
                            control = new ControlComEdit(this, detailedBillItem, false);
                            ((ControlComEdit) control).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlSelect":
                            control = new ControlSelect(this, detailedBillItem, false);
                            ((ControlSelect) control).createItemView(goodLayout, billId, billName, infoDataListener);
                            break;
                        case "ControlPrice":
                            // The read-only flag must be set before the control is constructed
                            // from the item, so the price control picks it up.
                            if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD)) {
                                detailedBillItem.setReadOnly(true);//只读
                            }
                            control = new ControlPrice(this, detailedBillItem, false);
                            control.createItemView(goodLayout);
                            break;
                        case "ControlComPrice":
                            if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD)) {
                                detailedBillItem.setReadOnly(true);//只读
                            }
                            control = new ControlComPrice(this, detailedBillItem, false);
                            ((ControlComPrice) control).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlGoodText":
                            control = new ControlGoodText(this, detailedBillItem, false);
                            control.createItemView(goodLayout);
                            break;
                    }
                    // The lambda reads both allocation store fields when it is called, not when it
                    // is created, so controls bound later still count.
                    control.setIHasAllocationStore(() -> {
                        return billAllocationStore != null || detailedAllocationStore != null ? true : false;
                    });
                    BindDetailedMarkControl(control);
                    control.setControls(detailedControls);
                    // The index is keyed by the camel form of the column. A later control with the
                    // same column replaces the earlier entry.
                    supDetailedIndex.put(StringUtil.underlineToCamel(control.getColumn(), "_"), control);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), ex);
        }
    }

    //清空个体信息
    private void clearBillGood() {
        for (Control control : detailedControls) {
            control.clear();
        }
    }


    //获取搜索配置项
    private void initSearchData() {
        try {
            // apiConfig and searchData only ever grow, so calling this twice duplicates every
            // condition.
            List<ApiControl> list = CacheUtil.getApiControl(this.apiId);//API所有配置的条件项
            if (list != null) {
                for (ApiControl item : list) {
                    BillItem billItem =BillItem.createBill(item);
                    apiConfig.add(billItem);
                }
            }
            for (BillItem item : apiConfig) {
                if(StringUtil.isEmpty(item.getControlType()))
                    continue;
                AppGoodCondition goodCondition = new AppGoodCondition();
                goodCondition.setId(item.getId());
                // Spaces are stripped from the label shown in the condition picker.
                goodCondition.setLabel(item.getText().replace(" ", ""));
                goodCondition.setColumn(item.getName());
                // Every search condition matches with "like" on its column.
                goodCondition.setSymbol("like");
                searchData.add(goodCondition);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitSearchDataFailure), ex);
        }

    }

    private void initMasterData() {
        try {
            List<AppGoodCondition> list = CacheUtil.getAppGoodCondition(good.getId().toString());
            if (list != null && list.size() > 0) {
                for (AppGoodCondition item : list) {
                    Long type = item.getType();
                    // A missing type counts as type 1. Only type 1 conditions are kept as master
                    // filters.
                    if (type == null || type == 1) {
                        masterList.add(item);
                    }

                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitSearchDataFailure), ex);
        }
    }

    //获取搜索参数
    private List<SearchParameter> getSearchParameter() {
        List<SearchParameter> valueList = new ArrayList<>();
        try {
            if (searchData != null && searchData.size() > 0) {
                List<SearchParameter> searchList = new ArrayList<>();
                for (AppGoodCondition item : searchData) {
                    // The typed text is added once for each selected condition column. These
                    // entries are joined by "or", so a row matching any selected column is found.
                    if (ConditionIds.contains(item.getId())) {
                        if (StringUtil.isNotEmpty(this.searchEdit.getText().toString())) {
                            searchList.add(new SearchParameter(item.getColumn(), "like", this.searchEdit.getText().toString()));
                        }
                    }
                }
                // Whenever searchData is non-empty, the "or" group is always added, even when the
                // text is empty and the group has no items.
                SearchParameter searchParameter = new SearchParameter();
                searchParameter.setSymbol("or");
                searchParameter.addItems(searchList);
                valueList.add(searchParameter);
            }
            SearchParameter masterParameter = getMasterParameter();
            // The master "and" group is added only when at least one filter was produced.
            if (null != masterParameter && null != masterParameter.getSubItems() && masterParameter.getSubItems().size() > 0) {
                valueList.add(masterParameter);
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSearchParameterFailure), ex);
        }

        return valueList;
    }

    //获取过滤参数
    private SearchParameter getMasterParameter() {
        SearchParameter searchParameter = null;
        try {
            List<SearchParameter> paramterList = new ArrayList<>();
            if (masterList != null && masterList.size() > 0) {
                for (AppGoodCondition goodCondition : masterList) {
                    Long type = goodCondition.getType();
                    if (type == null) {
                        type = 1L;
                    }
                    // masterList already holds only type 1 entries. This check repeats the same
                    // rule, again treating null as 1.
                    if (type != 1) continue;
                    String symbol = goodCondition.getSymbol();
                    List<AppGoodConditionDetailed> goodConditionList = CacheUtil.getAppGoodConditionDetailed(goodCondition.getId().toString());
                    for (AppGoodConditionDetailed goodConditionDetailed : goodConditionList) {
                        type = goodConditionDetailed.getType();
                        if (type == null) {
                            type = 1L;
                        }
                        String rules = goodConditionDetailed.getRules();
                        String funId = goodConditionDetailed.getFunId();
                        switch (type.toString()) {
                            // Type 1 filters on every bill. The first master control whose column
                            // equals the rule supplies the value.
                            case "1"://直接过滤
                                for (Control control : masterControls) {
                                    if (control.getColumn().equals(rules)) {
                                        paramterList.add(new SearchParameter(goodConditionDetailed.getBarcodeColumn(), symbol, control.getValue().toString()));
                                        break;
                                    }
                                }
                                break;
                            case "2":
                                // 仅对 funId 中列出的单据生效
                                for (String id : funId.split(",")) {
                                    if (id.equals(billId)) {
                                        for (Control control : masterControls) {
                                            if (control.getColumn().equals(rules)) {
                                                goodConditionDetailed.setValue(control.getValue().toString());
                                                paramterList.add(new SearchParameter(goodConditionDetailed.getBarcodeColumn(), symbol, control.getValue().toString()));
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                    }

                }
            }
            // The result is never null unless an exception occurs. It may be an "and" group with
            // no items.
            searchParameter = new SearchParameter();
            searchParameter.setSymbol("and");
            searchParameter.addItems(paramterList);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetSearchParameterFailure), ex);
        }
        return searchParameter;

    }

    private LinearLayout goodLayout;
    private ImageButton searchSelectButton;
    private RecyclerView searchTypeSelectRecycle;
    private EditText searchEdit;
    private AlertDialog normalDialog;
    private View goodView;
    private SqliteDBManager sqliteDBManager;
    private View searchSelectView;
    private Control billAllocationStore;//单据级
    private Control detailedAllocationStore;//详情级
    private Control detailedGood, detailedBatch, detailedProduce, detailedEffective;

    private void UpdateSearchSelectData() {
        if (sqliteDBManager != null) {
            // At least one condition is always stored. If the user deselected all of them, the
            // first search condition is selected again, which requires searchData to be non-empty.
            if (ConditionIds.size() == 0) {
                ConditionIds.add(searchData.get(0).getId());
            }
            // The selection is saved as a JSON list of condition ids under the key "Search".
            sqliteDBManager.update("Search", JsonUtil.toJson(ConditionIds));
        }
    }

    private View.OnClickListener okBtnClickListener;
    private View.OnClickListener resetBtnClickListener;

    private void addViewDivider(RecyclerView recycler, int dp, int mColorId) {
        try {
            RecycleViewDivider RecycleViewDivider = new RecycleViewDivider(this, RecyclerView.VERTICAL, DensityUtil.dipToPx(this, dp), getResources().getColor(mColorId));
            RecycleViewDivider.setDrawLastItem(false);
            recycler.addItemDecoration(RecycleViewDivider);
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddViewDividerFailure), ex);
        }

    }

    /**
     * Returns the on-screen y of the view's bottom edge plus both paddings. For example, top 100,
     * height 48 and paddings of 8 and 8 give 164. It returns 0 for a null view.
     */
    private int getMoveHeight(View view) {
        int paintHeight = 0;
        try {
            if (null != view) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                paintHeight = location[1] + view.getHeight() + view.getPaddingBottom() + view.getPaddingTop();
            } else {
                AppUtil.Toast(this, "", "指定的View为空");
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetMoveHeightFailure), ex);
        }

        return paintHeight;
    }

    private void AddSelectView(String tag, View selectView, View showAsDropDownView, boolean isEditText) {
        try {
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            View rootView = decorView.findViewWithTag(tag);
            // The tag lookup keeps the same overlay from being added twice.
            if (rootView == null) {
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//全屏显示
                param.gravity = Gravity.TOP;
                if (isEditText) {
                    // For the edit-text case, the overlay starts 2dp below the anchor and fills
                    // the rest of the screen.
                    param.setMargins(0, getMoveHeight(showAsDropDownView) + DensityUtil.dipToPx(this, 2), 0, 0);
                } else {
                    // Otherwise the overlay ends above the anchor. For example, decor height 1920,
                    // move height 164 and anchor height 48 give a bottom margin of 1920 - 116 =
                    // 1804.
                    param.setMargins(0, 0, 0, decorView.getMeasuredHeight() - (getMoveHeight(showAsDropDownView) - showAsDropDownView.getMeasuredHeight()));
                }
                decorView.addView(selectView, param);
                // Hide the soft keyboard so it does not cover the newly added overlay.
                View focusInput = this.getCurrentFocus();
                if (focusInput != null) {
                    InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(focusInput.getWindowToken(), 0);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddSelectViewFailure), ex);
        }
    }

    private void RemoveSelectView(View selectView) {
        try {
            if (selectView != null) {
                // Nothing happens when the view is not attached, so calling this repeatedly is
                // harmless.
                if (selectView.getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) selectView.getParent();
                    viewGroup.removeView(selectView);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RemoveSelectViewFailure), ex);
        }
    }

    //显示搜索条件选择层
    private void showSelectView() {
        try {
            // Without any search conditions there is nothing to choose, so no overlay is shown.
            if (searchData == null || searchData.size() == 0) return;
            if (searchSelectView == null) {
                searchSelectView = LayoutInflater.from(this).inflate(R.layout.search_select_condition_view, null);
                searchSelectView.setTag("SearchSelectView");
                searchTypeSelectRecycle = (RecyclerView) searchSelectView.findViewById(R.id.list_condition_type);
                searchTypeSelectRecycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                addViewDivider(searchTypeSelectRecycle, 1, R.color.draw_listview_line);
                Button btnOk = (Button) searchSelectView.findViewById(R.id.btn_confirm);
                Button btnReset = (Button) searchSelectView.findViewById(R.id.btn_reset);
                btnOk.setOnClickListener(okBtnClickListener);
                btnReset.setOnClickListener(resetBtnClickListener);
                // By default every condition is selected. A stored non-empty list replaces this
                // default. If nothing is stored yet, the default is saved.
                ConditionIds.clear();
                for (AppGoodCondition goodCondition : searchData) {
                    ConditionIds.add(goodCondition.getId());
                }
                if (sqliteDBManager != null) {
                    SqliteUnit unit = sqliteDBManager.findDate("Search");
                    if (unit != null) {
                        List<Long> list = JsonUtil.toObject(unit.getJsonValue(), new TypeToken<List<Long>>() {
                        });
                        if (list != null && list.size() > 0) {
                            // The stored ids are used as they are, including ids no longer present
                            // in searchData.
                            ConditionIds = list;
                        }
                    } else {
                        sqliteDBManager.insert("Search", JsonUtil.toJson(ConditionIds));
                    }
                }
                BaseRecyclerAdapter<AppGoodCondition> recyclerAdapter = new BaseRecyclerAdapter<AppGoodCondition>(this, searchData, R.layout.list_item_search_select_condition, (typePosition, data) -> {
                    // Tapping a row toggles its id in ConditionIds and updates the check mark at
                    // once, and then the whole list is redrawn.
                    if (!ConditionIds.contains(searchData.get(typePosition).getId())) {
                        ConditionIds.add(searchData.get(typePosition).getId());
                        ((ImageView) data.findViewById(R.id.image_dagou)).setVisibility(View.VISIBLE);
                    } else {
                        ConditionIds.remove(searchData.get(typePosition).getId());
                        ((ImageView) data.findViewById(R.id.image_dagou)).setVisibility(View.INVISIBLE);
                    }
                    if (searchTypeSelectRecycle.getAdapter() != null) {
                        searchTypeSelectRecycle.getAdapter().notifyDataSetChanged();
                    }
                }) {
                    @Override
                    public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, AppGoodCondition data, int position) {
                        ((TextView) holder.getView(R.id.txt_label)).setText(data.getLabel());
                        // The check mark state always comes from ConditionIds, so recycled rows
                        // show the current selection.
                        if (ConditionIds.contains(data.getId())) {
                            holder.getView(R.id.image_dagou).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.image_dagou).setVisibility(View.INVISIBLE);
                        }
                    }
                };
                searchTypeSelectRecycle.setAdapter(recyclerAdapter);
                AddSelectView("SearchSelectView", searchSelectView, searchSelectButton, true);
            } else {
                // The view is built once and reused. It is reattached only when detached, with its
                // rows refreshed to match ConditionIds.
                if (searchSelectView.getParent() == null) {
                    searchTypeSelectRecycle.getAdapter().notifyDataSetChanged();
                    AddSelectView("SearchSelectView", searchSelectView, searchSelectButton, true);
                }
            }
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.ShowSelectViewFailure), ex);
        }
    }

}
