/*
 * Holds one goods row as a key-value map plus an id, checked and selected flags, and a link to the
 * owning adapter. Keys not already present are stored under their underscore-to-camel form.
 * Lookups try the exact key first and then that form, so both spellings of a column name reach the
 * same value. The typed getters read through getData and fall back to defaults. The click,
 * selection and focus methods forward to the adapter only when one has been set.
 */
package com.zalvodex.app.controls.billgoodview;

import android.widget.EditText;

import com.zalvodex.app.controls.IAdapter;
import com.zalvodex.app.core.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

//单据货物的显示类型对象
public class BillGoodItem {
    //id,用来匹配查找
    private String id;

    //数据字典
    private Map<String,Object> dataMap;

    //是否选中
    private boolean checked = false;

    //是否被选中
    private boolean isSelected = false;

    //所属的Adapter
    private IAdapter adapter;

    /**
     * 返回ID
     */
    public String getId() {
        return id;
    }

    /**
     * 设置ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 返回数据字典
     */
    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    /**
     * 设置数据字典
     */
    public void setDataMap(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
    }

    /**
     * 添加数据
     */
    public void addData(String key,Object value){
        if(this.dataMap == null){
            this.dataMap = new HashMap<String,Object>();
        }

        // An existing key is overwritten as given; otherwise the key is converted first, so later
        // getData calls with either spelling find it.
        if(!this.dataMap.containsKey(key)){
            key= StringUtil.underlineToCamel(key,"_");
        }

        this.dataMap.put(key,value);
    }

    /**
     * 获取数据
     */
    public Object getData(String key){
        Object ret = null;
        if(this.dataMap != null){
            if(this.dataMap.containsKey(key)){
                ret = this.dataMap.get(key);
            }else{
                //下划线转驼峰后再查找
                key =  StringUtil.underlineToCamel(key,"_");
                if(this.dataMap.containsKey(key)){
                    ret = this.dataMap.get(key);
                }
            }
        }

        return ret;
    }

    /**
     * 返回时间对象
     */
    public Date getDate(String key){
        Object obj = this.getData(key);
        // Only stored Date objects are returned; a String value falls through to null.
        if(obj instanceof Date){
            return (Date) obj;
        }else if(obj instanceof String){

        }

        return null;
    }

    /**
     * 返回Double对象
     */
    public Double getDouble(String key){
        Object obj = this.getData(key);
        // Null or empty text gives 0.0; other text is parsed by Double.valueOf, which throws
        // NumberFormatException when the text is not a number.
        Double ret = 0.0;
        if(obj != null){
            if(!StringUtil.isEmpty(obj.toString())){
                ret = Double.valueOf(obj.toString());
            }
        }
        return ret;
    }

    /**
     * 返回整值
     */
    public Integer getInt(String key){
        Object obj = this.getData(key);
        // Same rule as getDouble, but with Integer.valueOf, so text such as "1.5" throws
        // NumberFormatException.
        Integer ret = 0;
        if(obj != null){
            if(!StringUtil.isEmpty(obj.toString())){
                ret = Integer.valueOf(obj.toString());
            }
        }
        return ret;
    }

    /**
     * 返回Long整值
     */
    public Long getLong(String key){
        Object obj = this.getData(key);
        Long ret = 0L;
        if(obj != null){
            if(!StringUtil.isEmpty(obj.toString())){
                ret = Long.valueOf(obj.toString());
            }
        }
        return ret;
    }

    /**
     * 返回文本值
     */
    public String getString(String key){
        Object obj = this.getData(key);
        // Never returns null: missing or empty values give an empty string.
        if(obj == null){
            return "";
        }else if(StringUtil.isEmpty(obj.toString())){
            return "";
        }else {
            return obj.toString();
        }
    }

    /**
     * 返回是否选中
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * 设置是否选中
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * 返回是否被选中
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * 设置是否被选中
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * 获取所属的Adapter
     */
    public IAdapter getAdapter() {
        return adapter;
    }

    /**
     * 设置所属的Adapter
     */
    public void setAdapter(IAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 被选中触发
     */
    public void SelectedItem(){
        // The adapter is set by BillGoodAdapter when the item is added or bound; before that,
        // these forwarding calls do nothing.
        if(this.adapter != null){
            this.adapter.SelectedItem(this);
        }
    }

    /**
     * 单击触发
     */
    public void ItemClick(){
        if(this.adapter != null){
            this.adapter.ItemClick(this);
        }
    }

    /**
     * 长按触发
     */
    public void ItemLongClick(){
        if(this.adapter != null){
            this.adapter.ItemLongClick(this);
        }
    }

    /**
     * 设置焦点
     */
    public void setFocusView(EditText editText){
        if(this.getAdapter() != null){
            this.getAdapter().setFocusView(editText);
        }
    }
}
