/*
 * Gson adapter for Date fields. Each serialize call builds its own SimpleDateFormat, so no
 * formatter instance is shared between calls.
 */
package com.zalvodex.app.core.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.zalvodex.app.core.util.DateUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date 与 json 互转：写出 "yyyy-MM-dd HH:mm:ss.SSS"；读入时接受毫秒数与 DateUtil.getDate 认得的文本
 */
public class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) return null;
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        // A number is taken as milliseconds since the epoch.
        if (primitive.isNumber()) return new Date(primitive.getAsLong());
        String text = primitive.getAsString().trim();
        // Blank text maps to null instead of an error.
        if (text.isEmpty()) return null;
        Date date = DateUtil.getDate(text);
        // Text DateUtil cannot parse fails the whole Gson read instead of yielding null.
        if (date == null) throw new JsonParseException("无法解析日期：" + text);
        return date;
    }
}
