/*
 * Holds one bill query request: the master table identifiers, a key value, paging numbers, a map,
 * a sort flag and an ordered list of SearchParameter conditions. Every addItem overload builds a
 * SearchParameter with the matching constructor and passes it to the single-argument addItem, so
 * all conditions enter the list through one place.
 */
package com.zalvodex.app.core.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 单据查询模型
 */
@Data
@NoArgsConstructor
public class SearchBillParameter {
    /// 根据单据找数据
    /**
     * 主表名
     */
    private String billId;
    /**
     * 本地主表名
     */
    private String billName;
    /**
     * 唯一Id
     */
    private String keyValue;

    /**
     * 区域查询的分页
     */
    private Integer pageCount;
    /**
     * 区域查询的分页
     */
    private Integer currentPage;
    /**
     * 区域查询的Key
     */
    private Map map;
    /**
     * 单据区域查询条件
     */
    private List<SearchParameter> items = new ArrayList<>();
    /**
     * 是否需要排序
     */
    private boolean sort;


    /**
     * The list is recreated here because the Lombok setter can set it to null; conditions keep
     * insertion order and duplicates are not rejected.
     */
    public void addItem(SearchParameter searchParameter){
        if(items==null) items = new ArrayList<>();
        items.add(searchParameter);
    }

    /**
     * The overloads below differ only in which SearchParameter constructor they call; any field
     * not passed stays null on the new condition.
     */
    public void addItem(String name, String symbol, String value) {
        addItem(new SearchParameter(name,symbol,value));
    }
    public void addItem(Long id, String name, String symbol, String value) {
        addItem(new SearchParameter(id,name,symbol,value));
    }

    public void addItem(String name, String symbol, String value,String value2) {
        addItem(new SearchParameter(name,symbol,value,value2));
    }

    public void addItem(Long id, String name, String symbol, String value,String value2) {
        addItem(new SearchParameter(id,name,symbol,value,value2));
    }

    public void addItem(String name, String symbol, String value,String value2,String dateType) {
        addItem(new SearchParameter(name,symbol,value,value2,dateType));
    }

    public void addItem(Long id, String name, String symbol, String value,String value2,String dateType) {
        addItem(new SearchParameter(id,name,symbol,value,value2,dateType));
    }


}
