/*
 * Converts between JSON text and Java objects through three parsers. A shared Gson instance, with
 * custom adapters for dates, maps and byte arrays and with nulls written out, handles toObject and
 * toJson. fastjson handles map-to-bean and list conversions. org.json backs jsonToMapList, which
 * reflect turns recursively into plain LinkedHashMap and ArrayList trees.
 */
package com.zalvodex.app.core.util;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zalvodex.app.core.adapter.ByteTypeAdapter;
import com.zalvodex.app.core.adapter.DateAdapter;
import com.zalvodex.app.core.adapter.MapTypeAdapter;
import com.zalvodex.app.core.adapter.SQLDateTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtil {
    /**
     * serializeNulls makes toJson write null fields as JSON null rather than leaving them out.
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            .registerTypeAdapter(java.sql.Date.class, new SQLDateTypeAdapter())
            .registerTypeAdapter(Date.class, new DateAdapter())
            .registerTypeAdapter(LinkedTreeMap.class, new MapTypeAdapter())
            .registerTypeAdapter(byte[].class, new ByteTypeAdapter())
            .serializeNulls()
            .create();

    /**
     * @param json  要解析的json字符串
     * @param clazz 要解析成的Java类型
     * @param <T>   任意Java对象类型
     * @return 解析后的对象
     */
    public static <T> T toObject(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T toObject(String json, Type clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * 将json字符串转成相应的Java类型，使用方式如：
     * Result<String> result = JsonUtil.toObject(json, new TypeToken<Result<String>>() {});
     *
     * @param json      要解析的json字符串
     * @param typeToken json字符串要转成的Java类型的TypeToken对象
     * @param <T>       任意Java类型
     * @return 解析后的对象
     */
    public static <T> T toObject(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }

    /**
     * Round-trips through a fastjson string, so map keys are matched to the bean's properties by
     * fastjson's rules, not by the Gson adapters above.
     */
    public static <T> T toObject(java.util.Map maps, Class<T> cls) {
        return JSONObject.parseObject(JSONObject.toJSONString(maps), cls);
    }

    public static <T> List<T> toArray(Object maps, Class<T> cls) {
        return JSONObject.parseArray(JSONObject.toJSONString(maps), cls);
    }

    public static <T> List<T> toArray(List<Map> maps, Class<T> cls) {
        return JSONObject.parseArray(JSONObject.toJSONString(maps), cls);
    }

    /**
     * json 字符串或对象（如 List<LinkedTreeMap>）转为指定类型的列表
     */
    public static <T> List<T> toObjectList(Object data, Class<T> cls) {
        if (data == null) return null;
        // A String is parsed as it is. Any other object is first serialized with Gson, so its date
        // and byte adapters shape the text that fastjson then reads. Null input gives null rather
        // than an empty list.
        return JSONObject.parseArray(data instanceof String ? (String) data : toJson(data), cls);
    }

    /**
     * 各行中 key 列的文本（没有时为 ""）
     */
    public static CharSequence[] toStringArray(List<Map> list, String key) {
        // A null list yields an empty array. Each element is whatever StringUtil.getDataStr
        // returns for the key.
        CharSequence[] array = new CharSequence[list == null ? 0 : list.size()];
        for (int i = 0; i < array.length; i++) array[i] = StringUtil.getDataStr(list.get(i), key);
        return array;
    }

    /**
     * @param object 要转换成json字符串的对象
     * @param <T>    任意Java对象类型
     * @return 转换后的json字符串
     */
    public static <T> String toJson(T object) {
        return gson.toJson(object);
    }


    /**
     * Type codes returned by getJSONType; only OBJECT and ARRAY lead to parsing.
     */
    private static final int JSON_TYPE_ERROR = 3;
    private static final int JSON_TYPE_OBJECT = 1;
    private static final int JSON_TYPE_ARRAY = 2;

    //直接解析JSONObject或者JSONArray
    public static List<Object> jsonToMapList(String json) {
        // Returns null when the text is neither an object nor an array, or when it fails to parse.
        // A single object is wrapped in a one-element list, so both shapes come back as a list of
        // rows.
        List<Object> dataList = null;
        try {
            if (getJSONType(json) == JSON_TYPE_OBJECT) {
                org.json.JSONObject rootObject = new org.json.JSONObject(json);
                Map<String, Object> objectMap = reflect(rootObject);
                dataList = new ArrayList<>();
                dataList.add(objectMap);
            } else if (getJSONType(json) == JSON_TYPE_ARRAY) {
                JSONArray jsonArray = new JSONArray(json);
                dataList = JsonUtil.reflect(jsonArray);
            } else {
                Log.e("smartTable", "json异常");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * 判断当前json需要解析的类型
     *
     * @param content json字符串
     * @return 返回值是{@link #JSON_TYPE_ERROR} 或者{@link #JSON_TYPE_ARRAY}或者{@link #JSON_TYPE_OBJECT}里面的一种
     */
    private static int getJSONType(String content) {
        // Only the first character is inspected, so text with leading whitespace counts as an
        // error. The parsers below still reject malformed content.
        if (TextUtils.isEmpty(content)) {
            return JSON_TYPE_ERROR;
        }
        char firstChar = content.substring(0, 1).toCharArray()[0];
        if (firstChar == '{') {
            return JSON_TYPE_OBJECT;
        } else if (firstChar == '[') {
            return JSON_TYPE_ARRAY;
        } else {
            return JSON_TYPE_ERROR;
        }
    }

    /**
     * Keys keep the object's iteration order in a LinkedHashMap. Nested objects and arrays are
     * converted recursively, while scalars, including org.json's JSONObject.NULL marker, are
     * stored unchanged. A JSONException stops the walk and returns the entries gathered so far.
     */
    public static Map<String, Object> reflect(org.json.JSONObject rootObject) {
        Map<String, Object> objectMap = new LinkedHashMap<>();
        Iterator iterator = rootObject.keys();
        try {
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object object = rootObject.get(key);
                if (object instanceof JSONArray) {
                    objectMap.put(key, reflect((JSONArray) object));
                } else if (object instanceof org.json.JSONObject) {
                    objectMap.put(key, reflect((org.json.JSONObject) object));
                } else {
                    objectMap.put(key, object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objectMap;
    }

    /**
     * The array counterpart of the map version: element order is kept, nested values recurse, and
     * an exception returns the elements read up to that point.
     */
    public static List<Object> reflect(JSONArray jsonArray) {
        List<Object> dataList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Object object = jsonArray.get(i);
                if (object instanceof JSONArray) {
                    dataList.add(reflect((JSONArray) object));
                } else if (object instanceof org.json.JSONObject) {
                    dataList.add(reflect((org.json.JSONObject) object));
                } else {
                    dataList.add(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }

}
