// Backend replacement (stubs/server): the in-memory store. Tables of rows (string values, a few nested lists),
// config objects, uploaded media. Seeded from one JSON file: top-level arrays are tables, objects are config.
package backend;

import com.google.gson.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;

public final class Store {
    /** One stored row; values are Strings, or Lists/Rows for nested parts. */
    public static final class Row extends LinkedHashMap<String, Object> {
        public String s(String k) { Object v = get(k); return v == null ? "" : v.toString(); }
        public long n(String k) { return Store.num(s(k)); }
        public boolean is(String k, Object v) { return s(k).equals(String.valueOf(v)); }
        public Row set(Object... kv) { for (int i = 0; i + 1 < kv.length; i += 2) put(kv[i].toString(), str(kv[i + 1])); return this; }
        @SuppressWarnings("unchecked") public List<Object> list(String k) { Object v = get(k); return v instanceof List ? (List<Object>) v : new ArrayList<>(); }
    }
    public static final class Media { public final String mime; public final byte[] bytes; Media(String m, byte[] b) { mime = m; bytes = b; } }

    public final Map<String, List<Row>> tables = new LinkedHashMap<>();
    public final Map<String, Row> config = new LinkedHashMap<>();
    public final Map<String, Media> media = new LinkedHashMap<>();

    static Object str(Object v) { return v == null ? "" : v instanceof Number || v instanceof Boolean || v instanceof Character ? v.toString() : v; }
    public static long num(String s) { try { return s == null || s.isEmpty() ? 0 : (long) Double.parseDouble(s.trim()); } catch (Exception e) { return 0; } }
    public static Row row(Object... kv) { return new Row().set(kv); }

    public static Store load(String path) throws IOException {
        Store st = new Store();
        JsonObject o = JsonParser.parseString(Files.readString(Paths.get(path), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            Object v = conv(e.getValue());
            if (v instanceof Row) st.config.put(e.getKey(), (Row) v);
            else if (v instanceof List) for (Object r : (List<?>) v) st.t(e.getKey()).add((Row) r);
        }
        for (Row u : st.t("user")) if (u.containsKey("pwd")) u.put("pwd", Util.hash(u.s("pwd")));
        return st;
    }
    static Object conv(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsString();
        if (e.isJsonArray()) { List<Object> l = new ArrayList<>(); for (JsonElement x : e.getAsJsonArray()) l.add(conv(x)); return l; }
        Row r = new Row(); for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) r.put(x.getKey(), conv(x.getValue())); return r;
    }

    public List<Row> t(String table) { return tables.computeIfAbsent(table, k -> new ArrayList<>()); }
    public Row cfg(String name) { return config.computeIfAbsent(name, k -> new Row()); }
    /** Rows of a table whose fields equal the given key/value pairs. */
    public List<Row> all(String table, Object... kv) {
        List<Row> out = new ArrayList<>();
        for (Row r : t(table)) { boolean ok = true; for (int i = 0; i + 1 < kv.length && ok; i += 2) ok = r.is(kv[i].toString(), kv[i + 1]); if (ok) out.add(r); }
        return out;
    }
    public Row get(String table, Object... kv) { List<Row> l = all(table, kv); return l.isEmpty() ? null : l.get(0); }
    public List<Row> where(String table, Predicate<Row> p) { List<Row> out = new ArrayList<>(); for (Row r : t(table)) if (p.test(r)) out.add(r); return out; }
    public int count(String table, Object... kv) { return all(table, kv).size(); }
    /** Adds a row, giving it the next id under idKey (unless it already has one). */
    public Row add(String table, String idKey, Row r) {
        if (idKey != null && r.s(idKey).isEmpty()) r.put(idKey, String.valueOf(nextId(table, idKey)));
        t(table).add(r); return r;
    }
    public long nextId(String table, String idKey) { long m = 0; for (Row r : t(table)) m = Math.max(m, r.n(idKey)); return m + 1; }
    public int remove(String table, Object... kv) { return drop(table, all(table, kv)); }
    public int drop(String table, Collection<Row> rows) { int n = t(table).size(); t(table).removeIf(x -> rows.stream().anyMatch(y -> y == x)); return n - t(table).size(); }
}
