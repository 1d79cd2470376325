/*
 * Stand-in for the app's real back end (the JSON API under "<link>" = http://host/api/, which
 * cannot be had here). A small HTTP server on the JDK's com.sun.net.httpserver: it keeps the
 * state in memory (seeded from stubs/backend/seed.json), computes every reply from the request
 * and that state, and serves the images and videos it hands out under /files/.
 * Routes live in Accounts.java, Places.java and Social.java; this file holds the server, the
 * request parsing and the shared helpers.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class Backend {

    /** One endpoint: computes the reply (JSONObject or JSONArray) for a request. */
    interface Route {
        Object run(Req r) throws Exception;
    }

    /** A parsed request: query and body parameters together, plus an uploaded file if any. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        JSONObject json;
        byte[] file;
        String fileExt;
        String fileName;
        String path;
        String base;
        String rawQuery;

        String s(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean flag(String k) {
            String v = s(k).toLowerCase(Locale.US);
            return v.equals("1") || v.equals("true") || v.equals("yes");
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final JSONObject state;
    private final Path filesDir;
    private HttpServer server;
    private ExecutorService executor;

    private Backend(Path seed) throws Exception {
        if (!Files.isRegularFile(seed)) {
            throw new IOException("Seed file " + seed.toAbsolutePath() + " not found (run from the project root or set -Dbackend.seed=...)");
        }
        state = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        filesDir = seed.toAbsolutePath().getParent().resolve("files");
        resolveRelative(state, System.currentTimeMillis());
        Accounts.register(this);
        Places.register(this);
        Social.register(this);
    }

    // ------------------------------------------------------------------ start / stop / state

    /** Starts the server on 127.0.0.1:port (0 picks a free port), seeded from seed.json. */
    public static Backend start(int port) throws IOException {
        try {
            Backend b = new Backend(seedPath());
            b.listen(port);
            return b;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot start the back-end stand-in: " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The live state (collections by name: users, groups, messages, photos ...). */
    public synchronized JSONObject state() {
        return state;
    }

    /** The record with this id in a collection of the state, or null. */
    public synchronized JSONObject find(String collection, String id) {
        return byId(collection, id);
    }

    /** The user with this e-mail, or null. */
    public synchronized JSONObject userByEmail(String email) {
        return first("users", u -> u.optString("email").equalsIgnoreCase(email));
    }

    /** The password-reset code issued by forgotPassword/ for this e-mail, or null. */
    public synchronized String resetCode(String email) {
        String c = state.optJSONObject("reset_codes").optString(email.toLowerCase(Locale.US), "");
        return c.isEmpty() ? null : c;
    }

    /** The bytes of an uploaded file by its name (as stored in the state), or null. */
    public byte[] upload(String name) {
        return uploads.get(name);
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Back-end stand-in listening on http://127.0.0.1:" + b.port() + "/api/");
    }

    private static Path seedPath() {
        String prop = System.getProperty("backend.seed");
        if (prop != null && !prop.isEmpty()) return Paths.get(prop);
        Path p = Paths.get("stubs", "backend", "seed.json");
        return Files.exists(p) ? p : Paths.get("seed.json");
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/api/", this::api);
        server.createContext("/files/", this::files);
        server.start();
    }

    void route(Route handler, String... names) {
        for (String n : names) routes.put(n, handler);
    }

    // ------------------------------------------------------------------ HTTP

    private void api(HttpExchange ex) throws IOException {
        int code = 200;
        Object reply;
        try {
            Req r = parse(ex);
            Route route = routes.get(r.path);
            if (route == null) {
                code = 404;
                reply = obj("error", true, "message", "Unknown endpoint " + r.path);
            } else {
                synchronized (this) {
                    reply = route.run(r);
                }
            }
        } catch (Exception e) {
            code = 500;
            reply = new JSONObject();
            try {
                reply = obj("error", true, "message", "Server error: " + e);
            } catch (Exception ignored) {
                // obj only fails on null keys
            }
        }
        send(ex, code, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void files(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data = uploads.get(name);
        Path f = filesDir.resolve(name).normalize();
        if (data == null && !name.contains("..") && f.startsWith(filesDir) && Files.isRegularFile(f)) {
            data = Files.readAllBytes(f);
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, mime(name), data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(body);
        }
    }

    static String mime(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    /** Reads the path, the query string and the body (form, JSON or multipart) into a Req. */
    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String path = ex.getRequestURI().getRawPath().substring("/api/".length());
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        r.path = path;
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
        r.rawQuery = ex.getRequestURI().getRawQuery();
        form(r.rawQuery, r.p);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = readAll(in);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) type = "";
        if (type.toLowerCase(Locale.US).startsWith("multipart/")) {
            multipart(r, body, type);
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try {
                    r.json = new JSONObject(text);
                    for (Iterator<String> it = r.json.keys(); it.hasNext(); ) {
                        String k = it.next();
                        r.p.put(k, String.valueOf(r.json.get(k)));
                    }
                } catch (Exception e) {
                    form(text, r.p);
                }
            } else {
                form(text, r.p);
            }
        }
        if (r.file == null) {
            for (Map.Entry<String, String> e : r.p.entrySet()) {
                String v = e.getKey().startsWith("data:") ? e.getKey() : e.getValue();
                if (v != null && v.startsWith("data:") && v.contains(";base64,")) {
                    String mimeType = v.substring(5, v.indexOf(';'));
                    String b64 = v.substring(v.indexOf(";base64,") + 8).replace(' ', '+');
                    r.file = Base64.getMimeDecoder().decode(b64);
                    r.fileExt = ext(mimeType, null);
                    break;
                }
            }
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void multipart(Req r, byte[] body, String type) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = type.substring(bi + 9).replace("\"", "").trim();
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headerAttr(headers, "name");
            String filename = headerAttr(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (filename != null) {
                r.file = bytes;
                r.fileExt = ext(null, filename);
                r.fileName = filename;
            } else if (name != null) {
                r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerAttr(String headers, String attr) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String ext(String mimeType, String filename) {
        if (filename != null && filename.lastIndexOf('.') > 0) {
            return filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        }
        if (mimeType == null) return "bin";
        if (mimeType.contains("png")) return "png";
        if (mimeType.contains("jpg") || mimeType.contains("jpeg")) return "jpg";
        if (mimeType.contains("gif")) return "gif";
        if (mimeType.contains("mp4") || mimeType.startsWith("video")) return "mp4";
        return "bin";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ shared helpers

    /** Stores an uploaded file and returns the name it is served under (a document keeps its own name). */
    String store(Req r, String prefix) {
        String name = prefix.equals("file") && r.fileName != null && r.fileName.matches("[\\w.-]+")
                ? newId() + "/" + r.fileName : prefix + "_" + newId() + "." + (r.fileExt == null ? "bin" : r.fileExt);
        uploads.put(name, r.file);
        return name;
    }

    /** Full URL for a stored media name; absolute URLs and empty values pass through. */
    static String url(Req r, String file) {
        if (file == null || file.isEmpty() || file.contains("://")) return file == null ? "" : file;
        return r.base + "/files/" + file;
    }

    String newId() {
        int next = state.optInt("seq", 1000) + 1;
        put(state, "seq", next);
        return String.valueOf(next);
    }

    JSONArray arr(String collection) {
        JSONArray a = state.optJSONArray(collection);
        if (a == null) {
            a = new JSONArray();
            put(state, collection, a);
        }
        return a;
    }

    JSONObject map(String name) {
        JSONObject o = state.optJSONObject(name);
        if (o == null) {
            o = new JSONObject();
            put(state, name, o);
        }
        return o;
    }

    List<JSONObject> all(String collection, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = arr(collection);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && test.test(o)) out.add(o);
        }
        return out;
    }

    JSONObject first(String collection, Predicate<JSONObject> test) {
        List<JSONObject> l = all(collection, test);
        return l.isEmpty() ? null : l.get(0);
    }

    JSONObject byId(String collection, String id) {
        if (id == null || id.isEmpty()) return null;
        return first(collection, o -> id.equals(o.optString("id")));
    }

    void add(String collection, JSONObject o) {
        arr(collection).put(o);
    }

    void remove(String collection, Predicate<JSONObject> test) {
        JSONArray a = arr(collection);
        for (int i = a.length() - 1; i >= 0; i--) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && test.test(o)) a.remove(i);
        }
    }

    /** Builds a JSONObject from key, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v == null ? JSONObject.NULL : v);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    /** The array under this key of a record, created when missing. */
    static JSONArray list(JSONObject o, String k) {
        JSONArray a = o.optJSONArray(k);
        if (a == null) {
            a = new JSONArray();
            put(o, k, a);
        }
        return a;
    }

    static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    static boolean contains(JSONArray a, String v) {
        return strings(a).contains(v);
    }

    static void removeValue(JSONArray a, String v) {
        for (int i = a.length() - 1; i >= 0; i--) if (v.equals(a.optString(i))) a.remove(i);
    }

    /** One page of rows by the request's limit (all when absent) and page (from 1). */
    static <T> List<T> page(Req r, List<T> rows) {
        int limit = r.i("limit", 0);
        if (limit <= 0) return rows;
        int from = (Math.max(1, r.i("page", 1)) - 1) * limit;
        if (from >= rows.size()) return new ArrayList<>();
        return rows.subList(from, Math.min(rows.size(), from + limit));
    }

    /** The URL of the next page of this same request, or null when this page was the last. */
    static Object nextUrl(Req r, int total) {
        int limit = r.i("limit", 0);
        int page = Math.max(1, r.i("page", 1));
        if (limit <= 0 || page * limit >= total) return JSONObject.NULL;
        StringBuilder q = new StringBuilder();
        if (r.rawQuery != null) {
            for (String pair : r.rawQuery.split("&")) {
                if (!pair.startsWith("page=") && !pair.isEmpty()) q.append(q.length() > 0 ? "&" : "").append(pair);
            }
        }
        return r.base + "/api/" + r.path + "?" + q + (q.length() > 0 ? "&" : "") + "page=" + (page + 1);
    }

    static JSONArray toArray(List<?> rows) {
        JSONArray a = new JSONArray();
        for (Object o : rows) a.put(o);
        return a;
    }

    static long created(JSONObject o) {
        return o.optLong("created", System.currentTimeMillis());
    }

    static String ago(long when) {
        long min = Math.max(0, (System.currentTimeMillis() - when) / 60000);
        if (min < 1) return "just now";
        if (min < 60) return min + (min == 1 ? " minute ago" : " minutes ago");
        long h = min / 60;
        if (h < 24) return h + (h == 1 ? " hour ago" : " hours ago");
        long d = h / 24;
        return d + (d == 1 ? " day ago" : " days ago");
    }

    static String stamp(long when) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(when));
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    static String today() {
        return day(0);
    }

    static String pretty(String isoDay) {
        try {
            return new SimpleDateFormat("d MMM yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(isoDay));
        } catch (Exception e) {
            return isoDay;
        }
    }

    /** Whole days from today to an ISO day (negative when past). */
    static long daysUntil(String isoDay) {
        try {
            long t = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(isoDay).getTime();
            long now = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(today()).getTime();
            return Math.round((t - now) / 86400000.0);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Seed conventions: "x_day": n becomes "x": today+n; "ago": n becomes "created": now-n min. */
    private static void resolveRelative(Object node, long now) throws Exception {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            Map<String, Object> add = new LinkedHashMap<>();
            List<String> drop = new ArrayList<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = o.get(k);
                if (k.endsWith("_day") && v instanceof Number) {
                    add.put(k.substring(0, k.length() - 4), day(((Number) v).intValue()));
                    drop.add(k);
                } else if (k.equals("ago") && v instanceof Number) {
                    add.put("created", now - ((Number) v).longValue() * 60000L);
                    drop.add(k);
                } else {
                    resolveRelative(v, now);
                }
            }
            for (String k : drop) o.remove(k);
            for (Map.Entry<String, Object> e : add.entrySet()) o.put(e.getKey(), e.getValue());
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) resolveRelative(a.get(i), now);
        }
    }

    // ------------------------------------------------------------------ users (shared)

    JSONObject user(String id) {
        return byId("users", id);
    }

    static String fullName(JSONObject u) {
        return u == null ? "" : (u.optString("first_name") + " " + u.optString("last_name")).trim();
    }

    static String photo(Req r, JSONObject u) {
        String p = u == null ? "" : u.optString("photo");
        return url(r, p.isEmpty() ? "avatar.png" : p);
    }

    static String availability(JSONObject u) {
        return u != null && u.optBoolean("online") ? "online" : "offline";
    }

    /** The user row the member, invite and mention lists read. */
    static JSONObject memberRow(Req r, JSONObject u) {
        return obj("user_id", u.optString("id"), "user_name", fullName(u), "user_first_name", u.optString("first_name"),
                "user_last_name", u.optString("last_name"), "user_photo", photo(r, u), "availability", availability(u));
    }

    /** Logs an entry of the activity feed (getHangouts/, getUserActivity/, profiles). */
    void activity(String userId, String resortId, String type, String message, String photo) {
        add("activities", obj("id", newId(), "user_id", userId, "resort_id", resortId == null ? "" : resortId,
                "type", type, "message", message, "photo", photo == null ? "" : photo, "created", System.currentTimeMillis()));
    }

    /** Adds a notification for one user (the notification centre and its badge). */
    void notify(String userId, String title, String message, String photo) {
        add("notifications", obj("id", newId(), "user_id", userId, "title", title, "message", message,
                "photo", photo == null ? "" : photo, "created", System.currentTimeMillis(), "read_by", new JSONArray()));
    }
}
