/*
 * Holds one row of source-good data as two loosely typed parts, master and detailed, which the
 * lookups treat as maps. It also carries list UI state: expanded, selected, checkbox shown, and
 * the bound CheckBox. Column values are read through getMasterData and getDetailedData, which try
 * the given name first and then its camel-case form. The copy constructor rebuilds both maps, so
 * adding or removing keys on a copy leaves the source item's maps unchanged.
 */
package com.zalvodex.app.SourceGood;

import android.widget.CheckBox;

import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据原型，控制数据存储的数据+控件实例+数据
 */
public class SourceGoodItem {

    /**
     * 唯一标识
     */
    private  String id;

    /**
     * 索引
     */
    private Integer position;

    /**
     * 是否展开
     */
    private boolean isExpend = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
    /**
     * 主栏数据
     */
    private Object master;

    /**
     * 明细数据
     */
    private Object detailed;

    /**
     * 控制的数据集合
     */
    private transient Map<String, List<SelectItem>> controlData;

    /**
     * 控制的数据集合
     */
    private transient Map<String, SelectItem> controlSelect;

    /**
     * 是否选中
     */
    private boolean isSelected = false;

    /**
     * 选中框是否显示
     */
    private boolean isShow = false;

    /**
     * 选中框控件
     */
    private transient CheckBox checkBox;

    public SourceGoodItem(){

    }

    /**
     * Copies selection, expansion, id, position and the CheckBox reference, so both items point at
     * the same CheckBox. controlData, controlSelect and isShow are not copied and keep their
     * defaults of null, null and false.
     */
    public SourceGoodItem(SourceGoodItem item) {
        setSelected(item.isSelected);
        setCheckBox(item.getCheckBox());
        setExpend(item.isExpend);
        setId(item.getId());
        setPosition(item.position);

        // Both detailed and master must be Gson LinkedTreeMap instances here, or the cast throws
        // ClassCastException. Entries go into a new map in iteration order, but the value objects
        // are shared with the source rather than cloned.
        if (item.getDetailed() !=null)
        {
            LinkedTreeMap linkedTreeMap = new LinkedTreeMap();
            Iterator iterator = ((LinkedTreeMap)item.getDetailed()).entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry<String,Object> data =(Map.Entry<String, Object>) iterator.next();
                linkedTreeMap.put(data.getKey().toString(),data.getValue());
            }
            setDetailed(linkedTreeMap);
        }
        if (item.getMaster() !=null)
        {
            LinkedTreeMap linkedTreeMap = new LinkedTreeMap();
            Iterator iterator = ((LinkedTreeMap)item.getMaster()).entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry<String,Object> data =(Map.Entry<String, Object>) iterator.next();
                linkedTreeMap.put(data.getKey().toString(),data.getValue());
            }
            setMaster(linkedTreeMap);
        }
    }

    public Object getMaster() {
        return master;
    }

    public void setMaster(Object master) {
        this.master = master;
    }

    public Object getDetailed() {
        return detailed;
    }
    /**
     * Returns the detailed part as a raw Map, or null when it is unset or not a Map, so callers
     * must null-check the result.
     */
    public Map getDetailedMap() {
        if(detailed instanceof Map)
        {
            return (Map) detailed;
        }
        return null;
    }

    public void setDetailed(Object detailed) {
        this.detailed = detailed;
    }

    public Map<String, List<SelectItem>> getControlData() {
        return controlData;
    }

    public void setControlData(Map<String, List<SelectItem>> controlData) {
        this.controlData = controlData;
    }

    public Map<String, SelectItem> getControlSelect() {
        return controlSelect;
    }

    public void setControlSelect(Map<String, SelectItem> source) {
       this.controlSelect = source;
    }
    public boolean isExpend() {
        return isExpend;
    }
    public void setExpend(boolean expend) {
        isExpend = expend;
    }
    public boolean isSelected() {
        return isSelected;
    }
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
    public boolean isShow() {
        return isShow;
    }
    public void setShow(boolean show) {
        isShow = show;
    }
    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    /**
     * Looks up a column value in two steps: the exact key wins, and otherwise the key converted by
     * StringUtil.underlineToCamel with '_' is tried. Returns null when detailed is not a Map, when
     * neither key is present, or when the matching key holds null.
     */
    public Object getDetailedData(String dataIndex)
    {
        if (detailed !=null && detailed instanceof Map)
        {
            Map data = (Map)detailed;
            if (data.containsKey(dataIndex))
            {
                return data.get(dataIndex);
            }
            String newDataIndex = StringUtil.underlineToCamel(dataIndex,"_");
            if (data.containsKey(newDataIndex))
            {
                return data.get(newDataIndex);
            }
        }
        return null;
    }

    /**
     * Same two-step lookup as getDetailedData, applied to the master map. Returns null under the
     * same conditions.
     */
    public Object getMasterData(String dataIndex)
    {
        if (master !=null && master instanceof Map)
        {
            Map data = (Map) master;
            if (data.containsKey(dataIndex))
            {
                return data.get(dataIndex);
            }
            String newDataIndex = StringUtil.underlineToCamel(dataIndex,"_");
            if (data.containsKey(newDataIndex))
            {
                return data.get(newDataIndex);
            }
        }
        return null;
    }
}
