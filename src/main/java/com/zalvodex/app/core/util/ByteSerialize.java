/*
 * Jackson serializer that writes byte[] as a JSON string decoded as UTF-8, the reverse of
 * ByteDeSerialize's string branch.
 */
package com.zalvodex.app.core.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Jackson 写出 byte[]：以 UTF-8 文本写出（与 adapter.ByteTypeAdapter 相同）
 */
public class ByteSerialize extends JsonSerializer<byte[]> {
    @Override
    public void serialize(byte[] value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // Bytes that are not valid UTF-8 are replaced during decoding, so such arrays do not come
        // back unchanged.
        gen.writeString(new String(value, StandardCharsets.UTF_8));
    }
}
