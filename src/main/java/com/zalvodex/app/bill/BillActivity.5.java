package com.zalvodex.app.bill;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import com.zalvodex.app.Check_Quote.SourceListAdapter;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlBarcodeEdit;
import com.zalvodex.app.controls.Control.ControlCheck;
import com.zalvodex.app.controls.Control.ControlCom;
import com.zalvodex.app.controls.Control.ControlComEdit;
import com.zalvodex.app.controls.Control.ControlComMult;
import com.zalvodex.app.controls.Control.ControlComPrice;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.controls.Control.ControlEdit;
import com.zalvodex.app.controls.Control.ControlGoodText;
import com.zalvodex.app.controls.Control.ControlIconText;
import com.zalvodex.app.controls.Control.ControlPrice;
import com.zalvodex.app.controls.Control.ControlSelect;
import com.zalvodex.app.controls.Control.ControlText;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutGroup;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutItem;
import com.zalvodex.app.controls.DrawLayout.DrawLayoutView;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.controls.suplistview.OnIListViewItemClickListener;
import com.zalvodex.app.controls.suplistview.OnIListViewItemDelectListener;
import com.zalvodex.app.controls.suplistview.OnIListViewItemLongClickedListener;
import com.zalvodex.app.controls.suplistview.OnSubItemDataFilterListener;
import com.zalvodex.app.controls.suplistview.OnSubItemKeyListener;
import com.zalvodex.app.controls.suplistview.OnSubItemValueChangeListener;
import com.zalvodex.app.controls.suplistview.OnSupAdapterOtherDataBind;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.controls.suplistview.SupListViewItemBase;
import com.zalvodex.app.controls.suplistview.SupListenerBuilder;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.TabItem;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.form.FunCheck;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.enums.OptionRoleEnum;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bill entry screen. It builds header (master) and goods-line (detailed) controls from the cached
 * configuration for billId, and hosts a tabbed pager that includes a source list.
 */
public class BillActivity extends AppCompatActivity {

    private DrawLayoutView drawLayoutView;
    /***单据基本控件**/
    private Control billShipper;
    private Control billClient;
    /***商品基本控件**/
    Control detailedGood;
    /***共用控件**/

    private Control billAllocationStore;

    Control detailedAllocationStore;



    private LinearLayout body_Content;
    private SupListView supListView;
    private String columns;

    //模板主控件表头
    private LinearLayout tab_Header;
    //模板明细控件记录
    private LinearLayout goodLayout;

    //商品查询菜单组
    private DrawLayoutGroup goodSearchGroup;
    //商品查询菜单项
    private DrawLayoutItem goodSearchItem;

    //来源列表适配器
    private SourceListAdapter sourceAdapter;

    SupListViewAdapter supListViewAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPaperAdapter viewPagerAdapter;


    /******单据信息******/
    //单据ID
    private String billId = "0";
    //单据名称
    private String billName = "";
    //公式列表
    private List<BillItem> formulaList = new ArrayList<>();
    //主单控件配置
    private List<BillItem> masterConfig;
    //主单控件
    private List<Control> masterControls;
    //前提条件控件
    private List<Control> premiseControls;
    //明细配置
    private List<BillItem> detailedConfig;
    //明细控件
    private List<Control> detailedControls;
    //关闭类型为1的控件
    private List<Control> closeControls;
    //主控件字典
    private Map<Long, Control> masterIndex;
    //明细数据字典
    private Map<Long, Control> detailedIndex;
    //列表控件字典
    private Map<String, Control> supDetailedIndex;
    //值改变后重新生成单号的控件
    private List<Control> changeCodeControl;
    //复制的控件
    private List<Control> copyControls;

    OnInfoDataListener infoDataListener;

    /******页签属性******/
    //TAB项
    private List<TabItem> tabItemList;
    //页签数据
    private List<View> mViewList;
    private List<String> mTitleList;


    //表单商品描述查询属性
    private List<SupListViewItemBase> goodSearchItems;

    private OnSupAdapterOtherDataBind onSupAdapterOtherDataBind;
    //明细项按钮按下事件
    private OnSubItemKeyListener onSubItemKeyListener;
    //数据过滤
    private OnSubItemDataFilterListener onSubItemDataFilterListener;
    //数值修改
    private OnSubItemValueChangeListener onSubItemValueChangeListener;
    //明细项单击事件
    private final OnIListViewItemClickListener onIListViewItemClickListener;
    //明细项长按事件
    private final OnIListViewItemLongClickedListener onIListViewItemLongClickedListener;
    //删除明细项
    private final OnIListViewItemDelectListener onIListViewItemDelectListener;
    //前提条件控件监听
    private final Control.OnPremiseListenter onPremiseListenter;

    /**
     * 初始化商品明细
     */
    private void initGoodView() {
        try {
            // Builds the list only once; later calls do nothing.
            if (supListView == null) {
                supListView = new SupListView(this);
                supListView.setShowNum(true);
                supListView.setEdit(true);
                body_Content.addView(supListView);
                supListViewAdapter = new SupListViewAdapter(this, supListView);
                supListViewAdapter.setColumns(columns);
                SupListenerBuilder builder = new SupListenerBuilder().setOnSupAdapterOtherDataBind(onSupAdapterOtherDataBind)
                        .setOnSubItemKeyListener(onSubItemKeyListener)
                        .setOnSubItemValueChangeListener(onSubItemValueChangeListener)
                        .setOnSubItemDataFilterListener(onSubItemDataFilterListener)
                        .setOnIListViewItemLongClickedListener(onIListViewItemLongClickedListener)
                        .setOnIListViewDelectListener(onIListViewItemDelectListener);
                builder.setOnIListViewItemClickListener(onIListViewItemClickListener);
                supListViewAdapter.setListener(builder);
                supListViewAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Failures are shown as a toast and not rethrown, so the screen stays open with no
            // goods list.
            AppUtil.Toast(this, getTAG() + getString(R.string.InitGoodViewFailure), e);
        }
    }

    /**
     * 初始化商品描述查询
     */
    private void initGoodSearch() {
        try {
            // This needs supListViewAdapter from initGoodView. If initGoodView has not run, the
            // null adapter throws, the catch shows a toast, and no search items are collected.
            SupListViewItem columnsItem = supListViewAdapter.getColumnsItem();
            StringBuilder searchLabels=new StringBuilder();
            if(columnsItem!=null) {
                for (SupListViewItemBase item : columnsItem.getSubItems()) {
                    if (StringUtil.isNotEmpty(item.getSearchMark())) {
                        goodSearchItems.add(item);
                        searchLabels.append(item.getSearchMark()).append("、");
                    }
                }
            }
            if (goodSearchItems.size() > 0) {
                // The loop appends "、" after every mark, so the last character is always a
                // trailing separator and is cut off. For marks "名称" and "编码" the buffer is
                // "名称、编码、" and the hint becomes "请输入名称、编码查询". This branch runs only when at least
                // one item was added, so the buffer is never empty here.
                goodSearchItem.setText("请输入" + searchLabels.substring(0,searchLabels.length()-1) + "查询");
            } else {
                // With no searchable column, the whole search group is taken out of the drawer
                // list. The adapter refresh below still runs.
                this.drawLayoutView.getList().remove(goodSearchGroup);
            }
            if (goodSearchItem.getAdapter() != null) {
                goodSearchItem.getAdapter().notifyDataSetChanged();
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitGoodSearchFailure), e);
        }
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        try {
            //主单控件配置
            List<MasterControl> masterControl = CacheUtil.getMasterControl(billId);
            //明细数据控件
            List<DetailedControl> detailedControl = CacheUtil.getDetailedControl(billId);
            // A missing or empty configuration leaves all master lists and indexes untouched.
            if (masterControl != null && masterControl.size() > 0) {
                //设置主控件属性
                for (MasterControl item : masterControl) {
                    BillItem billItem = BillItem.createBill(item);
                    masterConfig.add(billItem);
                    if (StringUtil.isEmpty(billItem.getControlType())) {
                        continue;
                    }
                    // masterConfig is filled outside this callback, but the indexes and lists
                    // below are filled inside it. Anything that reads masterIndex,
                    // premiseControls, closeControls, changeCodeControl or copyControls depends on
                    // this callback having run.
                    AppUtil.setUI(BillActivity.this, context -> {
                        // An unmatched control type keeps this plain Control. It gets no item view
                        // but is still indexed and bound below.
                        Control control = new Control();
                        switch (billItem.getControlType()) {
                            case "ControlText":
                                control = new ControlText(BillActivity.this, billItem, true);
                                ((ControlText) control).createItemView(tab_Header);
                                break;
                            case "ControlDate":
                                control = new ControlDate(BillActivity.this, billItem, true);
                                ((ControlDate) control).createItemView(tab_Header);
                                break;
                            case "ControlEdit":
                                control = new ControlEdit(BillActivity.this, billItem, true);
                                ((ControlEdit) control).createItemView(tab_Header);
                                break;
                            case "ControlBarcodeEdit":
                                control = new ControlBarcodeEdit(BillActivity.this, billItem, true);
                                ((ControlBarcodeEdit) control).createItemView(tab_Header, billId, billName);
                                break;
                            case "ControlCheck":
                                control = new ControlCheck(BillActivity.this, billItem, true);
                                ((ControlCheck) control).createItemView(tab_Header);
                                break;
                            case "ControlCom":
                                control = new ControlCom(BillActivity.this, billItem, true);
                                ((ControlCom) control).createItemView(tab_Header, infoDataListener);
                                break;
                            case "ControlSelect":
                                control = new ControlSelect(BillActivity.this, billItem, true);
                                ((ControlSelect) control).createItemView(tab_Header, billId, billName, infoDataListener);
                                break;
                            case "ControlGoodText":
                                control = new ControlGoodText(BillActivity.this, billItem, true);
                                ((ControlGoodText) control).createItemView(tab_Header);
                                break;
                            case "ControlIconText":
                                // This type is created without createItemView, so nothing is added
                                // to tab_Header for it. It is still indexed and bound below.
                                control = new ControlIconText(BillActivity.this, billItem, true);
                                break;
                            case "ControlPrice":
                                control = new ControlPrice(BillActivity.this, billItem, true);
                                ((ControlPrice) control).createItemView(tab_Header);
                                break;
                            case "ControlComEdit":
                                control = new ControlComEdit(BillActivity.this, billItem, true);
                                ((ControlComEdit) control).createItemView(tab_Header, infoDataListener);
                                break;
                            case "ControlComPrice":
                                control = new ControlComPrice(BillActivity.this, billItem, true);
                                ((ControlComPrice) control).createItemView(tab_Header, infoDataListener);
                                break;
                            case "ControlComMult":
                                control = new ControlComMult(BillActivity.this, billItem, true);
                                ((ControlComMult) control).createItemView(tab_Header, infoDataListener);
                                break;
                        }
                        // Keyed by control id. A second control with the same id replaces the
                        // earlier entry.
                        masterIndex.put(control.getControlId(),control);
                        control.setControls(masterControls);
                        // The lambda reads the fields when it is called, not when it is set.
                        // Allocation stores assigned after this point are therefore still seen.
                        control.setIHasAllocationStore(() -> billAllocationStore != null || detailedAllocationStore != null);
                        if (billItem.isPremise()) {
                            premiseControls.add(control);
                            control.setOnPremiseListenter(onPremiseListenter);
                        }
                        // getCloseType is checked for null first because comparing the boxed value
                        // with 1 would otherwise unbox null and throw.
                        if(billItem.getCloseType()!=null&&billItem.getCloseType()==1){
                            closeControls.add(control);
                        }
                        BindMasterMarkControl(control);
                        if (billItem.isChangeCode()) {
                            changeCodeControl.add(control);
                            // Any value change on such a control regenerates the bill code.
                            control.setOnValueChangeCodeListener(control1 -> this.newBillCode());
                        }
                        if (billItem.isCopy()) {
                            copyControls.add(control);
                        }
                    });

                }
            }
            if (detailedControl != null && detailedControl.size() > 0) {
                for (DetailedControl item : detailedControl) {
                    BillItem<DetailedControl> billItem = BillItem.createBill(item);
                    detailedConfig.add(billItem);
                    // Only type 3 items with a formula are collected. The contains check keeps the
                    // list free of duplicates as far as BillItem equality allows. This happens
                    // before the control-type check, so formula items without a control are still
                    // kept.
                    if (item.getTypeId() != null && item.getTypeId() == 3) {
                        if (StringUtil.isNotEmpty(item.getFormula()) && !formulaList.contains(billItem)) {
                            formulaList.add(billItem);
                        }
                    }
                    if (StringUtil.isEmpty(billItem.getControlType())) {
                        continue;
                    }
                    // Detailed controls are built directly on this thread, unlike master controls.
                    // ControlBarcodeEdit, ControlCheck and ControlIconText have no case here, so
                    // they stay plain Controls with no view.
                    Control control = new Control();
                    switch (billItem.getControlType()) {
                        case "ControlText":
                            control = new ControlText(BillActivity.this, billItem, false);
                            ((ControlText) control).createItemView(goodLayout);
                            break;
                        case "ControlDate":
                            control = new ControlDate(BillActivity.this, billItem, false);
                            ((ControlDate) control).createItemView(goodLayout);
                            break;
                        case "ControlEdit":
                            control = new ControlEdit(BillActivity.this, billItem, false);
                            ((ControlEdit) control).createItemView(goodLayout);
                            break;
                        case "ControlCom":
                            control = new ControlCom(BillActivity.this, billItem, false);
                            ((ControlCom) control).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlSelect":
                            control = new ControlSelect(BillActivity.this, billItem, false);
                            ((ControlSelect) control).createItemView(goodLayout, billId, billName, infoDataListener);
                            break;
                        case "ControlGoodText":
                            control = new ControlGoodText(BillActivity.this, billItem, false);
                            ((ControlGoodText) control).createItemView(goodLayout);
                            break;
                        case "ControlPrice":
                            //处理单据默认价格自动调取，禁用修改状态
                            if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                                billItem.setReadOnly(true);
                            }
                            control = new ControlPrice(BillActivity.this, billItem, false);
                            ((ControlPrice) control).createItemView(goodLayout);
                            break;
                        case "ControlComEdit":
                            control = new ControlComEdit(BillActivity.this, billItem, false);
                            ((ControlComEdit) control).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlComPrice":
                            //处理单据默认价格自动调取，禁用修改状态
                            if (CacheUtil.getOptionRoleValue(OptionRoleEnum.JGZD, false)) {
                                billItem.setReadOnly(true);
                            }
                            control = new ControlComPrice(BillActivity.this, billItem, false);
                            ((ControlComPrice) control).createItemView(goodLayout, infoDataListener);
                            break;
                        case "ControlComMult":
                            control = new ControlComMult(BillActivity.this, billItem, false);
                            ((ControlComMult) control).createItemView(goodLayout, infoDataListener);
                            break;
                    }
                    detailedIndex.put(control.getControlId(),control);
                    // Both the column text and the column name map to the same control. The name
                    // is written second, so it wins if the two keys collide.
                    if (StringUtil.isNotEmpty(control.getColumnText())) {
                        supDetailedIndex.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), control);
                    }
                    supDetailedIndex.put(StringUtil.underlineToCamel(control.getColumnName(), "_"), control);
                    // All detailed controls share the one detailedControls list, and master
                    // controls share masterControls.
                    control.setControls(detailedControls);
                    control.setIHasAllocationStore(() -> billAllocationStore != null || detailedAllocationStore != null);
                    BindDetailedMarkControl(control);
                }
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.InitControlFailure), e);
        }
    }

    /**
     * 控件配置是否可以添加单据
     */
    private boolean canAdd() {
        try {
            // Without a detailed goods control, adding is refused with no message.
            boolean falg = false;
            if (detailedGood != null) {
                //配置仓库发货人，必须选择发货人
                if (this.billShipper != null) {
                    // A null value means nothing has been selected. Shipper is checked before
                    // client, and only the first missing one is reported.
                    if (this.billShipper.getValue() == null) {
                        AppUtil.Toast(BillActivity.this, "未选择" + this.billShipper.getLabel() + "！！！");
                        return false;
                    }
                }
                //配置客户，必须选择客户
                if (this.billClient != null) {
                    if (this.billClient.getValue() == null) {
                        AppUtil.Toast(BillActivity.this, "未选择" + this.billClient.getLabel() + "！！！");
                        return false;
                    }
                }
                falg = true;
            }
            return falg;
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG(), ex);
            return false;
        }
    }
    /**
     * 查询Bundle
     *
     * @param info 查询实体
     */
    private void getFunCheckBundle(FunCheck info, Bundle bundle) {
        try {
            //基础属性
            bundle.putString("CheckId", info.getId().toString());
            bundle.putString("CheckName", info.getName());
            bundle.putInt("CheckType", info.getCheckType());
            bundle.putString("BillColumns", info.getMasterColumns());
            bundle.putString("DetailColumns", info.getDetailColumns());
            bundle.putString("KeyColumn", info.getKeyColumn());
            bundle.putString("MasterAlias", info.getMasterAlias());
            bundle.putString("DetailedAlias", info.getDetailedAlias());
            bundle.putString("ForeignKeyColumn", info.getForeignKeyColumn());
            bundle.putString("DateColumn", info.getDateColumn());
            bundle.putString("CheckColumn", info.getAuditorStateColumn());
            bundle.putString("AuditorValue", info.getAuditorValue());
            bundle.putString("QtyColumn", info.getQtyColumn());
            bundle.putString("AmtColumn", info.getAmtColumn());
            // The bundle carries resolved API addresses, not the API ids.
            bundle.putString("WebApi", CacheUtil.getWebApi(info.getSelectApiId()));
            bundle.putString("DetailedApi", CacheUtil.getWebApi(info.getDetailedApiId()));
        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG(), ex);
        }
    }

    /**
     * 初始化页签集合
     */
    private void initViewPagerAdapter() {
        // 使用适配器将ViewPager与页签视图绑定在一起
        viewPagerAdapter = new ViewPaperAdapter(this, mViewList, mTitleList);
        viewPager.setAdapter(viewPagerAdapter);
        // 将TabLayout与ViewPager绑定在一起
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setAdapter must come before this call so the tabs are built from the adapter's pages and
        // titles.
        tabLayout.setupWithViewPager(viewPager);
        // 选中来源页签时刷新来源列表
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // Guards mViewList.get against a tab position that has no view yet.
                    if (mViewList.size() > tab.getPosition()) {
                        // This compares views by reference against the third tab item, the source
                        // list. tabItemList needs at least three entries, or the exception is
                        // caught and shown as a toast.
                        if (mViewList.get(tab.getPosition()) == tabItemList.get(2).getView()) {
                            if (sourceAdapter != null) {
                                sourceAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception ex) {
                    AppUtil.Toast(BillActivity.this, getTAG() + getResources().getString(R.string.TabSelectedListenerFailure), ex);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * 添加页签
     */
    private void addTab(int index) {
        try {
            // index refers to tabItemList, and the new tab is always appended at the end.
            mTitleList.add(tabItemList.get(index).getTitle());
            mViewList.add(tabItemList.get(index).getView());
            tabLayout.addTab(tabLayout.newTab().setText(tabItemList.get(index).getTitle()));
            viewPagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.AddTabFailure), e);
        }
    }

    /**
     * 移除页签
     */
    private void removeTab(int index) {
        try {
            // Out-of-range indexes are ignored without a toast. The tab is removed first, then the
            // parallel view and title lists, and only then is the adapter notified.
            if (tabLayout.getTabCount() > index) {
                tabLayout.removeTab(tabLayout.getTabAt(index));
                // index is an int, so this removes by position. The view, the title and the tab at
                // the same index must stay in step for the pager to show the right page under each
                // tab.
                mViewList.remove(index);
                mTitleList.remove(index);
                viewPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.RemoveTabFailure), e);
        }
    }


}
