/*
 * Stores Control objects under string ids for lookup. The map is static, so all instances share
 * it, and serializing an instance does not include it.
 */
package com.zalvodex.app.controls;

import com.zalvodex.app.controls.Control.Control;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SerializableControls implements Serializable {
    private static Map<String,Control> controlMap = new HashMap<>();

    public void addControl(String id,Control control){
        controlMap.put(id,control);
    }

    public Control getControl(String id){
        return controlMap.get(id);
    }
}
