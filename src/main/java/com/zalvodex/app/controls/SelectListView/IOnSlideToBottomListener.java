/*
 * Callback with one method, slideBottom, which takes a single value of type T.
 */
package com.zalvodex.app.controls.SelectListView;

public interface IOnSlideToBottomListener<T> {
    void slideBottom(T t);
}
