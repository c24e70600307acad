package com.zalvodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the ERP stand-in (see ErpServer): the reports (report/searchReport, searchReportDetailed,
 * immStockReport) and the home-page plug tiles, computed from what the book has stored. A report
 * (AppReport; a drill-down's AppReportDetailed) reads its tableName, keeps the rows in the asked date range (the column named by the
 * request's dateColumn, the report's dataColumn) that match the sent conditions, and groups them by
 * groupSQL (comma-separated columns), summing the columns its totalColums name and counting the
 * rows (rowCount).
 */
final class Reports {
    private Reports() {
    }

    static List<JsonObject> report(ErpServer.Book b, JsonObject report, JsonObject body) {
        if (report == null) return new ArrayList<>();
        List<JsonObject> rows = new ArrayList<>(b.table(Json.str(report, "tableName")));
        final String dc = Json.str(body, "dateColumn") != null ? Json.str(body, "dateColumn") : Json.str(report, "dataColumn");
        String from = Json.str(body, "startDate"), to = Json.str(body, "endDate");
        if (dc != null && from != null) rows.removeIf(r -> Json.find(r, dc) != null && ErpServer.Query.compare(day(Json.text(Json.find(r, dc))), day(from)) < 0);
        if (dc != null && to != null) rows.removeIf(r -> Json.find(r, dc) != null && ErpServer.Query.compare(day(Json.text(Json.find(r, dc))), day(to)) > 0);
        // the conditions: the "json" text, else the "parameters" list (a drill-down's link to the picked row)
        JsonArray conditions = Json.str(body, "json") != null ? Json.array(Json.parse(Json.str(body, "json"))) : Json.array(body.get("parameters"));
        rows.removeIf(r -> !ErpServer.Query.match(r, conditions, true));
        for (String c : new String[]{"clientId", "storeId", "goodId", "shopId", "empId", "deptId"}) {
            String v = Json.str(body, c);
            if (v != null && !v.isEmpty()) rows.removeIf(r -> Json.find(r, c) != null && !v.equals(Json.text(Json.find(r, c))));
        }
        String group = Json.str(report, "groupSQL");
        if (group == null || group.isBlank()) return ErpServer.page(rows, body);
        String[] keys = group.split(",");
        List<String> sums = new ArrayList<>();
        for (JsonElement t : Json.array(Json.parse(Json.str(report, "totalColums")))) sums.add(Json.str(Json.obj(t), "name"));
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject r : rows) {
            StringBuilder id = new StringBuilder();
            for (String k : keys) id.append(Json.text(Json.find(r, k.trim()))).append('\u0001');
            JsonObject g = groups.get(id.toString());
            if (g == null) {
                g = new JsonObject();
                for (String k : keys) g.add(k.trim(), Json.find(r, k.trim()));
                for (String s : sums) g.addProperty(s, 0.0);
                g.addProperty("rowCount", 0);
                groups.put(id.toString(), g);
            }
            for (String s : sums) g.addProperty(s, Json.num(g, s) + Json.num(r, s));
            g.addProperty("rowCount", Json.num(g, "rowCount") + 1);
        }
        return ErpServer.page(new ArrayList<>(groups.values()), body);
    }

    private static String day(String date) {
        return date == null || date.length() < 10 ? date : date.substring(0, 10);
    }

    /**
     * A plug tile (PlugParameter {plugId, type 0 report / 1 count}): the plug's stored "table", summed
     * over its "sum" column (or counted) for today, yesterday and this month, by its "date" column.
     */
    static JsonObject plug(ErpServer.Book b, JsonObject plug, JsonObject body) {
        boolean count = Json.num(body, "type") == 1;
        JsonObject out = new JsonObject();
        if (plug == null) return out;
        String table = Json.str(plug, "table"), sum = Json.str(plug, "sum"), date = Json.str(plug, "date");
        String today = ErpServer.today(0), yesterday = ErpServer.today(-1);
        String month = today.substring(0, 7);
        double t = 0, y = 0, m = 0;
        for (JsonObject r : b.table(table)) {
            String d = String.valueOf(Json.text(Json.find(r, String.valueOf(date))));
            double v = sum == null ? 1 : Json.num(r, sum);
            if (d.startsWith(today)) t += v;
            if (d.startsWith(yesterday)) y += v;
            if (d.startsWith(month)) m += v;
        }
        if (count) {
            out.addProperty("value", fmt(t));
            out.addProperty("tagValue", "本月 " + fmt(m));
        } else {
            out.addProperty("value", fmt(t));
            out.addProperty("leftValue", fmt(y));
            out.addProperty("leftCompare", t >= y);
            out.addProperty("rightValue", fmt(m));
            out.addProperty("rightCompare", true);
        }
        return out;
    }

    /**
     * manage/getManageData (ManageParameter {manageId, json}): MangeData {todayData, lastData, weekData,
     * monthData} of a ManageSurveyInfo's stored "table": per period the row count (rowCount), the sum of
     * its "sum" column and the number of distinct clients (clientCount), by its "date" column.
     */
    static JsonObject manage(ErpServer.Book b, JsonObject info, JsonObject body) {
        JsonObject out = new JsonObject();
        if (info == null) return out;
        String table = Json.str(info, "table"), sum = Json.str(info, "sum"), date = Json.str(info, "date");
        String today = ErpServer.today(0), yesterday = ErpServer.today(-1), weekStart = ErpServer.today(-6);
        // the screen's 近7天 and 近30天: the last 7 and the last 30 days, today included
        String[][] periods = {{"todayData", today, today}, {"lastData", yesterday, yesterday}, {"weekData", weekStart, today},
                {"monthData", ErpServer.today(-29), today}};
        List<JsonObject> rows = new ArrayList<>(b.table(table));
        rows.removeIf(r -> !ErpServer.Query.match(r, Json.array(Json.parse(Json.str(body, "json"))), true));
        for (String[] p : periods) {
            double total = 0;
            int count = 0;
            java.util.Set<String> clients = new java.util.HashSet<>();
            for (JsonObject r : rows) {
                String d = day(Json.text(Json.find(r, String.valueOf(date))));
                if (d == null || d.compareTo(p[1]) < 0 || d.compareTo(p[2]) > 0) continue;
                count++;
                if (sum != null) total += Json.num(r, sum);
                if (Json.find(r, "clientId") != null) clients.add(Json.text(Json.find(r, "clientId")));
            }
            JsonObject m = new JsonObject();
            m.addProperty("rowCount", count);
            if (sum != null) m.addProperty(sum, fmt(total));
            m.addProperty("clientCount", clients.size());
            out.add(p[0], m);
        }
        return out;
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.2f", d);
    }
}
