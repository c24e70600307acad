/*
 * Control whose value is chosen in ControlManagerActivity rather than typed: its content field is
 * made non-editable, and tapping the select view starts that activity for a result. openMessage
 * packs the control's identifiers, API settings, a filter SQL and the current content as JSON into
 * a Bundle, lets an optional IOnBundleListener change it, and starts the activity from the
 * context, which must be an Activity. getFilterSQL narrows the select SQL by a value read from
 * another control in the same set. setContent reports content changes to an OnContentDataListener.
 */
package com.zalvodex.app.controls.Control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvodex.app.R;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.zalvodex.app.info.Manage.ControlManagerActivity;

import java.util.List;

public class ControlManager extends Control {


    private Object title;
    private Object left;
    private List right;

    //region 获取绑定Bundel事件
    public interface IOnBundleListener {
        /**
         * Called after all standard extras are in the Bundle, so an implementation can add keys or
         * overwrite them before the Intent is built.
         */
        void BindBundle(Bundle bundle, ControlManager sender);
    }

    public IOnBundleListener getBundleLintener() {
        return bundleLintener;
    }

    public void setBundleLintener(IOnBundleListener bundleLintener) {
        this.bundleLintener = bundleLintener;
    }

    private IOnBundleListener bundleLintener;

    //endregion

    //region 控件内容改变事件
    public interface OnContentDataListener {
        /**
         * Receives the new content whenever setContent runs with onPremise true.
         */
        void OnContentData(ControlManager sender, Object content);
    }

    public boolean hasContentDataListener() {
        return (onContentDataListener != null);
    }

    public OnContentDataListener getOnContentDataListener() {
        return onContentDataListener;
    }

    public void setOnContentDataListener(OnContentDataListener l) {
        onContentDataListener = l;
    }

    private OnContentDataListener onContentDataListener;

    public void setContent(Object content, boolean onPremise) {
        super.setContent(content);
        // Content is stored before the listener runs, so the listener already sees the new value
        // through getContent.
        if (onPremise && hasContentDataListener()) {
            getOnContentDataListener().OnContentData(this, content);
        }
    }

    @Override
    public void setContent(Object content) {
        // The single-argument form always notifies the listener.
        setContent(content, true);
    }


    //endregion

    public ControlManager() {
    }

    public ControlManager(Context context, BillItem item, boolean isMaster) {
        super(context, item, isMaster);
    }

    public View createItemView(ViewGroup ownerView, String billInfoId, String billInfoFullName) {
        try {
            // createView builds the shared widgets first; every step below relies on
            // getSelectView, getSelectImageView and getContentView being set.
            createView(ownerView, billInfoId, billInfoFullName);
            getSelectView().setVisibility(View.VISIBLE);
            getSelectImageView().setVisibility(View.VISIBLE);
            setHint("");
            // TYPE_NULL keeps the soft keyboard from editing the content, which only changes
            // through the selection activity.
            getContentView().setInputType(InputType.TYPE_NULL);
            getSelectView().setOnClickListener((View v) -> {

                if (isCanEdit() && !isReadOnly()) {
                    //隐藏软键盘
                    View view = ((Activity) context).getCurrentFocus();
                    // Clears focus only when the focused view is an EditText tagged with a
                    // Control, so that control's focus handling runs before the activity opens.
                    if (view instanceof EditText) {
                        if (view.getTag() instanceof Control) {
                            view.clearFocus();
                        }
                    }
                    openMessage(context, billInfoId, billInfoFullName, getControlType(), ControlManagerActivity.class);
                }
            });
        } catch (Exception e) {
            AppUtil.Toast(context, this.getTAG() + context.getString(R.string.CreateItemViewFailure), e);
        }
        return this.view;
    }

    //region 打开详情信息
    public void openMessage(Context context, String billInfoId, String billInfoFullName, Long controlType, Class<?> cls) {
        try {
            // The request code is 8 for ControlManagerActivity and 0 for any other class.
            Integer requestCode = 0;

            Integer controlIndex = Index();

            if (cls.equals(ControlManagerActivity.class))
                requestCode = 8;
            // Collects every setting from this control, including the filter built by
            // getFilterSQL, and hands them to the long overload.
            openMessage(context, billInfoId, billInfoFullName, getControlId(), getMark(), controlType, requestCode, controlIndex, getLabel(), getApiId(), getWebApi(), getFilterSQL(), getHelpCodeColumn(), getContent(), getColumn(), getTextColumn(), getValueColumn(), cls);
        } catch (Exception e) {
            AppUtil.Toast(context, this.getTAG() + context.getString(R.string.OpenMessageFailure), e);

        }
    }

    /**
     * controlId, controlType and apiId are unboxed by putLong, so a null in any of them throws and
     * ends in the failure toast without starting the activity.
     */
    public void openMessage(Context context, String billInfoId, String billInfoFullName, Long controlId, String controlMark, Long controlType, int requestCode, int controlIndex, String label, Long apiId, String webApi, String selectSQL, String helpCodeColumn, Object content, String controlColumn, String textColumn, String valueColumn, Class<?> cls) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("ControlIndex", controlIndex);
            bundle.putString("Label", label);
            bundle.putString("InfoId", billInfoId);
            bundle.putString("InfoName", billInfoFullName);

            bundle.putLong("ControlId", controlId);
            bundle.putString("ControlMark", controlMark);
            bundle.putLong("ControlType", controlType);
            bundle.putLong("ApiId", apiId);
            bundle.putString("WebApi", webApi);
            bundle.putString("SelectSQL", selectSQL);
            bundle.putString("HelpCodeColumn", helpCodeColumn);
            // Content is sent as a JSON string so that any object type fits into the Bundle.
            bundle.putString("Content", com.zalvodex.app.core.util.JsonUtil.toJson(content));
            bundle.putString("ControlColumn", controlColumn);
            bundle.putString("TextColumn", textColumn);
            bundle.putString("ValueColumn", valueColumn);

            if (getBundleLintener() != null) {
                getBundleLintener().BindBundle(bundle, this);
            }

            Intent intent = new Intent(context, cls);
            intent.putExtras(bundle);

            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            AppUtil.Toast(context, this.getTAG() + context.getString(R.string.OpenMessageFailure), e);

        }
    }
    //endregion

    //region 分析过滤条件
    private String getFilterSQL() {
        try {
            // Empty select SQL, or any exception, makes the method return an empty string.
            if (StringUtil.isNotEmpty(getSelectSQL())) {
                String s = getSelectSQL();
                if (getControlSourceId() != null) {
                    if (StringUtil.isNotEmpty(getSourceColumn())) {
                        if (getControls() != null && getControls().size() > 0) {
                            Object sourceObj = null;
                            for (Control control : getControls()) {
                                if (control != null) {
                                    // The first control whose id equals getControlSourceId
                                    // supplies the value from its source column; later matches are
                                    // ignored.
                                    if (control.getControlId() != null && control.getControlId().equals(getControlSourceId())) {
                                        sourceObj = control.getData(getSourceColumn());
                                        break;
                                    }
                                }
                            }
                            // Without a non-empty source value the select SQL is returned
                            // unchanged.
                            if (sourceObj != null && StringUtil.isNotEmpty(sourceObj.toString())) {
                                // Escape single quotes so the value stays inside the string literal
                                if (StringUtil.checkHasWhere(s)) {
                                    // Doubling quotes turns O'Brien into 'O''Brien'. With select *
                                    // from t, filter column code and value A1, the result is
                                    // select * from t where code='A1', or and code='A1' when a
                                    // where clause is already present.
                                    s += (" and " + getFilterColumn() + "='" + sourceObj.toString().replace("'", "''") + "'");
                                } else {
                                    s += (" where " + getFilterColumn() + "='" + sourceObj.toString().replace("'", "''") + "'");
                                }
                            }
                        }
                    }
                }
                return s;
            }
        } catch (Exception e) {
            AppUtil.Toast(context, this.getTAG() + context.getString(R.string.GetFilterSQLFailure), e);

        }
        return "";
    }


    //endregion

    public Object getTitle() {
        return title;
    }

    public void setTitle(Object title) {
        this.title = title;
    }

    public Object getLeft() {
        return left;
    }

    public void setLeft(Object left) {
        this.left = left;
    }

    /**
     * Returned as Object although the field is stored as a List.
     */
    public Object getRight() {
        return right;
    }

    public void setRight(List right) {
        this.right = right;
    }

    @Override
    public String getTAG() {
        // Fills the tag from a string resource the first time it is asked for while empty and a
        // context is present.
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null) {
            setTAG(getContext().getString(R.string.ControlManger));
        }
        return super.getTAG();
    }
}
