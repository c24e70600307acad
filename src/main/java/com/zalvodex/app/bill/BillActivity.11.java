package com.zalvodex.app.bill;

import android.support.v7.app.AppCompatActivity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlDate;
import com.zalvodex.app.core.form.BillParameter;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;
import java.util.List;
import java.util.Map;

public class BillActivity extends AppCompatActivity {

                                                                            //主表所含的客户控件
    private Control billClient;

    private Control billStore;                                                     //主表所含的仓库控件

    private Control billType;                                                       //主表所含的单据类型控件

    private Control billManageType;

    private Control billDate;
    private Control billShop;
    private Control billAllocationShop;
                                                                       //配货组货位控件
    private Control billAllocationStore;
    private Control billShipper; 
    private Control billReplaceStore;
    private Control billCheckNo;
    private Control billDept;

    private Control billEmp;
    private Control detailedReplace;
                                                                            //明细控件
    Control detailedGood;
    Control detailedUnit;
    private Control detailedShop;                                                         //明细中的交货店铺控件
    private Control detailedStore;
    private Control detailedGift;

    /**
     * "0" is the bill id until one is assigned.
     */
    private String billId ="0";
    private String billName ="";
    private Control detailedBatch;

    private String unitRateColumn;
    Control detailedAllocationStore;
    private Control detailedAllocationShop;

    private List<Control> changeCodeControl;

    private BillParameter getParameter(){
        BillParameter bpar= new BillParameter();
        try{
            bpar.setBillId(billId);
            bpar.setBillName(billName);
            // The info id and name always mirror the bill id and name.
            bpar.setInfoId(billId);
            bpar.setInfoName(billName);
            if(billType !=null&&billType.getValue()!=null)
                bpar.setBillType(billType.getValue().toString());
            if(billManageType !=null&&billManageType.getValue()!=null)
                bpar.setManageType(billManageType.getValue().toString());
            if(billDate !=null)
                bpar.setBillDate(billDate.getDate());
            if(billClient!=null && billClient.getValue()!=null)
                bpar.setClientId(billClient.getValue().toString());
            if(billShipper!=null&&billShipper.getValue()!=null)
                bpar.setShipperId(billShipper.getValue().toString());
            if(billCheckNo!=null&&billCheckNo.getValue()!=null)
                bpar.setCheckNo(billCheckNo.getValue().toString());
            if(billDept!=null&&billDept.getValue()!=null)
                bpar.setDeptId(billDept.getValue().toString());
            if(billEmp!=null&&billEmp.getValue()!=null)
                bpar.setEmpId(billEmp.getValue().toString());
            // The detail shop takes priority over the header shop. The allocation shop and
            // allocation store below follow the same rule.
            if (detailedShop != null && detailedShop.getValue() != null)
                bpar.setShopId(detailedShop.getValue().toString());
            else if (billShop != null && billShop.getValue() != null)
                bpar.setShopId(billShop.getValue().toString());
            // The replace store wins only when a replace control exists and isReplace(null) is
            // true. Otherwise the detail store is used, then the header store.
            if (detailedReplace != null && billReplaceStore != null && isReplace(null) && billReplaceStore.getValue() != null) {
                bpar.setStoreId(billReplaceStore.getValue().toString());
            } else if (detailedStore != null && detailedStore.getValue() != null) {
                bpar.setStoreId(detailedStore.getValue().toString());
            } else if (billStore != null && billStore.getValue() != null) {
                bpar.setStoreId(billStore.getValue().toString());
            }
            // The replace store id is sent whenever it has a value, even when the store id above
            // came from another control.
            if(billReplaceStore!=null&&billReplaceStore.getValue()!=null)
                bpar.setRStoreId(billReplaceStore.getValue().toString());
            if (detailedAllocationShop != null&&detailedAllocationShop.getValue()!=null)
                bpar.setDShopId(detailedAllocationShop.getValue().toString());
            else if(billAllocationShop!=null&&billAllocationShop.getValue()!=null)
                bpar.setDShopId(billAllocationShop.getValue().toString());
            if (detailedAllocationStore != null&&detailedAllocationStore.getValue()!=null)
                bpar.setDStoreId(detailedAllocationStore.getValue().toString());
            else if(billAllocationStore!=null&&billAllocationStore.getValue()!=null)
                bpar.setDStoreId(billAllocationStore.getValue().toString());

            if (detailedGood != null && detailedGood.getValue() != null)
                bpar.setGoodId(detailedGood.getValue().toString());
            if (detailedUnit != null && detailedUnit.getValue() != null)
                bpar.setUnitId(detailedUnit.getValue().toString());
            if (detailedGift != null && detailedGift.getValue() != null)
                bpar.setGiftId(detailedGift.getValue().toString());

            // The null check is on the value, but the batch is sent as the control's display text.
            if (detailedBatch != null && detailedBatch.getValue() != null)
                bpar.setBatch(detailedBatch.getText());
            // Any extra controls with a value are packed into one JSON object. LinkedTreeMap keeps
            // insertion order, so the keys follow the list order.
            if (changeCodeControl!= null && changeCodeControl.size()>0) {
                Map map = new LinkedTreeMap();
                for (Control c : changeCodeControl
                        ) {
                    // The bill date is left out because it is already sent through setBillDate.
                    if (c.getValue() != null&&c!=billDate) {
                        // Date controls are sent as formatted date strings. Other controls send
                        // their raw value under the camel-cased column name.
                        if(c instanceof ControlDate)
                            map.put(StringUtil.underlineToCamel(c.getColumn(), "_"), StringUtil.DateFormat(c.getDate()));
                        else
                            map.put(StringUtil.underlineToCamel(c.getColumn(), "_"), c.getValue());
                    }
                }
                // Json stays unset when no extra control has a value.
                if(map.size()>0)
                    bpar.setJson(JsonUtil.toJson(map));
            }
        }catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetParameterFailure), ex);
        }
        return bpar;
    }


    /**
     * 参数设定
     */
    public BillParameter getDetailedParameter(){
        BillParameter bpar= getParameter();
        try {

            // The store id is cleared so only the branch below decides it.
            bpar.setStoreId(null);
            // In replace mode a replace store with no value leaves the store id null. It does not
            // fall back to the detail or header store.
            if (detailedReplace != null && billReplaceStore != null && isReplace(null)) {
                if (billReplaceStore.getValue() != null)
                    bpar.setStoreId(billReplaceStore.getValue().toString());
            } else if (detailedStore != null) {
                bpar.setStoreId(null);
                if (detailedStore.getValue() != null)
                    bpar.setStoreId(detailedStore.getValue().toString());
            } else if (billStore != null) {
                if (billStore.getValue() != null)
                    bpar.setStoreId(billStore.getValue().toString());
                if (billReplaceStore != null && billReplaceStore.getValue() != null)
                    bpar.setRStoreId(billReplaceStore.getValue().toString());
            }

            if (detailedGood != null && detailedGood.getValue() != null) {
                if (detailedGood.getValue() != null)
                    bpar.setGoodId(detailedGood.getValue().toString());
            }
            if (detailedUnit != null && detailedUnit.getValue() != null) {
                if (detailedUnit.getValue() != null) {
                    bpar.setUnitId(detailedUnit.getValue().toString());
                    // The unit rate is read from the selected unit's data under unitRateColumn. It
                    // is set only when non-empty.
                    String unitRate = StringUtil.getDataStr(detailedUnit.getDataMap(), unitRateColumn);
                    if (StringUtil.isNotEmpty(unitRate))
                        bpar.setUnitRate(unitRate);
                }
            }
            if (detailedGift != null && detailedGift.getValue() != null) {
                if (detailedGift.getValue() != null)
                    bpar.setGiftId(detailedGift.getValue().toString());
            }
            if (detailedBatch != null && detailedBatch.getValue() != null)
                bpar.setBatch(detailedBatch.getText());

        } catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetDetaileParameterFailure), ex);
        }
        return bpar;
    }
    /**
     * Adds the calling control's id, mark and type to the bill parameters. A null control yields
     * the plain parameters.
     */
    private BillParameter getInfo(Control control){
        // getParameter already sets the bill and info fields. They are set again here, so they
        // hold even if getParameter failed partway.
        BillParameter bpar= getParameter();
        try{
            bpar.setBillId(billId);
            bpar.setBillName(billName);
            bpar.setInfoId(billId);
            bpar.setInfoName(billName);
            if(control!=null) {
                bpar.setControlId(control.getControlId());
                bpar.setControlMark(control.getMark());
                bpar.setControlType(control.getControlType());
            }
        }catch (Exception ex) {
            AppUtil.Toast(this, getTAG() + getString(R.string.GetInfoFailure), ex);
        }
        return bpar;

    }

}
