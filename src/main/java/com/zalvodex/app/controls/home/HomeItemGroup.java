/*
 * Passed to HomeGroupClickedListener: the touched group's position and the group itself.
 */
package com.zalvodex.app.controls.home;

import lombok.Data;

/**
 * 被触摸的分组：位置与分组对象
 */
@Data
public class HomeItemGroup {
    private int group;
    private HomeViewGroup item;
}
