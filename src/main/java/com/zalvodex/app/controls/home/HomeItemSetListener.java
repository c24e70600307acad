/*
 * Callback for setting a home item, receiving the item in its wrapper.
 */
package com.zalvodex.app.controls.home;

/**
 * 功能项设置
 */
public interface HomeItemSetListener {
    void ItemSet(HomeItemHandler itemHandler);
}
