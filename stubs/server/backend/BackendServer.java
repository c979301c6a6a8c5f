// Stand-in for the app's REST back end (part of the stand-in server in stubs/, not the real service):
// HTTP on 127.0.0.1 with the JDK's com.sun.net.httpserver, replies {code, message, data} as Gson JSON,
// the token check, multipart uploads and the files served back.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Serves JSON calls under /api/ on 127.0.0.1. serve() reads the query, body and token header;
 * call() then finds the handler by method and path, checks the token's session unless the route is
 * open, and wraps the handler's result or ApiError in a {code, message, data} envelope that is
 * always sent with HTTP status 200. Handlers run while holding this server's lock, so the one
 * Store needs no locking of its own; reset(), online() and the test helpers take the same lock.
 * Uploaded files are served back raw under /api/static/img/.
 */
public final class BackendServer {
    static final Gson JSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String EXPIRED = "登录已过期，请重新登录";

    /** One call: returns the reply's data (or a Reply for a data with its own message). */
    interface Handler {
        Object handle(Req r);
    }

    /** A non-200 reply: the app shows `message`. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static ApiError fail(String message) {
        return new ApiError(500, message);
    }

    /** data with a success message other than the default. */
    static final class Reply {
        final Object data;
        final String message;

        Reply(Object data, String message) {
            this.data = data;
            this.message = message;
        }
    }

    /** A multipart part. */
    static final class Part {
        String name, fileName, contentType;
        byte[] bytes;
    }

    /** An incoming call. */
    static final class Req {
        final Map<String, String> query = new HashMap<String, String>();
        byte[] body = new byte[0];
        String contentType = "";
        Store.User user;
        String token = "";
        private JsonElement json;

        String q(String name) {
            String v = query.get(name);
            return v == null ? "" : v.trim();
        }

        int qInt(String name, int def) {
            try {
                return q(name).isEmpty() ? def : Integer.parseInt(q(name));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "参数错误: " + name);
            }
        }

        JsonElement json() {
            if (json == null) {
                try {
                    String s = new String(body, StandardCharsets.UTF_8).trim();
                    json = s.isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(s);
                } catch (RuntimeException e) {
                    throw new ApiError(400, "请求数据格式错误");
                }
            }
            return json;
        }

        JsonObject obj() {
            if (!json().isJsonObject()) throw new ApiError(400, "请求数据格式错误");
            return json().getAsJsonObject();
        }

        JsonArray array() {
            if (!json().isJsonArray()) throw new ApiError(400, "请求数据格式错误");
            return json().getAsJsonArray();
        }

        List<Part> parts() {
            return parseMultipart(contentType, body);
        }
    }

    private static final class Route {
        final Handler handler;
        final boolean open;

        Route(Handler handler, boolean open) {
            this.handler = handler;
            this.open = open;
        }
    }

    private HttpServer http;
    private final ExecutorService pool;
    private final int port;
    private final String seedPath;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    /** Replaced whole by reset(); every call runs while holding the lock of this server. */
    Store store;

    private BackendServer(int requestedPort) throws IOException {
        seedPath = System.getProperty("backend.seed", "stubs/seed.json");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        port = http.getAddress().getPort();
        store = newStore();
        AccountApi.register(this);
        TeamApi.register(this);
        ManagerApi.register(this);
        AdminApi.register(this);
        pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    private Store newStore() {
        Store s = new Store(baseUrl());
        s.load(seedPath);
        return s;
    }

    /** Starts the stand-in on 127.0.0.1 (port 0: any free port) with the seed loaded. */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the back-end stand-in on port " + port + ": " + e, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/api/";
    }

    public int port() {
        return port;
    }

    /** Drops all state (tokens, codes, uploads included) and loads the seed again. */
    public synchronized void reset() {
        online(true);
        store = newStore();
    }

    /**
     * Off: the port is closed, so calls fail to connect as with no network; on: it listens there
     * again (reset() turns it on).
     */
    public synchronized void online(boolean on) {
        if (on == (http != null)) return;
        if (!on) {
            http.stop(0);
            http = null;
            return;
        }
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** The last verification code made for this phone, or null (the tests' way of reading the SMS). */
    public synchronized String verificationCode(String phone) {
        return store.lastCodes.get(phone);
    }

    /** Ends every token issued so far (the next call gets the expired-token reply). */
    public synchronized void expireTokens() {
        store.sessions.clear();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9021;
        BackendServer s = start(port);
        System.out.println("back-end stand-in listening at " + s.baseUrl());
    }

    // ---------------------------------------------------------------- routing

    void route(String method, String path, Handler h) {
        routes.put(method + " " + path, new Route(h, false));
    }

    /** A call that needs no token. */
    void open(String method, String path, Handler h) {
        routes.put(method + " " + path, new Route(h, true));
    }

    Map<String, Object> issueToken(Store.User u) {
        Store.Session s = new Store.Session();
        s.userId = u.id;
        s.expiresAt = System.currentTimeMillis() + Store.TOKEN_LIFE_MS;
        String token = UUID.randomUUID().toString().replace("-", "");
        store.sessions.put(token, s);
        Map<String, Object> bean = new LinkedHashMap<String, Object>();
        bean.put("expiration", s.expiresAt);
        bean.put("token", token);
        return bean;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (!path.startsWith("/api/")) {
                sendJson(ex, envelope(404, "接口不存在", null));
                return;
            }
            path = path.substring(5);
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            if (method.equals("GET") && path.startsWith("static/img/")) {
                serveFile(ex, path.substring("static/img/".length()));
                return;
            }
            Req r = new Req();
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                    r.query.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            r.body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            r.contentType = ct == null ? "" : ct;
            String token = ex.getRequestHeaders().getFirst("token");
            Map<String, Object> reply;
            synchronized (this) {
                reply = call(method, path, token, r);
            }
            sendJson(ex, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, envelope(500, "服务器内部错误", null));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> call(String method, String path, String token, Req r) {
        Route route = routes.get(method + " " + path);
        if (route == null) {
            boolean other = false;
            for (String k : routes.keySet()) if (k.endsWith(" " + path)) other = true;
            return envelope(other ? 405 : 404, other ? "请求方法不支持" : "接口不存在", null);
        }
        if (token != null && !token.isEmpty()) {
            Store.Session s = store.sessions.get(token);
            if (s != null && s.expiresAt < System.currentTimeMillis()) {
                store.sessions.remove(token);
                s = null;
            }
            if (s != null) r.user = store.users.get(s.userId);
            if (r.user != null) r.token = token;
        }
        if (!route.open && r.user == null) return envelope(401, EXPIRED, null);
        try {
            Object out = route.handler.handle(r);
            if (out instanceof Reply) return envelope(200, ((Reply) out).message, ((Reply) out).data);
            return envelope(200, "操作成功", out);
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), null);
        }
    }

    private static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private void sendJson(HttpExchange ex, Map<String, Object> reply) throws IOException {
        byte[] out = JSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Store.FileItem f;
        synchronized (this) {
            f = store.fileByName(decode(name));
        }
        if (f == null) {
            byte[] msg = "not found".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
            ex.sendResponseHeaders(404, msg.length);
            ex.getResponseBody().write(msg);
            ex.getResponseBody().close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", f.contentType);
        ex.sendResponseHeaders(200, f.bytes.length == 0 ? -1 : f.bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(f.bytes);
        os.close();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- multipart/form-data

    static List<Part> parseMultipart(String contentType, byte[] body) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring(9);
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1)
                    boundary = boundary.substring(1, boundary.length() - 1);
            }
        }
        if (!contentType.toLowerCase(Locale.ROOT).startsWith("multipart/") || boundary == null)
            throw new ApiError(400, "请以 multipart/form-data 上传文件");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<Part>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            int headerEnd = indexOf(body, new byte[]{'\r', '\n', '\r', '\n'}, start);
            if (headerEnd < 0 || headerEnd > end) break;
            Part part = new Part();
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = headerParam(line, "name");
                    part.fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int dataStart = headerEnd + 4;
            part.bytes = new byte[Math.max(0, end - dataStart)];
            System.arraycopy(body, dataStart, part.bytes, 0, part.bytes.length);
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static String headerParam(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
