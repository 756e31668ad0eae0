// Backend replacement (stubs/server): one parsed request — merged query/body parameters, file parts, caller identity.
package backend;

import backend.Store.Row;
import java.util.*;

final class Req {
    static final class Upload { final String name, mime; final byte[] bytes; Upload(String n, String m, byte[] b) { name = n; mime = m; bytes = b; } }

    final Store st; final BackendServer srv; final String method, path, base;
    Row tok;           // the caller's token row
    final Map<String, String> p = new LinkedHashMap<>();
    final Map<String, Upload> files = new LinkedHashMap<>();
    Row info;           // page-1 extras an action may set
    private Row me; private boolean resolved;

    Req(BackendServer srv, String method, String path, String base) { this.srv = srv; this.st = srv.store(); this.method = method; this.path = path; this.base = base; }

    String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
    String p(String k, String def) { String v = p(k); return v.isEmpty() ? def : v; }
    long n(String k) { return Store.num(p(k)); }
    long page() { return Math.max(1, n("page")); }
    String need(String k) { String v = p(k); if (v.isEmpty()) throw Util.fail(1, k + " required"); return v; }

    /** The caller, from a valid token in access_token / user_token / token, matching user_id when given; or null. */
    Row meOpt() {
        if (resolved) return me;
        resolved = true;
        for (String k : new String[]{"access_token", "user_token", "token"}) {
            Row t = st.get("token", "token", p(k));
            if (p(k).isEmpty() || t == null) continue;
            Row u = st.get("user", "user_id", t.s("user_id"));
            if (u == null || (!p("user_id").isEmpty() && !p("user_id").equals(u.s("user_id")))) continue;
            me = u; tok = t; break;
        }
        return me;
    }
    Row me() { Row u = meOpt(); if (u == null) throw Util.fail(10000, "login required"); return u; }
    String uid() { return me().s("user_id"); }
    String uidOpt() { Row u = meOpt(); return u == null ? "" : u.s("user_id"); }

    /** Stores an uploaded part (if present) as media and returns its "/media/<name>" path, else "". */
    String save(String part) {
        Upload f = files.get(part);
        if (f == null || f.bytes.length == 0) return "";
        String ext = f.name.contains(".") ? f.name.substring(f.name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        if (ext.isEmpty()) ext = f.mime.startsWith("image/") ? "." + f.mime.substring(6).replace("jpeg", "jpg") : ".bin";
        String name = "u" + Util.now() + "_" + Util.token().substring(0, 8) + ext;
        st.media.put(name, new Store.Media(f.mime, f.bytes));
        return "/media/" + name;
    }
}
