// Backend replacement (stubs/server): user lookbooks and their items, timeline and weekly subjects, favourites,
// albums, private photo notes and comments (api.md §2.2 #21, §2.3, §2.4, §2.5), legacy topics (§2.12).
package backend;

import backend.Store.Row;
import com.google.gson.*;
import java.util.*;
import static backend.Util.fail;

final class Looks {
    static void register(Map<String, Util.Action> m) {
        m.put("user_lookbook", Looks::userLookbooks);
        m.put("lookbook_save", Looks::save);
        m.put("lookbook_delete", Looks::delete);
        m.put("lookbook_items", Looks::items);
        m.put("lookbook_info", r -> Views.lookbook(r, lookbook(r, r.need("lookbook_id"))));
        m.put("lookbook_photo_upload", Looks::photoUpload);
        m.put("video_save", Looks::videoSave);
        m.put("txt_save", Looks::txtSave);
        m.put("txt_del", r -> { Row i = ownItem(r, r.need("txt_id")); r.st.drop("item", List.of(i)); touch(r, i); return new Row(); });
        m.put("photo_delete", Looks::photoDelete);
        m.put("photo_add_desc", r -> { Row i = ownItem(r, r.need("photo_id")); i.set("pdesc", r.p("desc")); touch(r, i); return Views.item(r, i); });
        m.put("sort_save", Looks::sortSave);
        m.put("lookbook_photo_fw", Looks::forward);
        m.put("lookbook_list_simple", r -> { List<Row> l = new ArrayList<>(); for (Row lb : Util.sortDesc(r.st.all("lookbook", "uid", r.uid()), "uptime")) l.add(Store.row("lookbook_id", lb.s("lookbook_id"), "lookbook_title", lb.s("title"), "lookbook_lock", Views.locked(lb) ? "1" : "0")); return l; });
        m.put("goods_list", Looks::goodsList);
        m.put("goods_save", Looks::goodsSave);
        m.put("goods_del", r -> { Row g = r.st.get("photo_goods", "goods_id", r.need("goods_id")); if (g == null) throw fail(1, "no such goods"); ownItem(r, g.s("photo_id")); r.st.drop("photo_goods", List.of(g)); return new Row(); });
        m.put("timeline_lookbook_v3", Looks::timeline);
        m.put("timeline_lookbook_daily", Looks::daily);
        m.put("top", r -> { List<Row> l = new ArrayList<>(); for (Row t : r.st.t("top")) l.add(Util.copy(t, "top_id", "type", "obj_id", "url", "cover", "top_name")); return l; });
        m.put("weekly_categories", r -> { List<Row> l = new ArrayList<>(); for (Row t : r.st.t("weekly_category")) l.add(Util.copy(t, "name", "style_id", "live", "is_new")); return l; });
        m.put("weeklies", Looks::weeklies);
        m.put("lookbook_list_weekly", Looks::weeklyLookbooks);
        m.put("weekly_style", r -> tree(r.st.t("weekly_style"), "0", false));
        m.put("favorite", Looks::favorite);
        m.put("favorite_my_v2", Looks::favoriteMy);
        m.put("favorite_my", Looks::favoriteMy);
        m.put("favorite_info", r -> { String me = r.uid(); return Store.row("lookbook_count", r.st.count("favorite", "user_id", me, "kind", "lookbook"), "album_count", r.st.count("album", "user_id", me), "photo_count", r.st.count("favorite", "user_id", me, "kind", "photo")); });
        m.put("favorite_search", Looks::favoriteSearch);
        m.put("album_list", r -> { List<Row> l = new ArrayList<>(); for (Row a : r.st.all("album", "user_id", r.uid())) l.add(Util.copy(a, "album_id", "name")); return l; });
        m.put("album_edit", Looks::albumEdit);
        m.put("album_items", Looks::albumItems);
        m.put("album_item_edit", Looks::albumItemEdit);
        m.put("photo_note_get", r -> { Row n = r.st.get("note", "user_id", r.uid(), "photo_id", r.need("photo_id")); return note(r, n != null ? n : Store.row("nid", "0", "photo_id", r.p("photo_id"), "lookbook_id", r.p("lookbook_id"), "note", "")); });
        m.put("photo_note", Looks::noteSave);
        m.put("lookbook_notes", Looks::notes);
        m.put("comment_list", Looks::comments);
        m.put("comment_add", Looks::commentAdd);
        m.put("comment_del", Looks::commentDel);
        m.put("topic_list", r -> { List<Row> l = new ArrayList<>(); for (Row t : Util.page(Util.sortDesc(new ArrayList<>(r.st.t("topic")), "ctime"), r.page(), 20)) l.add(Util.copy(t, "topic_id", "title", "views", "cover").set("reply_count", r.st.count("topic_comment", "topic_id", t.s("topic_id")))); return l; });
        m.put("topic", Looks::topic);
        m.put("topic_comment_list", r -> topicComments(r, topic(r, r.need("topic_id")).s("topic_id"), r.n("last")));
        m.put("topic_comment", Looks::topicComment);
        m.put("topic_comment_like", Looks::topicLike);
        m.put("topic_comment_delete", r -> { Row c = tComment(r, r.need("comment_id")); if (!c.is("user_id", r.uid())) throw fail(3, "not your comment");
            List<Row> gone = r.st.where("topic_comment", x -> x == c || x.is("pcomment_id", c.s("comment_id"))); for (Row x : gone) r.st.remove("topic_like", "comment_id", x.s("comment_id")); r.st.drop("topic_comment", gone); return new Row(); });
        m.put("topic_comment_show", r -> { List<Row> l = new ArrayList<>(); for (Row c : r.st.all("topic_comment", "pcomment_id", tComment(r, r.need("comment_id")).s("comment_id"))) l.add(tView(r, c)); return l; });
        m.put("report", r -> { r.st.add("report", "id", Store.row("obj_type", r.need("obj_type"), "obj_id", r.need("obj_id"), "uid", r.p("uid", r.uidOpt()), "ctime", Util.nowS())); return new Row(); });
    }

    static Row lookbook(Req r, String id) { Row lb = r.st.get("lookbook", "lookbook_id", id); if (lb == null) throw fail(1, "no such lookbook"); return lb; }
    static Row own(Req r, String id) { Row lb = lookbook(r, id); if (!lb.is("uid", r.uid())) throw fail(3, "not your lookbook"); return lb; }
    static Row ownItem(Req r, String id) { Row i = r.st.get("item", "id", id); if (i == null) throw fail(1, "no such item"); own(r, i.s("lookbook_id")); return i; }
    static void touch(Req r, Row item) { Row lb = r.st.get("lookbook", "lookbook_id", item.s("lookbook_id")); if (lb != null) lb.set("uptime", Util.nowS()); }
    static long nextSort(Req r, String lb) { long m = 0; for (Row i : r.st.all("item", "lookbook_id", lb)) m = Math.max(m, i.n("sort")); return m + 1; }
    static List<Row> views(Req r, List<Row> lbs) { List<Row> l = new ArrayList<>(); for (Row lb : lbs) l.add(Views.lookbook(r, lb)); return l; }
    static boolean visible(Req r, Row lb) { return !Views.locked(lb) && !lb.is("status", "1"); }

    static Object userLookbooks(Req r) {
        String uid = r.p("uid", r.uidOpt());
        if (uid.isEmpty()) throw fail(10000, "login required");
        boolean self = uid.equals(r.uidOpt());
        // Others see locked lookbooks too, with view_pwd: UserHomeActivity checks the password itself.
        List<Row> l = views(r, Util.page(Util.sortDesc(r.st.where("lookbook", lb -> lb.is("uid", uid) && (self || !lb.is("status", "1"))), "uptime"), r.page(), 20));
        for (Row v : l) v.set("view_pwd", lookbook(r, v.s("lookbook_id")).s("view_pwd"));
        return l;
    }
    static Object save(Req r) {
        String id = r.p("lookbook_id"); Row lb;
        if (id.isEmpty() || id.equals("0")) {
            lb = r.st.add("lookbook", "lookbook_id", Store.row("uid", r.uid(), "title", r.need("title"), "article", r.p("article"), "view_pwd", r.p("view_pwd"),
                    "cover_id", "", "create_time", Util.nowS(), "uptime", Util.nowS(), "viewcnt", "0", "status", "0"));
        } else {
            lb = own(r, id);
            if (!r.p("title").isEmpty()) lb.set("title", r.p("title"));
            for (String k : new String[]{"view_pwd", "article"}) if (r.p.containsKey(k)) lb.set(k, r.p(k));
            if (!r.p("photo_id").isEmpty()) { Row i = r.st.get("item", "id", r.p("photo_id"), "lookbook_id", id); if (i == null) throw fail(1, "no such photo"); lb.set("cover_id", i.s("id")); }
            lb.set("uptime", Util.nowS());
        }
        return Views.lookbook(r, lb);
    }
    static Object delete(Req r) {
        Row lb = own(r, r.need("lookbook_id")); String id = lb.s("lookbook_id");
        for (Row i : r.st.all("item", "lookbook_id", id)) r.st.remove("photo_goods", "photo_id", i.s("id"));
        r.st.remove("item", "lookbook_id", id); r.st.remove("comment", "lookbook_id", id); r.st.remove("note", "lookbook_id", id);
        r.st.drop("lookbook", List.of(lb));
        return new Row();
    }
    static Object items(Req r) {
        Row lb = lookbook(r, r.need("lookbook_id"));
        boolean own = lb.is("uid", r.uidOpt());
        if (!own) lb.set("viewcnt", lb.n("viewcnt") + 1);
        List<Row> items = new ArrayList<>(); for (Row i : Views.items(r.st, lb.s("lookbook_id"))) items.add(Views.item(r, i));
        // Here the lookbook's video is its address (the first item video), "" without one; the list answers keep the flag.
        Row v = Views.lookbook(r, lb).set("video", items.stream().map(i -> i.s("video")).filter(s -> !s.isEmpty()).findFirst().orElse(""));
        Row o = new Row(); o.put("lookbook", v); o.put("item", items); return o;
    }
    static String local(Req r, String url) { return url.startsWith(r.base + "/media/") ? url.substring(r.base.length()) : url; }
    static String[] size(Req r, String url) { Store.Media m = url.startsWith("/media/") ? r.st.media.get(url.substring(7)) : null; return m == null ? new String[]{"0", "0"} : Util.size(m.bytes); }
    static Object photoUpload(Req r) {
        Row lb = own(r, r.need("lookbook_id"));
        String url = r.save("photo"); if (url.isEmpty()) url = local(r, r.p("photo"));
        if (url.isEmpty()) throw fail(1, "photo required");
        String[] wh = size(r, url);
        Row i = r.st.add("item", "id", Store.row("lookbook_id", lb.s("lookbook_id"), "type", "1", "photo", url, "thumb", url, "width", wh[0], "height", wh[1],
                "pdesc", r.p("pdesc"), "txt", "", "txt_type", "", "video", "", "link", "", "sort", nextSort(r, lb.s("lookbook_id")), "ctime", Util.nowS()));
        if (r.p("is_cover").equals("1") || lb.s("cover_id").isEmpty()) lb.set("cover_id", i.s("id"));
        lb.set("uptime", Util.nowS());
        return Views.item(r, i);
    }
    static Object videoSave(Req r) {
        Row lb = own(r, r.need("lookbook_id"));
        String video = r.save("video"); if (video.isEmpty()) video = local(r, r.p("video"));
        if (video.isEmpty()) throw fail(1, "video required");
        String photo = r.save("photo"); if (photo.isEmpty()) photo = local(r, r.p("photo"));
        String[] wh = size(r, photo);
        Row i = r.st.add("item", "id", Store.row("lookbook_id", lb.s("lookbook_id"), "type", "1", "photo", photo, "thumb", photo, "width", wh[0], "height", wh[1],
                "pdesc", r.p("pdesc"), "video", video, "txt", "", "txt_type", "", "link", "", "sort", nextSort(r, lb.s("lookbook_id")), "ctime", Util.nowS()));
        lb.set("uptime", Util.nowS());
        return Views.item(r, i);
    }
    static Object txtSave(Req r) {
        Row i;
        if (!r.p("txt_id").isEmpty()) {
            i = ownItem(r, r.p("txt_id"));
            if (!i.is("type", "-1")) throw fail(1, "not a text item");
            i.set("txt", r.p("txt"), "txt_type", r.p("type", i.s("txt_type")));
        } else {
            Row lb = own(r, r.need("lookbook_id"));
            i = r.st.add("item", "id", Store.row("lookbook_id", lb.s("lookbook_id"), "type", "-1", "photo", "", "txt", r.p("txt"), "txt_type", r.p("type", "1"),
                    "pdesc", "", "video", "", "link", "", "sort", nextSort(r, lb.s("lookbook_id")), "ctime", Util.nowS()));
        }
        touch(r, i);
        return Views.item(r, i);
    }
    static Object photoDelete(Req r) {
        Row i = ownItem(r, r.need("photo_id")); Row lb = lookbook(r, i.s("lookbook_id"));
        r.st.drop("item", List.of(i)); r.st.remove("photo_goods", "photo_id", i.s("id"));
        if (lb.is("cover_id", i.s("id"))) lb.set("cover_id", "");
        lb.set("uptime", Util.nowS());
        return new Row();
    }
    static Object sortSave(Req r) {
        Row lb = own(r, r.need("lookbook_id")); String id = lb.s("lookbook_id");
        JsonArray a; try { a = JsonParser.parseString(r.need("sort")).getAsJsonArray(); } catch (Exception e) { throw fail(1, "bad sort"); }
        int n = 0; Set<Row> seen = new HashSet<>();
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            Row i = r.st.get("item", "id", o.get("id").getAsString(), "lookbook_id", id);
            if (i == null) continue;
            i.set("sort", ++n); seen.add(i);
        }
        for (Row i : Views.items(r.st, id)) if (!seen.contains(i)) i.set("sort", ++n);
        lb.set("uptime", Util.nowS());
        return new Row();
    }
    static Object forward(Req r) {
        Row lb = own(r, r.need("lookbook_id"));
        Row src = r.st.get("item", "id", r.need("photo_id"));
        if (src == null || src.is("type", "-1")) throw fail(1, "no such photo");
        Row i = new Row(); i.putAll(src);
        i.remove("id");
        i.set("lookbook_id", lb.s("lookbook_id"), "pdesc", r.p.containsKey("pdesc") ? r.p("pdesc") : src.s("pdesc"), "from_id", src.s("id"), "sort", nextSort(r, lb.s("lookbook_id")), "ctime", Util.nowS());
        r.st.add("item", "id", i);
        if (lb.s("cover_id").isEmpty()) lb.set("cover_id", i.s("id"));
        lb.set("uptime", Util.nowS());
        return Store.row("id", i.s("id"), "photo", i.s("photo"), "width", i.s("width").isEmpty() ? "0" : i.s("width"), "height", i.s("height").isEmpty() ? "0" : i.s("height"));
    }
    static Object goodsList(Req r) {
        String pid = r.need("photo_id"); List<Row> l = new ArrayList<>();
        for (Row g : r.st.all("photo_goods", "photo_id", pid))
            l.add(Store.row("goods_id", g.s("goods_id"), "name", g.s("goods"), "type", "0", "brand", g.s("brand"), "store", g.s("store"), "goods_url", g.s("goods_url"),
                    "price", "", "vip_price", "", "cover", "", "followed", "0", "top_order", "", "rec_desc", "", "gdesc", ""));
        for (Row g : r.st.all("goods", "photo_id", pid)) l.add(Views.related(r, g));
        return l;
    }
    static Object goodsSave(Req r) {
        Row i = ownItem(r, r.need("photo_id"));
        Row g = r.p("goods_id").isEmpty() ? null : r.st.get("photo_goods", "goods_id", r.p("goods_id"), "photo_id", i.s("id"));
        if (!r.p("goods_id").isEmpty() && g == null) throw fail(1, "no such goods");
        if (g == null) g = r.st.add("photo_goods", "goods_id", Store.row("photo_id", i.s("id"), "uid", r.uid()));
        g.set("goods", r.need("goods"), "brand", r.p("brand"), "store", r.p("store"), "goods_url", r.p("goods_url"));
        touch(r, i);
        return Util.copy(g, "goods_id", "photo_id", "goods", "brand", "store", "goods_url");
    }

    // ---- timeline and weekly subjects ---------------------------------------------------------------------------------
    static Object timeline(Req r) {
        long last = r.n("lasttime");
        List<Row> l = Util.sortDesc(r.st.where("lookbook", lb -> visible(r, lb) && (last <= 0 || lb.n("create_time") < last) && Views.cover(r.st, lb) != null), "create_time");
        return views(r, Util.page(l, 1, 20));
    }
    static Object daily(Req r) {
        String d = r.need("date");
        return views(r, Util.sortDesc(r.st.where("lookbook", lb -> visible(r, lb) && (lb.is("daily", d) || Util.date(lb.n("create_time"), "yyyy-MM-dd").equals(d))), "create_time"));
    }
    static Object weeklies(Req r) {
        String sid = r.p("style_id", "0");
        List<Row> l = Util.sortDesc(r.st.where("weekly", w -> sid.equals("0") || w.is("style_id", sid)), "ctime"), out = new ArrayList<>();
        for (Row w : Util.page(l, r.page(), 20))
            out.add(Util.copy(w, "weekly_id", "title", "cover", "style_id").set("is_live", w.s("is_live").isEmpty() ? "0" : w.s("is_live"), "update", w.n("ctime") > Util.now() - 7 * 86400 ? "1" : "0"));
        return out;
    }
    static Object weeklyLookbooks(Req r) {
        Row w = r.st.get("weekly", "weekly_id", r.need("weekly_id"));
        if (w == null) throw fail(1, "no such subject");
        List<Row> l = new ArrayList<>();
        for (String id : Util.ids(w, "lookbooks")) { Row lb = r.st.get("lookbook", "lookbook_id", id); if (lb != null) l.add(Views.lookbook(r, lb)); }
        return l;
    }
    /** A parent/child tree of rows keyed by style_id/pid (Sub, SubjectStyle, Option). */
    static List<Row> tree(List<Row> all, String pid, boolean option) {
        List<Row> out = new ArrayList<>();
        for (Row s : all) if (s.s("pid").isEmpty() ? pid.equals("0") : s.is("pid", pid)) {
            Row o = new Row(); o.putAll(s);
            if (option) { o = Store.row("id", s.s("style_id"), "name", s.s("name")); }
            else if (o.s("pid").isEmpty()) o.set("pid", "0");
            o.put("subs", tree(all, s.s("style_id"), option));
            out.add(o);
        }
        return out;
    }

    // ---- favourites and albums ----------------------------------------------------------------------------------------
    static Object favorite(Req r) {
        String me = r.uid(); boolean on = !r.p("v", "1").equals("0");
        if (!r.p("photo_id").isEmpty()) {
            Row i = r.st.get("item", "id", r.p("photo_id"));
            if (i == null || i.is("type", "-1")) throw fail(1, "no such photo");
            Row f = r.st.get("favorite", "user_id", me, "kind", "photo", "photo_id", i.s("id"));
            if (!on && f != null) r.st.drop("favorite", List.of(f));
            if (on && f == null) {
                r.st.add("favorite", "id", Store.row("user_id", me, "kind", "photo", "photo_id", i.s("id"), "lookbook_id", i.s("lookbook_id"), "ctime", Util.nowS()));
                Row lb = r.st.get("lookbook", "lookbook_id", i.s("lookbook_id"));
                if (lb != null) Account.notify(r.st, lb.s("uid"), "4", 2, me, i.s("id"), lb.s("lookbook_id"), i.s("photo"));
            }
            return Store.row("fav", on ? "1" : "0", "fs", r.st.count("favorite", "kind", "photo", "photo_id", i.s("id")));
        }
        Row lb = lookbook(r, r.need("lookbook_id")); String album = r.p("album_id", "0");
        if (!album.equals("0") && r.st.get("album", "album_id", album, "user_id", me) == null) throw fail(1, "no such album");
        Row f = r.st.get("favorite", "user_id", me, "kind", "lookbook", "lookbook_id", lb.s("lookbook_id"));
        if (!on && f != null) r.st.drop("favorite", List.of(f));
        if (on && f == null) {
            r.st.add("favorite", "id", Store.row("user_id", me, "kind", "lookbook", "lookbook_id", lb.s("lookbook_id"), "album_id", album, "ctime", Util.nowS()));
            Account.notify(r.st, lb.s("uid"), "6", 2, me, lb.s("lookbook_id"), lb.s("lookbook_id"), "");
        } else if (on) f.set("album_id", album);
        return Store.row("fav", on ? "1" : "0", "fs", r.st.count("favorite", "kind", "lookbook", "lookbook_id", lb.s("lookbook_id")));
    }
    static Row lbRow(Req r, Row f) {
        Row lb = r.st.get("lookbook", "lookbook_id", f.s("lookbook_id")); Row v = lb == null ? null : Views.lookbook(r, lb);
        return Store.row("al_id", f.s("id"), "album_id", f.s("album_id"), "lookbook_id", f.s("lookbook_id"), "title", v == null ? "" : v.s("title"), "photo", v == null ? "" : v.s("cover"),
                "ncnt", r.st.count("note", "user_id", f.s("user_id"), "lookbook_id", f.s("lookbook_id")), "status", lb == null ? "1" : "0",
                "video", v == null ? "0" : v.s("video"), "vcnt", v == null ? "0" : v.s("vcnt"));
    }
    static Row photoRow(Req r, Row f) {
        Row i = r.st.get("item", "id", f.s("photo_id")); Row n = r.st.get("note", "user_id", f.s("user_id"), "photo_id", f.s("photo_id"));
        Row p = i == null ? Store.row("photo", "", "brand", "", "brand_en", "", "season", "", "pdesc", "") : Views.photo(r, i);
        return Store.row("photo_id", f.s("photo_id"), "lookbook_id", f.s("lookbook_id"), "photo", p.s("photo"), "brand", p.s("brand"), "brand_en", p.s("brand_en"),
                "season", p.s("season"), "pdesc", p.s("pdesc"), "note", n == null ? "" : n.s("note"), "photo_flag", i == null ? "1" : "0");
    }
    static Row albumRow(Req r, Row a) { return Store.row("album_id", a.s("album_id"), "name", a.s("name"), "lookbook_cnt", r.st.count("favorite", "user_id", a.s("user_id"), "kind", "lookbook", "album_id", a.s("album_id"))); }
    static Object favoriteMy(Req r) {
        String me = r.uid(); List<Row> out = new ArrayList<>();
        if (r.p("is_album").equals("1")) { for (Row a : Util.page(r.st.all("album", "user_id", me), r.page(), 20)) out.add(albumRow(r, a)); return out; }
        boolean photos = r.p("type").equals("2");
        for (Row f : Util.page(Util.sortDesc(r.st.all("favorite", "user_id", me, "kind", photos ? "photo" : "lookbook"), "ctime"), r.page(), 20))
            out.add(photos ? photoRow(r, f) : lbRow(r, f));
        return out;
    }
    static Object favoriteSearch(Req r) {
        String me = r.uid(), kw = r.need("keyword"); Store st = r.st; Row o = new Row();
        List<Row> lbs = new ArrayList<>(), albums = new ArrayList<>(), photos = new ArrayList<>(), trends = new ArrayList<>(), strategies = new ArrayList<>(), goods = new ArrayList<>();
        for (Row f : st.all("favorite", "user_id", me, "kind", "lookbook")) { Row x = lbRow(r, f); if (Util.has(x.s("title"), kw)) lbs.add(x); }
        for (Row a : st.all("album", "user_id", me)) if (Util.has(a.s("name"), kw)) albums.add(albumRow(r, a));
        for (Row f : st.all("favorite", "user_id", me, "kind", "photo")) { Row x = photoRow(r, f); if (Util.has(x.s("pdesc") + " " + x.s("note") + " " + x.s("brand") + " " + x.s("brand_en"), kw)) photos.add(x); }
        for (Row f : st.all("follow", "user_id", me)) {
            String id = f.s("obj_id");
            if (f.is("type", "4")) { Row t = st.get("trend", "trend_id", id); if (t != null && Util.has(t.s("title") + " " + t.s("content"), kw)) trends.add(Store.row("trend_id", id, "thumb", t.s("cover"), "content", t.s("content"), "title", t.s("title"), "video_cover", t.s("video_cover"), "view_lock", t.s("view_lock").isEmpty() ? "0" : t.s("view_lock"))); }
            if (f.is("type", "6")) { Row s = st.get("strategy", "strategy_id", id); if (s != null && Util.has(s.s("title"), kw)) strategies.add(Store.row("strategy_id", id, "thumb", s.s("cover"), "rec_words", s.s("title"))); }
            if (f.is("type", "5")) { Row g = st.get("goods", "goods_id", id); if (g != null && Util.has(g.s("name"), kw)) goods.add(Store.row("goods_id", id, "thumb", g.s("cover"), "name", g.s("name"), "price", Views.price(g), "vip_price", Views.related(r, g).s("vip_price"))); }
        }
        o.put("lookbooks", lbs); o.put("albums", albums); o.put("photos", photos); o.put("trends", trends); o.put("strategies", strategies); o.put("goods", goods);
        return o;
    }
    static Object albumEdit(Req r) {
        String me = r.uid(), name = r.need("name");
        if (!r.p("album_id").isEmpty()) {
            Row a = r.st.get("album", "album_id", r.p("album_id"), "user_id", me);
            if (a == null) throw fail(1, "no such album");
            a.set("name", name); return a.s("album_id");
        }
        return r.st.add("album", "album_id", Store.row("user_id", me, "name", name, "ctime", Util.nowS())).s("album_id");
    }
    static Object albumItems(Req r) {
        String me = r.uid(), aid = r.p("album_id", "0");
        Row a = aid.equals("0") ? Store.row("album_id", "0", "name", "", "user_id", me) : r.st.get("album", "album_id", aid, "user_id", me);
        if (a == null) throw fail(1, "no such album");
        List<Row> fl = Util.sortDesc(r.st.where("favorite", f -> f.is("user_id", me) && f.is("kind", "lookbook") && (f.s("album_id").isEmpty() ? "0" : f.s("album_id")).equals(aid)), "ctime");
        if (r.page() == 1) r.info = Store.row("name", a.s("name"), "lookbook_cnt", fl.size());
        List<Row> out = new ArrayList<>(); for (Row f : Util.page(fl, r.page(), 20)) out.add(lbRow(r, f));
        return out;
    }
    static Object albumItemEdit(Req r) {
        String me = r.uid(), action = r.need("action");
        List<Row> fl = new ArrayList<>();
        for (String id : Util.ids(r.need("ids"))) { Row f = r.st.get("favorite", "id", id, "user_id", me, "kind", "lookbook"); if (f != null) fl.add(f); }
        if (action.equals("delete")) r.st.drop("favorite", fl);
        else if (action.equals("move")) {
            String to = r.p("to_album_id", "0");
            if (!to.equals("0") && r.st.get("album", "album_id", to, "user_id", me) == null) throw fail(1, "no such album");
            for (Row f : fl) f.set("album_id", to);
        } else throw fail(1, "bad action");
        return Store.row("count", fl.size());
    }

    // ---- notes and comments -------------------------------------------------------------------------------------------
    static Row note(Req r, Row n) {
        Row i = r.st.get("item", "id", n.s("photo_id"));
        return Util.copy(n, "nid", "lookbook_id", "photo_id", "note").set("photo", i == null ? "" : i.s("photo"), "large_photo", i == null ? "" : i.s("photo"), "fullview", i == null ? "" : i.s("photo"));
    }
    static Object noteSave(Req r) {
        String me = r.uid(); Row i = r.st.get("item", "id", r.need("photo_id"));
        if (i == null) throw fail(1, "no such photo");
        Row n = r.st.get("note", "user_id", me, "photo_id", i.s("id"));
        if (r.p("note").isEmpty()) { if (n != null) r.st.drop("note", List.of(n)); return new Row(); }
        if (n == null) n = r.st.add("note", "nid", Store.row("user_id", me, "photo_id", i.s("id"), "lookbook_id", r.p("lookbook_id", i.s("lookbook_id")), "ctime", Util.nowS()));
        n.set("note", r.p("note"), "utime", Util.nowS());
        return note(r, n);
    }
    static Object notes(Req r) {
        Row lb = lookbook(r, r.need("lookbook_id"));
        r.info = Store.row("lookbook_title", lb.s("title"));
        List<Row> l = new ArrayList<>(); for (Row n : r.st.all("note", "user_id", r.uid(), "lookbook_id", lb.s("lookbook_id"))) l.add(note(r, n));
        return l;
    }
    static Object comments(Req r) {
        String lb = r.need("lookbook_id"), pid = r.p("photo_id");
        List<Row> l = r.st.where("comment", c -> c.is("lookbook_id", lb) && (pid.isEmpty() || c.is("photo_id", pid)));
        l.sort(Comparator.comparingLong(c -> c.n("ctime")));
        List<Row> out = new ArrayList<>();
        for (Row c : l) {
            Row i = r.st.get("item", "id", c.s("photo_id"));
            out.add(Util.copy(c, "comment_id", "uid", "content", "ctime", "photo_id", "reply_cid", "reply_uid").set("uname", Views.name(r, c.s("uid")), "avatar", Views.avatar(r, c.s("uid")),
                    "photo", i == null ? "" : i.s("photo"), "runame", Views.name(r, c.s("reply_uid"))));
        }
        return out;
    }
    static Object commentAdd(Req r) {
        String me = r.uid(), content = r.p("content");
        if (content.isBlank()) throw fail(20020, "empty comment");
        Row lb = lookbook(r, r.need("lookbook_id"));
        Row i = r.p("photo_id").isEmpty() ? null : r.st.get("item", "id", r.p("photo_id"), "lookbook_id", lb.s("lookbook_id"));
        if (!r.p("photo_id").isEmpty() && i == null) throw fail(1, "no such photo");
        Row c = r.st.add("comment", "comment_id", Store.row("lookbook_id", lb.s("lookbook_id"), "photo_id", r.p("photo_id"), "uid", me, "content", content,
                "reply_cid", r.p("reply_cid"), "reply_uid", r.p("reply_uid"), "ctime", Util.nowS()));
        Account.notify(r.st, lb.s("uid"), i == null ? "3" : "7", 3, me, i == null ? lb.s("lookbook_id") : i.s("id"), lb.s("lookbook_id"), i == null ? "" : i.s("photo"));
        if (!r.p("reply_uid").equals(lb.s("uid"))) Account.notify(r.st, r.p("reply_uid"), "8", 3, me, lb.s("lookbook_id"), lb.s("lookbook_id"), "");
        return Util.copy(c, "comment_id", "ctime");
    }
    // ---- topics (legacy discussion threads) ----------------------------------------------------------------------------
    static Row topic(Req r, String id) { Row t = r.st.get("topic", "topic_id", id); if (t == null) throw fail(1, "no such topic"); return t; }
    static Row tComment(Req r, String id) { Row c = r.st.get("topic_comment", "comment_id", id); if (c == null) throw fail(1, "no such comment"); return c; }
    static Row tView(Req r, Row c) {
        Row to = r.st.get("topic_comment", "comment_id", c.s("reply_comment_id"));
        return Util.copy(c, "comment_id", "pcomment_id", "comment", "user_id", "comment_time").set("reply_time", c.s("comment_time"), "user_name", Views.name(r, c.s("user_id")),
                "avatar", Views.avatar(r, c.s("user_id")), "liked", r.st.get("topic_like", "comment_id", c.s("comment_id"), "user_id", r.uidOpt()) != null ? "1" : "0",
                "like_count", r.st.count("topic_like", "comment_id", c.s("comment_id")), "reply_count", r.st.count("topic_comment", "pcomment_id", c.s("comment_id")),
                "reply_comment", to == null ? "" : to.s("comment"), "reply_user_name", to == null ? "" : Views.name(r, to.s("user_id")));
    }
    /** Top-level comments, newest first, 20 older than the comment_time cursor. */
    static List<Row> topicComments(Req r, String tid, long last) {
        List<Row> l = new ArrayList<>();
        for (Row c : Util.page(Util.sortDesc(r.st.where("topic_comment", c -> c.is("topic_id", tid) && c.s("pcomment_id").isEmpty() && (last <= 0 || c.n("comment_time") < last)), "comment_time"), 1, 20)) l.add(tView(r, c));
        return l;
    }
    static Object topic(Req r) {
        Row t = topic(r, r.need("topic_id")); String id = t.s("topic_id");
        t.set("views", t.n("views") + 1);
        Row o = new Row(), tp = Util.copy(t, "topic_id", "reward_title", "reward_price", "reward_desc", "cover", "views").set("topic_title", t.s("title"), "topic_text", t.s("text"),
                "comment_count", r.st.count("topic_comment", "topic_id", id), "replies", r.st.count("topic_comment", "topic_id", id));
        List<Row> rp = new ArrayList<>(), lbs = new ArrayList<>(), hot = topicComments(r, id, 0);
        for (String ph : Util.ids(t, "reward_photos")) rp.add(Store.row("photo", ph));
        tp.put("reward_photos", rp);
        for (String lid : Util.ids(t, "lookbooks")) {
            Row lb = r.st.get("lookbook", "lookbook_id", lid); if (lb == null || !visible(r, lb)) continue;
            List<Row> ph = new ArrayList<>(); for (Row i : Views.items(r.st, lid)) if (!i.is("type", "-1")) ph.add(Views.photo(r, i));
            Row x = Store.row("lookbook_id", lid, "lookbook_brief", lb.s("title")); x.put("photos", ph); lbs.add(x);
        }
        o.put("topic", tp); o.put("lookbooks", lbs); o.put("top_comments", new ArrayList<>(hot));
        hot.removeIf(c -> c.n("like_count") == 0); hot.sort((a, b) -> Long.compare(b.n("like_count"), a.n("like_count")));
        o.put("hot_comments", hot.subList(0, Math.min(3, hot.size())));
        return o;
    }
    static Object topicComment(Req r) {
        String me = r.uid(), text = r.p("comment");
        Row to = r.p("reply_comment_id").isEmpty() ? null : tComment(r, r.p("reply_comment_id"));
        // An answer to a reply (ComReplyActivity) names only that reply: its topic is the reply's.
        Row t = topic(r, to != null && r.p("topic_id").isEmpty() ? to.s("topic_id") : r.need("topic_id"));
        if (text.isBlank()) throw fail(20020, "empty comment");
        String parent = to != null ? (to.s("pcomment_id").isEmpty() ? to.s("comment_id") : to.s("pcomment_id")) : r.p("pcomment_id").matches("0*") ? "" : r.p("pcomment_id");
        if (!parent.isEmpty() && !tComment(r, parent).is("topic_id", t.s("topic_id"))) throw fail(1, "no such comment");
        Row c = r.st.add("topic_comment", "comment_id", Store.row("topic_id", t.s("topic_id"), "pcomment_id", parent, "reply_comment_id", to == null ? "" : to.s("comment_id"), "user_id", me, "comment", text, "comment_time", Util.nowS()));
        return tView(r, c);
    }
    static Object topicLike(Req r) {
        String me = r.uid(); Row c = tComment(r, r.need("comment_id")); boolean on = !r.p("v", "1").equals("0");
        Row l = r.st.get("topic_like", "comment_id", c.s("comment_id"), "user_id", me);
        if (!on && l != null) r.st.drop("topic_like", List.of(l));
        if (on && l == null) r.st.add("topic_like", null, Store.row("comment_id", c.s("comment_id"), "user_id", me, "ctime", Util.nowS()));
        return Store.row("liked", on ? "1" : "0", "like_count", r.st.count("topic_like", "comment_id", c.s("comment_id")));
    }
    static Object commentDel(Req r) {
        Row c = r.st.get("comment", "comment_id", r.need("comment_id"));
        if (c == null) throw fail(1, "no such comment");
        Row lb = r.st.get("lookbook", "lookbook_id", c.s("lookbook_id"));
        if (!c.is("uid", r.uid()) && (lb == null || !lb.is("uid", r.uid()))) throw fail(3, "not your comment");
        r.st.drop("comment", List.of(c));
        return new Row();
    }
}
