/*
 * Base type for menu entries; the popup shows each entry's getLabel text.
 */
package com.zalvodex.app.CustomPopWindow;

/**
 * 弹出菜单的一项，菜单显示其 label
 */
public abstract class CustomPopItem {
    public abstract String getLabel();
}
