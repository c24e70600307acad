/*
 * Lombok data holder for a selectable item that can nest child items in classItemList and refer
 * back to an originItem; createBill wraps a BillItem as the item's data source.
 */
package com.zalvodex.app.core.form;

import android.view.View;

import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.annotation.KeyColumn;

import java.util.List;

import lombok.Data;

@Data
public class MultiClassItem {
    @KeyColumn
    private int id;
    private String name;
    private Object sign;
    private int size;
    /**
     * Lombok names this boolean's accessors isSelect() and setSelect(), not getIsSelect().
     */
    private boolean isSelect = false;
    private View view;
    private Object dataSource;
    private MultiClassItem originItem;
    private List<MultiClassItem> classItemList;

    /**
     * Only dataSource is set, so id and size stay 0, the other references stay null and isSelect
     * stays false.
     */
    public static MultiClassItem createBill(BillItem billItem)
    {
        MultiClassItem multiClassItem=new MultiClassItem();
        multiClassItem.setDataSource(billItem);
        return  multiClassItem;
    }
}
