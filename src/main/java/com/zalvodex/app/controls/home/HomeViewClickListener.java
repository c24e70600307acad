/*
 * Receives a function together with the group it was triggered for.
 */
package com.zalvodex.app.controls.home;

import com.zalvodex.app.enums.HomeViewFun;

public interface HomeViewClickListener {
    void click(HomeViewFun fun, HomeViewGroup homeViewGroup);
}
