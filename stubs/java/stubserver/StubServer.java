/*
 * Runs an HTTP server on the loopback address with a single handler, serve(), that routes each
 * request by its path prefix. Cloud API calls must carry the app headers. Their body is parsed as
 * JSON, form or multipart and passed to cloud(), which dispatches to list, count, get, create,
 * update, delete, batch, login or upload over in-memory tables. The other paths render catalogue
 * searches as JSON or HTML pages. All records live as mutable JSONObjects in the db map, so a
 * change made by one request is seen by every later one. expand() builds the objects that are
 * actually sent out.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement server for local runs and tests (not part of the app). It stands in for the two
 * outside services that the app calls and that can't be reached here:
 * - a hosted data cloud's REST API, under /d.apicloud.com/mcm/api/: collections with filter
 *   (where, or, like, order, skip, limit, include), count, get, create, update, delete, batch,
 *   user register and login, and file upload;
 * - the search pages of public video sites, under /api.bilibili.com/, /search.youku.com/,
 *   /so.youku.com/, /v.qq.com/ and /so.tv.sohu.com/, answered from a small video catalogue.
 * The app reaches it through the system property sopu.server (common.mapUrl). Its data lives in
 * memory, loaded at start from the seed files in stubs/data (system property sopu.stubdata):
 * cloud/&lt;collection&gt;.json, videos.json and files/ (served under /files/). "{base}" in a seed
 * stands for the server's base URL.
 */
public class StubServer {
    /**
     * Requests must carry this id in X-APICloud-AppId and a key header derived from both values;
     * see authorized().
     */
    static final String APP_ID = "YOUR_APP_ID", APP_KEY = "YOUR_APP_KEY";
    /**
     * Path prefix of cloud requests; the remainder becomes the route that cloud() splits on '/'.
     */
    static final String API = "/d.apicloud.com/mcm/api/";
    /** Relation fields, stored as the related record's id: collection -> field -> collection. */
    static final Map<String, Map<String, String>> RELATIONS = new HashMap<>();

    static {
        // Filled once when the class loads; expand() walks each model's fields in this insertion
        // order, which LinkedHashMap keeps.
        relation("score", "type", "score_type");
        relation("score", "subtype", "score_subtype");
        relation("score", "user", "user");
        relation("favirate", "user", "user");
        relation("favirate", "score", "score");
        relation("askScore", "user", "user");
        relation("askReply", "user", "user");
        relation("suggestion", "user", "user");
        relation("file", "score", "score");
    }

    private final HttpServer server;
    private final File dataDir;
    /**
     * Collection name to its records in insertion order; table() creates an empty list on first
     * use, so an unknown collection reads as empty rather than failing.
     */
    private final Map<String, List<JSONObject>> db = new HashMap<>();
    /** Each collection's columns, as its seed records name them; a record reads an unset one as null. */
    private final Map<String, Set<String>> columns = new HashMap<>();
    /**
     * Bytes uploaded while running, keyed by the stored name (record id plus extension); serve()
     * looks here before the files on disk.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /**
     * Catalogue read from videos.json and searched by the video-site handlers.
     */
    private JSONArray videos;
    /**
     * Counter appended to generated ids so that two records created in the same millisecond still
     * differ.
     */
    private long seq;

    /**
     * Port 0 lets the system pick a free port, which baseUrl() then reports; the IOException is
     * rethrown unchecked so callers need no try block.
     */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The optional first argument is the port; the printed base URL is what a caller points
     * sopu.server at.
     */
    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    private StubServer(int port) throws IOException {
        dataDir = new File(System.getProperty("sopu.stubdata", "stubs/data"));
        // Binding must come before load(), because load() substitutes baseUrl(), which reads the
        // bound port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        load();
        // One context for '/', so serve() sees every path and does its own routing.
        server.createContext("/", this::serve);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void relation(String model, String field, String target) {
        if (!RELATIONS.containsKey(model)) RELATIONS.put(model, new LinkedHashMap<String, String>());
        RELATIONS.get(model).put(field, target);
    }

    private void load() throws IOException {
        File[] seeds = new File(dataDir, "cloud").listFiles();
        // listFiles() gives null when the cloud folder is missing or is not a directory, so
        // startup fails with the path in the message.
        if (seeds == null) throw new IOException("no seed data in " + dataDir.getAbsolutePath());
        // Sorting makes seeds load in file-name order; each name without .json becomes the
        // collection name.
        Arrays.sort(seeds);
        for (File f : seeds) {
            if (!f.getName().endsWith(".json")) continue;
            String text = new String(read(new FileInputStream(f)), StandardCharsets.UTF_8).replace("{base}", baseUrl());
            // OrderedField keeps each seed's key order, which becomes the column order in
            // columns() and so the field order of answers.
            JSONArray rows = (JSONArray) JSON.parse(text, Feature.OrderedField);
            List<JSONObject> table = table(f.getName().replace(".json", ""));
            for (int i = 0; i < rows.size(); i++) {
                JSONObject r = rows.getJSONObject(i);
                // Seeds without dates are dated an hour apart from 2020-06-01, in file order.
                String date = iso(1590969600000L + i * 3600000L);
                // Values already in the seed win, and updatedAt copies createdAt, so a seed with
                // only createdAt gets the same value in both; for example, the row at index 2
                // without dates gets the base time plus 7200000 ms.
                if (!r.containsKey("createdAt")) r.put("createdAt", date);
                if (!r.containsKey("updatedAt")) r.put("updatedAt", r.get("createdAt"));
                table.add(r);
                // The union of keys over all of a collection's rows; expand() fills the absent
                // ones with null, so each answer carries every column.
                columns(f.getName().replace(".json", "")).addAll(r.keySet());
            }
        }
        videos = JSON.parseArray(new String(read(new FileInputStream(new File(dataDir, "videos.json"))), StandardCharsets.UTF_8));
    }

    /**
     * Any exception during handling is printed and turned into a 500 reply with the exception
     * text, so a bad request still gets a status.
     */
    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = read(ex.getRequestBody());
            if (path.startsWith(API)) {
                // Only cloud paths are checked here; files, video pages and search pages need no
                // headers.
                if (!authorized(ex.getRequestHeaders())) {
                    send(ex, 401, "application/json", error(401, "AUTHORIZATION_REQUIRED", "bad X-APICloud-AppId or X-APICloud-AppKey"));
                    return;
                }
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                // Text parts (those without a filename) go into data as strings, and the part
                // named file, if there is one, is handed to cloud() for upload.
                Map<String, Object[]> parts = type != null && type.contains("multipart/") ? multipart(body, type) : null;
                JSONObject data = new JSONObject(true);
                if (parts != null) {
                    for (Map.Entry<String, Object[]> e : parts.entrySet()) {
                        if (e.getValue()[0] == null) data.put(e.getKey(), new String((byte[]) e.getValue()[1], StandardCharsets.UTF_8));
                    }
                } else {
                    // Without multipart, the body is JSON when it starts with '{' and otherwise a
                    // form string; see parseBody().
                    data = parseBody(new String(body, StandardCharsets.UTF_8));
                }
                send(ex, 200, "application/json", cloud(ex.getRequestMethod(), path.substring(API.length()), q, data, parts == null ? null : parts.get("file")));
            } else if (path.startsWith("/files/")) {
                // substring(7) drops the '/files/' prefix.
                String name = path.substring(7);
                File f = new File(dataDir, "files/" + name);
                byte[] bytes = uploads.get(name);
                // Uploads shadow disk files of the same name, and a name containing a slash is
                // never read from disk, so only files directly in files/ are served.
                if (bytes == null && !name.contains("/") && f.isFile()) bytes = read(new FileInputStream(f));
                if (bytes == null) send(ex, 404, "text/plain", "not found");
                else send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                        : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", bytes);
            } else if (path.startsWith("/video/")) {
                // The video id follows '/video/'; the page shows the title, picture and
                // description, HTML-escaped.
                JSONObject v = video(path.substring(7));
                if (v == null) send(ex, 404, "text/plain", "not found");
                else send(ex, 200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + esc(v.getString("title")) + "</title></head><body><h1>"
                        + esc(v.getString("title")) + "</h1><img src=\"/files/" + v.getString("pic") + "\"><p>" + esc(v.getString("desc")) + "</p></body></html>");
            } else if (path.equals("/api.bilibili.com/x/web-interface/search/all/v2")) {
                send(ex, 200, "application/json", bilibili(q));
            } else if (path.equals("/search.youku.com/api/search")) {
                send(ex, 200, "application/json", youku(q));
            } else if (path.startsWith("/so.youku.com/search_video/q_")) {
                // 29 is the length of '/so.youku.com/search_video/q_', so the rest of the already
                // decoded path is the keyword.
                send(ex, 200, "text/html", youkuPage(path.substring(29)));
            } else if (path.startsWith("/v.qq.com/x/search")) {
                // A missing or non-numeric page number falls back to 1 through number().
                send(ex, 200, "text/html", qqPage(q.get("q"), number(q.get("cur"), 1)));
            } else if (path.equals("/so.tv.sohu.com/mts")) {
                send(ex, 200, "text/html", sohuPage(q.get("wd"), number(q.get("p"), 1)));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---------------------------------------------------------------- data cloud

    private boolean authorized(Headers h) {
        // The key header must look like 'hash.suffix': the part after the last dot is hashed
        // together with the id and key, and the part before the dot must equal that SHA-1 hex,
        // ignoring case. A key with no dot, or one starting with a dot (dot 0), fails.
        String key = h.getFirst("X-APICloud-AppKey");
        int dot = key == null ? -1 : key.lastIndexOf('.');
        return APP_ID.equals(h.getFirst("X-APICloud-AppId")) && dot > 0
                && sha1(APP_ID + "UZ" + APP_KEY + "UZ" + key.substring(dot + 1)).equalsIgnoreCase(key.substring(0, dot));
    }

    /** Answers one request: route is the path after /mcm/api/, data the JSON or form body. */
    private Object cloud(String method, String route, Map<String, String> q, JSONObject data, Object[] file) {
        // The -1 limit keeps trailing empty parts, so 'score/' gives two parts and reaches the id
        // lookup with an empty id, which ends in MODEL_NOT_FOUND rather than the list route.
        String[] p = route.split("/", -1);
        String model = p[0];
        // A _method field overrides the HTTP verb and is removed so it is not stored; for example,
        // a POST to score/abc with _method=put becomes an update of abc.
        if (data.containsKey("_method")) method = String.valueOf(data.remove("_method")).toUpperCase();
        // Without a filter every record matches, and no order, paging or include applies.
        JSONObject filter = q.get("filter") == null ? new JSONObject() : JSON.parseObject(q.get("filter"), Feature.OrderedField);
        // The checks run in this order, so batch and user/login win over the generic routes, and
        // count is tested before the id lookup so that 'count' is never read as an id.
        if (p.length == 1 && model.equals("batch")) return batch(data);
        if (p.length == 2 && model.equals("user") && p[1].equals("login")) return login(data);
        if (p.length == 1 && method.equals("GET")) return list(model, filter);
        // A POST to file with a file part stores the bytes; any other POST, including one to file
        // without a part, creates a plain record.
        if (p.length == 1 && method.equals("POST")) return file != null && model.equals("file") ? upload(data, file) : create(model, data);
        if (p.length == 2 && p[1].equals("count")) return count(model, filter);
        if (p.length != 2) return error(404, "NOT_FOUND", "unknown path " + route);
        JSONObject r = find(model, p[1]);
        if (r == null) return error(404, "MODEL_NOT_FOUND", "no " + model + " with id " + p[1]);
        // Only a GET by id honours filter.include; delete and update do not.
        if (method.equals("GET")) return expand(model, r, include(filter.get("include")));
        if (method.equals("DELETE")) {
            // Removes the record by identity; the reply is count 1 in this branch because a
            // missing id already returned 404 above.
            table(model).remove(r);
            JSONObject out = new JSONObject();
            out.put("count", 1);
            return out;
        }
        // Any other verb (PUT, PATCH, or POST with an id) merges the cleaned fields into the
        // stored record, so fields not sent keep their values, and the id cannot change because
        // clean() drops it.
        r.putAll(clean(data));
        r.put("updatedAt", iso(System.currentTimeMillis()));
        return expand(model, r, include(null));
    }

    private Set<String> columns(String model) {
        if (!columns.containsKey(model)) columns.put(model, new LinkedHashSet<String>());
        return columns.get(model);
    }

    private List<JSONObject> table(String model) {
        if (!db.containsKey(model)) db.put(model, new ArrayList<JSONObject>());
        return db.get(model);
    }

    private JSONObject find(String model, String id) {
        // Ids are compared as text, so a numeric id in a seed still matches the id string from the
        // path.
        for (JSONObject r : table(model)) if (id.equals(r.getString("id"))) return r;
        return null;
    }

    private List<JSONObject> select(String model, JSONObject filter) {
        List<JSONObject> rows = new ArrayList<>();
        // Only filter.where is applied here; ordering, paging and include happen in list().
        for (JSONObject r : table(model)) if (matches(r, filter.getJSONObject("where"))) rows.add(r);
        return rows;
    }

    private JSONObject count(String model, JSONObject filter) {
        JSONObject out = new JSONObject();
        // The count applies where only; skip and limit do not affect it.
        out.put("count", select(model, filter).size());
        return out;
    }

    private JSONArray list(String model, JSONObject filter) {
        List<JSONObject> rows = select(model, filter);
        Object order = filter.get("order");
        if (order != null) {
            // order is either a single 'field [ASC|DESC]' string or an array of them, with later
            // keys breaking ties; for example, ['rank DESC', 'createdAt'] sorts by rank from high
            // to low, then oldest first.
            final List<Object> keys = order instanceof JSONArray ? (JSONArray) order : Collections.singletonList(order);
            Collections.sort(rows, (a, b) -> {
                for (Object k : keys) {
                    String[] s = k.toString().trim().split("\\s+");
                    int c = compare(a.get(s[0]), b.get(s[0]));
                    // A second word other than DESC, or no second word, sorts ascending.
                    if (c != 0) return s.length > 1 && s[1].equalsIgnoreCase("DESC") ? -c : c;
                }
                return 0;
            });
        }
        // A missing skip reads as 0, and a negative skip counts as 0.
        int skip = Math.max(0, filter.getIntValue("skip"));
        // Without limit, all rows from skip on are returned. For example, 25 rows with skip 20 and
        // limit 10 give end = min(25, 30) = 25, so rows 20 to 24; a skip past the end gives an
        // empty array.
        int end = filter.containsKey("limit") ? Math.min(rows.size(), skip + filter.getIntValue("limit")) : rows.size();
        Map<String, Object> inc = include(filter.get("include"));
        JSONArray out = new JSONArray();
        for (int i = skip; i < end; i++) out.add(expand(model, rows.get(i), inc));
        return out;
    }

    /** where: field equality (compared as text, so true matches "true"), {"like":x} substring, "or". */
    private static boolean matches(JSONObject r, JSONObject where) {
        // A missing where, or a null clause inside an or, matches everything.
        if (where == null) return true;
        for (Map.Entry<String, Object> e : where.entrySet()) {
            Object v = e.getValue(), have = r.get(e.getKey());
            // 'or' takes an array of where objects and passes when at least one matches; it is
            // ANDed with the other keys.
            if (e.getKey().equals("or")) {
                boolean any = false;
                for (Object c : (JSONArray) v) any |= matches(r, (JSONObject) c);
                if (!any) return false;
            } else if (v instanceof JSONObject && ((JSONObject) v).containsKey("like")) {
                String like = ((JSONObject) v).getString("like").toLowerCase();
                if (have == null || !have.toString().toLowerCase().contains(like)) return false;
            } else if (have == null ? v != null : v == null || !have.toString().equals(v.toString())) {
                return false;
            }
        }
        return true;
    }

    private static int compare(Object a, Object b) {
        // Nulls sort first. Values that both parse as numbers compare numerically, so '10' comes
        // after '9'; otherwise they compare as text, where '10' comes before '9'.
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        try {
            return Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString()));
        } catch (NumberFormatException e) {
            return a.toString().compareTo(b.toString());
        }
    }

    /** include spec: "xPointer", ["a","b"] or {"xPointer": nested spec} -> name -> nested spec. */
    private static Map<String, Object> include(Object spec) {
        // Nested specs are kept as given and read again by expand() one level down; a null or any
        // other kind of spec gives an empty map, so nothing extra is included.
        Map<String, Object> out = new HashMap<>();
        if (spec instanceof String) out.put((String) spec, null);
        if (spec instanceof JSONArray) for (Object o : (JSONArray) spec) out.putAll(include(o));
        if (spec instanceof JSONObject) out.putAll((JSONObject) spec);
        return out;
    }

    /** A copy of r with each relation field replaced by the related record, also under "fieldPointer" when included. */
    private JSONObject expand(String model, JSONObject r, Map<String, Object> inc) {
        // Starts with every known column set to null so that each record of a model has the same
        // keys, then r's own values overwrite them; since a new top-level object is built,
        // changing the answer's keys leaves the stored record alone.
        JSONObject out = new JSONObject(true);
        for (String c : columns(model)) out.put(c, null);
        out.putAll(r);
        // Passwords are stored but left out of every user record this method returns.
        if (model.equals("user")) out.remove("password");
        Map<String, String> rels = RELATIONS.get(model);
        if (rels == null) return out;
        for (Map.Entry<String, String> rel : rels.entrySet()) {
            String field = rel.getKey(), pointer = field + "Pointer";
            // The field holds the related record's id; a null id or an id with no matching record
            // gives null.
            JSONObject target = r.get(field) == null ? null : find(rel.getValue(), r.getString(field));
            // Relations resolve recursively, but the target's own relations use only the nested
            // spec. For example, a favirate record with include {'scorePointer': 'typePointer'}
            // returns its score under scorePointer, with the type record under typePointer.
            JSONObject value = target == null ? null : expand(rel.getValue(), target, include(inc.get(pointer)));
            // The plain field is replaced only when the record has it, while the Pointer key
            // appears whenever it was asked for, even as null.
            if (r.containsKey(field)) out.put(field, value);
            if (inc.containsKey(pointer)) out.put(pointer, value);
        }
        return out;
    }

    /** Form field names such as "score(uz*R*id)" name the relation field "score". */
    private static JSONObject clean(JSONObject data) {
        JSONObject out = new JSONObject(true);
        // When a key ends with ')', everything from its first '(' is cut, so 'a(b)c(d)' becomes
        // 'a'.
        for (Map.Entry<String, Object> e : data.entrySet()) out.put(e.getKey().replaceAll("\\(.*\\)$", ""), e.getValue());
        // id is dropped so a body can never set or replace a record's id; create() assigns its
        // own.
        out.remove("id");
        return out;
    }

    private Object create(String model, JSONObject data) {
        if (model.equals("user")) {
            // Users need both username and password, and a taken username answers with the error
            // object instead of creating a record.
            if (data.get("username") == null || data.get("password") == null) return error(422, "INVALID", "username and password are required");
            for (JSONObject u : table("user")) {
                if (data.getString("username").equals(u.getString("username"))) return error(202, "USERNAME_TAKEN", "用户名已存在");
            }
        }
        JSONObject r = new JSONObject(true);
        // The id is the current time in hex followed by the counter padded to five digits; for
        // example, time 0x18a with seq 7 gives '18a00007'.
        r.put("id", String.format("%x%05d", System.currentTimeMillis(), ++seq));
        // clean() drops any id in data, so the generated id stays.
        r.putAll(clean(data));
        // Timestamps are set after the body is merged, so a client cannot choose them.
        r.put("createdAt", iso(System.currentTimeMillis()));
        r.put("updatedAt", r.get("createdAt"));
        table(model).add(r);
        return expand(model, r, include(null));
    }

    private Object upload(JSONObject fields, Object[] file) {
        // A part without a filename is named 'file' and is stored with no extension.
        String name = file[0] == null ? "file" : (String) file[0];
        // The form fields become an ordinary file record first, and its id names the stored bytes;
        // for example, id abc with name 'a.b.png' is stored as 'abc.png'.
        JSONObject r = (JSONObject) create("file", fields);
        String stored = r.getString("id") + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        uploads.put(stored, (byte[]) file[1]);
        // create() returned a copy, so the stored record is looked up again to add name and url.
        JSONObject rec = find("file", r.getString("id"));
        rec.put("name", name);
        rec.put("url", baseUrl() + "/files/" + stored);
        return expand("file", rec, include(null));
    }

    private Object login(JSONObject data) {
        for (JSONObject u : table("user")) {
            // Passwords are compared as plain text, and the first matching user wins; the token id
            // is a SHA-1 of the user id and the current nanosecond time, and the server does not
            // keep it.
            if (u.getString("username").equals(data.getString("username")) && u.getString("password").equals(data.getString("password"))) {
                JSONObject token = new JSONObject(true);
                token.put("id", sha1(u.getString("id") + System.nanoTime()));
                token.put("ttl", 1209600);
                token.put("created", iso(System.currentTimeMillis()));
                token.put("userId", u.getString("id"));
                return token;
            }
        }
        return error(401, "LOGIN_FAILED", "login failed");
    }

    /** {"requests":[{method, path, body}]}: path absolute or relative; the answers in order. */
    private JSONArray batch(JSONObject data) {
        JSONArray out = new JSONArray();
        for (Object o : data.getJSONArray("requests")) {
            JSONObject rq = (JSONObject) o;
            String path = rq.getString("path");
            // The route is whatever follows '/mcm/api/' (or the whole path when that is absent),
            // cut at '?'; for example, '/mcm/api/score?filter=x' gives route 'score' and query
            // 'filter=x'.
            int at = path.indexOf("/mcm/api/"), qm = path.indexOf('?');
            String route = path.substring(at < 0 ? 0 : at + 9, qm < 0 ? path.length() : qm);
            JSONObject body = rq.getJSONObject("body") == null ? new JSONObject(true) : rq.getJSONObject("body");
            // Each request goes through cloud() with no file part, so a batch cannot upload, and a
            // missing method means GET; answers, errors included, keep the request order.
            out.add(cloud(rq.getString("method") == null ? "GET" : rq.getString("method").toUpperCase(), route, query(qm < 0 ? null : path.substring(qm + 1)), body, null));
        }
        return out;
    }

    /**
     * serve() sends cloud results with HTTP 200, so for these errors the status exists only inside
     * the JSON.
     */
    private static JSONObject error(int status, String code, String message) {
        JSONObject e = new JSONObject(true);
        e.put("name", "Error");
        e.put("status", status);
        e.put("code", code);
        e.put("message", message);
        JSONObject out = new JSONObject();
        out.put("error", e);
        return out;
    }

    // ---------------------------------------------------------------- video sites

    private JSONObject video(String id) {
        // Ids are compared as text, and the first match wins.
        for (int i = 0; i < videos.size(); i++) if (videos.getJSONObject(i).getString("id").equals(id)) return videos.getJSONObject(i);
        return null;
    }

    /** The catalogue's videos whose title or description holds a word of the keyword, most words first. */
    private List<JSONObject> search(String keyword) {
        List<String> words = new ArrayList<>();
        // Words are split on whitespace and lowercased; a blank keyword keeps every video with
        // score 0.
        for (String w : (keyword == null ? "" : keyword).trim().split("\\s+")) if (!w.isEmpty()) words.add(w.toLowerCase());
        List<JSONObject> hits = new ArrayList<>();
        final Map<JSONObject, Integer> score = new HashMap<>();
        for (int i = 0; i < videos.size(); i++) {
            JSONObject v = videos.getJSONObject(i);
            // Title and description are joined with a space and lowercased, so each word is tested
            // as a case-insensitive substring.
            String text = (v.getString("title") + " " + v.getString("desc")).toLowerCase();
            int n = 0;
            for (String w : words) if (text.contains(w)) n++;
            if (n > 0 || words.isEmpty()) {
                hits.add(v);
                score.put(v, n);
            }
        }
        // Sorted by the number of matched words, most first; Collections.sort is stable, so equal
        // scores keep catalogue order. For example, with 'cat dog', a video holding both words
        // ranks above one holding only 'dog'.
        Collections.sort(hits, (a, b) -> score.get(b) - score.get(a));
        return hits;
    }

    private static List<JSONObject> page(List<JSONObject> hits, int page, int size) {
        // Pages count from 1, and page 0 or below gives the first page. For example, 23 hits with
        // page 3 and size 10 give from 20 and items 20 to 22; a page past the end gives an empty
        // list.
        int from = Math.min(hits.size(), Math.max(0, (page - 1) * size));
        return hits.subList(from, Math.min(hits.size(), from + size));
    }

    private String host() {
        // The address has no scheme; callers prepend 'http:' where they need a full URL.
        return "//127.0.0.1:" + server.getAddress().getPort();
    }

    private JSONObject bilibili(Map<String, String> q) {
        List<JSONObject> hits = search(q.get("keyword"));
        // as on the site, the rest of the catalogue follows the matches as related results
        for (JSONObject v : search("")) if (!hits.contains(v)) hits.add(v);
        int pg = number(q.get("page"), 1), size = number(q.get("pagesize"), 20);
        JSONArray items = new JSONArray();
        for (JSONObject v : page(hits, pg, size)) {
            JSONObject item = new JSONObject(true);
            item.put("type", "video");
            item.put("id", v.getString("id"));
            item.put("title", v.getString("title"));
            item.put("author", v.getString("author"));
            item.put("description", v.getString("desc"));
            item.put("pic", host() + "/files/" + v.getString("pic"));
            item.put("arcurl", "http:" + host() + "/video/" + v.getString("id"));
            items.add(item);
        }
        JSONObject block = new JSONObject(true);
        block.put("result_type", "video");
        block.put("data", items);
        JSONObject data = new JSONObject(true);
        data.put("page", pg);
        data.put("pagesize", size);
        data.put("numResults", hits.size());
        // Pages are rounded up; for example, 10 hits with pagesize 4 give (10 + 3) / 4 = 3 pages,
        // and numResults counts the related videos too.
        data.put("numPages", (hits.size() + size - 1) / size);
        data.put("result", Collections.singletonList(block));
        JSONObject out = new JSONObject(true);
        out.put("code", 0);
        out.put("message", "0");
        out.put("data", data);
        return out;
    }

    private JSONObject youku(Map<String, String> q) {
        List<JSONObject> hits = search(q.get("keyword"));
        // The page size is fixed at 10; each hit becomes its own entry holding one component under
        // key 1005.
        int pg = number(q.get("pg"), 1);
        JSONArray components = new JSONArray();
        for (JSONObject v : page(hits, pg, 10)) {
            JSONObject trackInfo = new JSONObject(true);
            trackInfo.put("object_title", v.getString("title"));
            JSONObject report = new JSONObject();
            report.put("trackInfo", trackInfo);
            JSONObject action = new JSONObject();
            action.put("report", report);
            JSONObject shot = new JSONObject();
            shot.put("thumbUrl", "http:" + host() + "/files/" + v.getString("pic"));
            JSONObject item = new JSONObject(true);
            item.put("videoId", v.getString("id"));
            item.put("userName", v.getString("author"));
            item.put("action", action);
            item.put("screenShotDTO", shot);
            JSONObject component = new JSONObject();
            component.put("data", Collections.singletonList(item));
            JSONObject map = new JSONObject();
            map.put("1005", component);
            JSONObject entry = new JSONObject(true);
            entry.put("componentKeyList", Collections.singletonList(1005));
            entry.put("componentMap", map);
            components.add(entry);
        }
        JSONObject pageData = new JSONObject(true);
        pageData.put("pg", pg);
        // isEnd is 1 once this page reaches the last hit; for example, 20 hits give 0 on page 1
        // and 1 on page 2.
        pageData.put("isEnd", pg * 10 >= hits.size() ? 1 : 0);
        JSONObject out = new JSONObject(true);
        out.put("pageData", pageData);
        out.put("pageComponentList", components);
        return out;
    }

    private static String html(String title, StringBuilder body) {
        // Only the title is escaped; the body goes in exactly as the caller built it.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private String youkuPage(String keyword) {
        StringBuilder b = new StringBuilder();
        // Always the first 10 results; the keyword is echoed into each item's track info as field
        // k and escaped together with that JSON.
        for (JSONObject v : page(search(keyword), 1, 10)) {
            JSONObject track = new JSONObject(true);
            track.put("object_title", v.getString("title"));
            track.put("k", keyword);
            b.append("<div type=\"1005\"><div><div><a href=\"").append(host()).append("/video/").append(v.getString("id"))
                    .append("\" data-trackinfo=\"").append(esc(track.toJSONString())).append("\"><div style=\"background-image:url(")
                    .append(host()).append("/files/").append(v.getString("pic")).append(")\"></div></a></div></div></div>");
        }
        return html(keyword + " 搜索", b);
    }

    private String qqPage(String keyword, int page) {
        StringBuilder b = new StringBuilder();
        // The page number comes from cur with size 10; links here are full http URLs, unlike the
        // scheme-less ones in sohuPage.
        for (JSONObject v : page(search(keyword), page, 10)) {
            String url = "http:" + host() + "/video/" + v.getString("id");
            b.append("<div class=\"result_item\"><a href=\"").append(url).append("\"><img src=\"").append(host()).append("/files/").append(v.getString("pic"))
                    .append("\"></a><h2 class=\"result_title\"><a href=\"").append(url).append("\">").append(esc(v.getString("title")))
                    .append("</a></h2><div class=\"result_info\"><div class=\"info_item_desc\"><span class=\"desc_text\">")
                    .append(esc(v.getString("desc"))).append("</span></div></div></div>");
        }
        return html(keyword + " 搜索", b);
    }

    private String sohuPage(String keyword, int page) {
        StringBuilder b = new StringBuilder("<ul class=\"list170\">");
        for (JSONObject v : page(search(keyword), page, 10)) {
            // The title is escaped once and used both as the title attribute and as the link text.
            String url = host() + "/video/" + v.getString("id"), title = esc(v.getString("title"));
            b.append("<li><div class=\"pic170\"><a href=\"").append(url).append("\"><img src=\"").append(host()).append("/files/").append(v.getString("pic"))
                    .append("\"></a></div><p class=\"lt-title\"><a href=\"").append(url).append("\" title=\"").append(title).append("\">").append(title)
                    .append("</a></p><p class=\"lt-info\"><a href=\"").append(url).append("\">").append(esc(v.getString("desc"))).append("</a></p></li>");
        }
        return html(keyword + " 搜索", b.append("</ul>"));
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject parseBody(String text) {
        // Leading whitespace is ignored when telling JSON from a form body; an empty body becomes
        // an empty object, and form values stay strings.
        if (text.trim().startsWith("{")) return JSON.parseObject(text, Feature.OrderedField);
        JSONObject out = new JSONObject(true);
        out.putAll(query(text));
        return out;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' maps its key to '', and a repeated key keeps the last value.
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    /** Percent-decodes; a raw value (such as an unencoded filter inside a batch path) passes as it is. */
    private static String decode(String s) {
        try {
            // URLDecoder turns '+' into a space; malformed escapes such as a lone '%' throw, and
            // the text is then returned unchanged.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** multipart/form-data: field name -> {filename or null, bytes}. */
    private static Map<String, Object[]> multipart(byte[] body, String type) {
        Map<String, Object[]> out = new LinkedHashMap<>();
        // The boundary is taken from the Content-Type value, quoted or not, and prefixed with the
        // '--' that each delimiter line carries.
        byte[] delim = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            // A part starts after its delimiter and CRLF (+2) and ends 2 bytes before the next
            // delimiter, which drops the CRLF in front of it; the closing delimiter has no
            // successor, so the loop stops there.
            int start = at + delim.length + 2, next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            // Headers are decoded as UTF-8 while the content bytes stay raw; parts without a name
            // are skipped, and a later part with the same name replaces an earlier one.
            if (name.find()) out.put(name.group(1), new Object[]{file.find() ? file.group(1) : null, Arrays.copyOfRange(body, headEnd + 4, next - 2)});
            at = next;
        }
        return out;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads until the stream reports end of data, and the finally block closes the stream
            // even when reading fails.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        // A byte[] goes out as is and a String as UTF-8; anything else is written as JSON with
        // nulls kept, so absent columns show as null, and with repeated objects written in full
        // instead of fastjson's $ref references.
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8)
                : JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        // A charset is added only for text and JSON types.
        ex.getResponseHeaders().set("Content-Type", type.startsWith("text/") || type.endsWith("json") ? type + "; charset=utf-8" : type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        // With HttpServer, a length of 0 selects chunked encoding rather than an empty fixed body;
        // closing the stream below still ends the response.
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static int number(String s, int fallback) {
        try {
            // Null, blank or non-numeric input gives the fallback, because the
            // NullPointerException from trim() is caught as well.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String iso(long millis) {
        // UTC with milliseconds and a literal Z gives fixed-width strings that sort by time when
        // compared as text, which list() ordering on createdAt relies on.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String sha1(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            // Lowercase hex with two digits per byte, so 40 characters in all.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            // SHA-1 and UTF-8 are available on every Java platform, so this only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        // & is replaced first so the entities added after it are not escaped again; single quotes
        // are left as they are.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
