// Backend replacement (stubs/server): accounts, sessions, devices, social graph, notifications, settings,
// system endpoints and the WeChat/QQ/Weibo OAuth paths (api.md §2.1, §2.2, §2.10, §2.11, §6).
package backend;

import backend.Store.Row;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.*;
import static backend.Util.fail;

/**
 * Serves the account-side endpoints: register binds each endpoint name to a handler that reads Req
 * parameters, reads or changes rows in the shared Store, and returns a Row, a list of rows or a
 * raw body, or throws the error built by Util.fail with its numeric code. Login creates a token
 * row and session puts it in r.tok, which device and mine later read to tie the token to a device.
 * Codes written to the verify table by sendmail and smscode are later checked by resetPassword,
 * bindPhone and unregister. The OAuth endpoints create oauth rows whose avatar and nickname login
 * copies when a third-party user is first created.
 */
final class Account {
    /**
     * Several names share one handler (user_info_update and user_info_save, message_list and
     * msg_list), so a change to that handler affects every name bound to it.
     */
    static void register(Map<String, Util.Action> m) {
        m.put("user_login", Account::login);
        m.put("user_register", Account::registerUser);
        // Reuses the token row already in r.tok instead of issuing a new one as login does, so the
        // access_token in the answer stays the same.
        m.put("user_session", r -> session(r, r.me(), r.tok));
        m.put("user_promo_code", r -> Store.row("promo_code", promo(r.st, r.me())));
        m.put("user_update_profile", Account::updateProfile);
        m.put("device_register", Account::device);
        m.put("device_list", r -> devices(r, r.uid(), mine(r)));
        m.put("device_remove", Account::deviceRemove);
        m.put("user_bind_phone", Account::bindPhone);
        m.put("sendmail", Account::sendmail);
        m.put("resetpassword", Account::resetPassword);
        m.put("user_smscode", Account::smscode);
        m.put("user_unregister", Account::unregister);
        // Unlike user_unregister, this path deletes the account without any phone or code check.
        m.put("user_unregister_v2", r -> { deleteUser(r.st, r.uid()); return new Row(); });
        m.put("user_info_update", Account::infoUpdate);
        m.put("user_info_save", Account::infoUpdate);
        m.put("user_data_save", Account::dataSave);
        m.put("user_block", Account::block);
        // Lists rows where the caller is either the blocker or the blocked user, so both
        // directions show up.
        m.put("user_block_list", r -> { String me = r.uid(); List<Row> l = new ArrayList<>(); for (Row b : r.st.where("block", b -> b.is("uid", me) || b.is("block_uid", me))) l.add(Util.copy(b, "uid", "block_uid")); return l; });
        // Ids with no matching user row are skipped, so the list can be shorter than the uids
        // given.
        m.put("user_group_info", r -> { r.me(); List<Row> l = new ArrayList<>(); for (String id : Util.ids(r.p("uids"))) { Row u = r.st.get("user", "user_id", id); if (u != null) l.add(Views.simpleUser(u)); } return l; });
        m.put("iostoken", Account::pushToken);
        m.put("user_qrcode", r -> Store.row("qrcode", "/media/qrcode_" + r.uid() + ".png", "url", r.base + "/invite.html?uid=" + r.uid()));
        m.put("user_download", Account::download);
        m.put("user_home", Account::home);
        m.put("friend_my", Account::friends);
        m.put("follow", Account::follow);
        m.put("follow_my", Account::followMy);
        // Notifications are sorted newest first by ctime, then cut into pages of 20 by r.page().
        m.put("notif_list", r -> { List<Row> l = new ArrayList<>(); for (Row n : Util.page(Util.sortDesc(r.st.all("notification", "user_id", r.uid()), "ctime"), r.page(), 20)) l.add(notif(r, n)); return l; });
        m.put("message_list", Account::messages);
        m.put("msg_list", Account::messages);
        m.put("notif_set_read", Account::setRead);
        m.put("notif_set_flag", Account::flags);
        m.put("notif_set_save", Account::flagSave);
        // The user id comes from r.uidOpt() rather than r.uid(), and an empty info is refused with
        // code 1.
        m.put("feedback", r -> { if (r.p("info").isEmpty()) throw fail(1, "info required"); r.st.add("feedback", "id", Store.row("user_id", r.uidOpt(), "info", r.p("info"), "contact", r.p("contact"), "version", r.p("version"), "type", r.p("type"), "ctime", Util.nowS())); return new Row(); });
        // A uid parameter, when given, overrides the caller's id as the sharer.
        m.put("share", r -> { r.st.add("share", "id", Store.row("p", r.p("p"), "t", r.p("t"), "obj_id", r.p("id"), "os", r.p("os"), "uid", r.p("uid", r.uidOpt()), "ctime", Util.nowS())); return new Row(); });
        m.put("upload", Account::upload);
        // Config values are copied into a fresh Row, so later changes to the answer's top-level
        // keys leave the stored config row as it was.
        m.put("app_config", r -> { Row c = new Row(); c.putAll(r.st.cfg("app_config")); return c; });
        m.put("app_status", r -> { Row c = new Row(); c.putAll(r.st.cfg("app_status")); return c; });
        // The answer carries version, description and url at the top level and repeats them under
        // android, where the version is read from ver.
        m.put("version", r -> { Row v = r.st.cfg("version"); Row o = Util.copy(v, "version", "description", "url"); o.put("android", Store.row("ver", v.s("ver"), "url", v.s("url"), "description", v.s("description"))); return o; });
        // With no splash rows the answer is code 1 and an empty cover; otherwise code 0 and the
        // cover of a randomly chosen row.
        m.put("splash_rand", r -> { List<Row> l = r.st.t("splash"); return l.isEmpty() ? Store.row("code", "1", "cover", "") : Store.row("code", "0", "cover", l.get(Util.RND.nextInt(l.size())).s("cover")); });
        // An unset on value is reported as 1.
        m.put("server_status", r -> { Row s = r.st.cfg("server_status"); Row o = new Row(); o.put("www.cysavik.cn", Store.row("on", s.s("on").isEmpty() ? "1" : s.s("on"), "alert", s.s("alert"))); return o; });
        m.put("wx_prepay", Account::prepay);
        m.put("vip_pay", Account::vipPay);
        // Zero or negative amounts are refused before any prepay row is written.
        m.put("support_pay", r -> { BigDecimal a = Util.money(r.need("amount")); if (a.signum() <= 0) throw fail(1, "bad amount"); return prepay(r, "support", "", a); });
        // Each call adds one to the banner's clicks and answers the new count.
        m.put("top_click", r -> { Row t = r.st.get("top", "top_id", r.need("top_id")); if (t == null) throw fail(1, "no such banner"); t.set("clicks", t.n("clicks") + 1); return Util.copy(t, "top_id", "clicks"); });
        m.put("sns/oauth2/access_token", Account::wxToken);
        m.put("sns/oauth2/refresh_token", Account::wxRefresh);
        // errcode 0 needs both a wx oauth row with this access_token and a matching openid;
        // anything else answers 40003.
        m.put("sns/auth", r -> { Row o = r.st.get("oauth", "provider", "wx", "access_token", r.p("access_token")); return o != null && o.is("openid", r.p("openid")) ? Store.row("errcode", "0", "errmsg", "ok") : Store.row("errcode", "40003", "errmsg", "invalid openid"); });
        m.put("sns/userinfo", Account::wxUser);
        m.put("oauth2.0/me", Account::qqMe);
        m.put("2/users/show.json", Account::weiboShow);
    }

    // ---- login, register, session -------------------------------------------------------------------------------------
    static Object login(Req r) {
        // An empty third_type or 0 selects the email and password path; any other value is a
        // third-party login keyed on openid.
        Store st = r.st; Row u;
        String tt = r.p("third_type");
        if (!tt.isEmpty() && !tt.equals("0")) {
            String openid = r.need("openid"), union = r.p("unionid");
            // A user matches on the same third_type and either the openid or, when one is sent,
            // the unionid.
            u = st.where("user", x -> x.is("third_type", tt) && (x.is("openid", openid) || (!union.isEmpty() && x.is("unionid", union)))).stream().findFirst().orElse(null);
            if (u == null) {
                Row o = st.get("oauth", "openid", openid);
                u = st.add("user", "user_id", Store.row("third_type", tt, "openid", openid, "unionid", union, "email", "", "pwd", "", "gender", "0",
                        "avatar", o == null ? "" : o.s("avatar"), "ctime", Util.nowS()));
                // The name is set after add because its fallback uses the user_id the row gets
                // from st.add; the nickname from the oauth row is preferred when it is not empty.
                u.set("user_name", o != null && !o.s("nickname").isEmpty() ? o.s("nickname") : "user" + u.s("user_id"));
            }
        } else {
            String email = r.need("email"), pwd = r.need("pwd");
            u = st.where("user", x -> x.s("email").equalsIgnoreCase(email)).stream().findFirst().orElse(null);
            if (u == null) throw fail(1, "no such account");
            if (u.is("user_status", "1")) throw fail(2, "account disabled");
            // After five failures the account stays locked until 900 seconds pass since the last
            // failure, even for a correct password.
            if (u.n("fails") >= 5 && Util.now() - u.n("fail_time") < 900) throw fail(5, "too many failed attempts");
            if (!Util.hash(pwd).equals(u.s("pwd"))) {
                // Example: fails 3 with the last failure 60 seconds ago and a wrong password gives
                // fails 4 and code 1; the next wrong one within 900 seconds gives 5 and code 5. A
                // failure more than 900 seconds after the previous one restarts the count at 1.
                long f = Util.now() - u.n("fail_time") < 900 ? u.n("fails") + 1 : 1;
                u.set("fails", f, "fail_time", Util.now());
                throw fail(f >= 5 ? 5 : 1, "wrong password");
            }
            // Only the count is reset; fail_time is kept.
            u.set("fails", "0");
        }
        // Repeats the status check for the third-party path, which does not pass through the email
        // path's check.
        if (u.is("user_status", "1")) throw fail(2, "account disabled");
        // The token starts with an empty did; device fills it in when the app registers its
        // device.
        Row t = st.add("token", null, Store.row("token", Util.token(), "user_id", u.s("user_id"), "did", "", "ctime", Util.nowS()));
        return session(r, u, t);
    }
    static Row session(Req r, Row u, Row t) {
        // Storing the token in r.tok lets later calls in the same request, such as device, bind it
        // to a device.
        r.tok = t;
        promo(r.st, u);
        Row o = Views.user(r, u, true);
        o.set("access_token", t.s("token"));
        // Only a device row matching both the did parameter and this user can mark the session
        // inactive.
        Row d = r.st.get("device", "did", r.p("did"), "user_id", u.s("user_id"));
        if (d != null && d.is("active", "0")) o.set("active", "0");
        return o;
    }
    static String promo(Store st, Row u) {
        if (u.s("promo_code").isEmpty()) {
            // 60466176 is 36^5 and the largest value drawn is 1860466175, below 36^6, so every
            // code has exactly six upper-case base-36 characters; drawing repeats until no user
            // holds the code.
            String c; do { c = Long.toString(60466176L + Util.RND.nextInt(1800000000), 36).toUpperCase(); } while (st.get("user", "promo_code", c) != null);
            u.set("promo_code", c);
        }
        return u.s("promo_code");
    }
    static Object registerUser(Req r) {
        String email = r.need("email"), name = r.need("name"), pwd = r.need("pwd");
        // The pattern needs exactly one @ with no whitespace on either side; the duplicate check
        // that follows ignores case.
        if (!email.matches("[^@\\s]+@[^@\\s]+")) throw fail(1, "bad email");
        if (!r.st.where("user", x -> x.s("email").equalsIgnoreCase(email)).isEmpty()) throw fail(1, "already registered");
        Row u = r.st.add("user", "user_id", Store.row("email", email, "user_name", name, "pwd", Util.hash(pwd), "gender", "0", "avatar", "", "ctime", Util.nowS(), "user_status", "0"));
        // An unknown promo_code is ignored silently and the account is still created, only without
        // an inviter.
        Row inviter = r.p("promo_code").isEmpty() ? null : r.st.get("user", "promo_code", r.p("promo_code"));
        if (inviter != null) u.set("inviter", inviter.s("user_id"));
        promo(r.st, u);
        return Store.row("user_id", u.s("user_id"), "promo_code", u.s("promo_code"));
    }
    static Object updateProfile(Req r) {
        Row u = r.me();
        // The name parameter wins; user_name is used only as its fallback.
        if (!r.p("user_name").isEmpty() || !r.p("name").isEmpty()) u.set("user_name", r.p("name", r.p("user_name")));
        if (!r.p("url").isEmpty()) u.set("avatar", r.p("url"));
        if (!r.p("from").isEmpty()) u.set("profile_from", r.p("from"));
        return Views.user(r, u, true);
    }
    static Object device(Req r) {
        Row u = r.me(); String uid = u.s("user_id"), info = r.p("info"), model = r.p("model");
        // An existing device is matched by info, or by model when no info is sent, so a repeat
        // registration reuses the row.
        Row d = r.st.where("device", x -> x.is("user_id", uid) && (info.isEmpty() ? x.is("model", model) : x.is("info", info))).stream().findFirst().orElse(null);
        // New devices start active; MAX_DEVICES is consulted only when a device is removed.
        if (d == null) d = r.st.add("device", "did", Store.row("user_id", uid, "model", model, "os", r.p("os"), "info", info, "active", "1", "create_time", Util.nowS()));
        // Binding the session token to this device lets deviceRemove end that session when the
        // device is removed.
        if (r.tok != null) r.tok.set("did", d.s("did"));
        return devices(r, uid, d.s("did"));
    }
    static final int MAX_DEVICES = 3;
    /** The calling device: the one its token was registered with, else the did parameter. */
    static String mine(Req r) { r.me(); return r.tok != null && !r.tok.s("did").isEmpty() ? r.tok.s("did") : r.p("did"); }
    static List<Row> devices(Req r, String uid, String mine) {
        List<Row> l = new ArrayList<>();
        // Each entry gets me 1 only for the device whose did equals mine.
        for (Row x : r.st.all("device", "user_id", uid)) l.add(Util.copy(x, "did", "model", "os", "active", "info", "create_time").set("uid", uid, "me", x.is("did", mine) ? "1" : "0"));
        return l;
    }
    /** Removes another of the caller's devices (and its sessions); within the limit the calling device becomes active. */
    static Object deviceRemove(Req r) {
        // Refuses removing the calling device and answers code 1 when the did is not one of the
        // caller's devices.
        String uid = r.uid(), mine = mine(r), did = r.need("did");
        if (did.equals(mine)) throw fail(1, "cannot remove this device");
        if (r.st.remove("device", "did", did, "user_id", uid) == 0) throw fail(1, "no such device");
        // Tokens bound to the removed device are deleted, so that device's sessions end.
        r.st.remove("token", "user_id", uid, "did", did);
        Row me = r.st.get("device", "did", mine, "user_id", uid);
        // Example: with four devices, removing one leaves three, which is within MAX_DEVICES, so
        // the caller's device is set active.
        if (me != null && r.st.count("device", "user_id", uid) <= MAX_DEVICES) me.set("active", "1");
        return devices(r, uid, mine);
    }
    static Object sendmail(Req r) {
        String email = r.need("email");
        // Only a registered address gets a code; the code is stored but not returned in the
        // answer.
        if (r.st.where("user", x -> x.s("email").equalsIgnoreCase(email)).isEmpty()) throw fail(1, "no such account");
        // Earlier codes for the address are removed first, so only the newest one is valid, for
        // 1800 seconds.
        r.st.remove("verify", "target", email.toLowerCase());
        r.st.add("verify", null, Store.row("target", email.toLowerCase(), "code", Util.digits(6), "sms_token", "", "expires", Util.now() + 1800));
        return new Row();
    }
    static Object resetPassword(Req r) {
        String email = r.need("email").toLowerCase(), pwd = r.need("pwd");
        // The address is lower-cased to match how sendmail stored the target.
        Row v = r.st.get("verify", "target", email, "code", r.need("code"));
        if (v == null || v.n("expires") < Util.now()) throw fail(1, "wrong code");
        // The code row is dropped before the user lookup, so each code works once.
        r.st.drop("verify", List.of(v));
        Row u = r.st.where("user", x -> x.s("email").equalsIgnoreCase(email)).stream().findFirst().orElseThrow(() -> fail(1, "no such account"));
        // Resetting fails also lifts a login lockout.
        u.set("pwd", Util.hash(pwd), "fails", "0");
        return new Row();
    }
    static Object smscode(Req r) {
        String phone = r.need("phone"), me = r.uidOpt();
        // A phone held by another user is refused with 20015; the caller's own number may ask for
        // a new code.
        if (!r.st.where("user", x -> x.is("mobile_phone", phone) && !x.is("user_id", me)).isEmpty()) throw fail(20015, "phone already used");
        r.st.remove("verify", "target", phone);
        // The code expires after 600 seconds, and the sms_token returned here must come back with
        // it in bindPhone or unregister.
        Row v = r.st.add("verify", null, Store.row("target", phone, "code", Util.digits(6), "sms_token", Util.token(), "expires", Util.now() + 600));
        return Store.row("sms_token", v.s("sms_token"));
    }
    static Object bindPhone(Req r) {
        Row u = r.me(); String phone = r.need("phone");
        // The row comparison is by reference, so only the caller's own row is excluded.
        if (!r.st.where("user", x -> x.is("mobile_phone", phone) && x != u).isEmpty()) throw fail(20015, "phone already used");
        Row v = r.st.get("verify", "target", phone, "sms_token", r.p("sms_token"));
        // The code must match, not be expired, and belong to the same phone and sms_token pair
        // that smscode issued.
        if (v == null || !v.is("code", r.need("code")) || v.n("expires") < Util.now()) throw fail(1, "wrong code");
        r.st.drop("verify", List.of(v));
        u.set("mobile_phone", phone);
        return Views.user(r, u, true);
    }
    static Object unregister(Req r) {
        Row u = r.me();
        // The phone and code are verified only when a phone parameter is sent; without it the
        // account is deleted directly.
        if (!r.p("phone").isEmpty()) {
            if (!u.is("mobile_phone", r.p("phone"))) throw fail(20016, "wrong phone");
            Row v = r.st.get("verify", "target", r.p("phone"), "sms_token", r.p("sms_token"));
            if (v == null || !v.is("code", r.p("code")) || v.n("expires") < Util.now()) throw fail(1, "wrong code");
        }
        deleteUser(r.st, u.s("user_id"));
        return new Row();
    }
    static void deleteUser(Store st, String uid) {
        // Besides the user's own rows, follow rows where others follow this user (type 3 with this
        // user as obj_id) are deleted.
        st.remove("user", "user_id", uid); st.remove("token", "user_id", uid); st.remove("device", "user_id", uid);
        st.remove("follow", "user_id", uid); st.remove("follow", "type", "3", "obj_id", uid); st.remove("cart", "user_id", uid);
    }
    static Object infoUpdate(Req r) {
        Row u = r.me(); String name = r.p("user_name");
        // A new nickname must be unused by any other user; keeping one's own current name passes.
        if (!name.isEmpty() && !name.equals(u.s("user_name")) && r.st.get("user", "user_name", name) != null) throw fail(20020, "nickname taken");
        // An empty result from r.save means no avatar file was sent, so the stored avatar is kept.
        String av = r.save("avatar");
        if (!av.isEmpty()) u.set("avatar", av);
        if (!name.isEmpty()) u.set("user_name", name);
        // Keys are written whenever present, even with an empty value, so a client can clear them.
        for (String k : new String[]{"birthday", "city_id", "gender"}) if (r.p.containsKey(k)) u.set(k, r.p(k));
        if (r.p.containsKey("signature")) u.set("signature", r.p("signature"));
        return Views.user(r, u, true);
    }
    static Object dataSave(Req r) {
        Row u = r.me();
        // Values are stored under a data_ prefix through Store.num, and the answer returns all
        // four stored fields.
        for (String k : new String[]{"weight", "height", "bust", "chest"}) if (r.p.containsKey(k)) u.set("data_" + k, Store.num(r.p(k)));
        return Util.copy(u, "data_height", "data_weight", "data_bust", "data_chest");
    }
    static Object block(Req r) {
        String me = r.uid(), b = r.need("block_uid");
        if (r.st.get("user", "user_id", b) == null) throw fail(1, "no such user");
        // Blocking twice leaves one block row.
        if (r.st.get("block", "uid", me, "block_uid", b) == null) r.st.add("block", null, Store.row("uid", me, "block_uid", b, "ctime", Util.nowS()));
        // Blocking removes user follows in both directions.
        r.st.remove("follow", "user_id", me, "type", "3", "obj_id", b); r.st.remove("follow", "user_id", b, "type", "3", "obj_id", me);
        return new Row();
    }
    static Object pushToken(Req r) {
        String tok = r.need("token");
        // A push token is kept once: its earlier row is removed, so it moves to the user_id sent
        // in this call.
        r.st.remove("push_token", "token", tok);
        r.st.add("push_token", null, Store.row("token", tok, "user_id", r.p("user_id"), "type", r.p("type"), "app_ver", r.p("app_ver"), "os_ver", r.p("os_ver"), "dname", r.p("dname"), "brand", r.p("brand")));
        return new Row();
    }
    static Object download(Req r) {
        Row u = r.me();
        // At zero or below the call fails and the count is not lowered.
        if (u.n("remaining_number") <= 0) throw fail(1, "no downloads left");
        u.set("remaining_number", u.n("remaining_number") - 1);
        return Store.row("remaining_number", u.s("remaining_number"));
    }

    // ---- social -------------------------------------------------------------------------------------------------------
    static Object home(Req r) {
        // Without a uid parameter the caller's own page is shown; with neither, code 10000.
        String target = r.p("uid", r.uidOpt());
        if (target.isEmpty()) throw fail(10000, "login required");
        Row u = r.st.get("user", "user_id", target);
        if (u == null) throw fail(1, "no such user");
        String me = r.uidOpt();
        // Only a block set by the target against the caller denies access, with code 5.
        if (!me.isEmpty() && (r.st.get("block", "uid", target, "block_uid", me) != null)) throw fail(5, "no access");
        Row o = Views.user(r, u, target.equals(me));
        // The caller's own summary (tab 3) reads the followed brands as a list; another user's page reads the string.
        if (target.equals(me)) o.put("brands", BackendServer.GSON.fromJson(o.s("brands"), List.class));
        return o;
    }
    static Object friends(Req r) {
        // type 2 lists the users who follow who; any other type lists the users who follows.
        String who = r.p("uid", r.uid()); boolean followers = r.p("type").equals("2");
        List<Row> rows = Util.sortDesc(followers ? r.st.all("follow", "type", "3", "obj_id", who) : r.st.all("follow", "type", "3", "user_id", who), "ctime");
        List<Row> l = new ArrayList<>();
        for (Row f : Util.page(rows, r.page(), 20)) {
            // Users whose row no longer exists are skipped, so a page can hold fewer than 20
            // entries.
            Row u = r.st.get("user", "user_id", followers ? f.s("user_id") : f.s("obj_id"));
            if (u != null) l.add(Store.row("uid", u.s("user_id"), "avatar", u.s("avatar"), "uname", u.s("user_name"), "lookbook", r.st.count("lookbook", "uid", u.s("user_id")), "cert_flag", u.s("cert_flag")));
        }
        return l;
    }
    static Object follow(Req r) {
        String me = r.uid(), obj = r.need("obj_id"); int type = (int) r.n("type");
        // type indexes Views.FOLLOW_TABLE and Views.FOLLOW_KEY, so it must stay between 1 and 8
        // before the lookup.
        if (type < 1 || type > 8) throw fail(1, "bad type");
        if (r.st.get(Views.FOLLOW_TABLE[type], Views.FOLLOW_KEY[type], obj) == null) throw fail(1, "no such object");
        if (type == 3 && obj.equals(me)) throw fail(1, "cannot follow yourself");
        Row f = r.st.get("follow", "user_id", me, "type", type, "obj_id", obj);
        // v=0 unfollows; any other value follows, and following twice keeps one row.
        if (r.p("v", "1").equals("0")) { if (f != null) r.st.drop("follow", List.of(f)); }
        else if (f == null) {
            r.st.add("follow", "id", Store.row("user_id", me, "type", type, "obj_id", obj, "ctime", Util.nowS()));
            // Only a new user follow (type 3) sends a notification, under setting flag 0.
            if (type == 3) notify(r.st, obj, "5", 0, me, me, "", "");
        }
        // followed echoes the requested v rather than whether a row changed.
        return Store.row("followed", r.p("v", "1").equals("0") ? "0" : "1", "fs", Views.fs(r, type, obj));
    }
    /** Adds a notification unless the receiver switched its flag (0 follow, 2 collect, 3 assess) off. */
    static void notify(Store st, String to, String type, int flag, String from, String oid, String lookbookId, String ophoto) {
        // Nothing is sent to an empty receiver or to the sender itself.
        if (to.isEmpty() || to.equals(from)) return;
        Row s = st.get("notif_setting", "user_id", to);
        // A missing setting row counts as every flag on.
        if (s != null && s.is("s" + flag, "0")) return;
        st.add("notification", "id", Store.row("user_id", to, "type", type, "title", "", "oid", oid, "ophoto", ophoto, "suid", from, "lookbook_id", lookbookId, "isread", "0", "ctime", Util.nowS()));
    }
    static Object followMy(Req r) {
        Store st = r.st; String me = r.uid(); String type = r.p("type", "1");
        // type 7 with mix=1 also includes followed type 8 rows; the list is sorted newest first
        // before paging.
        List<Row> fl = Util.sortDesc(st.where("follow", f -> f.is("user_id", me) && (f.is("type", type) || (type.equals("7") && r.p("mix").equals("1") && f.is("type", "8")))), "ctime");
        List<Row> out = new ArrayList<>();
        for (Row f : Util.page(fl, r.page(), 20)) {
            int t = (int) f.n("type"); String id = f.s("obj_id");
            Row o = st.get(Views.FOLLOW_TABLE[t], Views.FOLLOW_KEY[t], id);
            // Objects that no longer exist are skipped after paging, so a page can hold fewer than
            // 20 entries.
            if (o == null) continue;
            // update_num counts rows created after the follow's ctime.
            long since = f.n("ctime");
            switch (t) {
                case 1: case 2: {
                    String k = t == 1 ? "style_id" : "brand_id";
                    out.add(Store.row("obj_id", id, "name", o.s("name"), "name_en", o.s("name_en"), k, id, "follow_type", t, "view_lock", "0",
                            "update_num", st.where("trend", x -> x.is(k, id) && x.n("create_time") > since).size())); break;
                }
                case 7: out.add(Store.row("obj_id", id, "cookbook_id", id, "name", o.s("cn"), "name_en", o.s("en"), "cn", o.s("cn"), "en", o.s("en"), "follow_type", "7",
                        "view_lock", o.s("lock").isEmpty() ? "0" : o.s("lock"), "update_num", st.where("trend", x -> x.is("cookbook_id", id) && x.n("create_time") > since).size())); break;
                case 8: out.add(Store.row("obj_id", id, "name", o.s("title"), "name_en", o.s("title_en"), "cn", o.s("title"), "en", o.s("title_en"), "follow_type", "8", "view_lock", "0",
                        "update_num", st.where("strategy", x -> x.is("theme_id", id) && x.n("create_time") > since).size())); break;
                case 4: { Row s = st.get("season", "season_id", o.s("season_id")), c = st.get("cookbook", "cookbook_id", o.s("cookbook_id"));
                    out.add(Store.row("trend_id", id, "thumb", o.s("cover"), "cookbook_name", c == null ? "" : c.s("cn"), "season_name", s == null ? "" : s.s("name"),
                            "content", o.s("content"), "video_cover", o.s("video_cover"), "view_lock", o.s("view_lock").isEmpty() ? "0" : o.s("view_lock"))); break; }
                case 5: out.add(Store.row("goods_id", id, "thumb", o.s("cover"), "name", o.s("name"), "price", Views.price(o), "vip_price", Views.related(r, o).s("vip_price"))); break;
                case 6: { Row th = st.get("theme", "theme_id", o.s("theme_id"));
                    out.add(Store.row("strategy_id", id, "thumb", o.s("cover"), "rec_words", o.s("title"), "theme_title", th == null ? "" : th.s("title"))); break; }
                default: out.add(Store.row("obj_id", id, "follow_type", t));
            }
        }
        return out;
    }

    // ---- notifications, messages, settings ----------------------------------------------------------------------------
    static Row notif(Req r, Row n) {
        // Adds the sender's name and avatar, looked up from suid.
        return Util.copy(n, "id", "type", "title", "oid", "ophoto", "suid", "lookbook_id", "isread", "ctime").set("suname", Views.name(r, n.s("suid")), "savatar", Views.avatar(r, n.s("suid")));
    }
    static Object messages(Req r) {
        List<Row> l = new ArrayList<>();
        for (Row m : Util.page(Util.sortDesc(r.st.all("message", "user_id", r.uid()), "ctime"), r.page(), 20))
            l.add(Util.copy(m, "msg_id", "other_id", "msg", "ctime", "isread").set("id", m.s("msg_id"), "type", "10", "other_name", Views.name(r, m.s("other_id")), "other_avatar", Views.avatar(r, m.s("other_id"))));
        return l;
    }
    static Object setRead(Req r) {
        String me = r.uid(), id = r.need("id");
        // One id is applied to both notifications and messages, so a matching row in either table
        // is marked read.
        for (Row n : r.st.all("notification", "user_id", me, "id", id)) n.set("isread", "1");
        for (Row n : r.st.all("message", "user_id", me, "msg_id", id)) n.set("isread", "1");
        return new Row();
    }
    static Row setting(Req r) {
        String me = r.uid(); Row s = r.st.get("notif_setting", "user_id", me);
        // Created on first use with all seven flags on.
        if (s == null) s = r.st.add("notif_setting", null, Store.row("user_id", me, "s0", "1", "s1", "1", "s2", "1", "s3", "1", "s4", "1", "s5", "1", "s6", "1"));
        return s;
    }
    static Object flags(Req r) {
        Row s = setting(r), o = Util.copy(s, "s0", "s1", "s2", "s3", "s4", "s5", "s6");
        String[] names = {"follow", "cysaVik", "collect", "assess", "letter", "friend", "topic"};
        // The same flags are also answered under names: s0 is follow, s2 collect, s3 assess, and
        // so on in order.
        Row legacy = new Row(); for (int i = 0; i < 7; i++) legacy.put(names[i], s.s("s" + i));
        o.put("settings", legacy);
        return o;
    }
    static Object flagSave(Req r) {
        long t = r.n("type");
        // An empty type is refused as well as one outside 0 to 6.
        if (r.p("type").isEmpty() || t < 0 || t > 6) throw fail(1, "bad type");
        // s=0 switches the flag off; any other value switches it on.
        setting(r).set("s" + t, r.p("s").equals("0") ? "0" : "1");
        return flags(r);
    }
    static Object upload(Req r) {
        r.me();
        // Takes the part named file when present, else the first uploaded part.
        String part = r.files.containsKey("file") ? "file" : r.files.keySet().stream().findFirst().orElse("file");
        String url = r.save(part);
        if (url.isEmpty()) throw fail(1, "file required");
        return Store.row("url", url, "mime", r.files.get(part).mime);
    }
    /** WeChat Pay is not rebuilt: a prepay answer is recorded but nothing ever becomes paid. */
    static Object prepay(Req r) {
        String me = r.uid(), oid = r.p("order_id"); Row o = null;
        // An order must belong to the caller and still be WAIT_PAY.
        if (!oid.isEmpty()) { o = r.st.get("order", "order_id", oid, "order_uid", me); if (o == null || !o.is("order_status", "WAIT_PAY")) throw fail(1, "order cannot be paid"); }
        // Without an order_id the type defaults to vip and the amount is zero; with one, the
        // order's total_fee is used.
        return prepay(r, r.p("type", oid.isEmpty() ? "vip" : "order"), oid, o == null ? BigDecimal.ZERO : Util.money(o.s("total_fee")));
    }
    /** Records a prepay of the amount and answers the WeChatPrePay shape (timestamp an int). */
    static Row prepay(Req r, String type, String oid, BigDecimal amount) {
        // The prepayid is wx followed by a fresh token, and the answer's sign is the first 32
        // characters of its hash in upper case.
        Row p = r.st.add("prepay", "id", Store.row("user_id", r.uid(), "order_id", oid, "type", type, "amount", Util.money(amount), "prepayid", "wx" + Util.token(), "ctime", Util.nowS()));
        Row o = Store.row("appid", "YOUR_WECHAT_APP_ID", "partnerid", "0", "prepayid", p.s("prepayid"), "noncestr", Util.token(), "package", "Sign=WXPay", "sign", Util.hash(p.s("prepayid")).substring(0, 32).toUpperCase());
        o.put("timestamp", (int) Util.now());
        return o;
    }
    /** Type 1 a year (vip_price[_p1]), 2 half a year (vip_price_hy[_p1]), as UnlockDialogFragment shows them; p1 only with a discount. */
    static Object vipPay(Req r) {
        // The discount path requires the user's discount count to be positive.
        Row u = r.me(); String type = r.need("type"); boolean disc = r.p("discount").equals("1");
        if (!type.equals("1") && !type.equals("2")) throw fail(1, "bad type");
        if (disc && u.n("discount") <= 0) throw fail(1, "no discount");
        // Example: type 2 with discount=1 reads vip_price_hy_p1; type 1 without discount reads
        // vip_price.
        BigDecimal price = Util.money(r.st.cfg("app_config").s("vip_price" + (type.equals("2") ? "_hy" : "") + (disc ? "_p1" : "")));
        if (price.signum() <= 0) throw fail(1, "no price");
        return prepay(r, type.equals("1") ? "vip_year" : "vip_half", "", price);
    }

    // ---- third-party OAuth (answered from stored identities) -----------------------------------------------------------
    static Row identity(Store st, String provider, Row match) {
        // Defaults are set first and then overwritten by match, so a caller-supplied openid or
        // code wins.
        Row o = Store.row("provider", provider, "openid", provider + "_" + Util.token().substring(0, 16), "unionid", "un_" + Util.token().substring(0, 16), "city", "");
        o.set("nickname", provider.equals("wx") ? "WeChat user" : provider.equals("qq") ? "QQ user" : "Weibo user");
        o.putAll(match);
        // Without an avatar one is built from the openid.
        if (o.s("avatar").isEmpty()) o.set("avatar", "/media/" + o.s("openid") + ".png");
        return st.add("oauth", "id", o);
    }
    static Object wxToken(Req r) {
        String code = r.p("code");
        if (code.isEmpty()) return Store.row("errcode", "40029", "errmsg", "invalid code");
        Row o = r.st.get("oauth", "provider", "wx", "code", code);
        // A code already exchanged answers 40163; an unknown code creates a new wx identity.
        if (o != null && o.is("used", "1")) return Store.row("errcode", "40163", "errmsg", "code been used");
        if (o == null) o = identity(r.st, "wx", Store.row("code", code));
        // Each exchange issues a new access token but keeps an existing refresh token.
        o.set("used", "1", "access_token", Util.token(), "refresh_token", o.s("refresh_token").isEmpty() ? Util.token() : o.s("refresh_token"));
        return Store.row("access_token", o.s("access_token"), "expires_in", "7200", "refresh_token", o.s("refresh_token"), "openid", o.s("openid"), "scope", "snsapi_userinfo", "unionid", o.s("unionid"));
    }
    static Object wxRefresh(Req r) {
        // Only the access token is replaced; the refresh token stays valid.
        Row o = r.p("refresh_token").isEmpty() ? null : r.st.get("oauth", "provider", "wx", "refresh_token", r.p("refresh_token"));
        if (o == null) return Store.row("errcode", "40030", "errmsg", "invalid refresh_token");
        o.set("access_token", Util.token());
        return Store.row("access_token", o.s("access_token"), "expires_in", "7200", "refresh_token", o.s("refresh_token"), "openid", o.s("openid"), "scope", "snsapi_userinfo");
    }
    static Object wxUser(Req r) {
        Row o = r.p("access_token").isEmpty() ? null : r.st.get("oauth", "provider", "wx", "access_token", r.p("access_token"));
        // openid is checked only when sent; a missing or unknown access token answers 40001.
        if (o == null || (!r.p("openid").isEmpty() && !o.is("openid", r.p("openid")))) return Store.row("errcode", "40001", "errmsg", "invalid credential");
        Row u = Store.row("openid", o.s("openid"), "nickname", o.s("nickname"), "sex", "0", "province", "", "city", o.s("city"), "country", "", "headimgurl", o.s("avatar"), "unionid", o.s("unionid"));
        u.put("privilege", new ArrayList<>());
        return u;
    }
    static Object qqMe(Req r) {
        String tok = r.p("access_token"); Row o = null;
        // An unknown token creates a qq identity, so only an empty token gives the error body.
        if (!tok.isEmpty()) { o = r.st.get("oauth", "provider", "qq", "access_token", tok); if (o == null) o = identity(r.st, "qq", Store.row("access_token", tok)); }
        Row body = o == null ? Store.row("error", "100016", "error_description", "access token check failed")
                : Store.row("client_id", "YOUR_QQ_APP_ID", "openid", o.s("openid"), "unionid", o.s("unionid"));
        // The body is wrapped as callback( json ); with a JavaScript content type.
        return new BackendServer.Raw("text/javascript; charset=utf-8", "callback( " + BackendServer.GSON.toJson(body) + " );");
    }
    static Object weiboShow(Req r) {
        String tok = r.p("access_token");
        if (tok.isEmpty()) return Store.row("error_code", "21332", "error", "invalid_access_token");
        Row o = r.st.get("oauth", "provider", "wb", "access_token", tok);
        // An unknown token creates a wb identity whose openid is the uid parameter, or wb_ with
        // ten random digits.
        if (o == null) o = identity(r.st, "wb", Store.row("access_token", tok, "openid", r.p("uid", "wb_" + Util.digits(10))));
        return Store.row("id", o.s("openid"), "idstr", o.s("openid"), "screen_name", o.s("nickname"), "name", o.s("nickname"), "avatar_hd", o.s("avatar"), "profile_image_url", o.s("avatar"));
    }
}
