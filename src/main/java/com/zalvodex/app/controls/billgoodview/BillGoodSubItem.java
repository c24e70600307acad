/*
 * Holds one labelled field of a BillGoodItem: its text and value, display attributes, an optional
 * bound widget and a back-reference to the parent item. setText writes the text, prefixed by the
 * label, into the bound TextView. setValue forwards a changed value to the parent's data under
 * this field's name. The copy constructors build a sub-item from another one or from a
 * SupListViewItemBase; they share its view and copy neither value nor parent. The label must be
 * set before setText or setView for the prefix to appear.
 */
package com.zalvodex.app.controls.billgoodview;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvodex.app.controls.suplistview.SupListViewItemBase;
import com.zalvodex.app.core.util.StringUtil;

public class BillGoodSubItem {
    private Integer rowIndex;
    private String name;
    private Object value;
    private String text;
    private String label;
    private String foreColor;
    private String backColor;
    private Long fontSize;
    private String format;
    private String dataType;
    private String controlType;
    /**
     * transient, so the widget is left out of serialization, like parent.
     */
    private transient View view;

    private Integer itemHeight;
    private Integer itemWidth;

    public Integer getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(Integer itemHeight) {
        this.itemHeight = itemHeight;
    }

    public Integer getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(Integer itemWidth) {
        this.itemWidth = itemWidth;
    }

    private transient BillGoodItem parent;

    public BillGoodItem getParent() {
        return parent;
    }

    public void setParent(BillGoodItem parent) {
        this.parent = parent;
    }

    public BillGoodSubItem(){
    }

    public BillGoodSubItem(String name, String text){
        setName(name);
        setText(text);
    }

    public BillGoodSubItem(Integer rowIndex, String name, String text){
        setRowIndex(rowIndex);
        setName(name);
        setText(text);
    }

    public BillGoodSubItem(Integer i, String name, String text, String label) {
        setRowIndex(i);
        setName(name);
        setText(text);
        setLabel(label);
    }

    /**
     * setText runs while view is still null, so no widget is touched. The view is then assigned
     * directly, not through setView, which would wipe the copied text. The copy shares the
     * source's widget, so a later setText on either one writes to the same view.
     */
    public BillGoodSubItem(BillGoodSubItem another){
        setRowIndex(another.getRowIndex());
        setName(another.getName());
        setText(another.getText());
        setLabel(another.getLabel());
        setForeColor(another.getForeColor());
        setControlType(another.getControlType());
        setBackColor(another.getBackColor());
        setFontSize(another.getFontSize());
        this.view = another.getView();
        setDataType(another.getDataType());
        setFormat(another.getFormat());
        setItemHeight(another.getItemHeight());
        setItemWidth(another.getItemWidth());
    }

    public BillGoodSubItem(SupListViewItemBase another){
        setRowIndex(another.getRowIndex());
        setName(another.getName());
        setText(another.getText());
        setLabel(another.getLabel());
        setForeColor(another.getForeColor());
        setControlType(another.getControlType());
        setBackColor(another.getBackColor());
        setFontSize(another.getFontSize());
        this.view = another.getView();
        setDataType(another.getDataType());
        setFormat(another.getFormat());
        // The size comes from the source's getHeight and getWidth.
        setItemHeight(another.getHeight());
        setItemWidth(another.getWidth());
    }

    public Integer getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(Integer rowIndex) {
        this.rowIndex = rowIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        // This is a reference check, so a distinct but equal object still counts as a change and
        // updates the parent, while setting the same instance again does nothing.
        if(this.value != value) {
            this.value = value;
            changeData(value);
        }
    }

    /**
     * Never returns null; a null or empty text comes back as "".
     */
    public String getText() {
        if (StringUtil.isEmpty(text)) {
            return "";
        }
        return text;
    }

    public void setText(String text) {
        this.text = text;
        if(view instanceof TextView) {
            TextView txtText = (TextView) view;
            // The label is read at call time. For example, label "Qty" and text "3" show "Qty:3".
            // A label set later is not shown until the next setText.
            if (StringUtil.isNotEmpty(getLabel())) {
                txtText.setText(getLabel() + ":" + getText());
            } else {
                txtText.setText(getText());
            }
        }
    }

    public String getLabel() {
        if (StringUtil.isEmpty(label)) {
            return "";
        }
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Never returns null.
     */
    public String getControlType() {
        if(controlType==null){
            return "";
        }
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public Long getFontSize() {
        // Null or non-positive sizes fall back to 18, so 0 gives 18 and 14 gives 14.
        if(fontSize==null) return 18L;
        if(fontSize<=0) return 18L;
        return fontSize;
    }

    public void setFontSize(Long fontSize) {
        this.fontSize = fontSize;
    }

    public View getView() {
        return view;
    }

    /**
     * Binding a view resets the stored text to "". With a label, the view shows "label:".
     */
    public void setView(View view){
        this.view = view;
        setText("");
    }

    private void changeData(Object value){
        updateData(getName(), value);
    }

    /**
     * Writes into the parent's data under the given name, and does nothing while no parent is set.
     * changeData calls it with this field's own name.
     */
    public void updateData(String name, Object value){
        BillGoodItem billGoodItem = getParent();
        if(billGoodItem!=null){
            billGoodItem.addData(name, value);
        }
    }

    /**
     * Passes the edit widget to the parent item, and is a no-op without one.
     */
    public void setFocusView(EditText editText){
        if (getParent()!=null){
            getParent().setFocusView(editText);
        }
    }
}
