/*
 * Callback given the clicked TextView and its int position.
 */
package com.zalvodex.app.controls.DrawLayout;

import android.widget.TextView;

public interface DrawLayoutButtonListener {
    void DrawButtonClicked(TextView view, int position);
}
