/*
 * Holds the state of one sub-control within a list row: its owning item, host view group, row
 * index, column, display text, value and listener builder. Lombok @Data generates the other
 * accessors, equals and hashCode, while the hand-written setParent and getText take the place of
 * the generated versions.
 */
package com.zalvodex.app.controls.suplistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.core.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class ListViewControl {

    /**
     * Goes through setParent, so supListViewItemBase must not be null, and label, dataType and
     * column are copied from it here.
     */
    public ListViewControl(Context context, SupListViewItemBase supListViewItemBase, ViewGroup gPanel, Integer positon, String type) {
        setContext(context);
        setParent(supListViewItemBase);
        setParentView(gPanel);
        setLastRow(positon);
        setControlType(type);
    }

    public ListViewControl() {
    }

    /**
     * Leaves parent null, so setParent must be called before getText, which reads the parent's
     * prefix and suffix.
     */
    public ListViewControl(Context context) {
        setContext(context);
    }

    private String TAG;

    private Context context;
    /**
     * 列编号
     */
    private String column;



    private Map<String, Boolean> stretchAll = new HashMap<>();
    /**
     * 当前所在行
     */
    private Integer lastRow;
    /**
     * 子控件显示值
     */
    private String text;
    /**
     * 子控件value
     */
    private Object value;
    //标签
    private String label;

    private String controlMark;

    private String dataType;

    private SupListViewItemBase parent;

    private ViewGroup parentView;

    private View view;

    private SupListenerBuilder supListenerBuilder;

    private IListViewAdapter iListViewAdapter;

    private String controlType = "";

    private Control control;

    /**
     * Each had check returns false when no listener builder is attached, and otherwise reports
     * whether the builder holds that kind of listener.
     */
    public boolean hadOnSubItemClickedListener() {
        if (supListenerBuilder == null) {
            return false;
        }
        return supListenerBuilder.getOnSubItemClickedListener() == null ? false : true;
    }

    public boolean hadOnSubItemIndexChangeListener() {
        if (supListenerBuilder == null) {
            return false;
        }
        return supListenerBuilder.getOnSubItemIndexChangeListener() == null ? false : true;
    }

    public boolean hadOnSubItemKeyListener() {
        if (supListenerBuilder == null) {
            return false;
        }
        return supListenerBuilder.getOnSubItemKeyListener() == null ? false : true;

    }

    public boolean hadOnSubItemTextChangeListener() {
        if (supListenerBuilder == null) {
            return false;
        }
        return supListenerBuilder.getOnSubItemTextChangeListener() == null ? false : true;

    }

    public boolean hadOnSubItemValueChangeListener() {
        if (supListenerBuilder == null) {
            return false;
        }
        return supListenerBuilder.getOnSubItemValueChangeListener() == null ? false : true;

    }

    public boolean hadOnSubItemDataFilterListener() {
        if (supListenerBuilder == null) {
            return false;
        }
        return supListenerBuilder.getOnSubItemDataFilterListener() == null ? false : true;

    }



    /**
     * Only non-empty values from the item overwrite label, dataType and column, so values set
     * earlier survive when the item leaves them empty.
     */
    public void setParent(SupListViewItemBase base) {
        parent = base;

        if (StringUtil.isNotEmpty(base.getLabel())) {
            label = base.getLabel();

        }

        if (StringUtil.isNotEmpty(base.getDataType())) {
            dataType = base.getDataType();
        }

        if (StringUtil.isNotEmpty(base.getName())) {
            column = base.getName();
        }
    }


    public void setListener(SupListenerBuilder builder) {
        supListenerBuilder = builder;
    }

    /**
     * Example: prefix "$", text "12" and a null suffix give "$12"; a null prefix or suffix adds
     * nothing.
     */
    public String getText() {
        String str = "";


        str += parent.getPrefix() == null ? "" : parent.getPrefix();
        str += text;
        str += parent.getSuffix() == null ? "" : parent.getSuffix();
        return str;

    }

    /**
     * Resets text to empty rather than null, so getText then returns just the parent's prefix and
     * suffix.
     */
    public void clearAll() {
        text = "";
        value = null;
    }


    public void createView() {

    }

    /**
     * 解析输入，空或不完整的输入按0处理
     */
    protected double parseNum(String str) {
        try {
            // Example: "3.5" gives 3.5, and "abc" makes Double.valueOf throw
            // NumberFormatException, which is caught to give 0.
            return StringUtil.isEmpty(str) ? 0 : Double.valueOf(str);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
