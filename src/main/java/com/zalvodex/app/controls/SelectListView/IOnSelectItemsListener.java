/*
 * Callback that receives a whole list of chosen items in one call.
 */
package com.zalvodex.app.controls.SelectListView;

import java.util.List;

public interface IOnSelectItemsListener<T> {
    public void selectItems(List<T> selectItems);
}
