package com.zalvodex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the ERP server of a book: http://127.0.0.1:{port}/{appName}/... that
 * core/network/http/ApiManager, the URLs of the configured functions (AppApi.apiUrl), the print
 * code's OkHttp calls and BitmapUtil's uploads talk to, and the socket {appName}/websocket of
 * Feature/WebSocket/AppWebSocketClient.
 * It answers in the envelope the app parses ({code:1, message, msg, data, content: JSON text}),
 * refuses a missing or unknown Token with HTTP 601, serves the configuration tables of
 * login/LoadingActivity from its data file (stubs/server/data/erp.json, "config"), and keeps what the
 * app saves (bills, info records, approvals, check-ins and visits, uploaded files, roles, options,
 * print settings) in memory per book; searches, reports and details answer from what was saved and
 * from the data file's "tables" (goods, prices, units, stock, clients...).
 * Routing is on the last path segment (the API name) under /{appName}/ (404 elsewhere); "data/{table}" lists a table.
 */
public class ErpServer extends StubHttp {

    private static final String DATE = "yyyy-MM-dd HH:mm:ss.SSS";
    /** The appName of the books the cloud stand-in lists (their basePath). */
    static final String BASE = "erp";

    private final Path dataFile;
    private volatile JsonObject data;
    private final Map<String, Book> books = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    /** A signed-in ERP user of one book. */
    static final class Session {
        String bookId;
        JsonObject user;
    }

    /** What one book has stored: tables of rows (seeded from the data file), files, a counter. */
    static final class Book {
        final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        JsonObject signSet;
        long seq = 1000;

        synchronized List<JsonObject> table(String name) {
            return tables.computeIfAbsent(name == null ? "" : name, k -> new ArrayList<>());
        }

        synchronized long next() {
            return ++seq;
        }
    }

    public ErpServer(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        this.data = Json.object(Files.readString(dataFile, StandardCharsets.UTF_8));
    }

    private Book book(String id) {
        return books.computeIfAbsent(id == null || id.isEmpty() ? "1" : id, k -> {
            Book b = new Book();
            JsonObject tables = Json.obj(data.get("tables"));
            for (String t : tables.keySet()) {
                List<JsonObject> rows = b.table(t);
                for (JsonElement e : Json.array(tables.get(t))) rows.add(dated(e.getAsJsonObject().deepCopy()));
            }
            b.signSet = Json.obj(data.get("signSet")).deepCopy();
            return b;
        });
    }

    private static final Pattern TODAY = Pattern.compile("^@today(-\\d+)?");

    /** A seeded row whose texts "@today" / "@today-N" become that day (yyyy-MM-dd), so the data stays recent. */
    private static JsonObject dated(JsonObject row) {
        for (String k : row.keySet()) {
            JsonElement v = row.get(k);
            if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) continue;
            Matcher m = TODAY.matcher(v.getAsString());
            if (!m.find()) continue;
            row.addProperty(k, today(m.group(1) == null ? 0 : Integer.parseInt(m.group(1))) + v.getAsString().substring(m.end()));
        }
        return row;
    }

    /** The current time in a pattern (e.g. DATE). */
    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** The day (yyyy-MM-dd) that many days after today (before it when negative). */
    static String today(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /** Deep copies of the rows every book keeps in a table (what the app saved, for tests to read). */
    public List<JsonObject> stored(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (Book b : books.values()) {
            synchronized (b) {
                for (JsonObject r : b.table(table)) out.add(r.deepCopy());
            }
        }
        return out;
    }

    /** Forgets what the books stored and reads the data file again (users' passwords too); sign-ins stay. */
    public void reset() throws IOException {
        data = Json.object(Files.readString(dataFile, StandardCharsets.UTF_8));
        books.clear();
    }

    /** Adds a copy of a row to a table of a book (tests seed their own data) and returns the stored copy. */
    public JsonObject add(String bookId, String table, JsonObject row) {
        Book b = book(bookId);
        synchronized (b) {
            JsonObject copy = row.deepCopy();
            b.table(table).add(copy);
            return copy.deepCopy();
        }
    }

    /** A copy of the check-in settings of the book (演示账套 is book "1"). */
    public JsonObject signSet(String bookId) {
        Book b = book(bookId);
        synchronized (b) {
            return b.signSet.deepCopy();
        }
    }

    /** A copy of an ERP user of book 1 (with its password), null when none. */
    public JsonObject erpUser(String userId) {
        synchronized (data) {
            JsonObject u = user("1", userId);
            return u == null ? null : u.deepCopy();
        }
    }

    /** The names of the files every book holds (uploads). */
    public Set<String> files() {
        Set<String> out = new TreeSet<>();
        for (Book b : books.values()) out.addAll(b.files.keySet());
        return out;
    }

    // ------------------------------------------------------------------ envelope

    static Reply ok(Object content) {
        return envelope(1, "", content, null);
    }

    static Reply fail(String message) {
        return envelope(0, message, null, null);
    }

    /** content: a String goes as is, anything else as JSON text (the app parses content.toString()). */
    static Reply envelope(int code, String message, Object content, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("msg", message);
        m.put("data", data != null ? data : content instanceof String ? content : null);
        m.put("content", content == null ? null : content instanceof String ? content : Json.GSON.toJson(content));
        return Reply.text(200, "application/json; charset=utf-8", Json.GSON.toJson(m));
    }

    private static Reply raw(Object body) {
        return Reply.text(200, "application/json; charset=utf-8", body instanceof String ? (String) body : Json.GSON.toJson(body));
    }

    // ------------------------------------------------------------------ routing

    @Override
    protected Reply handle(Req req) throws Exception {
        // the books' appName (basePath) is the first segment of every path the server answers
        if (!req.path.startsWith("/" + BASE + "/")) return Reply.text(404, "text/plain; charset=utf-8", "Not Found: " + req.path);
        String api = Json.lastSegment(req.path);
        JsonElement parsed = Json.parse(req.body);
        // a few screens post JSON text as a JSON string ("{\"name\":...}")
        if (parsed.isJsonPrimitive() && parsed.getAsJsonPrimitive().isString()) {
            String inner = parsed.getAsString().trim();
            if (inner.startsWith("{") || inner.startsWith("[")) parsed = Json.parse(inner);
        }
        JsonObject body = Json.obj(parsed);
        return route(req, api, parsed, body);
    }

    private Reply route(Req req, String api, JsonElement parsed, JsonObject body) throws Exception {
        switch (api) {
            case "connectServer":
                return Reply.text(200, "text/plain; charset=utf-8", "true");
            case "getAppProject":
                return ok(data.get("project"));
            case "getRoleUsers":
                return ok(publicUsers(req.header("BookId")));
            case "getBooks":
                return ok(new JsonArray());
            case "loginfromauth":
                return login(req, body);
            case "versionCheck": {
                // VersionResult: an update (type 1) to the data file's latest app when the sent one differs; no war/jar update
                String latest = Json.str(Json.obj(data.get("latestApp")), "version");
                String sent = Json.str(body, "appVersion");
                boolean update = latest != null && sent != null && !sent.isEmpty() && !latest.equals(sent);
                JsonObject r = new JsonObject();
                r.addProperty("type", update ? 1 : 0);
                r.addProperty("appVersion", update ? latest : null);
                r.add("warVersion", null);
                r.add("jarVersion", null);
                r.addProperty("describe", update ? Json.str(Json.obj(data.get("latestApp")), "describe") : "已是最新版本");
                return ok(r);
            }
            case "downloadWar":
            case "downloadJar": {
                Reply r = new Reply();
                r.type = "application/octet-stream";
                // A short text body, not a WAR or JAR archive like the ones the real server sends.
                r.body = "stand-in package".getBytes(StandardCharsets.UTF_8);
                return r;
            }
            default:
                break;
        }
        Session s = session(req);
        if (s == null) return Reply.text(601, "text/plain; charset=utf-8", "登录已失效");
        Book b = book(s.bookId);
        // one request of a book at a time: its tables are plain lists
        synchronized (b) {
            return booked(req, api, parsed, body, s, b);
        }
    }

    private Reply booked(Req req, String api, JsonElement parsed, JsonObject body, Session s, Book b) throws Exception {
        if (req.path.contains("/data/")) return ok(list(b, api, body));
        if (!req.files.isEmpty()) return upload(b, req);
        switch (api) {
            case "logoutfromauth":
                sessions.values().remove(s);
                return ok("注销成功");
            case "getLoginUser":
                return ok(s.user);
            case "getVersion":
                return envelope(1, Json.str(data, "version"), "", null);
            case "getAppServerUrl":
                return ok("[]");
            case "getSignSet":
                return ok(b.signSet);
            case "updateSignSet":
            case "updateSignDate":
                // the place (updateSignSet) or the times (updateSignDate): the sent fields replace the book's
                for (String k : body.keySet()) if (!body.get(k).isJsonNull()) b.signSet.add(k, body.get(k));
                return ok(b.signSet);
            case "getCurrentFunRole":
                return ok(rows(b, "FunTypeRole", "userId", Json.str(s.user, "userId")));
            case "getCurrentPriceRole":
                return ok(rows(b, "PriceRole", "userId", Json.str(s.user, "userId")));
            case "getCurrentOptionRole":
                return ok(rows(b, "OptionRole", "userId", Json.str(s.user, "userId")));
            case "getFunRole":
                return ok(filter(b.table("FunTypeRole"), body, "funId", "funTypeId", "userId"));
            case "getPriceRole":
                return ok(filter(b.table("PriceRole"), body, "userId"));
            case "getOptionRole":
                return ok(filter(b.table("OptionRole"), body, "userId"));
            case "saveFunRole":
                return ok(upsert(b, "FunTypeRole", body, "userId", "funId", "roleCode"));
            case "savePriceRole":
                return ok(upsert(b, "PriceRole", body, "userId", "priceName"));
            case "saveOptionRole":
                return ok(upsert(b, "OptionRole", body, "userId", "optionCode"));
            case "getUsers":
                return ok(publicUsers(s.bookId));
            case "save":
                return saveUser(s, body);
            case "changeUserPass":
                return changePassword(s, body);
            case "getSysDefault":
                return ok(rows(b, "SysDefault", "userId", Json.str(s.user, "userId")));
            case "saveSysDefault": {
                JsonObject d = body.deepCopy();
                d.addProperty("userId", Json.str(s.user, "userId"));
                d.addProperty("bookId", (int) Json.num(s.user, "bookId"));
                return ok(upsert(b, "SysDefault", d, "userId", "type", "markId", "funId"));
            }
            case "saveSettingSort":
                return ok(upsert(b, "SettingSort", body, "userId", "funId"));
            case "getBlueToothDevices":
                return ok(b.table("BluetoothDevices"));
            case "printgetPrinterList":
                return printList(req, b.table("PrintDevices"));
            case "printgetReportTemplateLis":
            case "getReportTemplateLis":
                return printList(req, rowsIf(b.table("PrintTemplate"), "funId", Json.str(body, "funId")));
            case "printoptionList":
                return printList(req, filter(b.table("RemotePrinterOption"), body, "funId", "userId"));
            case "bluetoothOptionList":
                return printList(req, filter(b.table("BluetoothPrinterOption"), body, "funId", "userId"));
            case "printoptionSave":
                return printSave(b, "RemotePrinterOption", parsed);
            case "bluetoothOptionSave":
                return printSave(b, "BluetoothPrinterOption", parsed);
            case "printreport":
                return printReport(b, body);
            case "smallTicket":
            case "printsmallTicket":
                // the ticket as PNG images in a ZIP (one plain image a ticket, text drawn when fonts exist)
                return zip(Map.of("ticket.png", Ticket.png(body)));
            case "recordPrint":
                b.table("PrintRecord").add(record("guid", req.body, s));
                return ok("");
            case "createBillCode":
            case "createInfoCode":
                return ok(newCode(b, fun(Json.str(body, "billId") != null ? Json.str(body, "billId") : Json.str(body, "infoId"))));
            case "searchBill":
            case "searchFilterBill":
            case "searchInfo":
                return ok(searchBill(b, body));
            case "searchBillDetail":
                return ok(searchBillDetail(b, body));
            case "searchCheck":
            case "searchCheckDetail":
                return ok(searchCheck(b, body, api.equals("searchCheckDetail")));
            case "searchBillData":
                return ok(billData(b, body));
            case "billDelete":
                return ok(deleteBills(b, parsed));
            case "billApprove":
                return ok(approveBills(b, parsed, s));
            case "checkStock":
                return ok(new JsonArray());
            case "initAfter":
                return ok(new JsonObject());
            case "initAfterDetaile":
                return ok(new JsonArray());
            case "saveInfo":
            case "uploadScale":
                return ok(saveRecord(b, body, s));
            case "checkInfoData":
                return checkInfo(b, body);
            case "getDataInfo":
                return ok(dataInfo(b, body));
            case "getGoodbyBarocde":
                return goodsByBarcode(b, body);
            case "getGoodInfoUnify":
                return ok(list(b, "goods", body));
            case "getGoodUnit":
                return ok(rows(b, "units", "goodId", Json.str(body, "goodId")));
            case "getGoodBatch":
                return ok(rowsIf(rows(b, "batches", "goodId", Json.str(body, "goodId")), "storeId", Json.str(body, "storeId")));
            case "getOrgPrice":
            case "getGoodPriceList":
                return ok(prices(b, body));
            case "getGoodPriceOrder":
                return ok(Json.obj(data.get("priceOrder")).get("orderList"));
            case "getGoodStockQty":
            case "getGoodVirtualQty":
            case "getGoodAvailableQty":
                return ok(stock(b, body));
            case "uploadLabel": {
                // the label screen's list, kept as the book's label print queue: JSON rows, or text of one line a label
                JsonArray labels = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
                if (parsed.isJsonPrimitive()) {
                    for (String line : parsed.getAsString().split("\n")) {
                        if (line.isBlank()) continue;
                        JsonObject r = new JsonObject();
                        r.addProperty("line", line);
                        labels.add(r);
                    }
                }
                for (JsonElement e : labels) b.table("LabelPrint").add(Json.obj(e).deepCopy());
                return ok(String.valueOf(labels.size()));
            }
            case "getApprovalType": {
                // 1 (an approval flow) when the function's data has a FunApproval, else 0
                JsonObject fun = dataFun(Json.str(body, "infoId") != null ? Json.str(body, "infoId") : Json.str(body, "billId"));
                boolean flow = false;
                for (JsonElement e : Json.array(config("getFunApproval"))) {
                    if (fun != null && same(Json.str(fun, "id"), Json.str(e.getAsJsonObject(), "funId"))) flow = true;
                }
                return ok(flow ? "1" : "0");
            }
            case "getApprovalAllow":
                return ok(approvalAllow(b, body));
            case "saveApproval":
                return ok(saveApproval(b, body, s));
            case "signInOrOut":
                return ok(sign(b, body, s));
            case "getToDayCheckRecord":
                return ok(todaySigns(b, s, 0));
            case "getToDayVisitRecord":
                return ok(todaySigns(b, s, 1));
            case "getSignRecord": {
                List<JsonObject> list = new ArrayList<>(b.table("SignRecord"));
                list.removeIf(r -> !Query.match(r, Json.array(parsed), true));
                list.sort(Comparator.comparing((JsonObject r) -> String.valueOf(Json.str(r, "signDate"))).reversed());
                return ok(list);
            }
            case "getSignImage":
                return zip(b, parsed.isJsonPrimitive() ? parsed.getAsString() : Json.str(body, "name"));
            case "searchReport":
            case "searchReportDetailed":
            case "immStockReport":
                return ok(Reports.report(b, configRow(api.equals("searchReportDetailed") ? "getAppReportDetailed" : "getAppReport", Json.str(body, "reportId")), body));
            case "reportPlugValue":
            case "countPlugValue":
                return ok(Reports.plug(b, configRow(Json.num(body, "type") == 1 ? "getCountPlug" : "getReportPlug", Json.str(body, "plugId")), body));
            case "getManageData":
                return ok(Reports.manage(b, configRow("getManageSurveyInfo", Json.str(body, "manageId")), body));
            case "getFileDirectory":
                return ok(b.table("FileDirectory"));
            case "createDirectory":
                return ok(createDirectory(b, body));
            case "createUser":
                b.table("UploadUser").add(body.deepCopy());
                return ok(body);
            case "fileUpload":
                return ok("");
            case "getOffLineBill":
                return ok(Offline.bill(b, fun(Json.str(body, "offlineId"))));
            case "getOffLineData":
                return ok(Offline.table(b, configRow("getOfflineTable", Json.str(body, "offlineId")), body));
            case "getMessageMenu":
                return ok(config("getBillMenu"));
            default:
                if (data.has("config") && Json.obj(data.get("config")).has(api)) return ok(config(api));
                // any other path than a configured function's own URL: the error of a server that has no such API
                if (!configuredUrl(req.path)) return fail("接口不存在：" + req.path);
                // a configured function's own URL: a save when the body carries a master, else a search
                if (body.has("master")) return ok(saveRecord(b, body, s));
                if (body.has("items") || body.has("billId")) return ok(searchBill(b, body));
                return ok(new JsonArray());
        }
    }

    /** Whether a path is the URL of a configured API (an apiUrl of getApi, which the functions name by id). */
    private boolean configuredUrl(String path) {
        for (JsonElement e : Json.array(config("getApi"))) {
            String url = Json.str(e.getAsJsonObject(), "apiUrl");
            if (url != null && path.equals("/" + BASE + "/" + url.replaceFirst("^/+", ""))) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ sign-in

    /** The ERP users of a book: its own list in "bookUsers" (the demo book's need no password), else "users". */
    private JsonArray users(String bookId) {
        JsonElement own = Json.obj(data.get("bookUsers")).get(bookId == null || bookId.isEmpty() ? "1" : bookId);
        return Json.array(own != null ? own : data.get("users"));
    }

    private JsonArray publicUsers(String bookId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : users(bookId)) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.remove("password");
            out.add(u);
        }
        return out;
    }

    private JsonObject user(String bookId, String id) {
        for (JsonElement e : users(bookId)) {
            JsonObject u = e.getAsJsonObject();
            if (id != null && (id.equals(Json.str(u, "userId")) || id.equals(Json.str(u, "userCode")))) return u;
        }
        return null;
    }

    private Reply login(Req req, JsonObject body) {
        JsonObject u = user(req.header("BookId"), Json.str(body, "userId"));
        if (u == null) u = user(req.header("BookId"), Json.str(body, "userCode"));
        if (u == null) return fail("用户不存在");
        if (!String.valueOf(Json.str(u, "password")).equals(Json.str(body, "password"))) return fail("密码错误");
        Session s = new Session();
        s.bookId = req.header("BookId");
        s.user = u.deepCopy();
        s.user.remove("password");
        s.user.addProperty("bookId", Integer.parseInt(s.bookId == null || s.bookId.isEmpty() ? "1" : s.bookId));
        s.user.addProperty("loginDate", now(DATE));
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, s);
        return envelope(1, "登录成功", token, token);
    }

    private Session session(Req req) {
        for (String h : new String[]{"Token", "Authorization"}) {
            String t = req.header(h);
            if (t != null && sessions.containsKey(t.trim())) return sessions.get(t.trim());
        }
        return null;
    }

    private Reply saveUser(Session s, JsonObject body) {
        JsonObject u = user(s.bookId, Json.str(body, "userId"));
        if (u == null) return fail("用户不存在");
        synchronized (data) {
            for (String k : new String[]{"isAdmin", "isSystem", "open", "empId", "empCode", "empName", "userName"}) {
                if (body.has(k) && !body.get(k).isJsonNull()) u.add(k, body.get(k));
            }
        }
        return envelope(1, "保存成功", "", null);
    }

    private Reply changePassword(Session s, JsonObject body) {
        JsonObject u = user(s.bookId, Json.str(body, "userId") != null ? Json.str(body, "userId") : Json.str(s.user, "userId"));
        if (u == null) return fail("用户不存在");
        synchronized (data) {
            u.addProperty("password", Json.str(body, "password"));
        }
        return envelope(1, "密码已修改", "", null);
    }

    // ------------------------------------------------------------------ configuration

    private JsonElement config(String name) {
        JsonElement e = Json.obj(data.get("config")).get(name);
        return e == null ? new JsonArray() : e;
    }

    private JsonObject configRow(String table, String id) {
        for (JsonElement e : Json.array(config(table))) {
            if (id != null && id.equals(Json.str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** A function (AppFun) of the configuration. */
    JsonObject fun(String id) {
        return configRow("getAppFun", id);
    }

    /** The function whose table a function reads: searches (types 2, 4, 9, 11...) read their addFunId's. */
    JsonObject dataFun(String id) {
        JsonObject f = fun(id);
        if (f != null && Json.str(f, "addFunId") != null) {
            JsonObject add = fun(Json.str(f, "addFunId"));
            if (add != null) return add;
        }
        return f;
    }

    // ------------------------------------------------------------------ tables

    static List<JsonObject> rows(Book b, String table, String column, String value) {
        return rowsIf(b.table(table), column, value);
    }

    /** The rows whose column equals the value; all rows when the value is null. */
    static List<JsonObject> rowsIf(List<JsonObject> rows, String column, String value) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (rows) {
            for (JsonObject r : rows) if (value == null || same(value, Json.text(Json.find(r, column)))) out.add(r);
        }
        return out;
    }

    /** Equal as text, or as numbers ("1001" and "1001.0" name the same key). */
    static boolean same(String a, String b) {
        if (a == null || b == null) return a == b;
        if (a.equals(b)) return true;
        try {
            return Double.parseDouble(a) == Double.parseDouble(b);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A key as the app may send it ("1001.0") stored as a number when it is one. */
    static JsonPrimitive key(String value) {
        try {
            double d = Double.parseDouble(value);
            if (d == Math.rint(d)) return new JsonPrimitive((long) d);
        } catch (NumberFormatException ignored) {
        }
        return new JsonPrimitive(value);
    }

    /** The rows matching every given member of the body that is present. */
    private static List<JsonObject> filter(List<JsonObject> rows, JsonObject body, String... columns) {
        List<JsonObject> out = new ArrayList<>(rows);
        for (String c : columns) out = rowsIf(out, c, Json.str(body, c));
        return out;
    }

    /**
     * Replaces the row with the same key columns (or adds it) and returns the stored row. The stored
     * row keeps its id and a new row gets a new one: the ids the app sends are not the book's (the
     * permission pages number their rows 1, 2, 3...).
     */
    static JsonObject upsert(Book b, String table, JsonObject row, String... keys) {
        List<JsonObject> rows = b.table(table);
        synchronized (b) {
            JsonObject copy = row.deepCopy();
            for (int i = 0; i < rows.size(); i++) {
                boolean match = true;
                for (String k : keys) {
                    if (!same(String.valueOf(Json.str(rows.get(i), k)), String.valueOf(Json.str(copy, k)))) match = false;
                }
                if (match) {
                    copy.add("id", rows.get(i).get("id"));
                    rows.set(i, copy);
                    return copy;
                }
            }
            copy.addProperty("id", b.next());
            rows.add(copy);
            return copy;
        }
    }

    /**
     * A table of the data file or of what was saved ("data/{table}"), filtered by the body: the
     * search conditions in "json" or "items", the typed text in code/name/barcode, the goods or store of
     * the line, then paged by pageCount/currentPage.
     */
    static List<JsonObject> list(Book b, String table, JsonObject body) {
        List<JsonObject> rows = matching(b.table(table), body);
        if (table.equals("units") || table.equals("batches") || table.equals("stock")) {
            rows = rowsIf(rows, "goodId", Json.str(body, "goodId"));
        }
        return page(rows, body);
    }

    /** The rows matching the body's conditions ("items", else the "json" text) and its typed code/name/barcode. */
    private static List<JsonObject> matching(List<JsonObject> table, JsonObject body) {
        List<JsonObject> rows = new ArrayList<>(table);
        JsonArray conditions = body.has("items") ? Json.array(body.get("items")) : Json.array(Json.parse(Json.str(body, "json")));
        rows.removeIf(r -> !Query.match(r, conditions, true));
        for (String c : new String[]{"code", "name", "barcode"}) {
            String v = Json.str(body, c);
            if (v != null && !v.isEmpty()) rows.removeIf(r -> !Query.containsText(r, v));
        }
        return rows;
    }

    static List<JsonObject> page(List<JsonObject> rows, JsonObject body) {
        int size = (int) Json.num(body, "pageCount");
        int page = Math.max(1, (int) Json.num(body, "currentPage"));
        if (size <= 0) return rows;
        int from = Math.min(rows.size(), (page - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** getDataInfo: the list behind a configured control, found by its control type and id. */
    private List<JsonObject> dataInfo(Book b, JsonObject body) {
        String[] tables = {"", "getMasterControl", "getDetailedControl", "getAppDefault", "getAppReportFilter", "getInfoControl",
                "getInfoDetailedControl", "getApiControl", "getFunCheckFilter", "getFunCheckDetailed", "getSignControl"};
        int type = (int) Json.num(body, "controlType");
        JsonObject control = type > 0 && type < tables.length ? configRow(tables[type], Json.str(body, "controlId")) : null;
        if (control == null) {
            for (String t : tables) {
                if (control == null && !t.isEmpty()) control = configRow(t, Json.str(body, "controlId"));
            }
        }
        String table = control == null ? null : Json.str(control, "tableName");
        if (table == null) return new ArrayList<>();
        return list(b, table, body);
    }

    // ------------------------------------------------------------------ bills and records

    private String newCode(Book b, JsonObject fun) {
        String prefix = fun == null || Json.str(fun, "offlineMark") == null ? "NO" : Json.str(fun, "offlineMark").toUpperCase();
        return prefix + now("yyyyMMdd") + String.format("%04d", b.next() % 10000);
    }

    /**
     * A save (SaveBillParameter {billId, isNew, master, detailed, infoDetailed}) of a bill, an info record
     * or a scale upload: the master goes to the function's table under its key (a new key when new), the
     * lines to its detailed table, an info record's detail lists to their InfoDetailed tables; the reply
     * is the stored master.
     */
    private JsonObject saveRecord(Book b, JsonObject body, Session s) {
        JsonObject fun = dataFun(Json.str(body, "billId"));
        if (fun == null) throw new IllegalArgumentException("未知功能: " + Json.str(body, "billId"));
        JsonObject master = Json.obj(body.get("master")).deepCopy();
        String table = Json.str(fun, "tableName");
        String key = Json.str(fun, "keyColumn");
        String now = now(DATE);
        synchronized (b) {
            String keyValue = key == null ? null : Json.text(Json.find(master, key));
            boolean isNew = !body.has("isNew") || body.get("isNew").getAsBoolean() || keyValue == null || keyValue.isEmpty();
            List<JsonObject> rows = b.table(table);
            if (isNew) {
                keyValue = String.valueOf(b.next());
                if (key != null) master.add(key, key(keyValue));
                put(master, Json.str(fun, "codeColumn"), newCode(b, fun), false);
                put(master, Json.str(fun, "createColumn"), Json.str(s.user, "userName"), false);
                put(master, Json.str(fun, "createDateColumn"), now, false);
                put(master, Json.str(fun, "dateColumn"), now, false);
                // a new row is unaudited ("0"), as the table's default gives
                if (Json.str(fun, "auditorValue") != null) put(master, Json.str(fun, "auditorStateColumn"), "0", false);
                rows.add(master);
            } else {
                final String kv = keyValue;
                JsonObject old = null;
                for (JsonObject r : rows) if (same(kv, Json.text(Json.find(r, key)))) old = r;
                if (old == null) {
                    rows.add(master);
                } else {
                    for (String k : master.keySet()) old.add(k, master.get(k));
                    master = old;
                }
                put(master, Json.str(fun, "updateColumn"), Json.str(s.user, "userName"), true);
                put(master, Json.str(fun, "updateDateColumn"), now, true);
            }
            String detailTable = Json.str(fun, "detailedTableName");
            String foreign = Json.str(fun, "foreignKeyColumn");
            if (detailTable != null && body.has("detailed") && body.get("detailed").isJsonArray()) {
                List<JsonObject> lines = b.table(detailTable);
                final String kv = keyValue;
                if (foreign != null) lines.removeIf(r -> same(kv, Json.text(Json.find(r, foreign))));
                int serial = 1;
                for (JsonElement e : body.getAsJsonArray("detailed")) {
                    JsonObject line = e.getAsJsonObject().deepCopy();
                    if (foreign != null) line.add(foreign, key(kv));
                    if (Json.str(fun, "detailedKeyColumn") != null) line.addProperty(Json.str(fun, "detailedKeyColumn"), b.next());
                    if (Json.str(fun, "serialColumn") != null) line.addProperty(Json.str(fun, "serialColumn"), serial++);
                    // what reports group and filter by
                    for (String c : new String[]{"dateColumn", "codeColumn"}) {
                        String col = Json.str(fun, c);
                        if (col != null && master.has(col) && !line.has(col)) line.add(col, master.get(col));
                    }
                    for (String c : Json.obj(data.get("lineCopies")).keySet()) {
                        if (master.has(c) && !line.has(c)) line.add(c, master.get(c));
                    }
                    lines.add(line);
                }
                String amt = Json.str(fun, "amtColumn");
                String total = Json.str(Json.obj(data.get("totals")), String.valueOf(Json.str(fun, "id")));
                if (amt != null && total != null) {
                    // summed as decimals (4.05 + 5.6 is 9.65, not 9.649999999999999), to 2 places
                    BigDecimal sum = BigDecimal.ZERO;
                    for (JsonObject line : rowsIf(lines, foreign, kv)) sum = sum.add(BigDecimal.valueOf(Json.num(line, amt)));
                    master.addProperty(total, sum.setScale(2, RoundingMode.HALF_UP).doubleValue());
                }
            }
            // the detail lists of an info record (InfoDetailed, e.g. a good's units): a new list replaces the
            // record's rows; one flagged not new (an edit, which sends only the rows its form holds) updates the
            // record's rows of the same key column and adds the others
            final String kv = keyValue;
            for (JsonElement e : Json.array(body.get("infoDetailed"))) {
                JsonObject set = configRow("getInfoDetailed", Json.str(Json.obj(e), "detailedId"));
                if (set == null) continue;
                String fk = Json.str(set, "foreignKeyColumn");
                String lineKey = Json.str(set, "keyColumn");
                boolean update = "false".equals(Json.str(Json.obj(e), "isNew"));
                List<JsonObject> lines = b.table(Json.str(set, "tableName"));
                if (fk != null && !update) lines.removeIf(r -> same(kv, Json.text(Json.find(r, fk))));
                for (JsonElement l : Json.array(Json.obj(e).get("detailed"))) {
                    JsonObject line = Json.obj(l).deepCopy();
                    if (fk != null) line.add(fk, key(kv));
                    JsonObject old = null;
                    for (JsonObject r : lines) {
                        if (update && same(kv, Json.text(Json.find(r, fk))) && same(Json.text(Json.find(r, lineKey)), Json.text(Json.find(line, lineKey)))) old = r;
                    }
                    if (old == null) lines.add(line);
                    else for (String k : line.keySet()) old.add(k, line.get(k));
                }
            }
            return master;
        }
    }

    private static void put(JsonObject row, String column, String value, boolean replace) {
        if (column == null || value == null) return;
        if (replace || !row.has(column) || row.get(column).isJsonNull() || Json.text(row.get(column)).isEmpty()) {
            row.addProperty(column, value);
        }
    }

    /** searchBill / searchInfo / a configured select URL: the masters of the function, newest first. */
    private List<JsonObject> searchBill(Book b, JsonObject body) {
        JsonObject fun = dataFun(Json.str(body, "billId") != null ? Json.str(body, "billId") : Json.str(body, "infoId"));
        if (fun == null) return new ArrayList<>();
        List<JsonObject> rows = matching(b.table(Json.str(fun, "tableName")), body);
        String key = Json.str(fun, "keyColumn");
        String kv = Json.str(body, "keyValue");
        if (kv != null && key != null) rows = rowsIf(rows, key, kv);
        if (key != null) rows.sort(Comparator.comparingDouble((JsonObject r) -> Json.num(r, key)).reversed());
        return page(rows, body);
    }

    /** searchBillDetail: the lines of one bill (its key in keyValue or in a condition on the foreign key). */
    private List<JsonObject> searchBillDetail(Book b, JsonObject body) {
        JsonObject fun = dataFun(Json.str(body, "billId"));
        if (fun == null || Json.str(fun, "detailedTableName") == null) return new ArrayList<>();
        List<JsonObject> rows = new ArrayList<>(b.table(Json.str(fun, "detailedTableName")));
        rows.removeIf(r -> !Query.match(r, Json.array(body.get("items")), true));
        String kv = Json.str(body, "keyValue");
        if (kv != null && Json.array(body.get("items")).size() == 0) rows = rowsIf(rows, Json.str(fun, "foreignKeyColumn"), kv);
        String serial = Json.str(fun, "serialColumn");
        if (serial != null) rows.sort(Comparator.comparingDouble(r -> Json.num(r, serial)));
        return rows;
    }

    /**
     * searchCheck / searchCheckDetail (FunCheckBill of a bill's 引用 or 汇总; billId is the FunCheck's id): the
     * stored masters of the check's table, newest first, or the lines of its detailed table, that the conditions pick.
     */
    private List<JsonObject> searchCheck(Book b, JsonObject body, boolean lines) {
        JsonObject check = configRow("getAppFunCheck", Json.str(body, "billId"));
        if (check == null) return new ArrayList<>();
        List<JsonObject> rows = matching(b.table(Json.str(check, lines ? "detailedTableName" : "tableName")), body);
        String key = Json.str(check, "keyColumn");
        if (!lines && key != null) rows.sort(Comparator.comparingDouble((JsonObject r) -> Json.num(r, key)).reversed());
        return page(rows, body);
    }

    /** searchBillData (printing): SearchBillResult {funId, master, detaileds} of one bill. */
    private JsonObject billData(Book b, JsonObject body) {
        JsonObject fun = dataFun(Json.str(body, "billId"));
        JsonObject out = new JsonObject();
        out.addProperty("funId", Json.str(body, "billId"));
        if (fun == null) return out;
        List<JsonObject> masters = rowsIf(b.table(Json.str(fun, "tableName")), Json.str(fun, "keyColumn"), Json.str(body, "keyValue"));
        out.add("master", masters.isEmpty() ? new JsonObject() : masters.get(0));
        JsonArray lines = new JsonArray();
        String detail = Json.str(fun, "detailedTableName");
        if (detail != null) rowsIf(b.table(detail), Json.str(fun, "foreignKeyColumn"), Json.str(body, "keyValue")).forEach(lines::add);
        out.add("detaileds", lines);
        return out;
    }

    /** The bills named by a list of ApproveParameter {billId, billName, master}. */
    private List<Object[]> targets(Book b, JsonElement parsed) {
        List<Object[]> out = new ArrayList<>();
        JsonArray list = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
        if (parsed.isJsonObject()) list.add(parsed);
        for (JsonElement e : list) {
            JsonObject p = Json.obj(e);
            JsonObject fun = dataFun(Json.str(p, "billId"));
            if (fun == null) continue;
            String key = Json.str(fun, "keyColumn");
            String kv = Json.text(Json.find(Json.obj(p.get("master")), key));
            List<JsonObject> found = rowsIf(b.table(Json.str(fun, "tableName")), key, kv);
            out.add(new Object[]{p, fun, found.isEmpty() ? null : found.get(0), kv});
        }
        return out;
    }

    private static JsonObject approveResult(JsonObject p, JsonObject fun, JsonObject row, int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("billId", (int) Json.num(p, "billId"));
        r.addProperty("billName", Json.str(p, "billName"));
        String codeColumn = Json.str(fun, "codeColumn");
        r.addProperty("billCode", row == null || codeColumn == null ? "" : Json.str(row, codeColumn));
        r.addProperty("resultCode", code);
        r.addProperty("msg", msg);
        return r;
    }

    private List<JsonObject> deleteBills(Book b, JsonElement parsed) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (b) {
            for (Object[] t : targets(b, parsed)) {
                JsonObject p = (JsonObject) t[0], fun = (JsonObject) t[1], row = (JsonObject) t[2];
                if (row == null) {
                    out.add(approveResult(p, fun, null, -1, " 删除失败—单据不存在"));
                    continue;
                }
                b.table(Json.str(fun, "tableName")).remove(row);
                String detail = Json.str(fun, "detailedTableName");
                if (detail != null) {
                    b.table(detail).removeIf(r -> same(String.valueOf(t[3]), Json.text(Json.find(r, Json.str(fun, "foreignKeyColumn")))));
                }
                out.add(approveResult(p, fun, row, 6000, ""));
            }
        }
        return out;
    }

    private List<JsonObject> approveBills(Book b, JsonElement parsed, Session s) {
        List<JsonObject> out = new ArrayList<>();
        String now = now(DATE);
        synchronized (b) {
            for (Object[] t : targets(b, parsed)) {
                JsonObject p = (JsonObject) t[0], fun = (JsonObject) t[1], row = (JsonObject) t[2];
                String state = Json.str(fun, "auditorStateColumn");
                String value = Json.str(fun, "auditorValue");
                if (row == null) {
                    out.add(approveResult(p, fun, null, 6001, ""));
                } else if (state != null && value != null && value.equals(Json.str(row, state))) {
                    out.add(approveResult(p, fun, row, 6003, ""));
                } else {
                    put(row, state, value, true);
                    put(row, Json.str(fun, "auditorColumn"), Json.str(s.user, "userName"), true);
                    put(row, Json.str(fun, "auditorDateColumn"), now, true);
                    out.add(approveResult(p, fun, row, 6000, ""));
                }
            }
        }
        return out;
    }

    /**
     * datum/checkInfoData (InfoParameter {infoId, code | name, controlMark, json}): whether the typed code,
     * name or barcode is already used in the function's table; -101 / -102 / -103 when it is (the app
     * then asks for another), 1 when it is free.
     */
    private Reply checkInfo(Book b, JsonObject body) {
        JsonObject fun = dataFun(Json.str(body, "infoId") != null ? Json.str(body, "infoId") : Json.str(body, "billId"));
        String code = Json.str(body, "code"), name = Json.str(body, "name");
        String value = code != null && !code.isEmpty() ? code : name;
        if (fun == null || value == null || value.isEmpty()) return ok("");
        String mark = String.valueOf(Json.str(body, "controlMark"));
        String column = mark.equals("名称") ? Json.str(fun, "nameColumn") : mark.equals("条码") ? "barcode" : Json.str(fun, "codeColumn");
        int result = mark.equals("名称") ? -102 : mark.equals("条码") ? -103 : -101;
        List<JsonObject> rows = new ArrayList<>(b.table(Json.str(fun, "tableName")));
        rows.removeIf(r -> !Query.match(r, Json.array(Json.parse(Json.str(body, "json"))), true));
        for (JsonObject r : rows) {
            if (column != null && value.equalsIgnoreCase(Json.text(Json.find(r, column)))) return envelope(result, mark, "", null);
        }
        return ok("");
    }

    // ------------------------------------------------------------------ goods

    /** getGoodbyBarocde: the goods whose barcode or code is the scanned text (the app reads content as the list). */
    private Reply goodsByBarcode(Book b, JsonObject body) {
        String code = Json.str(body, "barcode");
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject g : b.table("goods")) {
            if (code != null && (code.equals(Json.str(g, "barcode")) || code.equals(Json.str(g, "goodCode")))) goods.add(g);
        }
        return envelope(1, goods.isEmpty() ? "未找到条码" : "", goods, null);
    }

    /** PriceResult {priceList: [{name, price, value}], orderList} of one good (and unit); value as the app's offline price list (OffLineSchemeUtil.getOffLinePrice) names it. */
    private JsonObject prices(Book b, JsonObject body) {
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        List<JsonObject> goods = rowsIf(b.table("goods"), "goodId", Json.str(body, "goodId"));
        double rate = 1;
        // no unit named: the good's own unit
        String unit = Json.str(body, "unitId") != null || goods.isEmpty() ? Json.str(body, "unitId") : Json.str(goods.get(0), "unitId");
        for (JsonObject u : rowsIf(rows(b, "units", "goodId", Json.str(body, "goodId")), "unitId", unit)) {
            rate = Json.num(u, "rate") == 0 ? 1 : Json.num(u, "rate");
        }
        for (JsonElement e : Json.array(Json.obj(data.get("priceOrder")).get("columns"))) {
            if (goods.isEmpty()) break;
            JsonObject p = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("name", Json.str(p, "name"));
            item.addProperty("price", Json.num(goods.get(0), Json.str(p, "column")) * rate);
            item.add("value", item.get("price"));
            list.add(item);
        }
        out.add("priceList", list);
        out.add("orderList", Json.obj(data.get("priceOrder")).get("orderList"));
        return out;
    }

    /** Stock of a good (in the line's store, else in all stores) as the quantity text the app shows. */
    private String stock(Book b, JsonObject body) {
        double qty = 0;
        for (JsonObject r : rowsIf(rows(b, "stock", "goodId", Json.str(body, "goodId")), "storeId", Json.str(body, "storeId"))) {
            qty += Json.num(r, "qty");
        }
        return Json.text(new JsonPrimitive(qty));
    }

    // ------------------------------------------------------------------ approval

    private List<JsonObject> approvalAllow(Book b, JsonObject body) {
        JsonObject fun = dataFun(Json.str(body, "id"));
        if (fun == null) return new ArrayList<>();
        List<JsonObject> rows = new ArrayList<>(b.table(Json.str(fun, "tableName")));
        rows.removeIf(r -> !Query.match(r, Json.array(body.get("items")), true));
        // the picked rows: one subItem each, a row answers when it matches the items of any
        JsonArray picked = Json.array(body.get("subItems"));
        if (picked.size() > 0) {
            rows.removeIf(r -> {
                for (JsonElement p : picked) if (Query.match(r, Json.array(Json.obj(p).get("items")), true)) return false;
                return true;
            });
        }
        return rows;
    }

    /** approval/saveApproval: records each approval and marks the approved row of the function's table. */
    private List<JsonObject> saveApproval(Book b, JsonObject body, Session s) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject fun = dataFun(Json.str(body, "funId"));
        JsonObject approval = configRow("getFunApproval", Json.str(body, "approvalId"));
        String now = now(DATE);
        synchronized (b) {
            for (JsonElement e : Json.array(body.get("approvalList"))) {
                JsonObject item = Json.obj(e);
                JsonObject row = Json.obj(item.get("dataMap"));
                JsonObject changes = Json.obj(item.get("arrovalMap"));
                JsonObject result = new JsonObject();
                String key = approval != null ? Json.str(approval, "keyColumn") : fun == null ? null : Json.str(fun, "keyColumn");
                String table = approval != null ? Json.str(approval, "tableName") : fun == null ? null : Json.str(fun, "tableName");
                List<JsonObject> found = key == null ? List.of() : rowsIf(b.table(table), key, Json.text(Json.find(row, key)));
                String codeColumn = fun == null ? null : Json.str(fun, "codeColumn");
                result.addProperty("name", codeColumn != null && Json.str(row, codeColumn) != null ? Json.str(row, codeColumn) : String.valueOf(Json.text(Json.find(row, String.valueOf(key)))));
                if (found.isEmpty()) {
                    result.addProperty("success", false);
                    result.addProperty("msg", "记录不存在");
                } else {
                    JsonObject target = found.get(0);
                    for (String k : changes.keySet()) target.add(k, changes.get(k));
                    if (approval != null) {
                        put(target, Json.str(approval, "auditorStateColumn"), Json.str(approval, "auditorValue"), true);
                        put(target, Json.str(approval, "auditorColumn"), Json.str(s.user, "userName"), true);
                        put(target, Json.str(approval, "auditorDateColumn"), now, true);
                    }
                    result.addProperty("success", true);
                    result.addProperty("msg", "");
                    result.add("dataMap", target);
                }
                JsonObject log = record("funId", Json.str(body, "funId"), s);
                log.add("approval", item);
                log.addProperty("approvalId", Json.str(body, "approvalId"));
                b.table("ApprovalRecord").add(log);
                out.add(result);
            }
        }
        return out;
    }

    private JsonObject record(String name, String value, Session s) {
        JsonObject r = new JsonObject();
        r.addProperty(name, value);
        r.addProperty("userId", Json.str(s.user, "userId"));
        r.addProperty("date", now(DATE));
        return r;
    }

    // ------------------------------------------------------------------ sign (check-in, visits)

    private JsonObject sign(Book b, JsonObject body, Session s) {
        Date now = new Date();
        JsonObject r = body.deepCopy();
        r.addProperty("id", b.next());
        if (Json.str(r, "userId") == null || Json.str(r, "userId").isEmpty()) r.addProperty("userId", Json.str(s.user, "userId"));
        if (Json.str(r, "userName") == null || Json.str(r, "userName").isEmpty()) r.addProperty("userName", Json.str(s.user, "userName"));
        r.addProperty("signDate", new SimpleDateFormat(DATE, Locale.CHINA).format(now));
        r.addProperty("yearToDay", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now));
        r.addProperty("time", new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(now));
        String[] names = {"签到", "签退", "迟到", "早退"};
        int t = (int) Json.num(r, "signType");
        r.addProperty("signName", t >= 0 && t < names.length ? names[t] : "打卡");
        b.table("SignRecord").add(r);
        return r;
    }

    private List<JsonObject> todaySigns(Book b, Session s, int type) {
        String today = today(0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : b.table("SignRecord")) {
            if (today.equals(Json.str(r, "yearToDay")) && Json.num(r, "type") == type
                    && String.valueOf(Json.str(s.user, "userId")).equals(Json.str(r, "userId"))) {
                out.add(0, r);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ files

    /**
     * A multipart upload (BitmapUtil / FileUtil: parts "file" or "files" and form fields): the files are
     * kept by name (file/getSignImage answers them); with a "path" field they also join that folder.
     */
    private Reply upload(Book b, Req req) {
        req.files.forEach(b.files::put);
        if (req.form.containsKey("path")) for (String name : req.files.keySet()) fileItem(b, req.form.get("path"), name);
        JsonObject r = new JsonObject();
        r.addProperty("files", String.join(",", req.files.keySet()));
        req.form.forEach(r::addProperty);
        r.addProperty("path", req.path);
        b.table("UploadedFile").add(r);
        return ok(r);
    }

    /** A ZIP holding the stored files named (comma-separated) in the request. */
    private static Reply zip(Book b, String names) throws IOException {
        Map<String, byte[]> found = new LinkedHashMap<>();
        for (String n : String.valueOf(names).split(",")) {
            if (b.files.containsKey(n.trim())) found.put(n.trim(), b.files.get(n.trim()));
        }
        return zip(found);
    }

    private static Reply zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue());
                zip.closeEntry();
            }
        }
        Reply r = new Reply();
        r.type = "application/zip";
        r.body = out.toByteArray();
        return r;
    }

    /** upload/createDirectory ({name, path}): a folder added under the folder at path (the root when none). */
    private JsonObject createDirectory(Book b, JsonObject body) {
        return fileItem(b, Json.str(body, "path"), Json.str(body, "name"));
    }

    /** A FileItem {name, date, parentPath, path, itemList} added to the book's folder tree. */
    private static JsonObject fileItem(Book b, String parent, String name) {
        JsonObject item = new JsonObject();
        String base = parent == null ? "" : parent;
        item.addProperty("name", name);
        item.addProperty("date", now("yyyy-MM-dd HH:mm:ss"));
        item.addProperty("parentPath", base);
        item.addProperty("path", base + "/" + name);
        item.add("itemList", new JsonArray());
        JsonObject folder = folder(b.table("FileDirectory"), base);
        if (folder == null) b.table("FileDirectory").add(item);
        else folder.getAsJsonArray("itemList").add(item);
        return item;
    }

    private static JsonObject folder(Iterable<? extends JsonElement> items, String path) {
        if (path.isEmpty()) return null;
        for (JsonElement e : items) {
            JsonObject o = Json.obj(e);
            if (path.equals(Json.str(o, "path"))) {
                if (!o.has("itemList") || !o.get("itemList").isJsonArray()) o.add("itemList", new JsonArray());
                return o;
            }
            JsonObject inner = folder(Json.array(o.get("itemList")), path);
            if (inner != null) return inner;
        }
        return null;
    }

    // ------------------------------------------------------------------ printing

    /** The print dialog's own OkHttp calls read the bare list; ApiManager's (with bm_Token) the envelope. */
    private static Reply printList(Req req, List<JsonObject> rows) {
        return req.header("bm_Token") == null ? raw(rows) : ok(rows);
    }

    /**
     * printoptionSave / bluetoothOptionSave ({bookId, userId, funId, appPrintOptions | appBluetoothOptions}):
     * the options of that user and function are replaced by the sent ones.
     */
    private Reply printSave(Book b, String table, JsonElement parsed) {
        JsonObject body = Json.obj(parsed);
        JsonArray list = parsed.isJsonArray() ? parsed.getAsJsonArray()
                : body.has("appPrintOptions") ? Json.array(body.get("appPrintOptions")) : Json.array(body.get("appBluetoothOptions"));
        String user = Json.str(body, "userId"), fun = Json.str(body, "funId");
        List<JsonObject> saved = new ArrayList<>();
        synchronized (b) {
            List<JsonObject> rows = b.table(table);
            rows.removeIf(r -> same(user, Json.str(r, "userId")) && same(fun, Json.str(r, "funId")));
            for (JsonElement e : list) {
                JsonObject o = Json.obj(e).deepCopy();
                if (user != null && !o.has("userId")) o.add("userId", body.get("userId"));
                if (fun != null && !o.has("funId")) o.add("funId", body.get("funId"));
                if (!o.has("id") || o.get("id").isJsonNull()) o.addProperty("id", b.next());
                rows.add(o);
                saved.add(o);
            }
        }
        return ok(saved);
    }

    private Reply printReport(Book b, JsonObject body) {
        JsonObject job = body.deepCopy();
        job.addProperty("printed", now(DATE));
        b.table("PrintJob").add(job);
        JsonArray results = new JsonArray();
        JsonObject r = new JsonObject();
        r.addProperty("printerId", Json.str(body, "id"));
        r.addProperty("templateId", Json.str(body, "templateId"));
        r.addProperty("flag", true);
        r.addProperty("msg", "");
        results.add(r);
        return ok(results);
    }

    // ------------------------------------------------------------------ conditions

    /** The conditions the app sends (SearchParameter / SignParameter trees) applied to stored rows. */
    static final class Query {
        private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd H:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd H:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};

        static boolean match(JsonObject row, JsonArray conditions, boolean and) {
            if (conditions == null || conditions.size() == 0) return true;
            for (JsonElement e : conditions) {
                boolean m = one(row, Json.obj(e));
                if (and && !m) return false;
                if (!and && m) return true;
            }
            return and;
        }

        private static boolean one(JsonObject row, JsonObject c) {
            String symbol = String.valueOf(Json.str(c, "symbol")).trim().toLowerCase(Locale.ROOT);
            JsonArray subs = Json.array(c.get("subItems"));
            String name = Json.str(c, "name");
            if (symbol.equals("and") || symbol.equals("or") || name == null || name.isEmpty()) {
                return match(row, subs, !symbol.equals("or"));
            }
            String value = Json.str(c, "value");
            JsonElement cell = Json.find(row, name);
            if (cell == null) return true; // a column this table does not keep
            String v = Json.text(cell);
            boolean m;
            switch (symbol) {
                case "between":
                    m = compare(v, value) >= 0 && compare(v, Json.str(c, "value2")) <= 0;
                    break;
                case ">":
                    m = compare(v, value) > 0;
                    break;
                case ">=":
                    m = compare(v, value) >= 0;
                    break;
                case "<":
                    m = compare(v, value) < 0;
                    break;
                case "<=":
                    m = compare(v, value) <= 0;
                    break;
                case "<>":
                case "!=":
                    m = compare(v, value) != 0;
                    break;
                case "like":
                    m = like(v, value);
                    break;
                case "not like":
                    m = !like(v, value);
                    break;
                case "in":
                    m = false;
                    for (String part : String.valueOf(value).replace("(", "").replace(")", "").replace("'", "").split(",")) {
                        if (compare(v, part.trim()) == 0) m = true;
                    }
                    break;
                case "is null":
                    m = v == null || v.isEmpty();
                    break;
                default:
                    m = value == null || value.isEmpty() || compare(v, value) == 0;
                    break;
            }
            return subs.size() == 0 ? m : m && match(row, subs, true);
        }

        static boolean like(String v, String pattern) {
            if (pattern == null) return true;
            if (v == null) return false;
            String p = pattern.toLowerCase(Locale.ROOT);
            if (!p.contains("%")) return v.toLowerCase(Locale.ROOT).contains(p);
            return Pattern.compile(("\\Q" + p + "\\E").replace("%", "\\E.*\\Q"), Pattern.DOTALL).matcher(v.toLowerCase(Locale.ROOT)).matches();
        }

        static boolean containsText(JsonObject row, String text) {
            for (String k : row.keySet()) {
                String v = Json.text(row.get(k));
                if (v != null && v.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) return true;
            }
            return false;
        }

        static int compare(String a, String b) {
            if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
            try {
                return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
            } catch (NumberFormatException ignored) {
            }
            Long da = time(a), db = time(b);
            if (da != null && db != null) return Long.compare(da, db);
            return a.compareToIgnoreCase(b);
        }

        static Long time(String s) {
            for (String f : FORMATS) {
                try {
                    SimpleDateFormat df = new SimpleDateFormat(f, Locale.CHINA);
                    df.setLenient(false);
                    return df.parse(s.trim()).getTime();
                } catch (ParseException ignored) {
                }
            }
            return null;
        }
    }

}
