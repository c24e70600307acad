// Stand-in for the NumberProgressBar of com.oreooo.library (LoadingProgress), not served by any registry: only what the app calls.
package com.oreooo.library.LoadingProgress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** 横向进度条 */
public class NumberProgressBar extends ProgressBar {

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
