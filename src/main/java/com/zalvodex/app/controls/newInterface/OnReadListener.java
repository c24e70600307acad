/*
 * Callback notified with a control, an integer event key and a Boolean flag.
 */
package com.zalvodex.app.controls.newInterface;

import com.zalvodex.app.controls.Control.Control;

public interface OnReadListener {
    void onNext(Control c,int eventKey,Boolean flag);
}
