/*
 * Holds one list row for the source list: an id, its position, master and detailed record objects
 * read as maps, UI flags, and per-row control data. The copy constructor rebuilds both record maps
 * entry by entry, so keys can be added to or removed from the copy without changing the original,
 * while the values stay shared. getMasterData and getDetailedData look up a column first by its
 * given name and then by that name as converted by StringUtil.underlineToCamel.
 */
package com.zalvodex.app.Check_Quote;

import android.widget.CheckBox;

import com.zalvodex.app.controls.SelectListView.SelectItem;
import com.zalvodex.app.core.util.StringUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;
import java.util.Map;

public  class SourceGoodItem {
    public SourceGoodItem(){}
    private String id;
    private Integer position ;
    private Object master ;
    /**
     * Typed as Object. The copy constructor requires a LinkedTreeMap here, while the lookup
     * helpers accept any Map and return null for anything else.
     */
    private Object detailed ;
    //列表数据
    private transient Map<String, List<SelectItem>> controlData;
    //列表选中数据
    private transient Map<String, SelectItem> controlSelect;

    private boolean isExpend = false;
    private boolean isSelected = false;
    /**
     * Transient, like the two control maps, so Gson and Java serialization skip this view
     * reference. The copy constructor shares the same CheckBox instance rather than creating a new
     * one.
     */
    private transient CheckBox checkBox;
    private boolean isShow =false;

    /**
     * Copies selection, expansion, id, position and the CheckBox reference, and leaves isShow,
     * controlData and controlSelect at their defaults. Master and detailed each get a new
     * LinkedTreeMap holding the same entries, so mutable values are shared with sg. A non-null
     * value that is not a LinkedTreeMap makes the cast throw ClassCastException.
     */
    public SourceGoodItem(SourceGoodItem sg) {
        setSelected(sg.isSelected);
        setCheckBox(sg.getCheckBox());
        setExpend(sg.isExpend);
        setId(sg.getId());
        setPosition(sg.position);
        if (sg.getDetailed() != null) {
            LinkedTreeMap<String, Object> tmp = new LinkedTreeMap<>();
            LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) sg.getDetailed();
            for (Map.Entry<String, Object> map : data.entrySet()) {
                tmp.put(map.getKey().toString(), map.getValue());
            }
            setDetailed(tmp);
        }

        if (sg.getMaster() != null) {
            LinkedTreeMap<String, Object> tmp = new LinkedTreeMap<>();
            LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) sg.getMaster();
            for (Map.Entry<String, Object> map : data.entrySet()) {
                tmp.put(map.getKey().toString(), map.getValue());
            }
            setMaster(tmp);
        }
    }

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
     * Returns detailed as a raw Map, or null when detailed is null or is not a Map.
     */
    public Map getDetailedMap(){
        if (detailed instanceof Map)
            return (Map)detailed;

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

    public void setControlSelect(Map<String, SelectItem> controlSelect) {
        this.controlSelect = controlSelect;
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
     * Tries the exact key first and then the StringUtil.underlineToCamel(key, "_") form. Returns
     * null when detailed is not a Map or neither key is present. A key stored with a null value
     * also returns null, so it looks the same as a miss.
     */
    public Object getDetailedData(String key) {
        if (detailed != null && detailed instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) detailed;

            if (data.containsKey(key))
                return data.get(key);

            String k = StringUtil.underlineToCamel(key, "_");

            if (data.containsKey(k))
                return data.get(k);
        }
        return null;
    }

    /**
     * Same two-step lookup as getDetailedData, applied to the master map.
     */
    public Object getMasterData(String key) {
        if (master != null && master instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) master;

            if (data.containsKey(key))
                return data.get(key);

            String k = StringUtil.underlineToCamel(key, "_");

            if (data.containsKey(k))
                return data.get(k);
        }
        return null;
    }
}
