// Backend replacement (stubs/server): the app's backend as one in-process HTTP server on com.sun.net.httpserver.
// Routes BASE/v5/?a=<action> (also /v5/<action>[.php]), BASE/<path> (version, iostoken, status, HTML pages),
// /media/<name> and the WeChat/QQ/Weibo OAuth paths. State lives in memory (Store), seeded from seed.json.
package backend;

import backend.Store.Row;
import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

public final class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Set<String> BARE = Set.of("brand", "category", "app_colors", "search_tags", "weekly_style", "version", "splash_rand",
            "sns/oauth2/access_token", "sns/oauth2/refresh_token", "sns/userinfo", "sns/auth", "oauth2.0/me", "2/users/show.json");
    final Map<String, Util.Action> actions = new HashMap<>();
    private final Store store;
    private HttpServer http;
    private ExecutorService pool;

    /** A raw (non-JSON-envelope) body. */
    static final class Raw { final String mime; final byte[] body; Raw(String m, byte[] b) { mime = m; body = b; } Raw(String m, String s) { this(m, s.getBytes(StandardCharsets.UTF_8)); } }

    BackendServer(Store st) {
        store = st;
        Account.register(actions); Looks.register(actions); Catalog.register(actions); Shop.register(actions);
    }

    public static BackendServer start(int port) {
        try {
            String seed = System.getProperty("backend.seed", "stubs/server/seed.json");
            BackendServer s = new BackendServer(Store.load(seed));
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    public int port() { return http.getAddress().getPort(); }
    public String base() { return "http://127.0.0.1:" + port(); }
    public Store store() { return store; }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] a) {
        BackendServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println(s.base());
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            URI uri = x.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            String host = x.getRequestHeaders().getFirst("Host");
            String base = host == null || host.isEmpty() ? base() : "http://" + host;
            if (path.startsWith("/media/")) { media(x, path.substring(7)); return; }
            Req r = new Req(this, x.getRequestMethod(), path, base);
            form(r.p, uri.getRawQuery());
            byte[] body = x.getRequestBody().readAllBytes();
            String ct = Optional.ofNullable(x.getRequestHeaders().getFirst("Content-Type")).orElse("");
            if (ct.startsWith("multipart/")) multipart(r, body, ct);
            else if (body.length > 0 && !ct.contains("json")) form(r.p, new String(body, StandardCharsets.UTF_8));
            String a = path.replaceFirst("^/+", "");
            if (a.startsWith("v5/") || a.equals("v5")) a = a.length() > 3 ? a.substring(3) : "";
            else if (a.startsWith("api/v1/")) a = a.substring(7);
            if (a.endsWith(".php")) a = a.substring(0, a.length() - 4);
            if (a.isEmpty() || a.equals("index")) a = r.p("a");
            Util.Action act = actions.get(a);
            if (act == null) {
                String low = path.toLowerCase();
                if (low.endsWith(".html") || low.endsWith(".htm") || (low.endsWith("/") && !low.startsWith("/v5"))) {
                    String page; synchronized (store) { page = Pages.html(r, path); }
                    send(x, page == null ? 404 : 200, "text/html; charset=utf-8", (page == null ? Pages.page("Not found", path) : page).getBytes(StandardCharsets.UTF_8));
                } else if (low.matches(".*\\.(png|jpe?g|gif|webp)$")) media(x, path.substring(path.lastIndexOf('/') + 1));
                else json(x, 404, env(404, "unknown action " + a, null, null), base);
                return;
            }
            Object res; int code = 0; String msg = "";
            try { synchronized (store) { res = out(act.run(r), base); } }
            catch (Util.Fail f) { res = null; code = f.code; msg = f.getMessage(); }
            if (res instanceof Raw) { send(x, 200, ((Raw) res).mime, ((Raw) res).body); return; }
            json(x, 200, BARE.contains(a) && code == 0 ? res : env(code, msg, res, r.info), base);
        } catch (Exception e) {
            e.printStackTrace();
            json(x, 500, env(500, String.valueOf(e), null, null), base());
        } finally { x.close(); }
    }

    static Map<String, Object> env(int code, String msg, Object data, Row info) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code); m.put("msg", msg == null ? "" : msg);
        if (data != null) m.put("data", data);
        m.put("info", info == null ? new Row() : info);
        return m;
    }

    /** Deep copy for output: scalars become strings, "/media/..." paths become absolute URLs. */
    static Object out(Object v, String base) {
        if (v == null) return null;
        if (v instanceof Map) { Map<String, Object> m = new LinkedHashMap<>(); for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(e.getKey().toString(), out(e.getValue(), base)); return m; }
        if (v instanceof Collection) { List<Object> l = new ArrayList<>(); for (Object o : (Collection<?>) v) l.add(out(o, base)); return l; }
        if (v instanceof Integer || v instanceof Raw) return v;   // the envelope's code; raw bodies
        String s = v.toString();
        return s.startsWith("/media/") ? base + s : s;
    }
    private void json(HttpExchange x, int status, Object o, String base) throws IOException {
        send(x, status, "application/json; charset=utf-8", GSON.toJson(out(o, base)).getBytes(StandardCharsets.UTF_8));
    }
    private void send(HttpExchange x, int status, String mime, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", mime);
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }
    private void media(HttpExchange x, String name) throws IOException {
        name = URLDecoder.decode(name, StandardCharsets.UTF_8);
        Store.Media m; synchronized (store) { m = store.media.get(name); }
        if (m != null) { send(x, 200, m.mime, m.bytes); return; }
        String low = name.toLowerCase();
        if (low.matches(".*\\.(png|jpe?g|gif|webp)$")) send(x, 200, "image/png", Util.png(name, 60, 80));
        else if (low.endsWith(".mp4")) send(x, 200, "video/mp4", ("seed video " + name).getBytes(StandardCharsets.UTF_8));
        else send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    static void form(Map<String, String> p, String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }
    static void multipart(Req r, byte[] body, String ct) {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return;
        String bnd = ct.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + bnd).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > next) break;
            String hdr = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            String name = attr(hdr, "name"), file = attr(hdr, "filename"), mime = "application/octet-stream";
            for (String h : hdr.split("\r\n")) if (h.toLowerCase().startsWith("content-type:")) mime = h.substring(13).trim();
            if (name != null) {
                if (file != null) r.files.put(name, new Req.Upload(file, mime, data));
                else r.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }
    static String attr(String hdr, String a) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + a + "=\"([^\"]*)\"").matcher(hdr);
        return m.find() ? m.group(1) : null;
    }
    static int indexOf(byte[] h, byte[] n, int from) {
        outer: for (int i = Math.max(0, from); i <= h.length - n.length; i++) { for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer; return i; }
        return -1;
    }
}
