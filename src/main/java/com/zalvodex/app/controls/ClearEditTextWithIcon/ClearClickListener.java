/*
 * Callback for clear-button taps; its result is returned from onTouchEvent.
 */
package com.zalvodex.app.controls.ClearEditTextWithIcon;

import android.view.MotionEvent;

public interface ClearClickListener {
    boolean click(MotionEvent event);
}
