package com.zalvodex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in plumbing, not a stand-in itself: JSON helpers shared by the stand-in servers.
 */
final class Json {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    /** The API name: the last segment of a path ("/erp/bill/saveBill" gives "saveBill"). */
    static String lastSegment(String path) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    static JsonElement parse(String text) {
        try {
            if (text == null || text.isBlank()) return new JsonObject();
            return JsonParser.parseString(text);
        } catch (Exception e) {
            // Text that Gson cannot parse gives an empty object here, whereas
            // JsonParser.parseString throws a JsonSyntaxException for it.
            return new JsonObject();
        }
    }

    static JsonObject object(String text) {
        JsonElement e = parse(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray array(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A member as text: null when missing or JSON null; numbers without a needless ".0". */
    static String str(JsonObject o, String name) {
        if (o == null) return null;
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) return text(e);
        return e.toString();
    }

    static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
            return String.valueOf(d);
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String name) {
        try {
            String s = str(o, name);
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            // A member whose text is not a number gives 0 here, whereas Double.parseDouble throws
            // a NumberFormatException for it.
            return 0;
        }
    }

    /** Finds a member by name ignoring case, underscores and a leading "alias." prefix. */
    static JsonElement find(JsonObject row, String name) {
        if (row == null || name == null) return null;
        String n = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : name;
        n = n.replace("[", "").replace("]", "");
        if (row.has(n)) return row.get(n);
        String key = n.replace("_", "");
        for (String k : row.keySet()) {
            if (k.replace("_", "").equalsIgnoreCase(key)) return row.get(k);
        }
        return null;
    }
}
