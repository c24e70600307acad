/*
 * Callback fired when a home page group is touched, receiving its position and group.
 */
package com.zalvodex.app.controls.home;

/**
 * 首页分组被触摸
 */
public interface HomeGroupClickedListener {
    void GroupClicked(HomeItemGroup homeItemGroup);
}
