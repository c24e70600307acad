/*
 * Gson adapter for byte[] fields. On output the bytes become readable text. On input it accepts
 * both that text and Gson's default array-of-numbers form.
 */
package com.zalvodex.app.core.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * byte[]（如打印模板内容）与 json 互转：以 UTF-8 文本写出；读入时接受文本或数字数组
 */
public class ByteTypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
    @Override
    public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(new String(src, StandardCharsets.UTF_8));
    }

    @Override
    public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // JSON null gives a null array, not an empty one.
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonArray()) {
            // Each element is read as a number, so [1, 2, 3] becomes a three-byte array.
            byte[] bytes = new byte[json.getAsJsonArray().size()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = json.getAsJsonArray().get(i).getAsByte();
            return bytes;
        }
        // Anything else is taken as text: "ab" gives its two UTF-8 bytes, and a bare number is
        // read as its digits.
        return json.getAsString().getBytes(StandardCharsets.UTF_8);
    }
}
