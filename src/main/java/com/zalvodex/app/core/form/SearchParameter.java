/*
 * Describes one filter condition: a field name, a comparison symbol, one or two string values, an
 * optional id, and an optional filter type with extra SQL. Conditions nest through subItems, which
 * makes a tree. The addItem overloads create child nodes, while getObject and getObject2 turn the
 * string values into typed values according to dateType. Lombok @Data generates the accessors, and
 * its equals and hashCode include the whole subtree.
 */
package com.zalvodex.app.core.form;

import android.util.Log;

import com.zalvodex.app.core.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lombok.Data;

@Data
public class SearchParameter {
    private Long id;
    private String name;
    //日期类型
    private String dateType;
    //值
    private String value;
    //筛选类型
    private Integer filterType;
    //附加SQL
    private String filterSQL;
    //符号
    private String symbol;
    //值2
    private String value2;

    /**
     * Child conditions; a null set through setSubItems is replaced by a fresh list on the next
     * addItem or addItems call.
     */
    private List<SearchParameter> subItems = new ArrayList<>();

    public SearchParameter() {
    }

    public SearchParameter(Long id, String name, String symbol, String value) {
        this.setId(id);
        this.setName(name);
        this.setSymbol(symbol);
        this.setValue(value);
    }

    /**
     * Only this constructor sets filterType and filterSQL; within this class, only the matching
     * addItem overload uses it.
     */
    public SearchParameter(Long id, String name, String symbol, String value,Integer filterType,String filterSQL) {
        this.setId(id);
        this.setName(name);
        this.setSymbol(symbol);
        this.setValue(value);
        this.setFilterType(filterType);
        this.setFilterSQL(filterSQL);
    }

    public SearchParameter(String name, String symbol, String value) {
        this.setName(name);
        this.setSymbol(symbol);
        this.setValue(value);
    }

    public SearchParameter(Long id, String name, String symbol, String value,String value2) {
        this.setId(id);
        this.setName(name);
        this.setSymbol(symbol);
        this.setValue(value);
        this.setValue2(value2);
    }

    public SearchParameter(String name, String symbol, String value,String value2) {
        this.setName(name);
        this.setSymbol(symbol);
        this.setValue(value);
        this.setValue2(value2);
    }

    public SearchParameter(Long id, String name, String symbol, String value,String value2,String dateType) {
        this.setId(id);
        this.setName(name);
        this.setSymbol(symbol);
        this.setValue(value);
        this.setValue2(value2);
        this.setDateType(dateType);
    }

    public SearchParameter(String name, String symbol, String value,String value2,String dateType) {
        this.setName(name);
        this.setSymbol(symbol);
        this.setValue(value);
        this.setValue2(value2);
        this.setDateType(dateType);
    }

    /**
     * Each addItem overload wraps its arguments in a new SearchParameter and adds it as a child of
     * this condition, not as a sibling.
     */
    public void addItem(Long id, String name, String symbol, String value){
        addItem(new SearchParameter(id,name,symbol,value));
    }

    public void addItem(Long id, String name, String symbol, String value,Integer filterType,String filterSQL){
        addItem(new SearchParameter(id,name,symbol,value,filterType,filterSQL));
    }

    public void addItem(String name, String symbol, String value){
        addItem(new SearchParameter(name,symbol,value));
    }

    public void addItem(SearchParameter searchParameter){
        if(subItems==null) subItems = new ArrayList<>();
        subItems.add(searchParameter);
    }

    /**
     * Appends the given conditions in list order; passing a null list makes addAll throw
     * NullPointerException.
     */
    public void addItems(List<SearchParameter> searchParameters){
        if(subItems==null) subItems = new ArrayList<>();
        subItems.addAll(searchParameters);
    }

    /**
     * 获取值1，根据dateType自动做类型转换
     */
    public Object getObject(){
        // The raw string is returned unchanged when dateType or value is empty, or when dateType
        // matches no case; dateType is lowercased first, so "Long" and "long" behave the same.
        Object v = value;
        if(StringUtil.isNotEmpty(dateType)&& StringUtil.isNotEmpty(value)){
            switch (dateType.toLowerCase()){
                case "int":
                case "long":
                    // For example, "42" with dateType "int" becomes Long 42. A non-numeric value
                    // throws NumberFormatException, because this parse is not caught.
                    if(!(v instanceof Long||v instanceof Integer))
                        v = Long.valueOf(v.toString());
                    break;
                case "float":
                // Both "float" and "double" yield a Double, so "1.5" becomes 1.5.
                case "double":
                    if(!(v instanceof Double||v instanceof Float))
                        v = Double.valueOf(v.toString());
                    break;
                case "datetime":
                    // A value in exactly this pattern becomes epoch milliseconds as a Long, read
                    // in the device's default time zone. A new formatter is made on each call, so
                    // no formatter state is shared.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
                    try {
                        Date d = simpleDateFormat.parse(value);
                        v = d.getTime();
                    } catch (Exception ex) {
                        // When parsing fails, the error is only logged and the original string is
                        // returned.
                        Log.d("SearchParameter", "getObject: "+ex);
                    }
                    break;
            }
        }
        return v;
    }

    /**
     * Converts value2 only for dateType datetime; for int, long, float or double the second value
     * stays a String, unlike in getObject.
     */
    public Object getObject2(){
        Object v2 = value2;
        if(StringUtil.isNotEmpty(dateType)&& StringUtil.isNotEmpty(value2)){
            switch (dateType.toLowerCase()){
                case "datetime":
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
                    try {
                        Date d = simpleDateFormat.parse(value2);
                        v2 = d.getTime();
                    } catch (Exception ex) {
                        Log.d("SearchParameter", "getObject: "+ex);
                    }
                    break;
            }
        }
        return v2;
    }

}
