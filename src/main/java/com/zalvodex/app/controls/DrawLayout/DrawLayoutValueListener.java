/*
 * Callback told when a drawer item's value changes, receiving that item's handler.
 */
package com.zalvodex.app.controls.DrawLayout;

public interface DrawLayoutValueListener {
     void newValue(DrawItemHandler drawItemHandler);
}
