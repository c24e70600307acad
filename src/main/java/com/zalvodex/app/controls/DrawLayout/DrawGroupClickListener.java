/*
 * Callback that receives the DrawItemGroup for a clicked group.
 */
package com.zalvodex.app.controls.DrawLayout;

public interface DrawGroupClickListener {
    void GroupClicked(DrawItemGroup entity);
}
