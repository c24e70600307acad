/*
 * Holds one form control's column bindings and its current text and value, and keeps three maps in
 * step with them: the row data in content, the master map masterValue, and, for child items, a
 * column-name-to-position index plus a value map. setNewText and setNewValue push a new text or
 * value into content and masterValue. setDetaileds, addDetailed and removeDetailed change the
 * child list and refresh the index. Those methods, initDetailedsIndex and getData catch their own
 * exceptions and report them through AppUtil.Toast, so callers never see them and the object can
 * be left partly updated.
 */
package com.zalvodex.app.info.Manage;

import com.zalvodex.app.controls.Control.Control;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：控件管理器项
 */
public class ControlManagerItem {
    //region 成员变量
    private static String TAG = "ControlManagerItem";
    /**
     * 明细列
     */
    private String detailedColumn;
    /**
     * Key of this item inside a parent's detailedIndex and detailedsValue, and the masterValue key
     * that setNewValue writes the value under.
     */
    private String columnName;
    /**
     * 文本列
     */
    private String columnText;
    /**
     * data数据
     */
    private Map content;
    /**
     * 子项
     */
    private List<ControlManagerItem> detaileds;
    /**
     * 从项索引
     */
    private Map<String, Integer> detailedIndex;
    /**
     * 主项数据
     */
    private Map masterValue = new HashMap();
    /**
     * 从项data
     */
    private Map detailedsValue = new HashMap();

    /**
     * Display text; setNewText also copies it into content and masterValue, while setText changes
     * only this field.
     */
    private String text;
    /**
     * value值
     */
    private Object value;
    /**
     * 文本字段列
     */
    private String textColumn;
    /**
     * 值字段列
     */
    private String valueColumn;
    /**
     * 是否为主数据项
     */
    private boolean isMain = false;
    //endregion

    //region get/set 方法
    public String getDetailedColumn() {
        return detailedColumn;
    }

    public void setDetailedColumn(String detailedColumn) {
        this.detailedColumn = detailedColumn;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnText() {
        return columnText;
    }

    public void setColumnText(String columnText) {
        this.columnText = columnText;
    }

    public Map getContent() {
        return content;
    }

    public void setContent(Map content) {
        this.content = content;
    }

    public List<ControlManagerItem> getDetaileds() {
        return detaileds;
    }

    public void setDetaileds(List<ControlManagerItem> detaileds) {
        try {
            this.detaileds = detaileds;
            // detailedsValue is emptied here and refilled from the new items below.
            detailedsValue.clear();
            // The index is rebuilt from scratch: each child's columnName maps to its list
            // position, e.g. [qty, price] gives {qty:0, price:1}; if two children share a
            // columnName, the later position wins.
            Map<String, Integer> infoMainDetailedMap = new HashMap<>();
            for (ControlManagerItem detailed : detaileds) {
                infoMainDetailedMap.put(detailed.getColumnName(), detaileds.indexOf(detailed));
                // detailedsValue is keyed by the underlineToCamel form of the column name, while
                // detailedIndex keeps the raw name.
                detailedsValue.put(StringUtil.underlineToCamel(detailed.getColumnName(), "_"), detailed.getValue());
            }
            setDetailedIndex(infoMainDetailedMap);
        } catch (Exception e) {
            AppUtil.Toast(null, ResUtil.getString(TAG, "SetDetailedsFailure"), e);
        }
    }

    public Map<String, Integer> getDetailedIndex() {
        return detailedIndex;
    }

    public void setDetailedIndex(Map<String, Integer> detailedIndex) {
        this.detailedIndex = detailedIndex;
    }

    /**
     * 添加从项对象
     *
     * @param detailed 需添加的从项
     */
    public void addDetailed(ControlManagerItem detailed) {
        try {
            // First child: list and index must both be null, and a fresh list and index are
            // created with this child at position 0.
            if (this.getDetailedIndex() == null && getDetaileds() == null) {
                this.detaileds = new ArrayList<>();
                this.detaileds.add(detailed);
                Map<String, Integer> infoMainDetailedMap = new HashMap<>();
                infoMainDetailedMap.put(detailed.getColumnName(), 0);
                this.setDetailedIndex(infoMainDetailedMap);
                getDetailedsValue().put(StringUtil.underlineToCamel(detailed.getColumnName(), "_"), detailed.getValue());
            } else if (getDetaileds() != null && getDetailedIndex() != null) {
                Object detailedIndex = StringUtil.getData(this.detailedIndex, detailed.getColumnName());
                if (detailedIndex != null) {
                    getDetaileds().set((Integer) detailedIndex, detailed);
                } else {
                    getDetaileds().add(detailed);
                }
                // indexOf finds the slot just written or appended, so the entry for this column
                // name points at the new child.
                getDetailedIndex().put(detailed.getColumnName(), getDetaileds().indexOf(detailed));
                getDetailedsValue().put(StringUtil.underlineToCamel(detailed.getColumnName(), "_"), detailed.getValue());
            } else {
                AppUtil.Toast(null, TAG, ResUtil.getString(TAG, "从项索引数据存在错误"));
            }
        } catch (Exception e) {
            AppUtil.Toast(null, ResUtil.getString(TAG, "AddDetailedFailure"), e);
        }
    }

    /**
     * 添加从项对象集合
     *
     * @param detaileds 需添加的从项集合
     */
    public void addDetaileds(List<ControlManagerItem> detaileds) {
        try {
            // Each child goes through addDetailed, so a child with an already indexed column name
            // replaces the earlier one instead of being added twice.
            for (ControlManagerItem detailed : detaileds) {
                addDetailed(detailed);
            }
        } catch (Exception e) {
            AppUtil.Toast(null, ResUtil.getString(TAG, "AddDetailedsFailure"), e);
        }
    }

    /**
     * 移除从项对象
     *
     * @param detailed 需删除的从项对象
     */
    public void removeDetailed(ControlManagerItem detailed) {
        try {
            this.getDetaileds().remove(detailed);
            // Positions after the removed child shift down by one, so the index is rebuilt;
            // removing A from [A, B, C] makes B 0 and C 1.
            initDetailedsIndex();
        } catch (Exception e) {
            AppUtil.Toast(null, ResUtil.getString(TAG, "RemoveDetailedFailure"), e);
        }
    }

    /**
     * 初始化从项索引
     */
    public void initDetailedsIndex() {
        try {
            if (getDetaileds() != null) {
                Map<String, Integer> infoMainDetailedMap = new HashMap<>();
                for (ControlManagerItem detailed : getDetaileds()) {
                    infoMainDetailedMap.put(detailed.getColumnName(), getDetaileds().indexOf(detailed));
                }
                setDetailedIndex(infoMainDetailedMap);
            } else {
                // A null child list gives a null index, which lets addDetailed start again from
                // its first-child branch.
                setDetailedIndex(null);
            }
        } catch (Exception e) {
            AppUtil.Toast(null, ResUtil.getString(TAG, "InitDetailedsIndexFailure"), e);
        }

    }

    public Map getMasterValue() {
        return masterValue;
    }

    public void setMasterValue(Map masterValue) {
        this.masterValue = masterValue;
    }

    public Map getDetailedsValue() {
        return detailedsValue;
    }

    public void setDetailedsValue(Map detailedsValue) {
        this.detailedsValue = detailedsValue;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getTextColumn() {
        return textColumn;
    }

    public void setTextColumn(String textColumn) {
        this.textColumn = textColumn;
    }

    public String getValueColumn() {
        return valueColumn;
    }

    public void setValueColumn(String valueColumn) {
        this.valueColumn = valueColumn;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean main) {
        isMain = main;
    }

    //endregion

    //region 构造函数
    public ControlManagerItem() {
    }

    /**
     * Copies only the four column names from the control; text, value and content stay unset until
     * they are set later.
     */
    public ControlManagerItem(Control control) {
        setValueColumn(control.getValueColumn());
        setTextColumn(control.getTextColumn());
        setColumnName(control.getColumnName());
        setColumnText(control.getColumnText());
    }
    //endregion 构造函数


    public void setNew(Object obj) {
        // obj must not be null, because toString is called here outside any try; the text becomes
        // obj's string form and the value is the object itself.
        setNewText(obj.toString());
        setNewValue(obj);
    }

    //设置新的文本值
    public void setNewText(String text){
        try {
            this.text = text;
            // Content is written only when textColumn and content both exist. An existing raw-name
            // key is overwritten; otherwise the text goes under the underlineToCamel form of the
            // column.
            if (this.textColumn != null && content != null) {
                if (content.containsKey(this.textColumn))
                    content.put(this.textColumn, text);
                else
                    content.put(StringUtil.underlineToCamel(this.textColumn, "_"), text);
            }
            // The master map is keyed by columnText here, not textColumn, using the same
            // raw-then-camel rule.
            if (this.columnText != null) {
                if (masterValue.containsKey(this.columnText))
                    masterValue.put(this.columnText, text);
                else
                    masterValue.put(StringUtil.underlineToCamel(this.columnText, "_"), text);
            }

        } catch (Exception e) {
            AppUtil.Toast(null, ResUtil.getString(TAG, "SetNewTextFailure"), e);
        }
    }

    //设置新的数据值
    public void setNewValue(Object value) {
        try {
            this.value = value;
            // Same rule as setNewText, but content is keyed by valueColumn.
            if (this.valueColumn != null && content != null) {
                if (content.containsKey(this.valueColumn))
                    content.put(this.valueColumn, value);
                else
                    content.put(StringUtil.underlineToCamel(this.valueColumn, "_"), value);
            }
            // masterValue gets the value under columnName. If it was set to null through
            // setMasterValue, this throws after content has already been updated, and the failure
            // is only toasted.
            if (this.columnName != null) {
                if (masterValue.containsKey(this.columnName))
                    masterValue.put(this.columnName, value);
                else
                    masterValue.put(StringUtil.underlineToCamel(this.columnName, "_"), value);
            }
        } catch (Exception e) {
            AppUtil.Toast(null, ResUtil.getString(TAG, "SetNewValueFailure"), e);
        }
    }

    /**
     * Returns null when the lookup throws; the failure is only shown as a toast.
     */
    public Object getData(String key) {
        Object data = null;
        try {
            data = StringUtil.getData(content, key);
        } catch (Exception e) {
            AppUtil.Toast(null, ResUtil.getString(TAG, "GetDataFailure"), e);
        }
        return data;

    }

}
