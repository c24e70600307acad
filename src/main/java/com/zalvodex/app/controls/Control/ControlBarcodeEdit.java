/*
 * Builds a form row whose select button opens the Capture scan activity for a result with request
 * code 11, instead of a picker. createItemView shows the scan icon and wires the click to
 * openMessage. openMessage gathers the control's settings, including a select SQL narrowed by a
 * sibling source control's value, and passes them to the full overload, which packs them into a
 * Bundle and starts the activity. Turning editing off hides the select button, and the tag is
 * filled lazily from a string resource.
 */
package com.zalvodex.app.controls.Control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.scan.Capture;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;

public class ControlBarcodeEdit extends Control {
    public ControlBarcodeEdit() {
    }

    public ControlBarcodeEdit(Context context, BillItem item, boolean isMaster) {
        super(context, item, isMaster);
    }

    /**
     * Relies on createView to inflate the base row and set view, then shows the select area with
     * the scan icon at its natural size. The click listener is attached only when the control is
     * not read-only. isCanEdit is checked again at click time, so a later setCanEdit(false) still
     * blocks scanning. Any failure ends in a toast, and the possibly partial view is still
     * returned.
     */
    public View createItemView(ViewGroup pView, String FunId, String FunName) {
        createView(pView, FunId, FunName);

        try {
            getSelectView().setVisibility(View.VISIBLE);
            getSelectImageView().setVisibility(View.VISIBLE);
            getSelectImageView().setBackground(getContext().getResources().getDrawable(R.drawable.icon_saomiao));
            ViewGroup.LayoutParams params = getSelectImageView().getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getSelectImageView().setLayoutParams(params);
            if (!isReadOnly()) {
                getSelectView().setOnClickListener(view1 -> {
                    if (isCanEdit()) {
                        openMessage(getContext(), FunId, FunName, getControlType(), Capture.class);
                    }
                });
            }

            // Focus changes go to the shared handler and, when another focus observer is
            // registered, are mirrored into it.
            getContentView().setOnFocusChangeListener((v, hasFocus) -> {
                controlFocusChange(getContext(), v, hasFocus);
                if (hadOtherFocusChange()) {
                    getOtherFocusChange().set(hasFocus);
                }
            });

        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + this.getContext().getString(R.string.CreateItemViewFailure), e);
        }

        return view;
    }

    /**
     * The request code comes from the target class: Capture gives 11 and any other class keeps 0,
     * which is the code the host activity receives with the result.
     */
    public void openMessage(Context context, String FunId, String FunName, Long ControlType, Class<?> SelectClass) {
        try {
            Integer RequestCode = 0;
            Integer ControlIndex = Index();
            if (SelectClass.equals(Capture.class))
                RequestCode = 11;


            // Every setting is read from this control at click time, so getFilterSQL reflects the
            // source control's value at that moment.
            openMessage(context, FunId, FunName, this.getControlId(), this.getMark(), ControlType, RequestCode, ControlIndex, this.getLabel(), getApiId(), getWebApi(), getFilterSQL(), this.getHelpCodeColumn(), this.getContent(), getColumn(), getTextColumn(), getValueColumn(), SelectClass);
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OpenMessageFailure), e);
        }
    }

    /**
     * Packs the arguments under fixed keys that the target activity reads back. Content is
     * serialized to JSON, and OnlyScan is always true from this control. The cast means the
     * context must be an Activity; otherwise the ClassCastException is caught and shown as a
     * toast.
     */
    public void openMessage(Context context, String FunId, String FunName, Long ControlId, String ControlMark, Long ControlType, int RequestCode, int ControlIndex, String Label, Long ApiId, String WebApi, String SelectSQL, String HelpCodeColumn, Object Content, String ControlColumn, String TextColumn, String ValueColumn, Class<?> SelectClass) {
        try {
            Bundle bd = new Bundle();

            bd.putInt("ControlIndex", ControlIndex);
            bd.putString("Label", Label);
            bd.putString("BillId", FunId);
            bd.putString("BillName", FunName);
            // ControlId, ControlType and ApiId are unboxed by putLong, so a null value throws and
            // ends in the failure toast without starting the activity.
            bd.putLong("ControlId", ControlId);
            bd.putString("ControlMark", ControlMark);
            bd.putLong("ControlType", ControlType);
            bd.putLong("ApiId", ApiId);
            bd.putString("WebApi", WebApi);
            bd.putString("SelectSQL", SelectSQL);
            bd.putString("HelpCodeColumn", HelpCodeColumn);
            bd.putString("Content", JsonUtil.toJson(Content));
            bd.putString("ControlColumn", ControlColumn);
            bd.putString("TextColumn", TextColumn);
            bd.putString("ValueColumn", ValueColumn);
            bd.putBoolean("OnlyScan", true);
            // 创建Intent，使用bundle传参,打开另一个Activity
            Intent intent = new Intent(context, SelectClass);
            intent.putExtras(bd);
            ((Activity) context).startActivityForResult(intent, RequestCode);
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.OpenMessageFailure), e);
        }
    }


    // Narrows the select SQL by the source control's value in the filter column
    private String getFilterSQL() {
        try {
            String SQL = "";

            if (StringUtil.isNotEmpty(getSelectSQL())) {
                SQL = getSelectSQL();

                // The filter is added only when a source control id, a source column and a
                // non-empty control list are all present; otherwise the plain select SQL is
                // returned.
                if (getControlSourceId() != null && StringUtil.isNotEmpty(getSourceColumn()) && getControls() != null && getControls().size() > 0) {
                    // The source control is looked up once by matching control id and then cached;
                    // the first match wins.
                    if (getSourceControl() == null) {
                        for (Control control : getControls()) {
                            if (control != null && control.getControlId() != null) {
                                if (control.getControlId().equals(getControlSourceId())) {
                                    setSourceControl(control);
                                    break;
                                }
                            }
                        }
                    }

                    if (getSourceControl() != null) {
                        Object sourveVal = getSourceControl().getData(getSourceColumn());
                        if (sourveVal != null && StringUtil.isNotEmpty(sourveVal.toString())) {
                            // Single quotes are doubled so the value stays inside the SQL string
                            // literal; for example O'Neil becomes O''Neil.
                            String escapedVal = sourveVal.toString().replace("'", "''");
                            // Appends with and when the SQL already has a where clause, else
                            // starts one; for example select * from t with value 5 becomes select
                            // * from t where Col='5'.
                            if (StringUtil.checkHasWhere(SQL))
                                SQL += " and " + getFilterColumn() + "='" + escapedVal + "'";
                            else
                                SQL += " where " + getFilterColumn() + "='" + escapedVal + "'";
                        }
                    }
                }
                return SQL;
            }
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + this.getContext().getString(R.string.GetFilterSQLFailure), e);
        }
        // Reached when the select SQL is empty or after an exception; in both cases the unfiltered
        // select SQL is returned.
        return getSelectSQL();
    }


    @Override
    public void setCanEdit(boolean canEdit) {
        try {
            super.setCanEdit(canEdit);
            if (canEdit)
                getSelectView().setVisibility(View.VISIBLE);
            else
                getSelectView().setVisibility(View.GONE);
        } catch (Exception e) {
            AppUtil.Toast(getContext(), getTAG() + this.getContext().getString(R.string.SetCanEditFailure), e);
        }
    }


    @Override
    public String getTAG() {
        // The tag falls back to this control's name resource the first time it is empty and a
        // context is available.
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null)
            setTAG(getContext().getString(R.string.ControlBarcodeEdit));
        return super.getTAG();
    }

}
