/*
 * Callback that receives one chosen item, with a separate cancel() notice and no return value.
 */
package com.zalvodex.app.controls.SelectListView;

public interface IOnSelectItemListenter<T> {
    public void selectItem(T selectItem);
    public void cancel();
}
