package com.zalvodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the ERP stand-in (see ErpServer): the offline downloads. getOffLineBill
 * (OfflineParameter {offlineId = a bill function}) answers the schemas of the function's master and
 * detailed tables ([OffLineDataResult {tableName, columns:[SQLColumn], content:[]}]; the master also with the app's
 * ZalvoDex_ bookkeeping columns);
 * getOffLineData (offlineId = an OfflineTable) answers one page of that table's stored rows, newer
 * than stampValue when the table has a stampColumn, the first row carrying "item@_@count".
 */
final class Offline {
    private Offline() {
    }

    static List<JsonObject> bill(ErpServer.Book b, JsonObject fun) {
        List<JsonObject> out = new ArrayList<>();
        if (fun == null) return out;
        JsonObject master = result(b, Json.str(fun, "tableName"), Json.str(fun, "keyColumn"), new JsonArray());
        // the app's own bookkeeping of a bill made offline: its upload state and the key and code it got online
        String[][] own = {{"ZalvoDex_UpLoadState", "int"}, {"ZalvoDex_OnLineMainId", "varchar"}, {"ZalvoDex_OnLineMainCode", "varchar"}};
        for (String[] c : own) master.getAsJsonArray("columns").add(column(c[0], c[1], false));
        out.add(master);
        if (Json.str(fun, "detailedTableName") != null) {
            out.add(result(b, Json.str(fun, "detailedTableName"), Json.str(fun, "detailedKeyColumn"), new JsonArray()));
        }
        return out;
    }

    static JsonObject table(ErpServer.Book b, JsonObject offlineTable, JsonObject body) {
        if (offlineTable == null) return new JsonObject();
        String name = Json.str(offlineTable, "tableName");
        List<JsonObject> rows = new ArrayList<>(b.table(name));
        String stamp = Json.str(offlineTable, "stampColumn");
        String since = Json.str(body, "stampValue");
        if (stamp != null && since != null) rows.removeIf(r -> ErpServer.Query.compare(Json.text(Json.find(r, stamp)), since) <= 0);
        int total = rows.size();
        JsonArray content = new JsonArray();
        for (JsonObject r : ErpServer.page(rows, body)) content.add(r.deepCopy());
        if (content.size() > 0) content.get(0).getAsJsonObject().addProperty("item@_@count", total);
        String keys = Json.str(offlineTable, "keyColumns");
        return result(b, name, keys, content);
    }

    /** The table's columns, typed from the stored values; the key columns marked. */
    private static JsonObject result(ErpServer.Book b, String table, String keys, JsonArray content) {
        Map<String, String> types = new LinkedHashMap<>();
        for (JsonObject r : b.table(table)) {
            for (String k : r.keySet()) {
                JsonElement v = r.get(k);
                String t = v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() ? "decimal"
                        : v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean() ? "bit" : "varchar";
                if (!types.containsKey(k) || "varchar".equals(t)) types.put(k, t);
            }
        }
        List<String> keyList = new ArrayList<>();
        for (String k : String.valueOf(keys).split(",")) keyList.add(k.trim());
        for (String k : keyList) if (!k.isEmpty() && !"null".equals(k)) types.putIfAbsent(k, "int");
        JsonArray columns = new JsonArray();
        types.forEach((k, t) -> columns.add(column(k, t, keyList.contains(k))));
        JsonObject out = new JsonObject();
        out.addProperty("tableName", table);
        out.add("columns", columns);
        out.add("content", content);
        return out;
    }

    /** An SQLColumn {column, type, key, autoKey}. */
    private static JsonObject column(String name, String type, boolean key) {
        JsonObject c = new JsonObject();
        c.addProperty("column", name);
        c.addProperty("type", type);
        c.addProperty("key", key);
        c.addProperty("autoKey", false);
        return c;
    }
}
