package com.zalvodex.app.select;

import android.app.AlertDialog;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.OnSubItemKeyListener;
import com.zalvodex.app.controls.suplistview.OnSubItemValueChangeListener;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.form.AppGoodCondition;
import com.zalvodex.app.core.form.MultiClassItem;
import com.zalvodex.app.core.form.SqliteUnit;
import com.zalvodex.app.core.sqlite.SqliteDBManager;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.AppProjectEnum;
import com.zalvodex.app.enums.AppStates;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewSelectActivity extends AppCompatActivity {
    private RecyclerView ShopingCartRecycle;
    private ImageButton searchSelectButton;
    private ImageView clearBtn;
    private LinearLayout optionLayout;
    private Switch shipperSwitch;
    private LinearLayout contentLayout;
    private LinearLayout classLayout;
    private LinearLayout goodLayout;
    private RelativeLayout bootom_View;
    private TextView titleView;
    private View goodView;
    private EditText searchEdit;
    private View mShopingCartView;
    private SupListView supListView;
    private SupListViewAdapter supListViewAdapter;
    private TextView totalNum;
    private TextView red_tip;
    private ImageView shoping_cart;
    private ProgressBar loading;
    private ImageView overSign;
    private TextView failureTip;

    private Control detailedPrice;
    private MultiClassItem selectClass;
    private String billId = "";
    private String nameColumn = "";

    private String columns;
    private SqliteDBManager sqliteDBManager;
    private Integer searchResult;
    //对应控件的组件集合
    private Map<String, Map> controlContentMap;
    private List<AppGoodCondition> searchData;
    private List<Long> ConditionIds;
    private List<MultiClassItem> classList;
    private int typeNum;
    private Double qtyNum;
    private String statu;
    private List<SupListViewItem> SelectItem;
    private List<SupListViewItem> NotOverItem;
    private AlertDialog normalDialog;
    private SupListViewItem selectGoodItem;
    private String selectOriginPrice;
    private boolean isHadClass;
    private OnIListViewItemClickListener onIListViewItemClickListener;
    private OnSubItemKeyListener onSubItemKeyListener;
    private OnSubItemValueChangeListener onSubItemValueChangeListener;

    private void init() {
        try {
            initSearchData();
            initMasterData();
            try {
                sqliteDBManager = SqliteDBManager.getInstance(this);
                // The default condition is the first search entry, if any. A non-empty saved
                // "Search" list replaces it. When nothing is saved yet, the default is stored, so
                // searchData must be filled by initSearchData before this point.
                ConditionIds.clear();
                if (searchData.size() > 0) {
                    ConditionIds.add(searchData.get(0).getId());
                }
                if (sqliteDBManager != null) {
                    SqliteUnit unit = sqliteDBManager.findDate("Search");
                    if (unit != null) {
                        String jsonValue = unit.getJsonValue();
                        List<Long> list = new ArrayList<>();
                        if (StringUtil.isNotEmpty(jsonValue)) {
                            list = JsonUtil.toObject(jsonValue, new TypeToken<List<Long>>() {
                            });
                        }
                        // An empty or unparsable saved list keeps the default instead of leaving
                        // no condition.
                        if (list != null && list.size() > 0) {
                            ConditionIds = list;
                        }
                    } else {
                        sqliteDBManager.insert("Search", JsonUtil.toJson(ConditionIds));
                    }
                }
            } catch (Exception e) {
                // A storage failure is only reported. View setup continues with whatever
                // ConditionIds holds.
                AppUtil.Toast(this, getTAG() + getString(R.string.SqliteDBManagerFailure), e);
            }
            titleView = (TextView) findViewById(R.id.optiontitle_Title);
            ImageView backButton = (ImageView) findViewById(R.id.optiontitle_btnBack);

            optionLayout = (LinearLayout) findViewById(R.id.option_layout);
            searchSelectButton = (ImageButton) findViewById(R.id.new_select_button);
            searchEdit = (EditText) findViewById(R.id.txt_content);
            clearBtn = (ImageView) findViewById(R.id.clear_btn);
            contentLayout = (LinearLayout) findViewById(R.id.search_result_content);
            classLayout = (LinearLayout) findViewById(R.id.class_content);
            bootom_View = (RelativeLayout) findViewById(R.id.bottom_view);
            TextView confirmBtn = (TextView) findViewById(R.id.confirm_btn);
            totalNum = (TextView) findViewById(R.id.all_qty);
            red_tip = (TextView) findViewById(R.id.red_tip);
            shoping_cart = (ImageView) findViewById(R.id.shoping_cart);
            loading = (ProgressBar) findViewById(R.id.select_progress);
            overSign = (ImageView) findViewById(R.id.select_over);
            failureTip = (TextView) findViewById(R.id.select_failure);
            // SYV10 项目的 572-578 单据:添加供应商开关
            if (CacheUtil.getCurrentAppProject() != null && CacheUtil.getCurrentAppProject().getId().toString().equals(AppProjectEnum.SYV10.getProjectId()) && Integer.parseInt(billId) >= 572 && Integer.parseInt(billId) <= 578) {
                optionLayout.removeAllViews();
                shipperSwitch = new Switch(this);
                shipperSwitch.setThumbResource(R.drawable.min_thumb_change2);
                shipperSwitch.setTrackResource(R.drawable.min_track_change2);
                shipperSwitch.setText("供应商 ");
                shipperSwitch.setTextColor(getResources().getColor(R.color.white));
                optionLayout.addView(shipperSwitch);             //添加到布局
                // Toggling the supplier switch re-runs the search with the new option.
                shipperSwitch.setOnClickListener(v -> searchEvent());
            }
            // The offline title is shown only when the project supports offline mode and either
            // the app is not online or offline search is forced.
            if (CacheUtil.getCurrentAppProject() != null && CacheUtil.getCurrentAppProject().isHasOffLine() && (AppUtil.getAppState() != AppStates.OnLineing || AppUtil.isOffLineSearch())) {
                setTitle(true);
            } else {
                setTitle(false);
            }
            backButton.setOnClickListener(v -> onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            searchSelectButton.setOnClickListener(v -> {
                if (v instanceof ImageButton) {
                    showSelectView();
                }
            });
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String str = s.toString();
                        if (StringUtil.isNotEmpty(str)) {
                            clearBtn.setVisibility(View.VISIBLE);
                        } else {
                            clearBtn.setVisibility(View.GONE);
                        }
                        // 输入停止 555ms 后且内容未变才搜索
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (str.equals(searchEdit.getText().toString())) {
                                    searchEvent();
                                }
                            }
                        }, 555);
                    } catch (Exception e) {
                        AppUtil.Toast(NewSelectActivity.this, getTAG() + getString(R.string.SearchEditTextWatcherFailure), e);
                    }
                }
            });
            clearBtn.setOnClickListener(v -> searchEdit.setText(""));
            confirmBtn.setOnClickListener(v -> {
                try {
                    // The selection is handed back only when every selected item has finished
                    // loading. NotOverItem must be non-null whenever SelectItem has entries.
                    if (SelectItem != null && SelectItem.size() > 0 && NotOverItem.size() == 0) {
                        DeliverData.clear();
                        DeliverData.setSelectItems(SelectItem);
                        DeliverData.setControlSelects(controlContentMap);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } else if (SelectItem != null && SelectItem.size() > 0 && NotOverItem.size() > 0) {
                        boolean isExistIon = false;
                        boolean isExistFail = false;
                        StringBuilder sbIon = new StringBuilder();
                        StringBuilder sbFail = new StringBuilder();
                        for (SupListViewItem item : NotOverItem) {
                            String name = item.getData(nameColumn).toString();
                            // A non-null value in the statu column marks an item still loading. A
                            // null value marks one whose load failed, and the two groups get
                            // separate messages.
                            if (item.getData(statu) != null) {
                                isExistIon = true;
                                sbIon.append(name + "、");
                            } else {
                                isExistFail = true;
                                sbFail.append(name + "、");
                            }
                        }
                        if (isExistIon) {
                            // This drops the trailing "、" left by the loop, so "A、B、" becomes
                            // "A、B".
                            sbIon.deleteCharAt(sbIon.length() - 1);
                            AppUtil.Toast(this, "", ResUtil.getString(new String[]{"txt_get", "txt_goods"}) + "：" + sbIon.toString() + "的数据中,请稍等");
                        }
                        if (isExistFail) {
                            sbFail.deleteCharAt(sbFail.length() - 1);
                            AppUtil.Toast(this, ResUtil.getString(new String[]{"txt_get", "txt_goods"}) + "：", sbFail.toString() + "的数据失败,请尝试重选获取");
                        }
                    } else {
                        // With nothing selected, confirming behaves like the back key.
                        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    }
                } catch (Exception e) {
                    AppUtil.Toast(this, getTAG() + getString(R.string.ConfirmOnClickListenerFailure), e);
                }
            });
            shoping_cart.setOnClickListener(v -> {
                try {
                    // The cart button toggles: an attached cart view is removed, and otherwise it
                    // is shown. Nothing happens while the selection is empty.
                    if (SelectItem.size() > 0) {
                        if (mShopingCartView != null && mShopingCartView.getParent() != null) {
                            RemoveSelectView(mShopingCartView);
                            supListViewAdapter.notifyDataSetChanged();
                        } else {
                            showShopingCartView();
                        }
                    }
                } catch (Exception e) {
                    AppUtil.Toast(this, getTAG() + getString(R.string.ShopingCartOnClickListenerFailure), e);
                }
            });
            // The quantity is formatted with pattern "0", so 3 kinds totalling 12.0 show as "3"
            // and "12".
            totalNum.setText(getString(R.string.new_select_qty, String.valueOf(typeNum), StringUtil.DoubleFormat(qtyNum, "0")));
            initClassView();
            initSupListView();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitFailure), e);
        }
    }

    /**
     * classList is appended to and never cleared here, so this builds the fixed tree once per
     * list. The tree is "全部", then "电子产品" with two children pointing back to it through
     * originItem, then "其它".
     */
    private void initClassView() {
        try {
            if (isHadClass) {
                classLayout.setVisibility(View.VISIBLE);
            } else {
                classLayout.setVisibility(View.GONE);
            }
            classLayout.removeAllViews();
            MultiClassItem item1 = new MultiClassItem();
            item1.setId(0);
            item1.setName("全部");
            classList.add(item1);
            MultiClassItem item2 = new MultiClassItem();
            item2.setId(1);
            item2.setName("电子产品");
            List<MultiClassItem> mutilist = new ArrayList<>();
            MultiClassItem mutitem1 = new MultiClassItem();
            mutitem1.setName("计算机");
            mutitem1.setOriginItem(item2);
            mutilist.add(mutitem1);
            MultiClassItem mutitem2 = new MultiClassItem();
            mutitem2.setName("手表");
            mutitem2.setOriginItem(item2);
            mutilist.add(mutitem2);
            classList.add(item2);
            item2.setClassItemList(mutilist);
            MultiClassItem item3 = new MultiClassItem();
            item3.setId(2);
            item3.setName("其它");
            classList.add(item3);
            // "全部" starts selected so the first refresh expands nothing but it.
            selectClass = classList.get(0);
            selectClass.setSelect(true);
            for (MultiClassItem item : classList) {
                createClassItemView(item, classLayout);
            }
            freshClassItemView(classList);
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + "InitClassView Failure", e);
        }
    }

    /**
     * This recurses so that children are inflated into their parent's list_content. Each item
     * keeps its own view for freshClassItemView to restyle.
     */
    private void createClassItemView(MultiClassItem item, ViewGroup root) {
        try {
            View itemView = LayoutInflater.from(this).inflate(R.layout.class_select_view, null);
            item.setView(itemView);
            LinearLayout contentlayout = (LinearLayout) itemView.findViewById(R.id.list_content);
            TextView nameView = (TextView) itemView.findViewById(R.id.class_name);
            nameView.setText(item.getName());
            root.addView(itemView);
            if (item.getClassItemList() != null) {
                for (MultiClassItem item2 : item.getClassItemList()) {
                    createClassItemView(item2, contentlayout);
                }
            }
            itemView.setOnClickListener(v -> {
                // Clicking the already selected item does nothing.
                if (item != selectClass) {
                    // The old chain is deselected before the new one is selected. When both items
                    // share a parent, the parent ends up selected and its child list stays
                    // expanded. The reverse order would leave it collapsed.
                    setClassItem(selectClass, false);
                    setClassItem(item, true);
                    selectClass = item;
                    freshClassItemView(classList);
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + "CreateClassItemView Failure", e);
        }
    }

    /**
     * Selection is pushed up through originItem to the top level. Selecting a child therefore also
     * marks its parent, which freshClassItemView needs in order to descend into that parent.
     */
    private void setClassItem(MultiClassItem item, boolean select) {
        try {
            item.setSelect(select);
            MultiClassItem origin = item.getOriginItem();
            if (origin != null) {
                setClassItem(origin, select);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + "SetClassItem Failure", e);
        }
    }

    private void freshClassItemView(List<MultiClassItem> list) {
        try {
            for (MultiClassItem item : list) {
                View iview = item.getView();
                // Only selected items recurse into their children. An unselected item hides its
                // list_content, so its children's views are left as they were.
                if (item.isSelect()) {
                    List<MultiClassItem> items = item.getClassItemList();
                    iview.findViewById(R.id.select_tip).setVisibility(View.VISIBLE);
                    iview.findViewById(R.id.default_content).setBackgroundColor(getResources().getColor(R.color.white));
                    if (items != null) {
                        iview.findViewById(R.id.list_content).setVisibility(View.VISIBLE);
                        freshClassItemView(items);
                    }

                } else {
                    iview.findViewById(R.id.select_tip).setVisibility(View.GONE);
                    iview.findViewById(R.id.list_content).setVisibility(View.GONE);
                    iview.findViewById(R.id.default_content).setBackgroundColor(getResources().getColor(R.color.main_bg));
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + "FreshClassItem Failure", e);
        }
    }

    private void initSupListView() {
        try {
            // The list view, its footer and the adapter are built only on the first call.
            contentLayout.removeAllViews();
            if (supListView == null) {
                supListView = new SupListView(this);
                contentLayout.addView(supListView);
                supListView.setChooseOpen(true);
                supListView.setMultiple(true);
                supListView.setEdit(true);
                View initFooter = LayoutInflater.from(this).inflate(R.layout.footer, null);
                View loadMoreView = initFooter.findViewById(R.id.loading_content);
                supListView.addFooterView(initFooter);
                // loadMoreView is the footer's loading_content, not the whole inflated footer.
                supListView.setFooter(loadMoreView);
                supListViewAdapter = new SupListViewAdapter(this, supListView);
                SupListenerBuilder builder = new SupListenerBuilder()
                        .setOnIListViewItemClickListener(onIListViewItemClickListener)
                        .setOnSubItemKeyListener(onSubItemKeyListener)
                        .setOnSubItemValueChangeListener(onSubItemValueChangeListener);
                supListViewAdapter.setListener(builder);
                supListViewAdapter.setColumns(columns);
                supListViewAdapter.notifyDataSetChanged();
                supListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        TextView textView = (TextView) supListView.getFooterView().findViewById(R.id.text_view);
                        View loadingView = supListView.getFooterView().findViewById(R.id.loading_view);
                        // The footer is only updated when the last row is visible. Each case
                        // checks the current state first, so the view is not reset on every scroll
                        // callback.
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            // searchResult: -2 清空底部, -1 加载失败, 0 可继续加载, 1 最后一页, 2 无结果
                            switch (searchResult) {
                                case 1:
                                    if (loadingView.getVisibility() != View.GONE || !textView.getText().equals(getString(R.string.is_last_page))) {
                                        loadingView.setVisibility(View.GONE);
                                        textView.setText(getString(R.string.is_last_page));
                                    }
                                    break;
                                case 0:
                                    // More than one row loads the next page, and an empty list
                                    // starts the first load. A count of exactly 1 starts nothing
                                    // here.
                                    if (supListViewAdapter.getCount() > 1) {
                                        if (textView.getText().equals("")) {
                                            loadingView.setVisibility(View.VISIBLE);
                                            textView.setText(getString(R.string.loading_next_page));
                                            // The footer text doubles as an in-flight flag. It is
                                            // set to the loading message before selectData, so
                                            // later onScroll calls at the bottom see non-empty
                                            // text and request no second page. Something must
                                            // reset it to "" for the next page to load.
                                            selectData(getSearchParameter());
                                        }
                                    } else if (supListViewAdapter.getCount() == 0 && !textView.getText().equals(getString(R.string.loading))) {
                                        loadingView.setVisibility(View.VISIBLE);
                                        textView.setText(getString(R.string.loading));
                                        selectData(getSearchParameter());
                                    }
                                    break;
                                case 2:
                                    if (loadingView.getVisibility() != View.GONE || !textView.getText().equals(getString(R.string.find_nothing))) {
                                        loadingView.setVisibility(View.GONE);
                                        textView.setText(getString(R.string.find_nothing));
                                    }
                                    break;
                                case -1:
                                    if (loadingView.getVisibility() != View.GONE || !textView.getText().equals(getString(R.string.loading_failure))) {
                                        loadingView.setVisibility(View.GONE);
                                        textView.setText(getString(R.string.loading_failure));
                                    }
                                    break;
                                case -2:
                                    if (loadingView.getVisibility() != View.GONE) {
                                        loadingView.setVisibility(View.GONE);
                                    }
                                    if (!textView.getText().equals("")) {
                                        textView.setText("");
                                    }
                                    break;
                            }
                        } else if (textView.getText().equals(getString(R.string.connect_failure))) {
                            textView.setText("");
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitSupListViewFailure), e);
        }
    }

    private void initDetailedView() {
        try {
            goodView = LayoutInflater.from(this).inflate(R.layout.billgood_layout, null, false);
            goodLayout = (LinearLayout) goodView.findViewById(R.id.billgood_content);
            goodLayout.removeAllViews();
            TextView cancelBtn = (TextView) goodView.findViewById(R.id.cancel_btn);
            TextView confirmBtn = (TextView) goodView.findViewById(R.id.confirm_btn);
            confirmBtn.setOnClickListener(v -> {
                try {
                    // Focus is taken off a control editor before saving, so the edit ends before
                    // saveModifyData runs.
                    View fv = normalDialog.getCurrentFocus();
                    if (fv != null) {
                        if (fv.getTag() instanceof ControlText || fv.getTag() instanceof ControlEdit || fv.getTag() instanceof ControlComEdit) {
                            fv.clearFocus();
                        }
                    }
                    // When the shown price text differs from the stored value, the text is copied
                    // into the value so that a typed price is saved.
                    if (detailedPrice != null && detailedPrice.getValue() != null && detailedPrice.getText() != null && !String.valueOf(detailedPrice.getValue()).equals(detailedPrice.getText())) {
                        detailedPrice.setValue(detailedPrice.getText());
                    }
                    saveModifyData();
                    ShopingCartRecycle.getAdapter().notifyDataSetChanged();
                    sumData();
                    clearBillGood();
                    selectGoodItem = null;
                    selectOriginPrice = "";
                } catch (Exception e) {
                    AppUtil.Toast(this, getTAG() + getString(R.string.GoodViewPositonBtnOnClickListenerFailure), e);
                } finally {
                    // The dialog is dismissed even when saving fails.
                    normalDialog.dismiss();
                }
            });
            cancelBtn.setOnClickListener(v -> {
                try {
                    // Cancel drops the edited item but keeps selectOriginPrice, which only confirm
                    // resets.
                    clearBillGood();
                    selectGoodItem = null;
                } catch (Exception e1) {
                    AppUtil.Toast(this, "NewSelectActivity-builder.setNegativeButton", e1.getMessage());
                } finally {
                    normalDialog.dismiss();
                }
            });
            createGoodView();
            initControl();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitDetailedViewFailure), e);
        }
    }

}
