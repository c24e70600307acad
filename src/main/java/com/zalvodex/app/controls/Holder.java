/*
 * Base row holder that exposes the row view to subclasses.
 */
package com.zalvodex.app.controls;

import android.view.View;

public class Holder {
    public View convertView;
}
