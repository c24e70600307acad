package com.zalvodex.app.bill;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import com.zalvodex.app.R;
import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.controls.Control.ControlCheck;
import com.zalvodex.app.controls.View.LoadingDialog;
import com.zalvodex.app.controls.suplistview.SupListViewAdapter;
import com.zalvodex.app.controls.suplistview.SupListViewItem;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.form.DetailedControl;
import com.zalvodex.app.core.form.MasterControl;
import com.zalvodex.app.core.form.SaveBillParameter;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.CalculatorUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BillActivity extends AppCompatActivity {

    private String billId="0";//单据id(编辑保存用)
    private String billName="";//单据名称
    private String keyColumn;//单据主键列
    private boolean isNew;//是否为新单据
    private List<Control> masterControls;//单据表头控件将用于生成保存参数及获取主表数据
    private Control billType;//单据类型
    private Control billManageType;//管理类型
    private Control billDate;//单据日期
    private Control billClient;//客户
    private Control billShipper;//发货方
    private Control billDept;//部门
    private Control billEmp;//业务员
    private Control billCheckNo;//审核号
    private Control billShop;//主机构
    private Control billAllocationShop;//调拨机构
    private Control billStore;//仓库
    private Control billReplaceStore;//替代仓库
    private Control billAllocationStore;//调拨仓库
    private List<Control> detailedControls;//单据表体控件将用于生成保存参数及获取数据
    Control detailedGood;//商品表体控件
    private Control detailedStore;//表体仓库控件
    private Control detailedBatch;//商品批次控件
    Control detailedAllocationStore;//表体调拨仓库控件
    private Map billMap;//单据详情
    private String mark;//单据标记
    private String qtyColumn;//数量列

    SupListViewAdapter supListViewAdapter;
    private List<BillItem> masterConfig;//主表配置项
    private LoadingDialog loadingDialog;//需手动释放的UI

    /**
     * Builds the save request from the header controls, the list rows and masterConfig. It returns
     * null after a toast when a row fails validation, and the loading dialog is dismissed first.
     * Any other exception is rethrown as a RuntimeException, so callers must handle both outcomes.
     */
    private SaveBillParameter getSaveParameter(boolean show){
        //弹出提示
        if(show) {
            // The dialog is created through setUI, and each early return dismisses it only if it
            // was already assigned.
            AppUtil.setUI(BillActivity.this, (billAc)->{
                loadingDialog =new LoadingDialog(BillActivity.this,"保存中...");
                loadingDialog.show();
            });
        }

        SaveBillParameter saveBillParameter = new SaveBillParameter();
        try {
            saveBillParameter.setBillId(billId);
            saveBillParameter.setBillName(billName);
            saveBillParameter.setNew(isNew);
            if (billType != null && billType.getValue() != null) {
                saveBillParameter.setBillType(billType.getValue().toString());
            }
            if (billManageType != null && billManageType.getValue() != null) {
                saveBillParameter.setManageType(billManageType.getValue().toString());
            }
            if(billDate!=null) {
                saveBillParameter.setBillDate(billDate.getDate());
            }

            if(billClient!=null&&billClient.getValue()!=null){
                saveBillParameter.setClientId(billClient.getValue().toString());
            }
            if(billShipper!=null&&billShipper.getValue()!=null){
                saveBillParameter.setShipperId(billShipper.getValue().toString());
            }
            if(billCheckNo!=null&&billCheckNo.getValue()!=null){
                saveBillParameter.setCheckNo(billCheckNo.getValue().toString());
            }
            if(billShop!=null&&billShop.getValue()!=null){
                saveBillParameter.setShopId(billShop.getValue().toString());
            }
            if(billAllocationShop!=null&&billAllocationShop.getValue()!=null){
                saveBillParameter.setDShopId(billAllocationShop.getValue().toString());
            }
            if(billStore!=null&&billStore.getValue()!=null){
                saveBillParameter.setStoreId(billStore.getValue().toString());
            }
            if(billReplaceStore!=null&&billReplaceStore.getValue()!=null){
                saveBillParameter.setRStoreId(billReplaceStore.getValue().toString());
            }
            if(billAllocationStore!=null&&billAllocationStore.getValue()!=null){
                saveBillParameter.setDStoreId(billAllocationStore.getValue().toString());
            }
            if(billDept!=null&&billDept.getValue()!=null){
                saveBillParameter.setDeptId(billDept.getValue().toString());
            }
            if(billEmp!=null&&billEmp.getValue()!=null){
                saveBillParameter.setEmpId(billEmp.getValue().toString());
            }

            //给商品表添加数据信息
            if(supListViewAdapter.getList().size()>0){
                List<Map> maps=new ArrayList<>();
                saveBillParameter.setDetailed(maps);
                int sort=0;
                for (SupListViewItem item : supListViewAdapter.getList()) {
                    String showText="";//显示文字
                    // The display name of the goods tries textColumn first, then columnText, then
                    // the control name. It is only used in the messages below.
                    if(StringUtil.isEmpty((showText = StringUtil.getDataStr(item.getDataSourceMap(), detailedGood.getTextColumn())))){
                        if(detailedGood.getColumnText()!=null) {
                            showText = StringUtil.getDataStr(item.getDataSourceMap(), detailedGood.getColumnText());
                        }else {
                            showText = StringUtil.getDataStr(item.getDataSourceMap(), detailedGood.getName());
                        }
                    }
                    if(isBatch(item.getDataSourceMap())){
                        if(detailedBatch!=null&&StringUtil.isEmpty(StringUtil.getDataStr(item.getDataSourceMap(), detailedBatch.getColumn()))){
                            AppUtil.Toast(BillActivity.this, "批号商品：" + showText + "无批号！！", 0, Gravity.CENTER);
                            if(loadingDialog!=null){
                                loadingDialog.dismiss();
                            }
                            return null;
                        }
                    }
                    // The sort key is written into the row's own data map, so it stays on the row
                    // after this call. It counts rows in list order from 0, and rows before a
                    // failed row keep the key they were given.
                    item.getDataSourceMap().put("Android@_@Sort",sort);
                    sort+=1;
                    if(qtyColumn!=null&&item.getDataSourceMap()!=null&&item.getData(qtyColumn)!=null){
                        // A negative quantity blocks the save unless the "允许输入负数" drawing setting
                        // is nonzero. A quantity that is not numeric makes parseDouble throw,
                        // which ends in the outer catch.
                        if(Double.parseDouble(String.valueOf(item.getData(qtyColumn)))<0&&getDrawSetting("输入","允许输入负数")==0){
                            AppUtil.Toast(BillActivity.this, "商品数量不能为负数!");
                            if(loadingDialog!=null){
                                loadingDialog.dismiss();
                            }
                            return null;
                        }
                    }
                    // Only transfer bills check stores per row. A row with either store missing
                    // also stops the save.
                    if(StringUtil.isNotEmpty(mark)&&mark.equals("调拨单")&&detailedStore!=null&&detailedAllocationStore!=null){
                        Object store=StringUtil.getData(item.getDataSourceMap(),detailedStore.getColumn());
                        Object allocationStore=StringUtil.getData(item.getDataSourceMap(),detailedAllocationStore.getColumn());
                        if (store==null||allocationStore==null){
                            AppUtil.Toast(BillActivity.this, "仓库与调拨仓库不能相同!");
                            if(loadingDialog!=null){
                                loadingDialog.dismiss();
                            }
                            return null;
                        }
                        if(store.equals(allocationStore)){
                            AppUtil.Toast(BillActivity.this, "商品："+showText+"的仓库与调拨仓库相同!");
                            if(loadingDialog!=null){
                                loadingDialog.dismiss();
                            }
                            return null;
                        }
                    }
                    maps.add(item.getDataSourceMap());
                }
            }
            //给表头添加数据信息
            if (masterControls != null && masterControls.size()>0) {
                Map data = new HashMap();
                saveBillParameter.setMaster(data);
                for (Control control : masterControls) {
                    // A null or empty mark is mapped to "" because switching on a null String
                    // throws NullPointerException.
                    switch (StringUtil.isEmpty(control.getMark())?"":control.getMark()) {
                        case "制单人":
                        case "创建人":
                            // Creator fields always take the logged-in ERP user, whatever the
                            // control shows.
                            data.put(StringUtil.underlineToCamel(control.getName(), "_"), CacheUtil.getCurrentErpUser().getUserId());
                            if(StringUtil.isNotEmpty(control.getColumnText())){
                                data.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), CacheUtil.getCurrentErpUser().getUserName());
                            }
                            break;
                        default:
                           if(StringUtil.isNotEmpty(control.getDefValue())){
                               // A default value of the literal "null" means this control is left
                               // out of the master data.
                               if (!control.getDefValue().equalsIgnoreCase("null")) {
                                   Object value = control.getValue();
                                   String textValue = control.getText();
                                   String format = control.getValueFormat();
                                   if (StringUtil.isEmpty(format)) {
                                       format = "";
                                   }
                                   // Default value keywords: "null" gives null, "ToDayTime" gives
                                   // the current time, and "\"\"" (two quote characters) gives an
                                   // empty string. Any other text is used as it is.
                                   if (value == null) {
                                       value = control.getDefValue();
                                       if ("null".equalsIgnoreCase((String) value)) {
                                           value = null;
                                       } else if (((String) value).equalsIgnoreCase("ToDayTime")) {
                                           value = new Date();
                                       } else if ("\"\"".equalsIgnoreCase((String) value)) {
                                           value = "";
                                       }
                                   }
                                   switch (format) {
                                       case "yyyy-MM-dd":
                                       case "yyyy-MM-dd HH:mm:ss":
                                       case "yyyy-MM-dd HH:mm:ss.fff":
                                       case "yyyy-MM-dd HH:mm:ss.SSS":
                                       case "HH:mm:ss":
                                       case "HH:mm:ss.fff":
                                       case "HH:mm:ss.SSS":
                                           // ".fff" is turned into SimpleDateFormat's ".SSS"
                                           // millisecond field, for example "HH:mm:ss.fff" becomes
                                           // "HH:mm:ss.SSS". The switch only lets in the seven
                                           // formats listed, so no other pattern reaches the
                                           // SimpleDateFormat.
                                           if(format.contains(".fff")){
                                               format=format.replace(".fff",".SSS");
                                           }
                                           SimpleDateFormat dataFormat = new SimpleDateFormat(format);
                                            if (value != null) {
                                                if (value instanceof Date) {
                                                    value = dataFormat.format(value);
                                                } else {
                                                    value = value.toString();
                                                }
                                                // For a DateTime column the value is formatted and
                                                // then parsed back, so the stored Date keeps only
                                                // what the format holds. With "yyyy-MM-dd" the time
                                                // of day becomes midnight. A string that does not
                                                // parse becomes null, because parse with a
                                                // ParsePosition returns null instead of throwing.
                                                if (control.getDataType().equalsIgnoreCase("DateTime")) {
                                                    value = new SimpleDateFormat(format).parse(value.toString(), new ParsePosition(0));
                                                }
                                                data.put(StringUtil.underlineToCamel(control.getName(), "_"), value);
                                            } else {
                                                if (!control.isVisible()) {
                                                    data.put(StringUtil.underlineToCamel(control.getName(), "_"), control.getDefValue());
                                                }
                                            }
                                           break;
                                       default:
                                           if (value != null) {
                                               data.put(StringUtil.underlineToCamel(control.getName(), "_"), value);
                                               if(StringUtil.isNotEmpty(textValue)&&StringUtil.isNotEmpty(control.getColumnText())){
                                                   data.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), textValue);
                                               }
                                           } else {
                                               if (!control.isVisible()) {
                                                   data.put(StringUtil.underlineToCamel(control.getName(), "_"), control.getDefObject());
                                                   if (StringUtil.isNotEmpty(control.getDefText())&&StringUtil.isNotEmpty(control.getColumnText())){
                                                       data.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), control.getDefText());
                                                   }
                                               }
                                           }
                                           break;
                                   }
                               }
                           }else {
                               Object value=control.getValue();
                               String textValue=control.getText();
                               // For a switch control, the configured true or false value replaces
                               // the control value, but only when that configured value is not
                               // empty.
                               if(control instanceof ControlCheck){
                                   if(((ControlCheck)control).getSwitchBtn()!=null){
                                       String checkValue= ((ControlCheck) control).getSwitchBtn().isChecked()?control.getTrueValue():control.getFalseValue();
                                       if(StringUtil.isNotEmpty(checkValue)){
                                           value=checkValue;
                                       }
                                   }
                               }
                               if(value!=null){
                                   data.put(StringUtil.underlineToCamel(control.getName(), "_"), value);
                                   if(StringUtil.isNotEmpty(textValue)&&StringUtil.isNotEmpty(control.getColumnText())){
                                       data.put(StringUtil.underlineToCamel(control.getColumnText(), "_"), textValue);
                                   }
                               }
                           }
                    }
                }
                // This runs after the control loop and after the detail rows, so both the master
                // map and the detail list are already in saveBillParameter when these items are
                // handled. masterConfig must not be null here.
                for(BillItem item:masterConfig){
                    if(StringUtil.isEmpty(item.getControlType())){
                        getSaveMasterMap(data,item,saveBillParameter);
                    }
                }
                // When editing, the key comes from the loaded bill, not from a control. If data
                // already has the raw key column, that entry is overwritten. Otherwise the
                // camel-case form of the key is written.
                if(!isNew&&billMap!=null){
                    Object keyValue=StringUtil.getData(billMap,keyColumn);
                    if(!data.containsKey(keyColumn)){
                        data.put(StringUtil.underlineToCamel(keyColumn, "_"),keyValue);
                    }else{
                        data.put(keyColumn,keyValue);
                    }
                }
            }

        }catch (Exception e){
            // The toast is shown before the rethrow, so the user sees the failure even if the
            // caller only logs it.
            AppUtil.Toast(BillActivity.this,  getTAG()+getString(R.string.GetSaveParameterFailure), e);
            throw new RuntimeException(e.getMessage(), e);
        }
        return  saveBillParameter;
    }

    /**
     * Works out one configured column's save value. typeId 2 copies from data only for detail
     * rows, meaning parameter is null. typeId 3 evaluates a master sum formula. typeId 4 reads
     * from a source control. typeId 5 reads a system value. Other typeIds take the data column or
     * the default. The default fallback and the data type conversion then apply to every typeId.
     * On an exception the value reached so far is returned after a toast.
     */
    private Object getSaveValue(BillItem config,Map data,Map columnValueMap,SaveBillParameter parameter){
        Object value=null;
        try {
            String defValue=config.getDefValue();
            switch (config.getTypeId()){
                case 0:
                    break;
                case 2:
                    if(parameter==null&&data!=null){
                        value=StringUtil.getData(data,StringUtil.isNotEmpty(config.getSourceColumn())?config.getSourceColumn():config.getColumnName());
                    }
                    break;
                case 3:
                    //表头汇总公式
                    if(config.getContent() instanceof MasterControl&&StringUtil.isNotEmpty(((MasterControl) config.getContent()).getSumColumn())){
                        MasterControl masterControl=(MasterControl) config.getContent();
                        // Formulas using day(, month( or year( go to getEffectDay. Any other
                        // formula is evaluated with the master map as both maps plus the detail
                        // rows, and its result must parse as a double. parameter must be non-null
                        // here.
                        if(masterControl.getSumColumn().toLowerCase().contains("day(")||masterControl.getSumColumn().toLowerCase().contains("month(")||masterControl.getSumColumn().toLowerCase().contains("year(")){
                            value=getEffectDay(masterControl.getSumColumn(),config,parameter);
                        }else{
                            String result=CalculatorUtil.getCalculateValue(BillActivity.this
                                    ,masterControl.getSumColumn(), parameter.getMaster(),parameter.getMaster(),parameter.getDetailed());
                            value=Double.parseDouble(result);
                        }
                    }
                    break;
                case 4:
                    if(config.getControlSourceId()!=null){
                        String column=StringUtil.isEmpty(config.getSourceColumn())?config.getColumn():config.getSourceColumn();
                        // A non-null parameter means a master value, taken from masterControls. A
                        // null parameter means a detail row, where columnValueMap holds each
                        // control's data as a nested Map under the control name.
                        if(parameter!=null){
                            Iterator<Control> controlIterator = masterControls.iterator();
                            while (controlIterator.hasNext()) {
                                Control control = controlIterator.next();
                                if(control.getControlId().equals(config.getControlSourceId())){
                                    // A source control with no content on an existing bill falls
                                    // back to the loaded bill, using config.getColumn() rather
                                    // than the source column.
                                    if(control.getContent()==null&&(!isNew)&&billMap!=null){
                                        value= StringUtil.getData(billMap,config.getColumn());
                                    }else {
                                        value=control.getData(column);
                                    }
                                    break;
                                }
                            }
                        }else{
                            Iterator<Control> controlIterator = detailedControls.iterator();
                            while (controlIterator.hasNext()) {
                                Control control = controlIterator.next();
                                if(control.getControlId().equals(config.getControlSourceId())){
                                    if(columnValueMap==null){
                                        value=control.getData(column);
                                    }else{
                                        Object controlData=StringUtil.getData(columnValueMap,control.getName());
                                        if(controlData instanceof Map){
                                            value=StringUtil.getData((Map) controlData,column);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case 5: {
                    String sumColumn=null;
                    if(config.getContent() instanceof MasterControl){
                        sumColumn=((MasterControl) config.getContent()).getSumColumn();
                    }else if(config.getContent() instanceof DetailedControl){
                        sumColumn=((DetailedControl) config.getContent()).getFormula();
                    }
                    if(StringUtil.isNotEmpty(sumColumn)){
                        // Square brackets are removed before the lookup, so "[Name]" is looked up
                        // as "Name".
                        value=getSystemVal(sumColumn.replace("[","").replace("]",""),config);
                    }
                    break;
                }
                default:
                    if(config.getControl()!=null){
                        value=StringUtil.getData(data,config.getColumn());
                    }
                    if(value==null){
                        if(StringUtil.isNotEmpty(defValue)){
                            if ("null".equalsIgnoreCase((String) defValue)) {
                                value = null;
                            } else if (((String) defValue).equalsIgnoreCase("ToDayTime")) {
                                value = new Date();
                            } else if ("\"\"".equalsIgnoreCase((String) defValue)) {
                                value = "";
                            }else {
                                value = defValue;
                            }
                        }
                    }
                    break;
            }
            // This second fallback also covers typeIds 0, 2, 3, 4 and 5, which do not apply the
            // default themselves.
            if(value==null&&StringUtil.isNotEmpty(defValue)){
                if ("null".equalsIgnoreCase((String) defValue)) {
                    value = null;
                } else if (((String) defValue).equalsIgnoreCase("ToDayTime")) {
                    value = new Date();
                } else if ("\"\"".equalsIgnoreCase((String) defValue)) {
                    value = ("");
                }else {
                    value = (defValue);
                }
            }
            String dataType=config.getDataType();
            if(StringUtil.isNotEmpty(dataType)&&StringUtil.isNotEmpty(value)){
                switch (dataType){
                    case "Int":
                    case "Long":
                        if(StringUtil.isNotEmpty(value)) {
                            // The value goes through Double, so "3.7" becomes 3. The fraction is
                            // dropped, not rounded.
                            value=Double.valueOf(value.toString()).intValue();
                        }
                        break;
                    case "Float":
                    case "Double":
                        if(StringUtil.isNotEmpty(value)) {
                            // Text in scientific notation becomes a BigDecimal, so "1.5E7" gives
                            // 15000000 and is not shown as an exponent when turned back into text.
                            if (value.toString().contains("E")) {
                                value = new BigDecimal(Double.parseDouble(value.toString()));
                            } else {
                                value = Double.parseDouble(value.toString());
                            }
                        }
                        break;
                    case "String":
                        // A Date with a format not in the list is kept as a Date.
                        if(value instanceof Date){
                            String format=config.getValueFormat();
                            if(StringUtil.isEmpty(format)){
                                format="";
                            }
                            switch (format) {
                                case "yyyy-MM-dd":
                                case "yyyy-MM-dd HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss.fff":
                                case "yyyy-MM-dd HH:mm:ss.SSS":
                                case "HH:mm:ss":
                                case "HH:mm:ss.fff":
                                case "HH:mm:ss.SSS":if(format.contains(".fff")){
                                        format=format.replace(".fff",".SSS");
                                    }
                                    value=new SimpleDateFormat(format).format(value);
                                    break;
                                default:
                            }
                        }else {
                            value=value.toString();
                        }
                        break;
                    case "DateTime":
                        // Only a String with a listed format is parsed. If parsing fails the value
                        // becomes null, and a Date or a String with any other format passes
                        // through unchanged.
                        if(value instanceof String){
                            String format=config.getValueFormat();
                            if(StringUtil.isEmpty(format)){
                                format="";
                            }
                            switch (format) {
                                case "yyyy-MM-dd":
                                case "yyyy-MM-dd HH:mm:ss":
                                case "yyyy-MM-dd HH:mm:ss.fff":
                                case "yyyy-MM-dd HH:mm:ss.SSS":
                                case "HH:mm:ss":
                                case "HH:mm:ss.fff":
                                case "HH:mm:ss.SSS":if(format.contains(".fff")){
                                    format=format.replace(".fff",".SSS");
                                }
                                    value=new SimpleDateFormat(format).parse(value.toString(),new ParsePosition(0));
                                    break;
                                default:
                            }
                        }
                        break;
                    case "Boolean":
                        if(StringUtil.isNotEmpty(value)) {
                            // Only "true", in any letter case, gives true. Every other text gives
                            // false.
                            value = Boolean.parseBoolean(value.toString());
                        }
                        break;
                }
            }
        }catch (Exception ex){
            AppUtil.Toast(BillActivity.this, getTAG()+" GetSaveValue Failure:", ex);
        }
        return value;
    }

}
