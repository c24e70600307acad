/*
 * Jackson deserializer for byte[]. It accepts either a JSON array of numbers, each written as one
 * byte, or a string encoded as UTF-8.
 */
package com.zalvodex.app.core.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Jackson 读入 byte[]：接受 UTF-8 文本或数字数组（与 adapter.ByteTypeAdapter 相同）
 */
public class ByteDeSerialize extends JsonDeserializer<byte[]> {
    @Override
    public byte[] deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        if (p.currentToken() == JsonToken.START_ARRAY) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            while (p.nextToken() != JsonToken.END_ARRAY) out.write(p.getIntValue());
            return out.toByteArray();
        }
        return p.getValueAsString().getBytes(StandardCharsets.UTF_8);
    }
}
