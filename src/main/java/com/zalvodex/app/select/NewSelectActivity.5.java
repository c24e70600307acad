package com.zalvodex.app.select;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.suplistview.SupListView;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.BillParameter;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewSelectActivity extends AppCompatActivity {

    private SupListView supListView;
    private SupListViewAdapter supListViewAdapter;
    private List<SearchParameter> nowSearchParameter;
    private TextView red_tip;
    private TextView totalNum;
    //API实体
    private BillItem goodItem;
    private String billId = "";
    private String billName = "";
    //控件ID
    private Long controlId = apiId = -1L;
    private String webApi = "";

    private String controlMark = "";
    private Long controlType = 1L;

    private Integer CurrentPageNum;
    private Integer pageCount = 100;
    private Integer searchResult;

    private int typeNum;
    private String amtColumn;
    private String qtyColumn;
    private String unitRateColumn;
    private Double qtyNum;
    private Double amtNum;

    private Control billType;//单据类型
    private Control billEmp;//业务员
    private Control billManageType;//经销方式
    private Control billClient;//客户
    private Control billShipper;//供应商
    private Control billCheckNo;//盘点单号
    private Control billCreate;//制单人
    private Control billDept;//部门
    private Control billDate;//单据日期
    private Control billAuditor;//审核人
    private Control billShop;//机构
    private Control billAllocationShop;//调拨机构
    private Control billVip;//vip
    private Control billPricePlan;//价格方案
    private Control billRemark;//备注
    private Control billCode;//单据编码
    private Control billCurrency;//币种
    private Control billPayment;//收付款方式
    private Control billPayDate;//收款日期
    private Control billTaxRate;//全单税率
    private Control billDisc;//整单折扣
    private Control billPreferential;//优惠金额
    private Control billDefDisc;//默认折扣

    //表单媒介控件
    private Control billStore;//仓库
    private Control billReplaceStore;//换货仓库
    private Control billAllocationStore;//调拨仓库

    //明细控件
    private Control detailedGood;//商品
    private Control detailedUnit;//单位
    private Control detailedBatch;//批次
    private Control detailedShop;//机构
    private Control detailedGift;//赠品
    private Control detailedStore;//明细仓库
    private Control detailedReplace;//明细换货
    private Control detailedAllocationShop;//明细调拨机构
    private Control detailedAllocationStore;//明细调拨仓库

    private ProgressBar loading;
    private List<SupListViewItem> SelectItem;
    private List<LinkedTreeMap> sourceResultData;

    private Switch shipperSwitch;

    /**
     * Runs one page of the search for the given parameters. The list reference itself identifies
     * the search: a response is applied only while this same list is still nowSearchParameter.
     */
    private void selectData(final List<SearchParameter> parameters) {
        try {
            View footerView = supListView.getFooterView();
            final TextView textView = footerView.findViewById(R.id.text_view);
            final View loading = supListView.getFooterView().findViewById(R.id.loading_view);
            InfoParameter info = getInfoParameter();
            info.setInfoId(billId);
            info.setInfoName(billName);
            info.setControlId(controlId);
            info.setControlMark(controlMark);
            info.setControlType(controlType);
            info.setPageCount(pageCount);
            info.setCurrentPage(CurrentPageNum);

            if (billStore != null && billStore.getValue() != null) {
                info.setStoreId(billStore.getValue().toString());
            }

            //往body写查询数据
            info.setJson(JsonUtil.toJson(parameters));
            // The special flag is sent only for the SYV10 project, and only when the shipper
            // switch was bound.
            if (CacheUtil.getCurrentAppProject()!=null&&CacheUtil.getCurrentAppProject().getId().toString().equals(AppProjectEnum.SYV10.getProjectId())){
                if (shipperSwitch!=null){
                    info.setSpecial(shipperSwitch.isChecked());
                }
            }
            //创建WebApi消息体
            WebApi api = new WebApi(new HttpOnNextListener<BaseResultEntity>() {
                @Override
                public void onNext(BaseResultEntity subjects) {
                    try {
                        // responses to an outdated search are ignored
                        if (subjects != null && parameters == nowSearchParameter) {
                            if (subjects.getCode() == 1) {
                                final List<LinkedTreeMap> list;
                                // The content may come either as a JSON string or as an already
                                // parsed list of maps, so both shapes are accepted.
                                if (subjects.getContent() instanceof String) {
                                    list = JsonUtil.toObject(subjects.getContent().toString(), new TypeToken<List<LinkedTreeMap>>() {
                                    });
                                } else {
                                    list = (List<LinkedTreeMap>) subjects.getContent();
                                }
                                AppUtil.setUI(NewSelectActivity.this, (context -> {
                                    if (list != null && list.size() > 0) {
                                        List<LinkedTreeMap> clearList = new ArrayList<>();
                                        List<LinkedTreeMap> sourceList = new ArrayList<>();
                                        for (LinkedTreeMap keyValues : list) {
                                            LinkedTreeMap clearMap = new LinkedTreeMap();
                                            LinkedTreeMap sourceMap = new LinkedTreeMap();
                                            for (Map.Entry entry : (Set<Map.Entry>) keyValues.entrySet()) {
                                                // A cell in the amount column is overwritten with 0
                                                // in the server row itself, so both copies below
                                                // start with a zero amount.
                                                if (entry.getKey().toString().equals(amtColumn)){
                                                    entry.setValue(0);
                                                }
                                                // Keys are converted from underscore to camel case,
                                                // and the two maps hold the same values. clearMap
                                                // goes to the view and sourceMap is kept in
                                                // sourceResultData.
                                                clearMap.put(StringUtil.underlineToCamel(entry.getKey().toString(), "_"), entry.getValue());
                                                sourceMap.put(StringUtil.underlineToCamel(entry.getKey().toString(), "_"), entry.getValue());
                                            }
                                            // Every row gets a quantity of 1 under the camel-cased
                                            // quantity column, replacing any quantity the server
                                            // sent.
                                            if (StringUtil.isNotEmpty(qtyColumn)) {
                                                clearMap.put(StringUtil.underlineToCamel(qtyColumn, "_"), 1);
                                                sourceMap.put(StringUtil.underlineToCamel(qtyColumn, "_"), 1);
                                            }
                                            clearList.add(clearMap);
                                            sourceList.add(sourceMap);
                                        }
                                        // Rows accumulate across pages. Nothing in this method
                                        // clears sourceResultData.
                                        sourceResultData.addAll(sourceList);
                                        addSourceView(clearList);
                                        // A page shorter than pageCount is taken as the last one.
                                        // With pageCount 100, 37 rows end paging. Exactly 100 rows
                                        // ask for another page, even when that next page turns out
                                        // empty.
                                        if (clearList.size() < pageCount) {
                                            // searchResult codes used here: 0 means more pages, 1
                                            // means the last page was reached, 2 means nothing was
                                            // found, and -1 means the request failed.
                                            searchResult = 1;
                                            textView.setText(getString(R.string.is_last_page));
                                            loading.setVisibility(View.GONE);
                                        } else {
                                            searchResult = 0;
                                            // The page number advances only after a full page, so
                                            // the next call fetches the following page.
                                            CurrentPageNum++;
                                            textView.setText("");
                                            loading.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // An empty first page means no match and shows a toast. An
                                        // empty later page just marks the end.
                                        if (CurrentPageNum == 1) {
                                            searchResult = 2;
                                            supListViewAdapter.notifyDataSetChanged();
                                            AppUtil.Toast(NewSelectActivity.this, "", ResUtil.getString("txt_no", "txt_find", "txt_related","txt_data") + "！");
                                        } else {
                                            searchResult = 1;
                                            supListViewAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }));
                            } else {
                                // A non-success code keeps the rows already shown and shows the
                                // server message.
                                searchResult = -1;
                                AppUtil.setUI((NewSelectActivity.this), (context -> {
                                    supListViewAdapter.notifyDataSetChanged();
                                }));
                                AppUtil.Toast((NewSelectActivity.this), "", subjects.getMessage());
                            }
                        } else {
                            // Reached when the response is null or belongs to an older search.
                            // Only the current search changes searchResult.
                            if (parameters == nowSearchParameter) {
                                searchResult = -1;
                                AppUtil.setUI((NewSelectActivity.this), (context -> {
                                    supListViewAdapter.notifyDataSetChanged();
                                }));
                                throw new ApiException(subjects.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        AppUtil.Toast((NewSelectActivity.this), getTAG() + getString(R.string.SelectDataFailure), e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // A connection error only changes the footer text. searchResult and the page
                    // number stay as they were.
                    textView.setText(getString(R.string.connect_failure));
                }
            }, this);
            api.setContent(info);
            api.setUrl(webApi);
            // The current search is recorded both in the send callback and right after sending.
            // Any response still pending for earlier parameters then fails the identity check in
            // onNext.
            ApiManager.getInstance().sendMsg(goodItem, info, api, (Object object) -> {
                nowSearchParameter = parameters;
            });
            nowSearchParameter = parameters;
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SelectDataFailure), e);
        }

    }

    /**
     * Recomputes the footer totals for the selected items. Quantity takes priority over amount,
     * and the number of selected items is always shown. Example: three items with quantities 2,
     * null and 5 give typeNum 3 and qtyNum 7.
     */
    private void sumData() {
        try {
            // Totals are reset first so that a repeated call does not add to the previous result.
            typeNum = 0;
            qtyNum = 0d;
            amtNum = 0d;
            typeNum = SelectItem.size();
            String values = "";
            Object value;
            if (StringUtil.isNotEmpty(qtyColumn)) {
                for (SupListViewItem item : SelectItem) {
                    value = item.getData(qtyColumn);
                    if (value == null) {
                        // A missing value counts as 0. A non-numeric value makes Double.valueOf
                        // throw, and the outer catch reports it.
                        value = "0";
                    }
                    qtyNum += Double.valueOf(value.toString());
                }
                values = getResources().getString(R.string.new_select_qty, String.valueOf(typeNum), StringUtil.DoubleFormat(qtyNum, "0"));
            } else if (StringUtil.isNotEmpty(amtColumn)) {
                for (SupListViewItem item : SelectItem) {
                    value = item.getData(amtColumn);
                    if (value == null) {
                        value = "0";
                    }
                    amtNum += Double.valueOf(value.toString());
                }
                values = getResources().getString(R.string.new_select_amt, String.valueOf(typeNum), StringUtil.DoubleFormat(amtNum, "0"));
            } else {
                values = getResources().getString(R.string.new_select_type, String.valueOf(typeNum));
            }

            totalNum.setText(values);
            // The red badge reflects only the quantity total. In amount mode qtyNum stays 0, so
            // the badge is hidden.
            if (qtyNum > 0) {
                red_tip.setVisibility(View.VISIBLE);
                red_tip.setText(StringUtil.DoubleFormat(qtyNum, "0"));
            } else {
                red_tip.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SumDataFailure), e);
        }
    }

    /**
     * 获取mark所定义的参数
     */
    private BillParameter getInfo(Control selectControl) {
        // Starts from the bill-level parameter, then replaces the control fields with those of
        // selectControl. With a null control, only the bill fields are set.
        BillParameter parameter = getParameter();
        try {
            parameter.setBillName(billName);
            parameter.setBillId(billId);
            parameter.setInfoId(billId);
            parameter.setInfoName(billName);
            if (selectControl != null) {
                parameter.setControlId(selectControl.getControlId());
                parameter.setControlMark(selectControl.getMark());
                parameter.setControlType(selectControl.getItem().getControlTypeId());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), e);
        }
        return parameter;
    }

    /*
     * 赋值控件值
     *
     * */
    private BillParameter getParameter() {
        // Fills a parameter from whichever bill and detail controls are bound. Controls that are
        // unbound or have a null value leave their field unset.
        BillParameter parameter = new BillParameter();
        try {
            parameter.setBillId(billId);
            parameter.setBillName(billName);
            parameter.setInfoName(billName);
            parameter.setInfoId(billId);
            if (billType != null && billType.getValue() != null) {
                parameter.setBillType(billType.getValue().toString());
            }
            if (billManageType != null && billManageType.getValue() != null) {
                parameter.setManageType(billManageType.getValue().toString());
            }
            if (billDate != null) {
                parameter.setBillDate(billDate.getDate());
            }

            if (billClient != null && billClient.getValue() != null) {
                parameter.setClientId(billClient.getValue().toString());
            }
            if (billShipper != null && billShipper.getValue() != null) {
                parameter.setShipperId(billShipper.getValue().toString());
            }

            if (billCheckNo != null && billCheckNo.getValue() != null) {
                parameter.setCheckNo(billCheckNo.getValue().toString());
            }
            if (billDept != null && billDept.getValue() != null) {
                parameter.setDeptId(billDept.getValue().toString());
            }

            if (billEmp != null && billEmp.getValue() != null) {
                parameter.setEmpId(billEmp.getValue().toString());
            }
            // A bound detail control takes precedence over the bill-level one even when its value
            // is null. In that case the field stays unset and the bill value is not used.
            if (detailedShop != null) {
                if (detailedShop.getValue() != null) {
                    parameter.setShopId(detailedShop.getValue().toString());
                }
            } else {
                if (billShop != null && billShop.getValue() != null) {
                    parameter.setShopId(billShop.getValue().toString());
                }
            }

            // In replacement mode the replacement store wins over both the detail store and the
            // bill store.
            if (detailedReplace != null && billReplaceStore != null && isReplace(null)) {
                if (billReplaceStore.getValue() != null) {
                    parameter.setStoreId(billReplaceStore.getValue().toString());
                }
            } else {
                if (detailedStore != null) {
                    if (detailedStore.getValue() != null) {
                        parameter.setStoreId(detailedStore.getValue().toString());
                    }
                } else {
                    if (billStore != null && billStore.getValue() != null) {
                        parameter.setStoreId(billStore.getValue().toString());
                    }
                }
            }
            if (detailedAllocationShop != null) {
                if (detailedAllocationShop.getValue() != null) {
                    parameter.setDShopId(detailedAllocationShop.getValue().toString());
                }
            } else {
                if (billAllocationShop != null && billAllocationShop.getValue() != null) {
                    parameter.setDShopId(billAllocationShop.getValue().toString());
                }
            }

            if (detailedAllocationStore != null) {
                if (detailedAllocationStore.getValue() != null) {
                    parameter.setDStoreId(detailedAllocationStore.getValue().toString());
                }
            } else {
                if (billAllocationStore != null && billAllocationStore.getValue() != null) {
                    parameter.setDStoreId(billAllocationStore.getValue().toString());
                }
            }

            if (detailedGood != null && detailedGood.getValue() != null && detailedGood.getValue() != null) {
                parameter.setGoodId(detailedGood.getValue().toString());
            }
            if (detailedUnit != null && detailedUnit.getValue() != null && detailedUnit.getValue() != null) {
                parameter.setUnitId(detailedUnit.getValue().toString());
            }
            if (detailedGift != null && detailedGift.getValue() != null && detailedGift.getValue() != null) {
                parameter.setGiftId(detailedGift.getValue().toString());
            }
            if (detailedBatch != null && detailedBatch.getValue() != null) {
                // The batch is sent as the control's text, not its value. The value is only
                // checked for null.
                parameter.setBatch(detailedBatch.getText());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetParameterFailure), e);
        }
        return parameter;
    }


    /*
     * 赋值控件值
     *
     * */
    public BillParameter getDetailedParameter() {
        // Same as getParameter, but the store is worked out again from scratch and the unit rate
        // is added.
        BillParameter parameter = getParameter();
        try {
            // The store chosen by getParameter is cleared. If no rule below sets one, the result
            // carries no store id.
            parameter.setStoreId(null);
            if (detailedReplace != null && billReplaceStore != null && isReplace(null)) {
                if (billReplaceStore.getValue() != null) {
                    parameter.setStoreId(billReplaceStore.getValue().toString());
                }
            } else {
                if (detailedStore != null) {
                    parameter.setStoreId(null);
                    if (detailedStore.getValue() != null) {
                        parameter.setStoreId(detailedStore.getValue().toString());
                    }
                } else {
                    if (billStore != null && billStore.getValue() != null) {
                        parameter.setStoreId(billStore.getValue().toString());
                    }
                }
            }

            if (detailedGood != null && detailedGood.getValue() != null && detailedGood.getValue() != null) {
                parameter.setGoodId(detailedGood.getValue().toString());
            }
            if (detailedUnit != null && detailedUnit.getValue() != null && detailedUnit.getValue() != null) {
                parameter.setUnitId(detailedUnit.getValue().toString());
                // The rate is read from the unit's data map under unitRateColumn, and "1" is used
                // when it is absent.
                String rateValue = StringUtil.getData(detailedUnit.getDataMap(), unitRateColumn, "1");
                if (StringUtil.isNotEmpty(rateValue)) {
                    parameter.setUnitRate(rateValue);
                }
            }
            if (detailedGift != null && detailedGift.getValue() != null && detailedGift.getValue() != null) {
                parameter.setGiftId(detailedGift.getValue().toString());
            }
            if (detailedBatch != null && detailedBatch.getValue() != null) {
                parameter.setBatch(detailedBatch.getText());
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDetaileParameterFailure), e);
        }
        return parameter;
    }


    /**
     * 绑定控件
     */
    private void BindMasterMarkControl(Control item) {

        try {
            // Binds a master control to its field by its mark text. Unknown marks are ignored. A
            // null mark throws inside the switch and is reported via the toast.
            switch (item.getMark()) {
                case "客户":             //客户
                    billClient = item;
                    break;
                case "供应商":           //供应商
                    billShipper = item;
                    break;
                case "经销方式":         //经销方式
                    billManageType = item;
                    break;
                case "业务员":           //业务员
                    billEmp = item;
                    break;
                case "制单人":           //制单
                    billCreate = item;
                    break;
                case "部门":             //部门
                    billDept = item;
                    break;
                case "单据编码":         //单据编码
                    billCode = item;
                    break;
                case "机构":             //机构
                    billShop = item;
                    break;
                case "仓库":             //仓库
                    billStore = item;
                    break;
                case "换货仓库":         //换货仓库
                    billReplaceStore = item;
                    break;
                case "调拨仓库":         //调拨仓库
                    billAllocationStore = item;
                    break;
                case "盘点单号":         //盘点单号
                    billCheckNo = item;
                    break;
                // The stocktaking store shares billStore with the plain store mark, so whichever
                // of the two is bound last is the one used.
                case "盘点仓库":         //盘点仓库
                    billStore = item;
                    break;
                case "调拨机构":         //调拨机构
                    billAllocationShop = item;
                    break;
                case "单据日期":         //单据日期
                    billDate = item;
                    break;
                case "VIP会员":          //VIP会员
                    billVip = item;
                    break;
                case "价格方案":         //价格方案
                    billPricePlan = item;
                    break;
                case "备注":             //备注
                    billRemark = item;
                    break;
                case "币种":             //币种
                    billCurrency = item;
                    break;
                case "收付款方式":       //收付款方式
                    billPayment = item;
                    break;
                case "全单税率":         //全单税率
                    billTaxRate = item;
                    break;
                case "整单折扣":         //整单折扣
                    billDisc = item;
                    break;
                case "优惠金额":         //优惠金额
                    billPreferential = item;
                    break;
                case "默认折扣":         //默认折扣
                    billDefDisc = item;
                    break;
                case "收款日期":        //收款日期
                    billPayDate = item;
                    break;
                case "单据类型":
                    billType = item;
                    break;
                case "审核人":           //审核人
                    billAuditor = item;
                    break;

            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.BindMasterMarkControlFailure), e);
        }

    }


}
