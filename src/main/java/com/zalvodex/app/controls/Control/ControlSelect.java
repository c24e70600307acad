/*
 * Selector control for bill forms. Tapping its select button, when the control is editable and not
 * read-only, starts a picker activity for a result and passes it a Bundle. The Bundle holds the
 * control's identity, label, API settings, filtered SQL and column settings. The openMessage
 * overloads all lead to two Bundle builders: a generic one aimed at ControlSelectActivity and a
 * price variant that adds goods name, serialized price data and unit mode. getFilterSQL narrows
 * the select SQL with the current value of another control. selectData hands a chosen data map to
 * the registered select-data listener. Failures in every step show a toast and are not rethrown.
 */
package com.zalvodex.app.controls.Control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.newInterface.OnInfoDataListener;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.info.Manage.ControlManagerActivity;
import com.zalvodex.app.select.ControlSelectActivity;

import java.util.Map;

/**
 * 通用流程单据表单控件-选择框控件
 */
public class ControlSelect extends Control {

    public ControlSelect() {
        super();
    }

    public ControlSelect(Context context, BillItem item, boolean master){
        super(context,item,master);
    }

    /**
     * Does nothing when no select-data listener is registered; the third argument is always null
     * here. A listener exception is caught and shown as a toast, so a caller cannot see it.
     */
    public void selectData(Map data) {
            try {
              if(hasSelectDataListener()){
                  getOnSelectDataListener().onSelectData(this, data, null);
              }
            }catch (Exception e){
                AppUtil.Toast(context,getTAG()+" SelectData Failure:",e);
            }
    }

    /**
     * Builds the inherited view and then wires it. The info-data listener must be set before
     * createView so the view can use it. Returns the inherited view field, which can still be null
     * if creation failed.
     */
    public View createItemView(ViewGroup viewGroup, String BillId, String BillName, OnInfoDataListener onInfoDataListener){
        try{
            // Marks the value as a string before the view is created.
            this.setDataType("String");
            this.setOnInfoDataListener(onInfoDataListener);
            createView(viewGroup, BillId, BillName);
            // The click opens the picker with an empty search text. The edit and read-only state
            // is checked at click time, so later changes to it take effect without rewiring.
            if(selectView!=null) {
                selectView.setOnClickListener(v -> {
                    if (isCanEdit()&&!isReadOnly()) {
                        openMessage(getContext(), BillId, BillName,getControlType(),"");
                    }
                });
            }
            if(contentView!=null){
                // Focus changes go to the shared focus handler first and are then mirrored to a
                // linked focus target when one is present.
                this.contentView.setOnFocusChangeListener((view, b) -> {
                    controlFocusChange(getContext(),view,b);
                    if(hadOtherFocusChange()){
                        getOtherFocusChange().set(b);
                    }
                });
            }
        }catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.CreateItemViewFailure),e);
        }
        return view;
    }

    /**
     * Chooses the result request code from the control's placement: 3 for a master (header)
     * control and 4 otherwise. The host can then tell which kind of control the result belongs to.
     * It then adds the filtered SQL and column JSON and opens ControlSelectActivity.
     */
    public void openMessage(Context context,String funId,String billName,Long controltype,String findContent){
        try {
            int requestCode = 0;
            int controlIndex = this.Index();
            // For example, a master control sends code 3, and the same control in a detail row
            // sends 4, together with its own index.
            if(isMasterControl()){
                requestCode = 3;
            }
            else{
                requestCode = 4;
            }
            openMessage(context, funId, billName,getControlId(),this.getMark(),
                    controltype,requestCode,controlIndex, this.getLabel(),
                    this.getApiId(), this.getWebApi(),this.getFilterSQL(),
                    this.getHelpCodeColumn(),findContent,this.getColumnsJson());
        }catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.OpenMessageFailure),e);
        }
    }

    /**
     * Price variant of the launcher. The target activity class is supplied by the caller, and the
     * goods name, price data and isSO flag replace the search text and columns.
     */
    public void openMessage(Context context,String funId,String billName,Long controltype,String goodName, Object priceData, boolean isSO, Class<?> cls ){
        try {
            int requestCode = 0;
            int controlIndex = this.Index();
            // Only ControlManagerActivity gets request code 8. Any other class keeps code 0.
            if(cls.equals(ControlManagerActivity.class)){
                requestCode = 8;
            }
            openMessage(context, funId, billName,getControlId(),this.getMark(),
                    controltype,requestCode,controlIndex, this.getLabel(),
                    this.getApiId(), this.getWebApi(),this.getFilterSQL(),
                    this.getHelpCodeColumn(),goodName, priceData, isSO,cls);
        }catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.OpenMessageFailure),e);
        }
    }

    /**
     * Uses ControlSelectActivity as the default target, so callers of this overload never pick the
     * activity class themselves.
     */
    public void openMessage(Context context,String funId,String billName,
                            Long controlId,String controlMark,Long controltype,int requestCode,
                            int controlIndex,String label,Long apiId,String webApi,String selectSQL,
                            String helpCodeColumn,String findContent,String colums){
        openMessage(context,funId,billName,controlId,controlMark,
                controltype,requestCode,controlIndex,label,apiId,webApi,selectSQL,
                helpCodeColumn,findContent,colums,ControlSelectActivity.class);
    }

    /**
     * Packs every argument into a Bundle under fixed key names and starts the activity for a
     * result. The target activity has to read the same key names.
     */
    public void openMessage(Context context,String funId,String billName,
                            Long controlId,String controlMark,Long controltype,int requestCode,
                            int controlIndex,String label,Long apiId,String webApi,String selectSQL,
                            String helpCodeColumn,String findContent,String colums,Class<?> cls){
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("ControlIndex", controlIndex);
            bundle.putString("Label",label);
            bundle.putString("BillId", funId);
            bundle.putString("BillName", billName);
            // putLong takes a primitive long, so a null controlId, controltype or apiId throws
            // when it is unboxed. The catch block below turns that into a toast, and no activity
            // starts.
            bundle.putLong("ControlId", controlId);
            bundle.putString("ControlMark",controlMark);
            bundle.putLong("ControlType",controltype);
            bundle.putLong("ApiId",apiId);
            bundle.putString("WebApi", webApi);
            bundle.putString("SelectSQL", selectSQL);
            bundle.putString("HelpCodeColumn", helpCodeColumn);
            bundle.putString("FindContent", findContent);
            bundle.putString("Columns", colums);
            // The context is cast to Activity, which is needed for startActivityForResult. A
            // non-Activity context throws ClassCastException, and the catch reports it.
            Intent intent =new Intent(context,cls);
            intent .putExtras(bundle);
            ((Activity)context).startActivityForResult(intent, requestCode);
        }catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.OpenMessageFailure),e);
        }
    }

    /**
     * Same keys as the generic builder, except that FindContent and Columns are replaced by
     * GoodName, PriceData and UnitMode.
     */
    public void openMessage(Context context,String funId,String billName,
                            Long controlId,String controlMark,Long controltype,int requestCode,
                            int controlIndex,String label,Long apiId,String webApi,String selectSQL,
                            String helpCodeColumn,String goodName, Object priceData, boolean unitMode,Class<?> cls){
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("ControlIndex", controlIndex);
            bundle.putString("Label",label);
            bundle.putString("BillId", funId);
            bundle.putString("BillName", billName);
            bundle.putLong("ControlId", controlId);
            bundle.putString("ControlMark",controlMark);
            bundle.putLong("ControlType",controltype);
            bundle.putLong("ApiId",apiId);
            bundle.putString("WebApi", webApi);
            bundle.putString("SelectSQL", selectSQL);
            bundle.putString("HelpCodeColumn", helpCodeColumn);
            bundle.putString("GoodName",goodName);
            // The price data object is sent as a JSON string because a Bundle cannot hold an
            // arbitrary object directly.
            bundle.putString("PriceData", JsonUtil.toJson(priceData));
            bundle.putBoolean("UnitMode", unitMode);
            Intent intent =new Intent(context,cls);
            intent .putExtras(bundle);
            ((Activity)context).startActivityForResult(intent, requestCode);
        }catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.OpenMessageFailure),e);
        }
    }

    /**
     * Returns the select SQL, narrowed by another control's current value when a source control
     * id, a source column and a non-empty control list are all present. If the select SQL is
     * empty, or an exception occurs, the plain getSelectSQL() value is returned.
     */
    private String getFilterSQL(){
        try {
            if (StringUtil.isNotEmpty(getSelectSQL())) {
                String filterSQL = getSelectSQL();
                if (this.getControlSourceId()!=null&&StringUtil.isNotEmpty(this.getSourceColumn())
                        &&getControls()!=null&&getControls().size()>0){
                    // The source control is looked up by id only once. The first match found in
                    // getControls() is stored, and later calls reuse it without searching again.
                    if(this.getSourceControl()==null) {
                        for (Control control : getControls()) {
                            if (control != null && control.getControlId() != null && control.getControlId().equals(this.getControlSourceId())) {
                                this.setSourceControl(control);
                                break;
                            }
                        }
                    }
                    if(this.getSourceControl()!=null) {
                        String where = "";
                        // Reads the source control's value for the configured source column. A
                        // null or empty value adds no condition.
                        Object value = this.getSourceControl().getData(this.getSourceColumn());

                        if (value != null && StringUtil.isNotEmpty(value.toString())) {
                            // 单引号转义后再拼入条件
                            String escaped = value.toString().replace("'", "''");
                            // The choice between " and " and " where " depends on whether the SQL
                            // already has a WHERE clause. For example, "select * from t", filter
                            // column Dept and value A'B give "select * from t where Dept='A''B'".
                            if(StringUtil.checkHasWhere(filterSQL)){
                                where = " and " + this.getFilterColumn() + "='" + escaped + "'";
                            }
                            else{
                                where = " where " + this.getFilterColumn() + "='" + escaped + "'";
                            }
                            // Only one condition is ever added per call, because filterSQL is
                            // rebuilt from getSelectSQL() each time.
                            filterSQL = filterSQL + where;
                        }
                    }
                }
                return filterSQL;
            }
        }catch (Exception e){
            AppUtil.Toast(context,getTAG() + context.getString(R.string.GetFilterSQLFailure),e);
        }
        // Reached when the select SQL is empty or an exception was caught. In both cases the
        // unfiltered SQL is returned.
        return getSelectSQL();
    }

    @Override
    public void setCanEdit(boolean canEdit) {
        super.setCanEdit(canEdit);
        // The select button is hidden, not just disabled, when editing is off, so a read-only form
        // shows no picker trigger.
        if(selectView!=null) {
            selectView.setVisibility(canEdit?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public String getTAG() {
        // Fills the tag lazily from the ControlSelect string resource. It stays empty while no
        // context is available.
        if (StringUtil.isEmpty(super.getTAG())&&getContext()!=null){
            setTAG(getContext().getString(R.string.ControlSelect));
        }
        return super.getTAG();
    }
}
