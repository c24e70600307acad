/*
 * Gson serializer that writes a java.sql.Date as a JSON string in yyyy-MM-dd HH:mm:ss.SSS form, so
 * time and milliseconds are included.
 */
package com.zalvodex.app.core.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class SQLDateTypeAdapter implements JsonSerializer<Date> {
    private final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // The value is rebuilt from its millisecond time before formatting; a null src throws
        // here, outside the try block.
        String result = format.format(new Date(src.getTime()));
        try{
            return new JsonPrimitive(result);
        }catch (Exception e){
            Logger.d(e);
        }
        return new JsonPrimitive("");
    }

}
