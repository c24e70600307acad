/*
 * Empty interface that declares no callbacks.
 */
package com.zalvodex.app.controls.suplistview;

public interface OnSubItemIndexChangeListener {
}
