/*
 * Models one selectable row: a key (Name), display Text with its pyCode, an optional Mark, a
 * checked flag, tree fields (hadList, open, level, treeList) and a content object from which typed
 * values are read. getData reads content that is a Map by key, a GoodBatch as its batch number, or
 * any other object through a declared field. getString, getDouble, getInt, getLong and getDate all
 * go through getData, and their no-argument forms read valueColumn. set replaces content and
 * refreshes Name and Text from valueColumn and textColumn. Click, long-click and select calls are
 * passed to the linked IAdapter and do nothing when no adapter is linked.
 */
package com.zalvodex.app.controls.SelectListView;

import android.text.Editable;

import com.zalvodex.app.controls.IAdapter;
import com.zalvodex.app.controls.IItem;
import com.zalvodex.app.core.form.GoodBatch;
import com.zalvodex.app.core.util.ChineseUtils;
import com.zalvodex.app.core.util.StringUtil;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectItem<T> implements IItem<T> {

    private boolean checked = false;
    private String Name = "", Text = "", Mark = "";
    private T content;
    /**
     * Back reference set by SelectAdapter.addItem and SelectAdapter.getView.
     */
    private IAdapter adapter;

    /**
     * Kept in step with Text by setText. init writes Text directly, so pyCode stays null until
     * setText runs.
     */
    private String pyCode;
    private boolean hadList = false;
    private boolean open = false;
    /**
     * Starts as an empty list, so getTreeList returns non-null until setTreeList replaces it.
     */
    private List<SelectItem> treeList = new ArrayList<>();
    private int level;

    /**
     * Routes selection to the adapter, which passes it to the owner view.
     */
    @Override
    public void SelectedItem() {
        if (this.adapter != null) {
            this.adapter.SelectedItem(this);
        }
    }
    /**
     * Defaults hadTree to false and level to 0.
     */
    public  void  create(String name,String text,T content,String valueColumn,String textColumn)
    {
        create(name, text, content, valueColumn, textColumn,false,0);
    }
    public  void  create(String name,String text,T content,String valueColumn,String textColumn,int level)
    {
        create(name, text, content, valueColumn, textColumn,false,level);
    }
    /**
     * Calls init first, which resets Name and Text to the Id-based default, then overwrites every
     * field it is given. setText also recomputes pyCode.
     */
    public void create(String name, String text, T content, String valueColumn, String textColumn, Boolean hadTree,int level) {
        this.init();
        this.setName(name);
        this.setText(text);
        this.setContent(content);
        this.setValueColumn(valueColumn);
        this.setTextColumn(textColumn);
        this.setHadList(hadTree);
        this.setLevel(level);
    }

    public SelectItem() {
        this.init();
    }

    public SelectItem(String text) {
        this.init();
        setText(text);
    }

    public SelectItem(String key, String text) {
        this.init();
        this.setName(key);
        this.setText(text);
    }

    public SelectItem(String key, String text, T content) {
        this.init();
        this.setName(key);
        this.setText(text);
        this.setContent(content);
    }

    public SelectItem(String key,String text,String mark,T content)
    {
        this.init();
        this.setName(key);
        this.setText(text);
        this.setMark(mark);
        this.setContent(content);
    }
    /**
     * key and text must be non-null, because toString and getClass are called on both. The result
     * is handed to create, so hadList is false and level is 0.
     */
    public SelectItem(Object key, Object text, T content,String value,String textColumn)
    {
        String keyValue = key.toString();
        String textValue = text.toString();
        String keyType=key.getClass().getSimpleName();
        switch (keyType)
        {
            // Float and Double keys printed in E notation are rewritten as plain digits with no
            // grouping. Double 1.0E7 becomes 10000000 instead of 1.0E7, while a value such as 2.5
            // keeps its toString form.
            case "Float":
            case "Double":
                String curKey = key.toString();
                if(curKey.contains("E"))
                {
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setGroupingUsed(false);
                    nf.setMaximumFractionDigits(100);
                    keyValue =nf.format(key);
                }
                break;
        }
        String textType=text.getClass().getSimpleName();
        // The same plain-digit rewrite is applied to the text value.
        switch (textType)
        {
            case "Float":
            case "Double":
                String curKey = text.toString();
                if(curKey.contains("E"))
                {
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setGroupingUsed(false);
                    nf.setMaximumFractionDigits(100);
                    textValue =nf.format(text);
                }
                break;
        }


        this.create(keyValue,textValue,content,value,textColumn);
    }
    /**
     * Same number conversion as the constructor above, but hadList and level are passed through to
     * create.
     */
    public SelectItem(Object key, Object text, T content,String value,String textColumn,Boolean hadList,int level)
    {
        String keyValue = key.toString();
        String textValue = text.toString();
        String keyType=key.getClass().getSimpleName();
        switch (keyType)
        {
            case "Float":
            case "Double":
                String curKey = key.toString();
                if(curKey.contains("E"))
                {
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setGroupingUsed(false);
                    nf.setMaximumFractionDigits(100);
                    keyValue =nf.format(key);
                }
                break;
        }
        String textType=text.getClass().getSimpleName();
        switch (textType)
        {
            case "Float":
            case "Double":
                String curKey = text.toString();
                if(curKey.contains("E"))
                {
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setGroupingUsed(false);
                    nf.setMaximumFractionDigits(100);
                    textValue =nf.format(text);
                }
                break;
        }

        this.create(keyValue,textValue,content,value,textColumn,hadList,level);
    }
    /**
     * Builds a default Name and Text from the current Id. Inside a constructor Id is still null at
     * this point, so both read SelectItemnull until they are replaced.
     */
    private void init() {
        this.Name = "SelectItem" + this.getId();
        this.Text = "SelectItem" + this.getId();
    }

    /**
     * Returns the content itself when it is a Map, so writes to the result change the item.
     * Otherwise it returns a fresh empty map, and writes to that are lost.
     */
    public Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        if (this.content instanceof Map) {
            return (Map<String, Object>) this.content;
        }
        return map;
    }

    /**
     * Anything that is not a Map is ignored, and content stays unchanged.
     */
    public void setDataMap(T map) {
        if (map instanceof Map) {
            this.content = (T) map;
        }
    }

    /**
     * Stores the value only when content is a Map; otherwise the call does nothing.
     */
    public void addData(String key, Object value) {
        if (this.content instanceof Map) {
            this.getDataMap().put(key, value);
        }
    }

    /**
     * Map content is looked up by the exact key first, then by the key after
     * StringUtil.underlineToCamel with "_" as separator. Null content gives null.
     */
    public Object getData(String key) {
        if (this.content instanceof Map) {
            if (this.getDataMap().containsKey(key)) {
                return this.getDataMap().get(key);
            } else if (this.getDataMap().containsKey(StringUtil.underlineToCamel(key, "_"))) {
                return this.getDataMap().get(StringUtil.underlineToCamel(key, "_"));
            }
        } else if (this.content instanceof GoodBatch) {
            if (((GoodBatch) this.content).getBatchNo() != null) {
                return ((GoodBatch) this.content).getBatchNo();
            }
        } else if (this.content != null) {
            try {
                Field field = null;
                try {
                    // getDeclaredField sees only fields declared on the content's own class, not
                    // inherited ones.
                    field = this.content.getClass().getDeclaredField(key);
                } catch (NoSuchFieldException e) {
                }
                // If the converted name is not a field either, the exception is printed and null
                // is returned.
                if (field == null) {
                    field = this.content.getClass().getDeclaredField(StringUtil.underlineToCamel(key, "_"));
                }
                if (field != null) {
                    field.setAccessible(true);
                    return field.get(this.content);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Does no parsing: only a value that already is a Date is returned, and anything else gives
     * null.
     */
    public Date getDate(String key) {
        Object data = this.getData(key);
        if (data instanceof Date) {
            return ((Date) data);
        } else {
            return null;
        }
    }

    public Double getDouble() {
        return this.getDouble(this.getValueColumn());
    }

    /**
     * A null or empty value gives 0. Any other value is parsed from its toString, so non-numeric
     * text throws NumberFormatException.
     */
    public Double getDouble(String key) {
        Object data = this.getData(key);
        if (data == null) {
            return 0d;
        } else if (StringUtil.isEmpty(data.toString())) {
            return 0d;
        } else {
            return Double.valueOf(data.toString());
        }
    }

    public String getDoubleStr() {
        return this.getDoubleStr(this.getValueColumn());
    }

    /**
     * Double.toString switches to E notation for large or tiny values. Those are reformatted
     * without grouping, so 1.0E7 gives 10000000, while 12.5 stays 12.5.
     */
    public String getDoubleStr(String key) {
        Double d = this.getDouble(key);
        String value;
        if (d.toString().contains("E")) {
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            value = nf.format(d);
        } else {
            value = d.toString();
        }
        return value;
    }

    public Integer getInt() {
        return this.getInt(this.getValueColumn());
    }

    /**
     * A null or empty value gives 0. Otherwise the value is parsed from toString, so a Double 3.0
     * prints as 3.0, which Integer.valueOf rejects with NumberFormatException.
     */
    public Integer getInt(String key) {
        Object data = this.getData(key);
        if (data == null) {
            return 0;
        } else if (StringUtil.isEmpty(data.toString())) {
            return 0;
        } else {
            return Integer.valueOf(data.toString());
        }
    }

    /**
     * Same rules as getInt, but with Long.valueOf.
     */
    public Long getLong(String key) {
        Object data = this.getData(key);
        if (data == null) {
            return 0L;
        } else if (StringUtil.isEmpty(data.toString())) {
            return 0L;
        } else {
            return Long.valueOf(data.toString());
        }
    }

    public String getString() {
        return this.getString(this.getValueColumn());
    }

    /**
     * A missing value becomes an empty string, never null.
     */
    public String getString(String key) {
        Object data = this.getData(key);
        if (data == null) {
            return "";
        }
        return data.toString();
    }

    /**
     * Returns the same flag as getChecked.
     */
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public void setName(String name) {
        this.Name = name;
    }

    @Override
    public String getText() {
        return Text;
    }

    /**
     * Recomputes pyCode from the new text with ChineseUtils.getPinYinHeadChar, so the two never
     * drift apart through this setter.
     */
    @Override
    public void setText(String text) {
        this.Text = text;
        this.pyCode = ChineseUtils.getPinYinHeadChar(text);

    }

    @Override
    public String getMark() {
        return Mark;
    }

    @Override
    public void setMark(String mark) {
        this.Mark = mark;
    }

    @Override
    public T getContent() {
        return content;
    }

    @Override
    public void setContent(T content) {
        this.content = content;
    }

    public List<SelectItem> getTreeList() {
        return treeList;
    }

    public void setTreeList(List<SelectItem> treeList) {
        this.treeList = treeList;
    }

    @Override
    public boolean getChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean b) {
        this.checked = b;
    }

    @Override
    public IAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void setAdapter(IAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void ItemClick() {
        if (this.adapter != null) {
            this.adapter.ItemClick(this);
        }
    }

    @Override
    public void ItemLongClick() {
        if (this.adapter != null) {
            this.adapter.ItemLongClick(this);
        }
    }

    /**
     * A case-sensitive substring test on Text. An empty filter string matches every item.
     */
    @Override
    public boolean Filter(String character) {
        if (this.getText().contains(character))
            return true;
        else
            return false;
    }

    /**
     * String.contains reads the Editable as a CharSequence, so this matches its current content.
     */
    @Override
    public boolean Filter(Editable editable) {
        if (this.getText().contains(editable))
            return true;
        else
            return false;
    }


    /**
     * Separate from Name. SelectAdapter.findItem and removeKey match on this value, and none of
     * the constructors here set it.
     */
    private String Id;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }



    /**
     * Field or map key that set and the no-argument getters read the value from.
     */
    private String valueColumn;

    public String getValueColumn() {
        return valueColumn;
    }

    public void setValueColumn(String valueColumn) {
        this.valueColumn = valueColumn;
    }

    private String textColumn;

    public String getTextColumn() {
        return textColumn;
    }

    public void setTextColumn(String textColumn) {
        this.textColumn = textColumn;
    }

    /**
     * Checks only the exact key, without the underlineToCamel fallback that getData uses. Returns
     * false for content that is not a Map.
     */
    public boolean containsKey(String key) {
        if (this.content instanceof Map) {
            return this.getDataMap().containsKey(key);
        }
        return false;
    }

    /**
     * Replaces content, then derives Name from valueColumn and Text from textColumn.
     */
    public void set(T content) {
        this.content = content;
        if (this.content instanceof Map) {
            // A key that is not present exactly leaves Name or Text unchanged.
            if (this.containsKey(this.getValueColumn())) {
                this.setName(this.getString(this.getValueColumn()));
            }
            if (this.containsKey(this.getTextColumn())) {
                this.setText(this.getString(this.getTextColumn()));
            }
        } else {
            // Content must be non-null here when a column name is set, since getClass is called on
            // it. A null or missing column leaves Name unchanged.
            Field field = null;
            try {
                if (this.getValueColumn() != null) field = this.content.getClass().getDeclaredField(this.getValueColumn());
            } catch (NoSuchFieldException e) {
            }
            if (field != null) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(this.content);
                    // A null field value sets Name to null.
                    if (value != null) {
                        this.setName(value.toString());
                    } else {
                        this.setName(null);
                    }
                } catch (IllegalAccessException e) {
                }
            }

            // Reset so that a failed text-column lookup does not reuse the value-column field.
            field = null;
            try {
                if (this.getTextColumn() != null) field = this.content.getClass().getDeclaredField(this.getTextColumn());
            } catch (NoSuchFieldException e) {
            }
            if (field != null) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(this.content);
                    // A null field value sets Text to an empty string, which also refreshes
                    // pyCode.
                    if (value != null) {
                        this.setText(value.toString());
                    } else {
                        this.setText("");
                    }
                } catch (IllegalAccessException e) {
                }

            }
        }
    }

    public boolean isHadList() {
        return hadList;
    }

    public void setHadList(boolean hadList) {
        this.hadList = hadList;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }


    public String getPyCode() {
        return pyCode;
    }

    /**
     * The argument is not used: pyCode is always recomputed from the current Text.
     */
    public void setPyCode(String pyCode) {
        this.pyCode = ChineseUtils.getPinYinHeadChar(this.Text);
    }

}
