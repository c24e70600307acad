/*
 * Callback that receives a DrawItemHandler through Send.
 */
package com.zalvodex.app.controls.DrawLayout;

public interface DrawLayoutClickListenter {
    void Send(DrawItemHandler item);
}
