/*
 * Callback that receives a DrawItemHandler and a hint string for input.
 */
package com.zalvodex.app.controls.DrawLayout;

public interface DrawLayoutInputListener {
    void input(DrawItemHandler item, String hint);
}
