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
 * 商品选择Activity
 */
public class GoodSelectActivity extends AppCompatActivity {
    private AlertDialog normalDialog;       //弹窗容器
    private View searchSelectView;          //搜索条件View
    private Control detailedGood;           //明细商品Model控件（实际为普通Text形式）
    private Control detailedProduce;       //明细商品生产日期按钮控件
    private Control detailedEffective;     //明细商品有效日期按钮控件
    private Control detailedAllocationStore;//明细商品分配仓库
    private Control detailedBatch;          //明细商品批次
    private AppGood good;                   //明细商品类对象


    private EditText searchEdit;                    //搜索EditText
    private ImageButton searchSelectButton;         //搜索条件按钮
    private LinearLayout goodLayout;                //明细商品布局

    private RecyclerView searchTypeSelectRecycle;   //搜索类型条件
    private SupListViewItem selectGoodItem;

    private Control billAllocationStore;            //主单分配仓库
    private String billId = "";         //单据ID
    private String billName = "";       //单据名称
    private Long apiId;                 //搜索接口
    private Long controlType = 1L;      //控件类型
    private List<BillItem> detailedConfig;    //明细配置
    private List<BillItem> formulaList;       //计算列
    private List<BillItem> apiConfig;         //搜索条件配置

    private List<AppGoodCondition> searchData;  //搜索条件数据
    private List<AppGoodCondition> masterList;         //主单搜索条件
    private List<Long> ConditionIds;       //所选搜索条件
    private List<Control> masterControls;       //主单控件列表
    private List<Control> detailedControls;    //明细控件列表
    private Map<String, Control> supDetailedIndex;      //上级选项索引
    private View goodView;                      //商品选择界面
    OnInfoDataListener infoDataListener;
    private View.OnClickListener okBtnClickListener;
    private View.OnClickListener resetBtnClickListener;

    private SqliteDBManager sqliteDBManager;

    /**
     * 显示商品选择界面
     */
    private void showGoodView() {
        createGoodView();
        AppUtil.setUI(GoodSelectActivity.this, context -> {
            try {
                Map map = selectGoodItem.getDataSourceMap();
                if (detailedGood != null) {
                    // The good's own control is hidden. Its text is used as the dialog title
                    // instead.
                    detailedGood.getView().setVisibility(View.GONE);
                }

                if (detailedBatch != null) {
                    isBatch(map);
                }

                if (detailedProduce != null) {
                    if (!isProduce(map)) {
                        detailedProduce.getView().setVisibility(View.GONE);
                    } else {
                        detailedProduce.getView().setVisibility(View.VISIBLE);
                    }
                }

                if (detailedEffective != null) {
                    if (!isEffective(map)) {
                        detailedEffective.getView().setVisibility(View.GONE);
                    } else {
                        detailedEffective.getView().setVisibility(View.VISIBLE);
                    }
                }
                String goodTitle = "";
                if (detailedGood != null) {
                    goodTitle = String.valueOf(map.get(detailedGood.getTextColumn()));
                    // String.valueOf turns a missing key into "null". In that case the key is
                    // retried after underlineToCamel. The fallback can still yield "null".
                    if (StringUtil.isEmpty(goodTitle) || goodTitle.equalsIgnoreCase("null")) {
                        goodTitle = String.valueOf(map.get(StringUtil.underlineToCamel(detailedGood.getTextColumn(), "_")));
                    }
                }
                TextView textViewTitle = goodView.findViewById(R.id.title_billgood);
                textViewTitle.setText(goodTitle);
                normalDialog.show();

                // Focus moves into the detailed controls only after the dialog is shown.
                ControlUtil.goNextFocus(GoodSelectActivity.this, detailedControls, null);
            } catch (Exception e) {
                AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.ShowGoodViewFailure), e);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        try {
            List<DetailedControl> dcs = CacheUtil.getDetailedControl(billId);
            if (dcs != null && dcs.size() > 0) {
                for (DetailedControl dc : dcs) {
                    BillItem<DetailedControl> detailed = BillItem.createBill(dc);
                    detailedConfig.add(detailed);
                    if (dc.getTypeId() != null) {
                        // Formula columns are those with type 3 and a non-empty formula. The
                        // contains check keeps one entry per item, as far as BillItem equality
                        // allows.
                        if (dc.getTypeId() == 3 && StringUtil.isNotEmpty(dc.getFormula()) && !formulaList.contains(detailed)) {
                            formulaList.add(detailed);
                        }
                    }
                    // Items without a control type stay in detailedConfig and formulaList but get
                    // no view and are not indexed.
                    if (StringUtil.isEmpty(detailed.getControlType())) continue;

                    // An unlisted control type keeps this plain Control. It has no item view but
                    // is still bound, given the list and indexed.
                    Control c = new Control();
                    switch (detailed.getControlType()) {
                        case "ControlCom":
                            c = new ControlCom(GoodSelectActivity.this, detailed, false);
                            ((ControlCom) c).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlDate":
                            c = new ControlDate(GoodSelectActivity.this, detailed, false);
                            c.createItemView(goodLayout);
                            break;
                        case "ControlSelect":
                            c = new ControlSelect(GoodSelectActivity.this, detailed, false);
                            ((ControlSelect) c).createItemView(goodLayout, billId, billName, infoDataListener);
                            break;
                        case "ControlText":
                            c = new ControlText(GoodSelectActivity.this, detailed, false);
                            c.createItemView(goodLayout);
                            break;
                        case "ControlEdit":
                            c = new ControlEdit(GoodSelectActivity.this, detailed, false);
                            c.createItemView(goodLayout);
                            break;
                        case "ControlPrice":
                            // When the JGZD role option is on (default false), the price is
                            // read-only. This must be set on the item before the control is built
                            // from it.
                            if(CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD,false)){
                                detailed.setReadOnly(true);
                            }
                            c = new ControlPrice(GoodSelectActivity.this, detailed, false);
                            c.createItemView(goodLayout);
                            break;
                        case "ControlComPrice":
                            if(CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD,false)){
                                detailed.setReadOnly(true);
                            }
                            c = new ControlComPrice(GoodSelectActivity.this, detailed, false);
                            ((ControlComPrice) c).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlComEdit":
                            c = new ControlComEdit(GoodSelectActivity.this, detailed, false);
                            ((ControlComEdit) c).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlGoodText":
                            c = new ControlGoodText(GoodSelectActivity.this, detailed, false);
                            c.createItemView(goodLayout);
                            break;
                    }
                    // Evaluated on each call, so a bill or detailed allocation store assigned
                    // after this point still counts.
                    c.setIHasAllocationStore(()->{
                               return billAllocationStore != null || detailedAllocationStore != null;
                            });
                    this.BindDetailedMarkControl(c);
                    c.setControls(detailedControls);
                    // Keyed by the camel-case column. A later control with the same column
                    // replaces the earlier one.
                    supDetailedIndex.put(StringUtil.underlineToCamel(c.getColumn(), "_"), c);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.InitControlFailure), e);
        }
    }

    /**
     * 清空明细控件数据
     */
    private void clearBillGood() {
        for (Control c : detailedControls) {
            c.clear();
        }
    }

    /**
     * 初始化搜索数据
     */
    private void initSearchData() {
        try {
            List<ApiControl> apiControls = CacheUtil.getApiControl(apiId);
            if (apiControls != null) {
                for (ApiControl apiControl : apiControls) {
                    BillItem<ApiControl> billItem = BillItem.createBill(apiControl);
                    apiConfig.add(billItem);
                }
            }

            for (BillItem billItem : apiConfig) {
                if (StringUtil.isEmpty(billItem.getControlType())) continue;
                AppGoodCondition aggc = new AppGoodCondition();
                aggc.setId(billItem.getId());
                // Spaces are stripped from the label. Every free-text condition matches with
                // "like".
                aggc.setLabel(billItem.getText().replace(" ", ""));
                aggc.setColumn(billItem.getName());
                aggc.setSymbol("like");
                searchData.add(aggc);
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.InitSearchDataFailure), e);
        }
    }

    /**
     * 初始化主单搜索条件
     */
    private void initMasterData() {
        try {
            // Needs good and its id to be set. Otherwise the error is caught here and masterList
            // stays as it was.
            List<AppGoodCondition> appGoodConditions = CacheUtil.getAppGoodCondition(good.getId().toString());
            if (appGoodConditions != null && appGoodConditions.size() > 0) {
                for (AppGoodCondition condition : appGoodConditions) {
                    Long type = condition.getType();
                    // Only conditions of type 1 are kept, and a null type counts as 1.
                    // getMasterParameter applies the same rule again.
                    if (type == null || type == 1L) {
                        masterList.add(condition);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.InitSearchDataFailure), e);
        }
    }

    /**
     * 获取搜索参数集合
     */
    private List<SearchParameter> getSearchParameter() {
        List<SearchParameter> searchParameters = new ArrayList<>();
        try {
            if (searchData != null && searchData.size() > 0) {
                List<SearchParameter> categoryParameters = new ArrayList<>();
                for (AppGoodCondition select : searchData) {
                    // A condition adds a parameter only when it is ticked and the search box is
                    // not empty.
                    if (ConditionIds.contains(select.getId()) && StringUtil.isNotEmpty(searchEdit.getText().toString())) {
                        SearchParameter temp = new SearchParameter(select.getColumn(), "like", searchEdit.getText().toString());
                        categoryParameters.add(temp);
                    }
                }
                // The "or" group is added whenever searchData has entries, even with no sub-items,
                // for example when the search text is empty.
                SearchParameter searchParameter = new SearchParameter();
                searchParameter.setSymbol("or");
                searchParameter.addItems(categoryParameters);
                searchParameters.add(searchParameter);
            }
            SearchParameter masterSearchParameter = getMasterParameter();
            // The master "and" group is added only when it has at least one sub-item.
            // getMasterParameter returns null after an error.
            if(masterSearchParameter!=null&&masterSearchParameter.getSubItems()!=null&&masterSearchParameter.getSubItems().size()>0){
                searchParameters.add(masterSearchParameter);
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetSearchParameterFailure), e);
        }
        return searchParameters;
    }

    /**
     * 获取主单搜索参数（各条件以and连接）
     */
    private SearchParameter getMasterParameter() {
        try {
            List<SearchParameter> searchParameters = new ArrayList<>();

            if (masterList != null && masterList.size() > 0) {
                for (AppGoodCondition select : masterList) {
                    Long type = select.getType();
                    if (type == null) {
                        type = 1L;
                    }

                    if (type == 1) {
                        String symbol = select.getSymbol();
                        List<AppGoodConditionDetailed> detailedList = CacheUtil.getAppGoodConditionDetailed(select.getId().toString());
                        for (AppGoodConditionDetailed detailed : detailedList) {
                            // The outer condition's type has already been checked, so the variable
                            // is reused for each detailed rule. A null rule type also counts as 1.
                            type = detailed.getType();
                            if (type == null) {
                                type = 1L;
                            }
                            String jmKey = detailed.getRules();

                            switch (type.toString()) {
                                case "1":
                                    for (Control control : masterControls) {
                                        String column = control.getColumn();
                                        // The first master control whose column equals the rule
                                        // key supplies the value. A null column or value lands in
                                        // the catch, and then the whole master group is returned
                                        // as null.
                                        if (column.equals(jmKey)) {
                                            searchParameters.add(new SearchParameter(detailed.getBarcodeColumn(), symbol, control.getValue().toString()));
                                            break;
                                        }
                                    }
                                    break;
                                case "2":
                                    String funId = detailed.getFunId();
                                    // A type 2 rule applies only when the current billId equals
                                    // one of the comma-separated ids exactly. Nothing is trimmed,
                                    // so "1, 2" does not match "2". An id listed twice adds the
                                    // parameter twice.
                                    String[] funIds = funId.split(",");

                                    for (String fId : funIds) {
                                        if (fId.equals(billId)) {
                                            for (Control control : masterControls) {
                                                String column = control.getColumn();
                                                if (column.equals(jmKey)) {
                                                    detailed.setValue(control.getValue().toString());
                                                    searchParameters.add(new SearchParameter(detailed.getBarcodeColumn(), symbol, control.getValue().toString()));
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
            }
            SearchParameter searchParameter = new SearchParameter();
            searchParameter.setSymbol("and");
            searchParameter.addItems(searchParameters);
            return searchParameter;
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetSearchParameterFailure), e);
        }
        return null;
    }

    /**
     * 更新搜索条件数据
     */
    private void UpdateSearchSelectData() {
        if (sqliteDBManager != null) {
            if (ConditionIds.size() == 0) {
                // When every condition is unticked, the first one is ticked again so the stored
                // selection is never empty. This needs searchData to hold at least one entry.
                ConditionIds.add(searchData.get(0).getId());
            }
            sqliteDBManager.update("Search", JsonUtil.toJson(ConditionIds));
        }
    }

    /**
     * 给RecycleView添加分隔线
     */
    private void addViewDivider(RecyclerView recyclerView, int intDP, int resId) {
        try {
            RecycleViewDivider divider = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, DensityUtil.dipToPx(this, intDP), getResources().getColor(resId));
            // No divider is drawn after the last row.
            divider.setDrawLastItem(false);
            recyclerView.addItemDecoration(divider);
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.AddViewDividerFailure), e);
        }
    }

    /**
     * 获取View下部的高度之和（用于计算下拉框弹窗的高度）
     */
    private int getMoveHeight(View view) {
        int MoveHeight = 0;
        try {
            if (view != null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Screen Y of the top edge plus height plus both paddings. Example: top 300,
                // height 100, padding 8 and 8 gives 416. The result stays 0 when the view is null
                // or the lookup throws.
                MoveHeight = location[1] + view.getHeight() + view.getPaddingBottom() + view.getPaddingTop();
            } else {
                AppUtil.Toast(GoodSelectActivity.this, "", "指定的View为空");
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.GetMoveHeightFailure), e);
        }
        return MoveHeight;
    }

    /**
     * 显示下拉框列表到屏幕最前端
     */
    private void AddSelectView(String viewTag, View selectView, View aimControl, boolean isbottom) {
        try {
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            // The tag check keeps the same overlay from being added twice.
            if (decorView.findViewWithTag(viewTag) == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.TOP;
                if (isbottom) {
                    // Below the target: the top margin is the target's bottom edge plus a 2dp gap.
                    // Example: top 300px, height 100px, no padding gives 400px plus 2dp.
                    params.setMargins(0, getMoveHeight(aimControl) + DensityUtil.dipToPx(this, 2.0F), 0, 0);
                } else {
                    // Above the target: the bottom margin is the decor height minus the target's
                    // top edge on screen. Example: decor 1920px, target top 300px, height 100px,
                    // no padding gives 1920 - (400 - 100) = 1620, so the overlay ends at y = 300.
                    params.setMargins(0, 0, 0, decorView.getMeasuredHeight() - (getMoveHeight(aimControl) - aimControl.getMeasuredHeight()));
                }
                decorView.addView(selectView, params);
                // Hides the soft keyboard so it does not cover the overlay that was just added.
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    ((InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.AddSelectViewFailure), e);
        }
    }

    /**
     * 隐藏下拉框列表
     */
    private void RemoveSelectView(View selectView) {
        try {
            if (selectView != null && selectView.getParent() != null) {
                ViewGroup parent = (ViewGroup) selectView.getParent();
                // Works whatever the parent is. A view that is already detached is ignored.
                parent.removeView(selectView);
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.RemoveSelectViewFailure), e);
        }
    }

    /**
     * 展示选择视图
     */
    private void showSelectView() {
        try {
            if (searchData == null || searchData.size() == 0) {
                return;
            }
            // View, adapter and default selection are built once. Later calls only refresh and
            // re-attach, so the user's ticks are not reset.
            if (searchSelectView == null) {
                searchSelectView = LayoutInflater.from(GoodSelectActivity.this).inflate(R.layout.search_select_condition_view, null);
                searchSelectView.setTag("SearchSelectView");
                searchTypeSelectRecycle = searchSelectView.findViewById(R.id.list_condition_type);
                searchTypeSelectRecycle.setLayoutManager(new LinearLayoutManager(GoodSelectActivity.this, LinearLayoutManager.VERTICAL, false));
                addViewDivider(searchTypeSelectRecycle, 1, R.color.draw_listview_line);
                Button btnConfirm = searchSelectView.findViewById(R.id.btn_confirm);
                Button btnReset = searchSelectView.findViewById(R.id.btn_reset);
                btnConfirm.setOnClickListener(okBtnClickListener);
                btnReset.setOnClickListener(resetBtnClickListener);

                ConditionIds.clear();
                for (AppGoodCondition select : searchData) {
                    ConditionIds.add(select.getId());
                }
                if (sqliteDBManager != null) {
                    SqliteUnit sq = sqliteDBManager.findDate("Search");
                    if (sq != null) {
                        List<Long> dbId = JsonUtil.toObject(sq.getJsonValue(), new TypeToken<List<Long>>() {
                        });
                        if (dbId != null && dbId.size() > 0) {
                            // A non-empty saved list replaces the default of all conditions
                            // ticked. An empty or unreadable list keeps every condition ticked.
                            // From here on the adapter's adds and removes act on the saved list
                            // object.
                            ConditionIds = dbId;
                        }
                    } else {
                        // The default is written only when no "Search" row exists yet, so the
                        // later update in UpdateSearchSelectData has a row to change.
                        sqliteDBManager.insert("Search", JsonUtil.toJson(ConditionIds));
                    }
                }

                BaseRecyclerAdapter searchTypeSelectAdapter = new BaseRecyclerAdapter<AppGoodCondition>(GoodSelectActivity.this, searchData, R.layout.list_item_search_select_condition,
                        (int typePosition, View childView) -> {
                            if (!ConditionIds.contains(searchData.get(typePosition).getId())) {
                                ConditionIds.add(searchData.get(typePosition).getId());
                                ImageView imageSelect = childView.findViewById(R.id.image_dagou);
                                imageSelect.setVisibility(View.VISIBLE);
                            } else {
                                // Removes by value (a Long id), not by index.
                                ConditionIds.remove(searchData.get(typePosition).getId());
                                ImageView imageSelect = childView.findViewById(R.id.image_dagou);
                                imageSelect.setVisibility(View.INVISIBLE);
                            }
                            if (searchTypeSelectRecycle.getAdapter() != null) {
                                // The full refresh rebinds every row from ConditionIds, so the
                                // icon set just above is redrawn from the same state.
                                searchTypeSelectRecycle.getAdapter().notifyDataSetChanged();
                            }
                        }) {

                    @Override
                    public void bindHolder(BaseRecyclerAdapter.ViewHolder holder, AppGoodCondition item, int position) {
                        TextView lblName = (TextView) holder.getView(R.id.txt_label);
                        lblName.setText(item.getLabel());

                        if (ConditionIds.contains(item.getId())) {
                            View imageSelect = holder.getView(R.id.image_dagou);
                            imageSelect.setVisibility(View.VISIBLE);
                        } else {
                            View imageSelect = holder.getView(R.id.image_dagou);
                            imageSelect.setVisibility(View.INVISIBLE);
                        }
                    }
                };
                searchTypeSelectRecycle.setAdapter(searchTypeSelectAdapter);
                AddSelectView("SearchSelectView", searchSelectView, searchSelectButton, true);
            } else {
                // Re-attach only while detached. AddSelectView also skips when a view with the
                // same tag is already in the decor view.
                if (searchSelectView.getParent() == null) {
                    searchTypeSelectRecycle.getAdapter().notifyDataSetChanged();
                    AddSelectView("SearchSelectView", searchSelectView, searchSelectButton, true);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(GoodSelectActivity.this, getTAG() + getString(R.string.ShowSelectViewFailure), e);
        }
    }


}
