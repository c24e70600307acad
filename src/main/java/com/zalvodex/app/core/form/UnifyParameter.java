/*
 * Builds a flat parameter object from a Control by copying its ids, web API address, flags and
 * source column names. The value is resolved from a cached system default, then the control's
 * value, then its default value.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.core.util.CacheUtil;
import com.zalvodex.app.core.util.StringUtil;

import lombok.Data;

@Data
public class UnifyParameter {
    Long controlId, controlTypeId;
    String controlType;
    String mark, url;
    Object value;
    Boolean notNull;
    Boolean bind;
    Long controlSourceId;
    String sourceColumn, filterColumn, valueColumn, textColumn;

    public UnifyParameter() {
    }

    /**
     * Reads control.getItem() both for the value lookup and for the control type, so the item must
     * be non-null.
     */
    public UnifyParameter(Control control) {
        this.setControlId(control.getControlId());
        this.setControlTypeId(control.getControlType());
        this.setMark(control.getMark());
        this.setUrl(control.getWebApi());
        // Resolves the value through the lookup below rather than copying it directly.
        this.setValue(control);
        this.setNotNull(control.isNotNull());
        this.setBind(control.getBind());
        this.setControlSourceId(control.getControlSourceId());
        this.setSourceColumn(control.getSourceColumn());
        this.setFilterColumn(control.getFilterColumn());
        this.setValueColumn(control.getValueColumn());
        this.setTextColumn(control.getTextColumn());
        // The text control type comes from the item, while controlTypeId holds the control's own
        // numeric type.
        this.setControlType(control.getItem().getControlType());
    }

    // Takes the cached system default first, then the control's value, then its default value.
    private void setValue(Control control) {
        // The cache is queried with type 1, the control's markId and its item's billId.
        SysDefault sysDefault = CacheUtil.getSysDefault(1, control.getMarkId(), control.getItem().getBillId());
        if (sysDefault != null) {
            // A cached default is taken only when its value is non-empty and the control has a web
            // API address; otherwise value stays null here.
            if (StringUtil.isNotEmpty(sysDefault.getValue()) && StringUtil.isNotEmpty(control.getWebApi()) &&
                    StringUtil.isNotEmpty(sysDefault.getValue())) {
                this.value = sysDefault.getValue();
            }
        }
        if (value == null && control.getValue() != null) {
            this.value = control.getValue();
        } else if (value == null) {
            // For example, with no usable default and a null control value, the default value is
            // used, and it may itself be null.
            this.value = control.getDefValue();
        }
    }
}
