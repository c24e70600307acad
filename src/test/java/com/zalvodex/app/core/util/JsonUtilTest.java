/*
 * Checks how JsonUtil writes and reads the app's JSON. A map holding a Date and a null must be
 * written with the date as yyyy-MM-dd HH:mm:ss.SSS text and the null key kept. Dates must read
 * back from that text or from epoch milliseconds, and an empty string must read as null. The
 * second test reads generic maps and checks which Java type each JSON number and structure
 * becomes.
 */
package com.zalvodex.app.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The JSON the app sends (dates, nulls) and reads back (dates, numbers in maps). */
public class JsonUtilTest {

    @Test
    public void datesGoOutInTheServerFormatAndComeBackFromTextOrMillis() throws Exception {
        // Milliseconds are included so both comparisons also check that the .SSS part survives
        // writing and reading.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2024-01-05 10:00:00.123");
        // LinkedHashMap keeps insertion order, which the exact expected string depends on.
        Map<String, Object> master = new LinkedHashMap<>();
        master.put("billDate", date);
        master.put("remark", null);
        assertEquals("{\"billDate\":\"2024-01-05 10:00:00.123\",\"remark\":null}", JsonUtil.toJson(master));
        assertEquals(date, JsonUtil.toObject("\"2024-01-05 10:00:00.123\"", Date.class));
        // The same instant given as a bare number of milliseconds must parse to an equal Date.
        assertEquals(date, JsonUtil.toObject(String.valueOf(date.getTime()), Date.class));
        assertNull(JsonUtil.toObject("\"\"", Date.class));
    }

    @Test
    public void mapsKeepWholeNumbersAsLongAndNestObjectsAndLists() {
        // Whole numbers such as 7 and 12 come back as Long and 2.5 as Double. 1e30 stays Double
        // although it has no fraction. Nested objects become maps and arrays become lists.
        List<LinkedTreeMap> rows = JsonUtil.toObject("[{\"goodId\":7,\"price\":2.5,\"big\":1e30,\"unit\":{\"rate\":12},\"tags\":[1,\"a\"],\"ok\":true}]",
                new TypeToken<List<LinkedTreeMap>>() {
                });
        LinkedTreeMap row = rows.get(0);
        assertEquals(7L, row.get("goodId"));
        assertEquals(2.5, row.get("price"));
        assertEquals(1e30, row.get("big"));
        assertEquals(12L, ((Map) row.get("unit")).get("rate"));
        assertEquals(List.of(1L, "a"), row.get("tags"));
        assertEquals(true, row.get("ok"));
        // JSON text and a list of Java maps must give equal results, so both inputs are read the
        // same way.
        assertEquals(JsonUtil.toObjectList("[{\"goodId\":7}]", Map.class), JsonUtil.toObjectList(List.of(Map.of("goodId", 7)), Map.class));
    }
}
