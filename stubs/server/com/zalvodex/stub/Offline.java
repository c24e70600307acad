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
 * than stampValue when the table has a stampColumn, the first row carrying "item@_@count"; its columns also those the
 * OfflineTable's columns name (a table the book holds no row of still gets the columns the offline lookups read).
 * T_ItemPrice, read by the offline price lookup (OffLineSchemeUtil.getOffLinePrice), is made from the book's goods.
 */
final class Offline {
    private Offline() {
    }

    static List<JsonObject> bill(ErpServer.Book b, JsonObject fun) {
        List<JsonObject> out = new ArrayList<>();
        if (fun == null) return out;
        JsonObject master = result(b.table(Json.str(fun, "tableName")), Json.str(fun, "tableName"), Json.str(fun, "keyColumn"), null, new JsonArray());
        // the app's own bookkeeping of a bill made offline: its upload state and the key and code it got online
        String[][] own = {{"ZalvoDex_UpLoadState", "int"}, {"ZalvoDex_OnLineMainId", "varchar"}, {"ZalvoDex_OnLineMainCode", "varchar"}};
        for (String[] c : own) master.getAsJsonArray("columns").add(column(c[0], c[1], false));
        out.add(master);
        if (Json.str(fun, "detailedTableName") != null) {
            out.add(result(b.table(Json.str(fun, "detailedTableName")), Json.str(fun, "detailedTableName"), Json.str(fun, "detailedKeyColumn"), null, new JsonArray()));
        }
        return out;
    }

    static JsonObject table(ErpServer.Book b, JsonObject offlineTable, JsonObject body) {
        if (offlineTable == null) return new JsonObject();
        String name = Json.str(offlineTable, "tableName");
        List<JsonObject> all = "T_ItemPrice".equals(name) ? itemPrices(b) : b.table(name);
        List<JsonObject> rows = new ArrayList<>(all);
        String stamp = Json.str(offlineTable, "stampColumn");
        String since = Json.str(body, "stampValue");
        if (stamp != null && since != null) rows.removeIf(r -> ErpServer.Query.compare(Json.text(Json.find(r, stamp)), since) <= 0);
        int total = rows.size();
        JsonArray content = new JsonArray();
        for (JsonObject r : ErpServer.page(rows, body)) content.add(r.deepCopy());
        if (content.size() > 0) content.get(0).getAsJsonObject().addProperty("item@_@count", total);
        String keys = Json.str(offlineTable, "keyColumns");
        return result(all, name, keys, Json.str(offlineTable, "columns"), content);
    }

    /**
     * A good's prices in each of its units (the price times the unit's rate), as T_ItemPrice holds them: 销售单价
     * FXSPrice is the 批发价 the online price list puts first, 零售价 FXSPrice1 the 零售价.
     */
    private static List<JsonObject> itemPrices(ErpServer.Book b) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : b.table("units")) {
            for (JsonObject g : b.table("goods")) {
                if (!String.valueOf(Json.str(g, "goodId")).equals(Json.str(u, "goodId"))) continue;
                double rate = Json.num(u, "rate") == 0 ? 1 : Json.num(u, "rate");
                JsonObject p = new JsonObject();
                p.add("FItemID", g.get("goodId"));
                p.add("FUnitID", u.get("unitId"));
                p.addProperty("FXSPrice", Json.num(g, "wholesalePrice") * rate);
                p.addProperty("FXSPrice1", Json.num(g, "retailPrice") * rate);
                out.add(p);
            }
        }
        return out;
    }

    /** The table's columns, typed from the rows' values, and the named ones (text) they lack; the key columns marked. */
    private static JsonObject result(List<JsonObject> rows, String table, String keys, String named, JsonArray content) {
        Map<String, String> types = new LinkedHashMap<>();
        for (JsonObject r : rows) {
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
        if (named != null) for (String c : named.split(",")) if (!c.isBlank()) types.putIfAbsent(c.trim(), "varchar");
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
