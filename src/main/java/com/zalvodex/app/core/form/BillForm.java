/*
 * Holds a bill as a fastjson master object plus an array of detail rows.
 */
package com.zalvodex.app.core.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import lombok.Data;

@Data
public class BillForm {
    private String id;
    private String billCode;
    private JSONObject master;
    private JSONArray detailed;
}
