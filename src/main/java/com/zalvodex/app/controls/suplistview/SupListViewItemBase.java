/*
 * Describes one cell or column of a list view: its layout and colour attributes, its data source,
 * its text and value, its event listeners, and child items that form a tree through subItems and
 * parent. setText does the main work. It sends the text to the attached ListViewControl when there
 * is one, otherwise to the root view when that is a TextView. Style entries come from getStyleMap,
 * which is built on first use from formatStyle and keyed by each style's value. getData reads
 * fields from a Map data source. Fields marked transient are skipped by serializers that honour
 * the modifier.
 */
package com.zalvodex.app.controls.suplistview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zalvodex.app.core.form.AppFun;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.JsonUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupListViewItemBase {

    /**
     * Root view of the item; getContext reads its context from this view, and setText casts it to
     * TextView when no control is attached.
     */
    private transient View view;//根视图
    private String name;
    /**
     * Back-reference to the owning item; only the one-argument constructor and setParent set it,
     * and add does not set it on the child.
     */
    private transient SupListViewItemBase parent;
    /**
     * Created empty by init in both constructors; add, remove, indexOf, lastIndexOf and clear use
     * it without a null check, so passing null to setSubItems makes them throw, while contains and
     * containsAll return false.
     */
    private List<SupListViewItemBase> subItems;

    /**
     * When non-null, setText writes to this control instead of to view; for an empty or
     * ListViewControlText control type it is cast to ListViewControlText.
     */
    private transient ListViewControl control;

    private transient OnSubItemTextChangeListener textChangeListener;
    private transient OnSubItemValueChangeListener valueChangeListener;

    private transient OnSubItemIndexChangeListener indexChangeListener;
    private transient OnSubItemKeyListener keyListener;
    private transient OnSubItemClickedListener clickedListener;

    private String id;
    private Integer index;
    private Integer rowIndex;
    private Integer columnIndex;
    /**
     * False until setCanChange is called.
     */
    private boolean canChange = false;//是否可以修改

    private Long font;
    private String backColor;        //背景颜色:如:#ffffff
    private String foreColor;        //前景颜色:如:#ffffff
    private String highBackColor;    //高亮背景颜色:如:#ffffff
    private String highForeColor;    //高亮前景颜色:如:#ffffff
    private Long fontSize;            //字体大小
    private Integer width;            //宽度
    private Integer height;        //高度

    /**
     * Fallback style used by setText when styleMap has no entry for the text; setText overwrites
     * its text and value with the current text each time, so it always mirrors the last unmatched
     * text.
     */
    private ListViewItemFormatStyle defFormatStyle;
    /**
     * The value "TAB" selects the tab-styling branch of setText, which applies only when no
     * control is attached and the view is a TextView.
     */
    private String mark;//标识
    private String searchMark;//搜索标识

    /**
     * Overwritten by setText in the text-control and TAB branches, but left unchanged for
     * edit-type controls and for a plain TextView.
     */
    private transient Object value;//值
    private transient String text;
    private transient Object dataSource;//数据源
    private String displayMember;//显示值所需字段（文本）
    private String valueMember;  //所需绑定值字段（值）
    private boolean readonly;    //是否只读，数据展示。

    private String controlType;//控件类型
    private String dataType;   //表单数据类型
    private String format;
    private Boolean autoMerge; //自动合并
    private Boolean fixed;

    private ListViewPadOrMargin padding;

    /**
     * Built lazily by getStyleMap from formatStyle and then cached, so later changes to
     * formatStyle have no effect until setStyleMap(null) clears it.
     */
    private Map<String, ListViewItemFormatStyle> styleMap;//样式Map
    private List<ListViewItemFormatStyle> formatStyle;//格式化样式
    private String prefix;//前缀
    private String suffix;//后缀
    private String label;//标签
    private String labelAlign;
    private String textAlign;

    private String labelColor;
    private Long labelSize;
    private Boolean total;  //是否为合计列
    private boolean show = true;//是否显示


    /**
     * Returns null until setView has been called with a non-null view.
     */
    public Context getContext() {
        if (getView() != null) {
            return getView().getContext();
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Integer getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(Integer rowIndex) {
        this.rowIndex = rowIndex;
    }

    public Integer getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(Integer columnIndex) {
        this.columnIndex = columnIndex;
    }

    public boolean isCanChange() {
        return canChange;
    }

    public void setCanChange(boolean canChange) {
        this.canChange = canChange;
    }

    public Long getFont() {
        return font;
    }

    public void setFont(Long font) {
        this.font = font;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public Long getFontSize() {
        return fontSize;
    }

    public void setFontSize(Long fontSize) {
        this.fontSize = fontSize;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getHighBackColor() {
        return highBackColor;
    }

    public void setHighBackColor(String highBackColor) {
        this.highBackColor = highBackColor;
    }

    public String getHighForeColor() {
        return highForeColor;
    }

    public void setHighForeColor(String highForeColor) {
        this.highForeColor = highForeColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null flag reads as false, as in getAutoMerge and getFixed.
     */
    public Boolean isTotal() {
        if (total == null) {
            return false;
        }
        return total;
    }

    public void setTotal(Boolean total) {
        this.total = total;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public String getLabelAlign() {
        return labelAlign;
    }

    public void setLabelAlign(String labelAlign) {
        this.labelAlign = labelAlign;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getText() {
        return text;
    }

    /**
     * Stores the text first and then pushes it to exactly one target: the control when set,
     * otherwise a TAB-marked TextView, otherwise any TextView. If none of these apply, or the
     * control type matches no case, only the field changes.
     */
    public void setText(String text) {
        this.text = text;
        if (control != null) {
            // A null or empty control type counts as ListViewControlText here, whereas the TAB
            // branch below defaults only null.
            switch (StringUtil.isEmpty(getControlType()) ? "ListViewControlText" : getControlType()) {
                case "ListViewControlText":
                    // Style lookup runs only when getStyleMap yields a non-empty map; with no
                    // styles, execution skips to the plain assignment after this block.
                    if (getStyleMap() != null && getStyleMap().size() > 0) {
                        ListViewItemFormatStyle item = (ListViewItemFormatStyle) StringUtil.getData(styleMap, text);
                        // With no matching style, the current text is stamped into defFormatStyle
                        // so that it displays unchanged.
                        if (item == null) {
                            if (defFormatStyle != null) {
                                defFormatStyle.setText(text);
                                defFormatStyle.setValue(text);
                                item = defFormatStyle;
                            }
                        }
                        if (item != null) {
                            TextView textControl = ((ListViewControlText) control).getTextView();
                            // Colours are applied only when non-empty and accepted by
                            // StringUtil.isColor, because Color.parseColor throws
                            // IllegalArgumentException on strings it cannot parse.
                            if(StringUtil.isNotEmpty(item.getBackColor())&&StringUtil.isColor(item.getBackColor())) {
                                textControl.setBackgroundColor(Color.parseColor(item.getBackColor()));
                            }
                            if(StringUtil.isNotEmpty(item.getForeColor())&&StringUtil.isColor(item.getForeColor())) {
                                textControl.setTextColor(Color.parseColor(item.getForeColor()));
                            }
                            textControl.setGravity(Gravity.CENTER);
                            if (getPadding() != null) {
                                textControl.setPadding(getPadding().getLeft(), getPadding().getTop(), getPadding().getRight(), getPadding().getBottom());
                            }
                            // The control shows the style's text, while value keeps the raw text:
                            // a style with value "1" and text "Yes" makes setText("1") display
                            // "Yes" with value "1".
                            control.setText(item.getText());
                            this.value=getText();
                            control.setValue(getValue());
                        }
                        // Reached even when no style matched and defFormatStyle is null; the
                        // control then keeps its previous text and value.
                        break;
                    }
                    control.setText(getText());
                    this.value=getText();
                    control.setValue(getValue());
                    break;
                // Edit-type controls receive only the text; value is not touched.
                case "ListViewControlEdit":
                case "ListViewControlSecNum":
                case "ListViewControlComEdit":
                case "ListViewControlCom":
                case "ListViewControlNum":
                case "ListViewControlComPrice":
                    control.setText(getText());
                    break;

            }
        } else if ("TAB".equals(mark) && this.view instanceof TextView) {
            // The item's own colours are applied first, so that matching style colours below can
            // override them.
            if(StringUtil.isNotEmpty(getBackColor())&&StringUtil.isColor(getBackColor())) {
                ((TextView) this.view).setBackgroundColor(Color.parseColor(getBackColor()));
            }
            if(StringUtil.isNotEmpty(getForeColor())&&StringUtil.isColor(getForeColor())) {
                ((TextView) this.view).setTextColor(Color.parseColor(getForeColor()));
            }
            // An empty control type matches no case and goes to default, so it gets plain text
            // without a style lookup.
            switch (getControlType() == null ? "ListViewControlText" : getControlType()) {
                case "ListViewControlText":
                    // When there are no styles, this case has no break and falls through to
                    // default.
                    if (getStyleMap() != null && styleMap.size() > 0) {
                        ListViewItemFormatStyle item = (ListViewItemFormatStyle) StringUtil.getData(styleMap, text);
                        if (item == null) {
                            if (defFormatStyle != null) {
                                defFormatStyle.setText(text);
                                defFormatStyle.setValue(text);
                                item = defFormatStyle;
                            }
                        }
                        if (item != null) {
                            if(StringUtil.isNotEmpty(item.getBackColor())&&StringUtil.isColor(item.getBackColor())) {
                                ((TextView) this.view).setBackgroundColor(Color.parseColor(item.getBackColor()));
                            }
                            if(StringUtil.isNotEmpty(item.getForeColor())&&StringUtil.isColor(item.getForeColor())) {
                                ((TextView) this.view).setTextColor(Color.parseColor(item.getForeColor()));
                            }
                            // Unlike the control branch, value here becomes the style's display
                            // text: value "1" with text "Yes" stores "Yes".
                            this.value=item.getText();
                            ((TextView) this.view).setText(item.getText());
                            break;
                        }
                        // No style matched and there is no default style, so the view keeps its
                        // old text.
                        break;
                    }
                default:
                    this.value=getText();
                    ((TextView) this.view).setText(getText());
                    break;
            }
        } else if (this.view instanceof TextView) {
            if (StringUtil.isNotEmpty(getLabel())) {
                // Any non-empty label is prefixed with a colon: label "Qty" and text "5" show
                // "Qty:5". The update is handed to AppUtil.setUI with the view's context, and
                // value stays unchanged.
                AppUtil.setUI(getContext(), l -> ((TextView) this.view).setText(getLabel() + ":" + this.getText()));
            } else {
                AppUtil.setUI(getContext(), l -> ((TextView) this.view).setText(this.getText()));
            }
        }
    }

    public String getSearchMark() {
        return searchMark;
    }

    public void setSearchMark(String searchMark) {
        this.searchMark = searchMark;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * An AppFun source is converted to JSON and parsed back as a Map, so its fields are read under
     * their JSON names; any other type gives null.
     */
    public Map getDataSourceMap() {
        if (dataSource instanceof Map) {
            return (Map) dataSource;
        } else if (dataSource instanceof AppFun) {
            return JsonUtil.toObject(JsonUtil.toJson(dataSource), Map.class);
        }
        return null;
    }

    /**
     * Unlike getDataSourceMap, an AppFun source gives null here.
     */
    public Map getMap() {
        if (dataSource instanceof Map) {
            return (Map) dataSource;
        }
        return null;
    }

    public AppFun getAppFun() {
        if (dataSource instanceof AppFun) {
            return (AppFun) dataSource;
        }
        return null;
    }

    public Object getDataSource() {
        return dataSource;
    }

    public void setDataSource(Object dataSource) {
        this.dataSource = dataSource;
    }

    public String getDisplayMember() {
        return displayMember;
    }

    public void setDisplayMember(String displayMember) {
        this.displayMember = displayMember;
    }

    public String getValueMember() {
        return valueMember;
    }

    public void setValueMember(String valueMember) {
        this.valueMember = valueMember;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public Boolean getAutoMerge() {
        if (autoMerge == null) {
            return false;
        }
        return autoMerge;
    }

    public void setAutoMerge(Boolean autoMerge) {
        this.autoMerge = autoMerge;
    }

    public Boolean getFixed() {
        if (fixed == null) {
            return false;
        }
        return fixed;
    }

    public void setFixed(Boolean fixed) {
        this.fixed = fixed;
    }

    /**
     * Built once from formatStyle, mapping each style's value to the style; when two styles share
     * a value, the later one wins. A null or empty formatStyle leaves the result null.
     */
    public Map<String, ListViewItemFormatStyle> getStyleMap() {
        if (styleMap == null) {
            if (formatStyle != null && formatStyle.size() > 0) {
                try {
                    if (formatStyle != null && formatStyle.size() > 0) {
                        styleMap = new HashMap<String, ListViewItemFormatStyle>();
                        for (ListViewItemFormatStyle item : formatStyle) {
                            styleMap.put(item.getValue(), item);
                        }
                    }
                } catch (Exception e) {
                    // A failure is shown as a toast; the map is then kept in whatever state it had
                    // reached.
                    AppUtil.Toast(getView().getContext(), "SetFormatStyle Failure:", e);
                }
            }
        }
        return styleMap;
    }

    public void setStyleMap(Map<String, ListViewItemFormatStyle> styleMap) {
        this.styleMap = styleMap;
    }

    public ListViewPadOrMargin getPadding() {
        return padding;
    }

    public void setPadding(ListViewPadOrMargin padding) {
        this.padding = padding;
    }

    public List<ListViewItemFormatStyle> getFormatStyle() {
        return formatStyle;
    }

    public void setFormatStyle(List<ListViewItemFormatStyle> formatStyle) {
        this.formatStyle = formatStyle;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public SupListViewItemBase getParent() {
        return parent;
    }

    public void setParent(SupListViewItemBase parent) {
        this.parent = parent;
    }

    public List<SupListViewItemBase> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<SupListViewItemBase> subItems) {
        this.subItems = subItems;
    }

    public OnSubItemTextChangeListener getTextChangeListener() {
        return textChangeListener;
    }

    public void setTextChangeListener(OnSubItemTextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public OnSubItemValueChangeListener getValueChangeListener() {
        return valueChangeListener;
    }

    public void setValueChangeListener(OnSubItemValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public OnSubItemIndexChangeListener getIndexChangeListener() {
        return indexChangeListener;
    }

    public void setIndexChangeListener(OnSubItemIndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    public OnSubItemKeyListener getKeyListener() {
        return keyListener;
    }

    public void setKeyListener(OnSubItemKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public OnSubItemClickedListener getClickedListener() {
        return clickedListener;
    }

    public void setClickedListener(OnSubItemClickedListener clickedListener) {
        this.clickedListener = clickedListener;
    }

    private void init() {
        this.subItems = new ArrayList<SupListViewItemBase>();
    }

    /**
     * Both constructors go through init, so subItems starts non-null.
     */
    public SupListViewItemBase() {
        init();
    }

    public SupListViewItemBase(SupListViewItemBase parent) {
        init();
        this.setParent(parent);
    }

    /**
     * Returns false for an item already present by equals, so each child appears at most once; the
     * child's parent is not set.
     */
    public boolean add(SupListViewItemBase item) {
        if (!this.subItems.contains(item)) {
            return this.subItems.add(item);
        }
        return false;
    }

    public boolean remove(SupListViewItemBase item) {
        if (this.subItems.contains(item)) {
            return this.subItems.remove(item);
        }
        return false;
    }

    /**
     * An out-of-range index returns null instead of throwing: with three children, index 3 or -1
     * gives null.
     */
    public SupListViewItemBase remove(int index) {
        if (this.subItems.size() > index && index > -1) {
            return this.subItems.remove(index);
        }
        return null;
    }

    /**
     * Returns -1 when the item is absent; lastIndexOf does the same.
     */
    public int indexOf(SupListViewItemBase item) {
        if (this.subItems.contains(item)) {
            return this.subItems.indexOf(item);
        }
        return -1;
    }

    public int lastIndexOf(SupListViewItemBase item) {
        if (this.subItems.contains(item)) {
            return this.subItems.lastIndexOf(item);
        }
        return -1;
    }

    public void clear() {
        if (this.subItems.size() > 0) {
            this.subItems.clear();
        }
    }

    public boolean contains(SupListViewItemBase item) {
        if (this.subItems != null && this.subItems.size() > 0) {
            return this.subItems.contains(item);
        }
        return false;
    }

    /**
     * Returns false for an empty or null child list, even when items is empty, where
     * List.containsAll alone would return true.
     */
    public boolean containsAll(Collection<SupListViewItemBase> items) {
        if (this.subItems != null && this.subItems.size() > 0) {
            return this.subItems.containsAll(items);
        }
        return false;
    }

    /**
     * Returns null for an empty key or a non-Map source. It tries the key as given, then the form
     * produced by StringUtil.underlineToCamel. A key that is present but maps to null also gives
     * null.
     */
    public Object getData(String key) {
        if (StringUtil.isNotEmpty(key) && dataSource instanceof Map) {
            Map map = (Map) dataSource;
            String fieldName = "";
            if (map.containsKey(key)) {
                fieldName = key;
            } else {
                //找不到时尝试驼峰形式的键
                String camelKey = StringUtil.underlineToCamel(key);
                if (map.containsKey(camelKey)) {
                    fieldName = camelKey;
                }
            }
            if (StringUtil.isNotEmpty(fieldName)) {
                return map.get(fieldName);
            }
        }
        return null;
    }

    /**
     * Falls back to def when the field is missing, null, or has an empty toString.
     */
    public String getData(String key, String def) {
        Object o = getData(key);
        if (o != null && StringUtil.isNotEmpty(o.toString())) {
            return o.toString();
        }
        return def;
    }

    public ListViewControl getControl() {
        return control;
    }

    public void setControl(ListViewControl control) {
        this.control = control;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    public Long getLabelSize() {
        return labelSize;
    }

    public void setLabelSize(Long labelSize) {
        this.labelSize = labelSize;
    }
}
