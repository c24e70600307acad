/*
 * Wraps the tapped HomeViewItem; the grid adapter builds a new one for every click.
 */
package com.zalvodex.app.controls.home;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 被点击的功能项
 */
@Data
@AllArgsConstructor
public class HomeItemHandler {
    private HomeViewItem item;
}
