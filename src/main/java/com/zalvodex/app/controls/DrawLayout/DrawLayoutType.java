/*
 * Lists the control kinds of a drawer item; each constant carries a string equal to its own name,
 * returned by getValue.
 */
package com.zalvodex.app.controls.DrawLayout;

public enum DrawLayoutType {
    imageClick("imageClick"),
    checkBox("checkBox"),
    selectButton("selectButton"),
    inputDialog("inputDialog"),
    switchButton("switchButton");

    private final  String value;

    DrawLayoutType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
 }
