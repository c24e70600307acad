/*
 * Callback through which the home grid adapter hands over the tile that was tapped.
 */
package com.zalvodex.app.LDPILayout;

import com.zalvodex.app.controls.home.HomeViewItem;

public interface LHomeGridItemClickedListener {
    void ItemClicked(HomeViewItem item);
}
