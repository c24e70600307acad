package com.zalvodex.app.select;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;
import java.util.List;
import java.util.Map;

public class GoodSelectActivity extends AppCompatActivity {
    /**
     * Starts empty rather than null, so the parameter setters get a non-null id until it is
     * assigned.
     */
    private String billId = "";
    private String billName = "";
    // 单据类型
    private Control billType;
    // 单据编码
    private Control billCode;
    // 单据日期
    private Control billDate;
    // 收款日期
    private Control billPayDate;
    // 创建人|制单人
    private Control billCreate;
    // 审核人
    private Control billAuditor;
    // 备注
    private Control billRemark;

    // 经销方式
    private Control billManageType;
    // 机构
    private Control billShop;
    // 调拨机构
    private Control billAllocationShop;

    // 单头部门
    private Control billDept;
    // 单头业务员
    private Control billEmp;
    // 客户
    private Control billClient;
    // 供应商
    private Control billShipper;
    // VIP会员
    private Control billVip;
    // 盘点单号
    private Control billCheckNo;

    //仓库
    private Control billStore;
    // 换货仓库
    private Control billReplaceStore;
    //调拨仓库
    private Control billAllocationStore;

    //单据默认整单折扣率配置参数
    private Control billDefDisc;
    //单据整单折扣率
    private Control billDisc;
    //单据全单税率
    private Control billTaxRate;

    // 单据优惠金额
    private Control billPreferential;
    // 收付款方式
    private Control billPayment;
    // 币种
    private Control billCurrency;
    //价格方案
    private Control billPricePlan;

    //选单控件
    private Control detailedShop;
    /**
     * A detail-level control takes priority over its header counterpart whenever it is bound, even
     * if it has no value.
     */
    private Control detailedStore;
    private Control detailedReplace;
    private Control detailedAllocationStore;
    private Control detailedAllocationShop;

    private Control detailedGood;
    private Control detailedUnit;
    private Control detailedGift;
    //批号
    private Control detailedBatch;

    /**
     * Data keys read from each selected item. qtyColumn is checked before amtColumn in sumData.
     */
    private String qtyColumn;
    private String amtColumn;
    /**
     * Key into the unit control's data map holding the unit conversion rate.
     */
    private String unitRateColumn;

    // 当前货品选择列表 商品列表选中商品的数据
    private List<SupListViewItem> SelectItem;

    /**
     * Number of entries in SelectItem, counted as rows and not as distinct goods.
     */
    private int typeNum;
    private Double qtyNum;
    private Double amtNum;
    private TextView totalNum;
    private TextView red_tip;

    /**
     * 汇总选中数据
     */
    private void sumData() {
        // A failure here (a null list or a value that is not a number) is caught partway. typeNum
        // and the running total may already be changed while totalNum and red_tip still show the
        // old text.
        try {
            //分计数据===========================
            typeNum = 0;
            qtyNum = 0D;
            amtNum = 0D;
            typeNum = SelectItem.size();
            String tip = "";
            // The quantity column wins over the amount column. When only amtColumn is set, qtyNum
            // stays 0, so the red badge below is hidden.
            if (StringUtil.isNotEmpty(qtyColumn)) {
                for (SupListViewItem item : SelectItem) {
                    Object val = item.getData(qtyColumn);
                    // A row with no value counts as 0. A non-numeric value throws
                    // NumberFormatException and ends the whole sum in the catch. Example: values
                    // 2, 1.5 and null give typeNum 3 and qtyNum 3.5.
                    if (val == null) {
                        val = "0";
                    }
                    qtyNum += Double.parseDouble(val.toString());
                }
                tip = getResources().getString(R.string.new_select_qty, String.valueOf(typeNum), StringUtil.DoubleFormat(qtyNum, "0"));
            } else if (StringUtil.isNotEmpty(amtColumn)) {
                for (SupListViewItem item : SelectItem) {
                    Object val = item.getData(amtColumn);
                    if (val == null) {
                        val = "0";
                    }
                    amtNum += Double.parseDouble(val.toString());
                }
                tip = getResources().getString(R.string.new_select_amt, String.valueOf(typeNum), StringUtil.DoubleFormat(amtNum, "0"));
            } else {
                tip = getResources().getString(R.string.new_select_type, String.valueOf(typeNum));
            }

            totalNum.setText(tip);

            // The badge depends only on the quantity total, never on the amount total. It is
            // hidden at zero or below.
            if (qtyNum > 0) {
                red_tip.setVisibility(View.VISIBLE);
                red_tip.setText(StringUtil.DoubleFormat(qtyNum, "0"));
            } else {
                red_tip.setVisibility(View.GONE);
            }
            //=============================
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.SumDataFailure), e);

        }
    }

    /**
     * 获取表单信息
     */
    private BillParameter getInfo(Control detailedControl, Map map) {
        // The map argument is not read. This builds the same result as the one-argument overload.
        BillParameter billParameter = getParameter();
        try {
            billParameter.setBillName(billName);
            billParameter.setBillId(billId);
            billParameter.setInfoId(billId);
            billParameter.setInfoName(billName);

            // With a null control, only the bill-level fields are filled. A control whose
            // getItem() returns null throws, and the partly filled parameter is still returned
            // after the toast.
            if (detailedControl != null) {
                billParameter.setControlId(detailedControl.getControlId());
                billParameter.setControlMark(detailedControl.getMark());
                billParameter.setControlType(detailedControl.getItem().getControlTypeId());
            }


        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), e);
        }
        return billParameter;

    }

    /**
     * Starts from the header snapshot in getParameter() and adds the identity of the control that
     * asked, so the request can be traced to that control.
     */
    private BillParameter getInfo(Control detailedControl) {
        BillParameter billParameter = getParameter();
        try {
            billParameter.setBillName(billName);
            billParameter.setBillId(billId);
            billParameter.setInfoId(billId);
            billParameter.setInfoName(billName);

            if (detailedControl != null) {
                billParameter.setControlId(detailedControl.getControlId());
                billParameter.setControlMark(detailedControl.getMark());
                billParameter.setControlType(detailedControl.getItem().getControlTypeId());
            }


        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), e);
        }
        return billParameter;

    }

    /**
     * 获取行数据参数
     */
    private BillParameter getParameter(Map map) {
        // On any exception the fields set so far are kept and the object is still returned, never
        // null. Callers must allow for missing ids.
        BillParameter info = new BillParameter();
        try {
            info.setBillId(billId);
            info.setBillName(billName);
            info.setInfoName(billName);
            info.setInfoId(billId);
            if (billType != null && billType.getValue() != null) {
                info.setBillType(billType.getValue().toString());
            }
            if (billManageType != null && billManageType.getValue() != null) {
                info.setManageType(billManageType.getValue().toString());
            }
            if (billDate != null) {
                info.setBillDate(billDate.getDate());
            }

            if (billClient != null && billClient.getValue() != null) {
                info.setClientId(billClient.getValue().toString());
            }

            if (billShipper != null && billShipper.getValue() != null) {
                info.setShipperId(billShipper.getValue().toString());
            }

            if (billCheckNo != null && billCheckNo.getValue() != null) {
                info.setCheckNo(billCheckNo.getValue().toString());
            }

            if (billDept != null && billDept.getValue() != null) {
                info.setDeptId(billDept.getValue().toString());
            }
            if (billEmp != null && billEmp.getValue() != null) {
                info.setEmpId(billEmp.getValue().toString());
            }


            // When a detail shop control exists, the header shop is never used, even if the detail
            // value is null. With a row map, the shop id is read from the map under the control's
            // name instead of from the control.
            if (detailedShop != null) {
                if (map != null) {
                    Object shopID = StringUtil.getData(map, detailedShop.getName());
                    if (shopID != null) {
                        info.setShopId(shopID.toString());
                    }
                } else {
                    if (detailedShop.getValue() != null) {
                        info.setShopId(detailedShop.getValue().toString());
                    }
                }
            } else if (billShop != null && billShop.getValue() != null) {
                info.setShopId(billShop.getValue().toString());
            }
            //换货

            if (detailedReplace != null && billReplaceStore != null && isReplace(null)) {//存在换货且已经选中换货
                if (billReplaceStore.getValue() != null) {
                    info.setStoreId(billReplaceStore.getValue().toString());
                }
            } else if (detailedStore != null) {
                //详情控件优先单头控件
                if (detailedStore.getValue() != null) {
                    info.setStoreId(detailedStore.getValue().toString());
                }
            } else if (billStore != null && billStore.getValue() != null) {
                info.setStoreId(billStore.getValue().toString());
            }

            // Same rule as the shop: a present detail control blocks the header fallback even when
            // its value is null.
            if (detailedAllocationShop != null) {
                //详情控件优先单头控件
                if (detailedAllocationShop.getValue() != null) {
                    info.setDShopId(detailedAllocationShop.getValue().toString());
                }
            } else if (billAllocationShop != null && billAllocationShop.getValue() != null) {
                info.setDShopId(billAllocationShop.getValue().toString());
            }


            if (detailedAllocationStore != null) {
                //详情控件优先单头控件
                if (detailedAllocationStore.getValue() != null) {
                    info.setDStoreId(detailedAllocationStore.getValue().toString());
                }
            } else if (billAllocationStore != null && billAllocationStore.getValue() != null) {
                info.setDStoreId(billAllocationStore.getValue().toString());
            }

            if (detailedGood != null) {
                if (detailedGood.getValue() != null) {
                    if (detailedGood.getValue() != null) {
                        info.setGoodId(detailedGood.getValue().toString());
                    }
                }
            }
            if (detailedUnit != null) {
                if (detailedUnit.getValue() != null) {
                    if (detailedUnit.getValue() != null) {
                        info.setUnitId(detailedUnit.getValue().toString());
                    }
                }
            }
            if (detailedGift != null) {
                if (detailedGift.getValue() != null) {
                    if (detailedGift.getValue() != null) {
                        info.setGiftId(detailedGift.getValue().toString());
                    }
                }
            }
            // The check is on getValue(), but the stored batch is the control's display text.
            if (detailedBatch != null) {
                if (detailedBatch.getValue() != null) {
                    info.setBatch(detailedBatch.getText());
                }
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetParameterFailure), e);
        }

        return info;
    }

    /**
     * Same as getParameter(Map) with no row map, so the detail shop value always comes from the
     * control itself.
     */
    private BillParameter getParameter() {
        BillParameter info = new BillParameter();
        try {
            info.setBillId(billId);
            info.setBillName(billName);
            info.setInfoName(billName);
            info.setInfoId(billId);
            if (billType != null && billType.getValue() != null) {
                info.setBillType(billType.getValue().toString());
            }
            if (billManageType != null && billManageType.getValue() != null) {
                info.setManageType(billManageType.getValue().toString());
            }
            if (billDate != null) {
                info.setBillDate(billDate.getDate());
            }

            if (billClient != null && billClient.getValue() != null) {
                info.setClientId(billClient.getValue().toString());
            }

            if (billShipper != null && billShipper.getValue() != null) {
                info.setShipperId(billShipper.getValue().toString());
            }

            if (billCheckNo != null && billCheckNo.getValue() != null) {
                info.setCheckNo(billCheckNo.getValue().toString());
            }

            if (billDept != null && billDept.getValue() != null) {
                info.setDeptId(billDept.getValue().toString());
            }
            if (billEmp != null && billEmp.getValue() != null) {
                info.setEmpId(billEmp.getValue().toString());
            }


            // As in the map version, a present detail shop control blocks the header shop
            // fallback.
            if (detailedShop != null) {
                if (detailedShop.getValue() != null) {
                    info.setShopId(detailedShop.getValue().toString());
                }
            } else if (billShop != null && billShop.getValue() != null) {
                info.setShopId(billShop.getValue().toString());
            }
            //换货

            if (detailedReplace != null && billReplaceStore != null && isReplace(null)) {//存在换货且已经选中换货
                if (billReplaceStore.getValue() != null) {
                    info.setStoreId(billReplaceStore.getValue().toString());
                }
            } else if (detailedStore != null) {
                //详情控件优先单头控件
                if (detailedStore.getValue() != null) {
                    info.setStoreId(detailedStore.getValue().toString());
                }
            } else if (billStore != null && billStore.getValue() != null) {
                info.setStoreId(billStore.getValue().toString());
            }

            if (detailedAllocationShop != null) {
                //详情控件优先单头控件
                if (detailedAllocationShop.getValue() != null) {
                    info.setDShopId(detailedAllocationShop.getValue().toString());
                }
            } else if (billAllocationShop != null && billAllocationShop.getValue() != null) {
                info.setDShopId(billAllocationShop.getValue().toString());
            }


            if (detailedAllocationStore != null) {
                //详情控件优先单头控件
                if (detailedAllocationStore.getValue() != null) {
                    info.setDStoreId(detailedAllocationStore.getValue().toString());
                }
            } else if (billAllocationStore != null && billAllocationStore.getValue() != null) {
                info.setDStoreId(billAllocationStore.getValue().toString());
            }

            if (detailedGood != null) {
                if (detailedGood.getValue() != null) {
                    if (detailedGood.getValue() != null) {
                        info.setGoodId(detailedGood.getValue().toString());
                    }
                }
            }
            if (detailedUnit != null) {
                if (detailedUnit.getValue() != null) {
                    if (detailedUnit.getValue() != null) {
                        info.setUnitId(detailedUnit.getValue().toString());
                    }
                }
            }
            if (detailedGift != null) {
                if (detailedGift.getValue() != null) {
                    if (detailedGift.getValue() != null) {
                        info.setGiftId(detailedGift.getValue().toString());
                    }
                }
            }
            if (detailedBatch != null) {
                if (detailedBatch.getValue() != null) {
                    info.setBatch(detailedBatch.getText());
                }
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetParameterFailure), e);
        }

        return info;
    }

    /**
     * 返回表单信息实体类
     */
    public BillParameter getDetailedParameter() {
        // The header fields come from getParameter(). Only the store and the line-level ids are
        // recomputed here.
        BillParameter info = getParameter();
        try {
            // Clears whatever getParameter() chose, so only the priority below decides the store.
            // With no store control at all, storeId stays null.
            info.setStoreId(null);//重置仓库
            if (detailedReplace != null && billReplaceStore != null && isReplace(null)) {//存在换货且已经选中换货
                if (billReplaceStore.getValue() != null) {
                    info.setStoreId(billReplaceStore.getValue().toString());
                }
            } else if (detailedStore != null) {
                info.setStoreId(null);//重置仓库
                //详情控件优先单头控件
                if (detailedStore.getValue() != null) {
                    info.setStoreId(detailedStore.getValue().toString());
                }
            } else if (billStore != null && billStore.getValue() != null) {
                info.setStoreId(billStore.getValue().toString());
            }

            if (detailedGood != null) {
                if (detailedGood.getValue() != null) {
                    if (detailedGood.getValue() != null) {
                        info.setGoodId(detailedGood.getValue().toString());
                    }
                }
            }
            if (detailedUnit != null) {
                if (detailedUnit.getValue() != null) {
                    if (detailedUnit.getValue() != null) {
                        info.setUnitId(detailedUnit.getValue().toString());
                        // The unit's data map supplies the conversion rate under unitRateColumn,
                        // with "1" passed as the default. An empty result leaves the rate unset.
                        String UnitRate = StringUtil.getData(detailedUnit.getDataMap(), unitRateColumn, "1");
                        if (StringUtil.isNotEmpty(UnitRate)) {
                            info.setUnitRate(UnitRate);
                        }
                    }
                }
            }
            if (detailedGift != null) {
                if (detailedGift.getValue() != null) {
                    if (detailedGift.getValue() != null) {
                        info.setGiftId(detailedGift.getValue().toString());
                    }
                }
            }
            if (detailedBatch != null) {
                if (detailedBatch.getValue() != null) {
                    info.setBatch(detailedBatch.getText());
                }
            }

        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDetaileParameterFailure), e);
        }

        return info;
    }

    /**
     * 表单控件绑定
     * 主表控件绑定
     */
    private void BindMasterMarkControl(Control control) {
        try {
            // Matching is by exact mark text. An unknown mark is ignored. A null mark makes the
            // String switch throw NullPointerException, which is caught and shown as a toast.
            // Binding a second control with the same mark replaces the first.
            switch (control.getMark()) {
                case "单据编码":
                    billCode = control;
                    break;
                case "经销方式":
                    billManageType = control;
                    break;
                case "单据类型":
                    billType = control;
                    break;
                case "单据日期":
                    billDate = control;
                    break;
                case "业务员":
                    billEmp = control;
                    break;
                case "部门":
                    billDept = control;
                    break;
                case "客户":
                    billClient = control;
                    break;
                case "VIP会员":
                    billVip = control;
                    break;
                case "供应商":
                    billShipper = control;
                    break;
                // Both marks bind to the same field. The last one bound wins.
                case "创建人":
                case "制单人":
                    billCreate = control;
                    break;
                case "审核人":
                    billAuditor = control;
                    break;
                case "盘点单号":
                    billCheckNo = control;
                    break;
                case "备注":
                    billRemark = control;
                    break;
                // A stock-take store is treated as the ordinary store, so it feeds storeId in the
                // parameter builders.
                case "仓库":
                case "盘点仓库":
                    billStore = control;
                    break;
                case "换货仓库":
                    billReplaceStore = control;
                    break;
                case "调拨仓库":
                    billAllocationStore = control;
                    break;
                case "机构":
                    billShop = control;
                    break;
                case "调拨机构":
                    billAllocationShop = control;
                    break;
                case "默认折扣":
                    billDefDisc = control;
                    break;
                case "全单税率":
                    billTaxRate = control;
                    break;
                case "整单折扣":
                    billDisc = control;
                    break;
                case "优惠金额":
                    billPreferential = control;
                    break;
                case "收付款方式":
                    billPayment = control;
                    break;
                case "收款日期":
                    billPayDate = control;
                    break;
                case "币种":
                    billCurrency = control;
                    break;
                case "价格方案":
                    billPricePlan = control;
                    break;
            }
        } catch (Exception e) {
            AppUtil.Toast(this, getTAG() + getString(R.string.BindMasterMarkControlFailure), e);
        }

    }
}
