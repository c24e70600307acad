/*
 * Passes a list of controls through an Intent by keeping it in a static field, so every instance
 * shares one list.
 */
package com.zalvodex.app.controls;

import com.zalvodex.app.controls.Control.Control;

import java.io.Serializable;
import java.util.List;

/**
 * 在 Intent 中传递一组控件（如主表控件）。控件不能序列化，同 SerializableControls 一样放在静态字段里。
 */
public class SerializableControlList implements Serializable {
    /**
     * Static fields are not serialized, and the last setControls call replaces the list for all
     * instances.
     */
    private static List<Control> controls;

    public List<Control> getControls() {
        return controls;
    }

    public void setControls(List<Control> controls) {
        SerializableControlList.controls = controls;
    }
}
