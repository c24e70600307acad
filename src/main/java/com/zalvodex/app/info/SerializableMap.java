/*
 * Wraps a String-keyed Map in a Serializable holder so it can travel as an Intent extra;
 * serialisation still fails if the map or its entries are not serializable.
 */
package com.zalvodex.app.info;

import java.io.Serializable;
import java.util.Map;

/**
 * 用于在Intent中传递Map的封装
 */
public class SerializableMap implements Serializable {

    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
