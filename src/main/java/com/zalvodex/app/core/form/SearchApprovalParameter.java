/*
 * Lombok data holder for an approval search: an id, a name, an approval id, a column/value pair, a
 * list of SearchParameter conditions and nested child searches. Each addItem overload builds a
 * SearchParameter from its arguments and appends it through the base overload.
 */
package com.zalvodex.app.core.form;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class SearchApprovalParameter {
    private String id;
    private String name;
    private String approvalId;
    private String column;
    private String value;
    private List<SearchParameter> items=new ArrayList<>();
    private List<SearchApprovalParameter> subItems=new ArrayList<>();

    public void addItem(SearchParameter parameter)
    {
        // The generated setter can set items to null, so the list is recreated before adding.
        if(items==null)
            items=new ArrayList<>();
        items.add(parameter);
    }
    public void addItem(String column, String symbol, String value)
    {
        addItem(new SearchParameter(column,symbol,value));
    }
    public void addItem(String column, String symbol, String value, String value2)
    {
        addItem(new SearchParameter(column,symbol,value,value2));
    }
    public void addItem(String column, String symbol, String value, String value2, String dateType)
    {
        addItem(new SearchParameter(column,symbol,value,value2,dateType));
    }

}
