/*
 * Callback for leading-icon taps; its result is returned from onTouchEvent.
 */
package com.zalvodex.app.controls.ClearEditTextWithIcon;

import android.view.MotionEvent;

public interface IconClickListener {
    boolean click(MotionEvent event);
}
