/*
 * A list row model built on SupListViewItemBase. It carries display settings, row lists for hidden
 * and total values, and per-row UI state, plus typed accessors that read fields out of the base's
 * data-source map through StringUtil.getData. Lombok @Data generates any accessors not written by
 * hand, and equals/hashCode include the base class's fields. Each typed getter hands back a fixed
 * fallback (0, "" or a given default) when a field is missing or empty, and otherwise parses the
 * value's text.
 */
package com.zalvodex.app.controls.suplistview;

import com.zalvodex.app.core.util.StringUtil;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = true)
@Data
public class SupListViewItem extends SupListViewItemBase {

    private Integer style;
    private int spacing;
    /**
     * The view and adapter references are transient, so Lombok's equals/hashCode leave them out.
     */
    private transient IListView listView;
    //需要赋值的列表
    @ToString.Exclude
    private List<SupListViewItemBase> hideItems;
    //需要合计的列表
    @ToString.Exclude
    private List<SupListViewItemBase> totalItems;
    private  Object other;
    /**
     * showHide and showTotal are Boolean fields starting at false, but their setters take a
     * primitive. showSN and hideZero start null, and unboxing them before they are set throws
     * NullPointerException.
     */
    private  Boolean showHide=false;
    private  Boolean showTotal=false;
    private  Boolean showSN;
    private  Boolean hideZero;
    /**
     * Per-row UI state. Being transient keeps it out of equality and hash codes.
     */
    private transient boolean check=false;
    private transient int over;
    private transient boolean failure=false;
    private transient String tipStr;
    private transient boolean showSlide=false;
    @ToString.Exclude
    private transient IListViewAdapter adapter;
    public Integer getStyle() {
        return style;
    }

    public void setStyle(Integer style) {
        this.style = style;
    }




    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public Object getOther() {
        return other;
    }

    public void setOther(Object other) {
        this.other = other;
    }

    public Boolean getShowTotal() {
        return showTotal;
    }

    public Boolean getShowHide() {
        return showHide;
    }
    public Boolean getShowSN() {
        return showSN;
    }

    public void setShowSN(Boolean showSN) {
        this.showSN = showSN;
    }

    public Boolean getHideZero() {
        return hideZero;
    }

    public void setHideZero(Boolean hideZero) {
        this.hideZero = hideZero;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getOver() {
        return over;
    }

    public void setOver(int over) {
        this.over = over;
    }

    public boolean isFailure() {
        return failure;
    }

    public void setFailure(boolean failure) {
        this.failure = failure;
    }

    public String getTipStr() {
        return tipStr;
    }

    public void setTipStr(String tipStr) {
        this.tipStr = tipStr;
    }

    public boolean isShowSlide() {
        return showSlide;
    }

    public void setShowSlide(boolean showSlide) {
        this.showSlide = showSlide;
    }
    public IListView getListView() {
        return listView;
    }

    public void setListView(IListView listView) {
        this.listView = listView;
    }

    public IListViewAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(IListViewAdapter adapter) {
        this.adapter = adapter;
    }
    public List<SupListViewItemBase> getHideItems() {
        return hideItems;
    }

    public void setHideItems(List<SupListViewItemBase> hideItems) {
        this.hideItems = hideItems;
    }

    public List<SupListViewItemBase> getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(List<SupListViewItemBase> totalItems) {
        this.totalItems = totalItems;
    }

    /**
     * Returns the same field as getShowTotal, unboxed.
     */
    public boolean isShowTotal() {
        return showTotal;
    }

    public void setShowTotal(boolean showTotal) {
        this.showTotal = showTotal;
    }

    public boolean isShowHide() {
        return showHide;
    }

    public void setShowHide(boolean showHide) {
        this.showHide = showHide;
    }

    public String getGoodSearchFilter() {
        return goodSearchFilter;
    }

    public void setGoodSearchFilter(String goodSearchFilter) {
        this.goodSearchFilter = goodSearchFilter;
    }

    /**
     * Declared after its accessors. Unlike the UI state it is not transient, so it takes part in
     * equals/hashCode.
     */
    private String  goodSearchFilter;


    @Override
    public Object getData(String fieldKey){
        Object oResult=null;
        if(getDataSourceMap()!=null){
            oResult=StringUtil.getData(getDataSourceMap(),fieldKey);
        }
        return oResult;
    }
    /**
     * Returns the value only if it already is a Date. Text is not parsed.
     */
    public Date getDate(String fieldKey){
        Object o=getData(fieldKey);
        if(o instanceof Date){
            return (Date)o;
        }
        return  null;
    }
    /**
     * An empty key returns 0.0 without a lookup. A null value, or one StringUtil.isEmpty calls
     * empty, also returns 0.0. Anything else is parsed from its text, so an Integer 3 gives 3.0,
     * and non-numeric text throws NumberFormatException.
     */
    public Double getDouble(String fieldKey){
        Double dResult=0.0;
        if(StringUtil.isNotEmpty(fieldKey)){
            Object o=getData(fieldKey);
            if(o==null){
                return dResult;
            } else  if(StringUtil.isEmpty(o.toString())){
                return dResult;
            }
            dResult= Double.valueOf(o.toString());
        }
        return dResult;
    }

    /**
     * Parses the text with Integer.valueOf, so a stored Double 3.0 becomes "3.0" and throws
     * NumberFormatException rather than giving 3. Missing or empty values give 0.
     */
    public Integer getInt(String fieldKey){
        Integer iResult=0;
        Object o=getData(fieldKey);
        if(o==null){
            return iResult;
        } else  if(StringUtil.isEmpty(o.toString())){
            return iResult;
        }
        iResult=Integer.valueOf(o.toString());
        return iResult;
    }

    /**
     * Same rules as getInt with Long.valueOf. Text outside the long range throws
     * NumberFormatException.
     */
    public Long getLong(String fieldKey){
        Long iResult=0L;
        Object o=getData(fieldKey);
        if(o==null){
            return iResult;
        } else  if(StringUtil.isEmpty(o.toString())){
            return iResult;
        }
        iResult= Long.valueOf(o.toString());
        return iResult;
    }


    /**
     * Returns "" for a missing or empty value.
     */
    public String getString(String fieldKey){
        String sResult="";
        Object o=getData(fieldKey);
        if(o==null){
            return  sResult;
        } else  if(StringUtil.isEmpty(o.toString())){
            return sResult;
        }
        sResult=o.toString();
        return sResult;
    }

    /**
     * Returns defaultData for a missing or empty value instead of "".
     */
    public String getString(String fieldKey,String defaultData){
        String sResult=defaultData;
        Object o=getData(fieldKey);
        if(o==null){
            return  sResult;
        } else  if(StringUtil.isEmpty(o.toString())){
            return sResult;
        }
        sResult=o.toString();
        return sResult;
    }
}
