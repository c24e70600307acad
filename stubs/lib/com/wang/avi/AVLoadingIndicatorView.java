// Stand-in for the AVLoadingIndicatorView library (com.wang.avi), not served by any registry: only what the app calls.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** 加载指示：一个转圈的进度条 */
public class AVLoadingIndicatorView extends ProgressBar {

    /**
     * A plain ProgressBar here, not the library's drawn indicators.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
