// Backend replacement (stubs/server): how stored rows are shown to the app (the response models of api.md §4).
package backend;

import backend.Store.Row;
import java.util.*;

final class Views {
    static final String[] FOLLOW_TABLE = {"", "style", "brand", "user", "trend", "goods", "strategy", "cookbook", "theme"};
    static final String[] FOLLOW_KEY = {"", "style_id", "brand_id", "user_id", "trend_id", "goods_id", "strategy_id", "cookbook_id", "theme_id"};

    static boolean vip(Row u) {
        return u != null && u.n("is_vip") >= 1 && (u.s("expired_in").isEmpty() || u.s("expired_in").compareTo(Util.date(Util.now(), "yyyy-MM-dd")) >= 0);
    }
    static String followed(Req r, Object type, String id) { return r.uidOpt().isEmpty() ? "0" : r.st.get("follow", "user_id", r.uidOpt(), "type", type, "obj_id", id) != null ? "1" : "0"; }
    static String fs(Req r, Object type, String id) { return "" + r.st.count("follow", "type", type, "obj_id", id); }
    static String name(Req r, String uid) { Row u = r.st.get("user", "user_id", uid); return u == null ? "" : u.s("user_name"); }
    static String avatar(Req r, String uid) { Row u = r.st.get("user", "user_id", uid); return u == null ? "" : u.s("avatar"); }

    /** The user object of §3.3. */
    static Row user(Req r, Row u, boolean self) {
        Store st = r.st; String id = u.s("user_id");
        int unreadMsg = st.count("message", "user_id", id, "isread", "0"), unreadNoti = st.count("notification", "user_id", id, "isread", "0");
        List<Object> brands = new ArrayList<>();
        for (Row f : st.all("follow", "user_id", id, "type", "2")) { Row b = st.get("brand", "brand_id", f.s("obj_id")); if (b != null) brands.add(brand(b)); }
        Set<String> flw = new HashSet<>(); for (Row f : st.all("follow", "user_id", id, "type", "3")) flw.add(f.s("obj_id"));
        List<Row> feed = st.where("lookbook", l -> flw.contains(l.s("uid")));
        Row o = Store.row("user_id", id, "uid", id, "user_name", u.s("user_name"), "uname", u.s("user_name"), "avatar", u.s("avatar"),
                "birthday", u.s("birthday").isEmpty() ? "0000-00-00" : u.s("birthday"), "gender", u.s("gender"), "signature", u.s("signature"),
                "city_id", u.s("city_id"), "promo_code", u.s("promo_code"), "active", "1", "user_status", u.s("user_status").isEmpty() ? "0" : u.s("user_status"),
                "phone_bound", u.s("mobile_phone").isEmpty() ? "0" : "1", "third_type", u.s("third_type").isEmpty() ? "0" : u.s("third_type"),
                "is_vip", vip(u) ? "1" : "0", "expired_in", u.s("expired_in"), "remaining_number", u.s("remaining_number").isEmpty() ? "0" : u.s("remaining_number"),
                "discount", u.s("discount").isEmpty() ? "0" : u.s("discount"), "cert_flag", u.s("cert_flag"), "honor", u.s("honor"), "honor_desc", u.s("honor_desc"),
                "flw_cnt", st.count("follow", "type", "3", "obj_id", id), "flwing_cnt", flw.size(),
                "msg_cnt", unreadMsg, "msg_count", unreadMsg + unreadNoti, "noti_cnt", unreadNoti,
                "feed_cnt", feed.stream().filter(l -> l.n("create_time") > Util.now() - 86400).count(), "feed_total", feed.size(),
                "like_cnt", st.where("favorite", f -> { Row l = st.get("lookbook", "lookbook_id", f.s("lookbook_id")); return l != null && l.is("uid", id); }).size(),
                "lookbook_cnt", st.count("lookbook", "uid", id), "invite_cnt", st.count("user", "inviter", id), "invited_cnt", u.s("inviter").isEmpty() ? "0" : "1",
                "data_height", u.n("data_height"), "data_weight", u.n("data_weight"), "data_bust", u.n("data_bust"), "data_chest", u.n("data_chest"),
                "isflw", followed(r, "3", id), "user_action", "0", "store_address", u.s("store_address"), "brands", BackendServer.GSON.toJson(BackendServer.out(brands, r.base)));
        o.put("birtday", o.get("birthday"));
        if (self) o.set("email", u.s("email"), "mobile_phone", u.s("mobile_phone"), "did", r.tok != null && r.tok.is("user_id", id) ? r.tok.s("did") : "",
                "cart_items", st.count("cart", "user_id", id), "order_cnt", st.count("order", "order_uid", id),
                "coupon_cnt", st.where("coupon", c -> c.is("user_id", id) && c.s("order_id").isEmpty()).size());
        else o.set("cart_items", "0", "order_cnt", "0", "coupon_cnt", "0");
        return o;
    }

    static Row brand(Row b) {
        return Util.copy(b, "brand_id", "name", "name_en", "szpy", "logo", "story").set("id", b.s("brand_id"));
    }
    static Row cover(Store st, Row lb) {
        List<Row> items = items(st, lb.s("lookbook_id"));
        for (Row i : items) if (i.is("id", lb.s("cover_id")) && !i.is("type", "-1")) return i;
        for (Row i : items) if (!i.is("type", "-1")) return i;
        return null;
    }
    static List<Row> items(Store st, String lbId) {
        List<Row> l = st.all("item", "lookbook_id", lbId); l.sort(Comparator.comparingLong(i -> i.n("sort"))); return l;
    }
    static boolean locked(Row lb) { return !lb.s("view_pwd").isEmpty(); }

    static Row lookbook(Req r, Row lb) {
        Store st = r.st; String id = lb.s("lookbook_id"); Row c = cover(st, lb);
        List<Row> items = items(st, id);
        long photos = items.stream().filter(i -> !i.is("type", "-1")).count();
        Row firstV = items.stream().filter(i -> !i.s("video").isEmpty()).findFirst().orElse(null);
        boolean own = lb.is("uid", r.uidOpt());
        return Store.row("lookbook_id", id, "title", lb.s("title"), "article", lb.s("article"), "video", firstV == null ? "0" : "1",
                "create_time", lb.s("create_time"), "uid", lb.s("uid"), "uname", name(r, lb.s("uid")), "uavatar", avatar(r, lb.s("uid")),
                "islock", locked(lb) ? "1" : "0", "view_pwd", own ? lb.s("view_pwd") : "", "cover", c == null ? lb.s("cover") : c.s("photo"),
                "photo_id", c == null ? "" : c.s("id"), "pcnt", photos, "uptime", lb.s("uptime"),
                "fav", r.uidOpt().isEmpty() ? "0" : st.get("favorite", "user_id", r.uidOpt(), "kind", "lookbook", "lookbook_id", id) != null ? "1" : "0",
                "favcnt", st.count("favorite", "kind", "lookbook", "lookbook_id", id), "viewcnt", lb.n("viewcnt"), "cmtcnt", st.count("comment", "lookbook_id", id),
                "goods_num", items.stream().mapToInt(i -> st.count("photo_goods", "photo_id", i.s("id"))).sum(),
                "vcnt", items.stream().filter(i -> !i.s("video").isEmpty()).count(), "first_v", items.isEmpty() || items.get(0).s("video").isEmpty() ? "0" : "1",
                "o_id", lb.s("o_id"), "vfrom", lb.s("vfrom"));
    }
    static String fav(Req r, String photoId) {
        return r.uidOpt().isEmpty() ? "0" : r.st.get("favorite", "user_id", r.uidOpt(), "kind", "photo", "photo_id", photoId) != null ? "1" : "0";
    }
    static Row item(Req r, Row i) {
        Row o = Store.row("id", i.s("id"), "lookbook_id", i.s("lookbook_id"), "type", i.s("type").isEmpty() ? "1" : i.s("type"), "photo", i.s("photo"),
                "width", i.s("width").isEmpty() ? "0" : i.s("width"), "height", i.s("height").isEmpty() ? "0" : i.s("height"),
                "download", i.s("photo"), "thumb", i.s("thumb").isEmpty() ? i.s("photo") : i.s("thumb"), "pdesc", i.s("pdesc"), "fs", i.s("fs"), "cs", i.s("cs"),
                "link", i.s("link"), "goods", r.st.count("photo_goods", "photo_id", i.s("id")) + r.st.count("goods", "photo_id", i.s("id")),
                "video", i.s("video"), "txt", i.s("txt"), "txt_type", i.s("txt_type"), "fav", fav(r, i.s("id")));
        // A text item has no picture and a picture item no text: the editors tell them apart by the missing field.
        for (String k : i.is("type", "-1") ? new String[]{"photo", "download", "thumb"} : new String[]{"txt", "txt_type"}) o.remove(k);
        return o;
    }
    static Row photo(Req r, Row i) {
        Row b = r.st.get("brand", "brand_id", i.s("brand_id")), s = r.st.get("season", "season_id", i.s("season_id"));
        return Store.row("photo_id", i.s("id"), "lookbook_id", i.s("lookbook_id"), "photo", i.s("photo"), "width", i.s("width").isEmpty() ? "0" : i.s("width"),
                "height", i.s("height").isEmpty() ? "0" : i.s("height"), "fullview", i.s("photo"), "download", i.s("photo"), "pdesc", i.s("pdesc"),
                "fs", r.st.count("favorite", "kind", "photo", "photo_id", i.s("id")), "cs", i.s("cs"), "link", i.s("link"), "brand", b == null ? "" : b.s("name"), "brand_en", b == null ? "" : b.s("name_en"),
                "season", s == null ? "" : s.s("name"), "goods_num", r.st.count("photo_goods", "photo_id", i.s("id")) + r.st.count("goods", "photo_id", i.s("id")),
                "fav", fav(r, i.s("id")), "brand_id", i.s("brand_id"), "season_id", i.s("season_id"), "style_id", i.s("fs"));
    }

    static String price(Row g) { return Util.money(Util.money(g.s("price"))); }
    static Row related(Req r, Row g) {
        Row b = r.st.get("brand", "brand_id", g.s("brand_id"));
        return Store.row("goods_id", g.s("goods_id"), "name", g.s("name"), "type", "1", "brand", b == null ? "" : b.s("name"), "store", g.s("store"),
                "price", price(g), "vip_price", Util.money(Util.money(g.s("vip_price").isEmpty() ? g.s("price") : g.s("vip_price"))),
                "goods_url", g.s("goods_url"), "cover", g.s("cover"), "followed", followed(r, "5", g.s("goods_id")), "top_order", g.s("top_order"),
                "rec_desc", g.s("rec_desc"), "gdesc", g.s("gdesc"));
    }
    static String opSizes(Row g) {
        Object st = g.get("stock"); List<String> l = new ArrayList<>();
        if (st instanceof Row) for (String s : Util.ids(g.s("size_set"))) if (((Row) st).n(s) > 0) l.add(s);
        return String.join(",", l);
    }
    static long stock(Row g, String size) { Object st = g.get("stock"); return st instanceof Row ? ((Row) st).n(size) : 0; }
    static Row goods(Req r, Row g) {
        Row b = r.st.get("brand", "brand_id", g.s("brand_id"));
        String contact = g.s("contact_uid").isEmpty() ? "66" : g.s("contact_uid");
        Row o = related(r, g);
        o.putAll(Util.copy(g, "brand_id", "code", "photo_id", "buy_intro", "size_set", "buy_flow", "rec_desc", "sale_mode", "start", "end", "buy_return", "style_id"));
        o.set("flag", g.s("flag").isEmpty() ? "0" : g.s("flag"), "brand_story", b == null ? "" : b.s("story"), "op_sizes", opSizes(g),
                "wait_count", r.st.where("cart", c -> c.is("goods_id", g.s("goods_id"))).size(),
                "contact_uid", contact, "contact_name", name(r, contact), "contact_avatar", avatar(r, contact));
        for (String k : new String[]{"cover_photos", "detail_photos", "size_photos"}) {
            List<Object> l = new ArrayList<>();
            for (Object p : g.list(k)) { Row x = p instanceof Row ? (Row) p : Store.row("photo", p); l.add(Store.row("photo", x.s("photo"), "thumb", x.s("thumb").isEmpty() ? x.s("photo") : x.s("thumb"), "width", x.s("width").isEmpty() ? "0" : x.s("width"), "height", x.s("height").isEmpty() ? "0" : x.s("height"), "desc", x.s("desc"))); }
            o.put(k, l);
        }
        return o;
    }

    static Row trend(Req r, Row t, boolean full) {
        Store st = r.st; Row s = st.get("season", "season_id", t.s("season_id")), cb = st.get("cookbook", "cookbook_id", t.s("cookbook_id"));
        String uid = t.s("user_id");
        Row o = Store.row("trend_id", t.s("trend_id"), "title", t.s("title"), "lookbook_id", t.s("lookbook_id"), "cover", t.s("cover"),
                "season", s == null ? "" : s.s("name"), "season_en", s == null ? "" : s.s("name_en"), "content", t.s("content"), "user_id", uid,
                "user_name", name(r, uid), "uname", name(r, uid), "avatar", avatar(r, uid), "bg_color", t.s("bg_color"), "create_time", t.s("create_time"),
                "views", t.n("views"), "cookbook_name", cb == null ? "" : cb.s("cn"), "goods_num", Util.ids(t, "goods").size(),
                "followed", followed(r, "4", t.s("trend_id")), "fs", fs(r, "4", t.s("trend_id")), "video", t.s("video_url").isEmpty() ? "0" : "1",
                "view_lock", t.s("view_lock").isEmpty() ? "0" : t.s("view_lock"), "video_cover", t.s("video_cover"), "video_url", t.s("video_url"),
                "cookbook_id", t.s("cookbook_id"), "style_id", t.s("style_id"), "type", t.s("type"));
        if (t.s("bg_color").isEmpty()) o.remove("bg_color");
        if (full) {
            List<Object> ph = new ArrayList<>(), gs = new ArrayList<>(), rel = new ArrayList<>();
            for (String id : Util.ids(t, "photos")) { Row i = st.get("item", "id", id); if (i != null) ph.add(photo(r, i)); }
            for (String id : Util.ids(t, "goods")) { Row g = st.get("goods", "goods_id", id); if (g != null) gs.add(related(r, g)); }
            for (String id : Util.ids(t, "related")) { Row x = st.get("trend", "trend_id", id); if (x != null) rel.add(Store.row("trend_id", id, "trend_cover", x.s("cover"), "title", x.s("title"))); }
            o.put("photos", ph); o.put("goods", gs); o.put("trends_related", rel);
        }
        return o;
    }
    static Row strategy(Req r, Row s, boolean full) {
        Store st = r.st; Row th = st.get("theme", "theme_id", s.s("theme_id")); String ed = s.s("editor_uid");
        Row o = Store.row("strategy_id", s.s("strategy_id"), "title", s.s("title"), "cover", s.s("cover"), "user_name", name(r, ed), "avatar", avatar(r, ed),
                "bg_color", s.s("bg_color"), "editor_uid", ed, "theme_id", s.s("theme_id"), "theme_title", th == null ? "" : th.s("title"),
                "video", videoFlag(s), "views", s.n("views"), "goods_num", Util.ids(s, "goods").size(), "fs", fs(r, "6", s.s("strategy_id")),
                "followed", followed(r, "6", s.s("strategy_id")), "create_time", s.n("create_time") > 0 ? Util.date(s.n("create_time"), "yyyy-MM-dd") : "");
        if (s.s("bg_color").isEmpty()) o.remove("bg_color");
        if (full) {
            List<Object> ph = new ArrayList<>(), gs = new ArrayList<>();
            for (Object p : s.list("photos")) { Row x = (Row) p; ph.add(Store.row("strategy_id", s.s("strategy_id"), "source", x.s("source"), "width", x.s("width").isEmpty() ? "0" : x.s("width"),
                    "height", x.s("height").isEmpty() ? "0" : x.s("height"), "desc", x.s("desc"), "large_photo", x.s("photo"), "med_photo", x.s("photo"), "video", x.s("video"))); }
            for (String id : Util.ids(s, "goods")) { Row g = st.get("goods", "goods_id", id); if (g != null) gs.add(related(r, g)); }
            o.put("photos", ph); o.put("goods", gs);
        }
        return o;
    }
    /** A strategy's video flag ("1"/"0"): a video of its own or on one of its photos. */
    static String videoFlag(Row s) {
        boolean v = !s.s("video").isEmpty() && !s.is("video", "0");
        for (Object p : s.list("photos")) v |= p instanceof Row && !((Row) p).s("video").isEmpty();
        return v ? "1" : "0";
    }
    static Row cookbook(Req r, Row c) {
        List<Row> tr = r.st.all("trend", "cookbook_id", c.s("cookbook_id"));
        return Store.row("cookbook_id", c.s("cookbook_id"), "cn", c.s("cn"), "en", c.s("en"), "cover", c.s("cover"), "cnt", tr.size(),
                "newcnt", tr.stream().filter(t -> t.n("create_time") > Util.now() - 7 * 86400).count(), "lock", c.s("lock").isEmpty() ? "0" : c.s("lock"));
    }
    static Row simpleUser(Row u) { return Store.row("user_id", u.s("user_id"), "avatar", u.s("avatar"), "user_name", u.s("user_name")); }
}
