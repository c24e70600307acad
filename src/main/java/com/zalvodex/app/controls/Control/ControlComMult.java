/*
 * Multi-select version of the ControlCom good picker. It shows the bound data source in a
 * SelectListDialog with multiple selection turned on, and pre-checks the entries that match the
 * control's current content. The content may be a list of SelectItem or a list of Map rows.
 * Whatever the dialog returns is written back through set(). Both selectData overloads only
 * forward a selection to the registered select-data listener, and any failure is shown as a toast.
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.controls.SelectListView.SelectListDialog;
import com.zalvodex.app.controls.billgoodview.BillGoodSubItem;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Com商品GOOD多选类
 *
 */
public class ControlComMult extends ControlCom {

    public ControlComMult() {
        super();
    }

    public ControlComMult(Context ctxt, BillItem mbi, boolean smaster) {
        super(ctxt, mbi, smaster);
    }

    /**
     * 获取控件唯一标识
     */
    @Override
    public String getTAG() {
        // Fills the tag lazily from a string resource, only when no tag is set yet and a context
        // exists; without a context, whatever the base class holds is returned.
        if (StringUtil.isEmpty(super.getTAG()) && getContext() != null) {
            super.setTAG(getContext().getString(R.string.ControlGoodText));
        }
        return super.getTAG();
    }

    /**
     * Wraps the single row in a one-element list, so the listener gets both the row and a list
     * form of the same selection.
     */
    @Override
    public void selectData(Map datas) {
        try {
            if (hasSelectDataListener()) {
                List data = new ArrayList<>();
                data.add(datas);
                getOnSelectDataListener().onSelectData(this, datas, data);
            }
        } catch (Exception e) {
            AppUtil.Toast(context,getTAG() + " SelectData Failure:", e);
        }
    }

    /**
     * 查看选择数据
     * @param datas 数据信息
     */
    public void selectData(List<SelectItem> datas) {
        try {
            if (hasSelectDataListener()) {
                // The map argument is null here because the selection already arrives as a list of
                // SelectItem.
                getOnSelectDataListener().onSelectData(this, null, datas);
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getTAG() + " SelectData Failure:", e);
        }
    }

    @Override
    public void showSelectComboDialog(Context context) {
        try {
            Object objs = this.getContent();
            // The filter listener may narrow or replace the data source. The unchecked cast means
            // the source must hold SelectItem objects, or the loops below throw and end in the
            // failure toast.
            List<SelectItem> items = hadControlDataFilterListener() ? getControlDataFilterListener().onDataFilter(context, this, null, (List) getDataSource()) : (List) getDataSource();
            List select = null;
            // When content holds SelectItems, items are matched by name and the content list
            // itself becomes the preselection. Example: content [A, C] and items [A, B, C] check A
            // and C and uncheck B.
            if (objs instanceof List && ((List) objs).size() > 0 && ((List) objs).get(0) instanceof SelectItem) {
                select = (List) objs;
                for (SelectItem item : items) {
                    boolean b = false;
                    for (Object m : (List) objs) {
                        SelectItem mapi = (SelectItem) m;
                        if (item.getName().equals(mapi.getName())) {
                            b = true;
                            break;
                        }
                    }
                    item.setChecked(b);
                }
            } else if (objs instanceof List && ((List) objs).size() > 0 && ((List) objs).get(0) instanceof Map) {
                select = new ArrayList<>();
                for (SelectItem item : items) {
                    boolean b = false;
                    for (Object o : (List) objs) {
                        Map<String, Object> m = (Map<String, Object>) o;
                        if (item.getName().equals(StringUtil.getData(m, this.getValueColumn()))) {
                            b = true;
                            select.add(item);
                            break;
                        }
                    }
                    item.setChecked(b);
                }
            }
            // If content is empty or of another type, select stays null and the items' checked
            // flags are not touched.
            SelectListDialog dialog = new SelectListDialog(context, items);
            dialog.setKeyColumn(this.getTextColumn());
            dialog.setTextColumn(this.getValueColumn());
            // Without configured columns, a single column is built from the text and value
            // columns.
            if (this.getColumns() != null && this.getColumns().size() > 0) {
                dialog.setColumns(this.getColumns());
            } else {
                List<BillGoodSubItem> typeslist = new ArrayList<BillGoodSubItem>();
                typeslist.add(new BillGoodSubItem(this.getTextColumn(), this.getValueColumn()));
                dialog.setColumns(typeslist);
            }
            dialog.setTitle(this.getLabel().trim());
            dialog.setMultiple(true);
            dialog.setShowSearch(isShowSearch());
            // Case-insensitive substring search. It checks each field listed in the
            // semicolon-separated help-code column first, then the item text, then its py code.
            // Example: help code "code;spec" tests item.getString("code") and
            // item.getString("spec") against the typed word.
            dialog.setOnFilterListener((item, w) -> {
                String helpCode = getHelpCodeColumn();
                if (StringUtil.isNotEmpty(helpCode)) {
                    String[] helpCodes = helpCode.split(";");
                    for (int i = 0; i < helpCodes.length; i++) {
                        String loHelpCode = item.getString(helpCodes[i]);
                        if (StringUtil.isNotEmpty(loHelpCode) && loHelpCode.toLowerCase().contains(w.toLowerCase())) {
                            return true;
                        }
                    }
                }
                if (item.getText().toLowerCase().contains(w.toLowerCase())) return true;
                if (item.getPyCode().toLowerCase().contains(w.toLowerCase())) return true;
                return false;
            });
            // The confirmed selection replaces the control's content through set().
            dialog.setSelectItemsListener(items1 -> ControlComMult.this.set(items1));
            dialog.show(select);
        } catch (Exception ex) {
            AppUtil.Toast(context, getTAG() + context.getString(R.string.ShowSelectComboDailogFailure), ex);
        }
    }

}
