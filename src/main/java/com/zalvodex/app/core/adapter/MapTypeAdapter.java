/*
 * Gson deserializer that rebuilds a JSON object tree by hand. It recurses through objects and
 * arrays so that whole numbers come out as Long rather than Gson's default Double.
 */
package com.zalvodex.app.core.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 读入 LinkedTreeMap：整数保持为 Long（超出 Long 或有小数时为 Double），而不是一律变成 Double；
 * 嵌套对象为 LinkedTreeMap，数组为 ArrayList
 */
public class MapTypeAdapter implements JsonDeserializer<LinkedTreeMap<String, Object>> {

    @Override
    public LinkedTreeMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) return null;
        // Casts the top level to a map, so the input must be a JSON object; an array or a
        // primitive fails here.
        return (LinkedTreeMap<String, Object>) read(json);
    }

    /**
     * Maps each element to a LinkedTreeMap, ArrayList, Boolean, String, Long, Double or null.
     */
    private static Object read(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            LinkedTreeMap<String, Object> map = new LinkedTreeMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet())
                map.put(entry.getKey(), read(entry.getValue()));
            return map;
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            List<Object> list = new ArrayList<>(array.size());
            for (JsonElement element : array) list.add(read(element));
            return list;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isString()) return primitive.getAsString();
        // BigDecimal keeps the exact digits, so 12 and 12.0 both become Long 12, since
        // longValueExact fails only on a nonzero fraction or overflow. 12.5 and 1e20 become
        // Double.
        BigDecimal number = primitive.getAsBigDecimal();
        try {
            return number.longValueExact();
        } catch (ArithmeticException e) {
            return number.doubleValue();
        }
    }
}
