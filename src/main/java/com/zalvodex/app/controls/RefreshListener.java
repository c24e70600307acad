/*
 * Single-method callback that receives a Context when a refresh is requested.
 */
package com.zalvodex.app.controls;

import android.content.Context;

public interface RefreshListener {
    void onRefrshListener(Context context);
}
