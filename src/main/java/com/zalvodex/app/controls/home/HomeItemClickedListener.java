/*
 * Callback fired in normal mode when a home item is tapped, with the item wrapped.
 */
package com.zalvodex.app.controls.home;

/**
 * 首页功能项被点击
 */
public interface HomeItemClickedListener {
    void ItemClicked(HomeItemHandler itemHandler);
}
