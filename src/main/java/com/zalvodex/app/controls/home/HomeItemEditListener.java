/*
 * Callback for item taps in edit mode; the grid adapter passes AddOrReduce as the event.
 */
package com.zalvodex.app.controls.home;

import com.zalvodex.app.enums.HomeViewFun;

/**
 * 编辑模式（添加/删除）下功能项被点击，event 为触发的功能
 */
public interface HomeItemEditListener {
    void ItemEdit(HomeItemHandler itemHandler, HomeViewFun event);
}
