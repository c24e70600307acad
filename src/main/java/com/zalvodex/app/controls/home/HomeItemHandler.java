package com.zalvodex.app.controls.home;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 被点击的功能项：项、所在分组（可为空）与位置
 */
@Data
@AllArgsConstructor
public class HomeItemHandler {
    private HomeViewItem item;
    private HomeViewGroup itemGroup;
    private int position;
}
