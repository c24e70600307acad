/*
 * One tab's title paired with its view.
 */
package com.zalvodex.app.core;

import android.view.View;

import lombok.Data;

/**
 * 页签：标题与对应的视图
 */
@Data
public class TabItem {
    private String title;
    private View view;
}
