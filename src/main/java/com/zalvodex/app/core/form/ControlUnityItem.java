/*
 * Holds a select map and a list of search maps as raw Gson LinkedTreeMap values.
 */
package com.zalvodex.app.core.form;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ControlUnityItem {

    private LinkedTreeMap select;

    private List<LinkedTreeMap> searchList;

}
