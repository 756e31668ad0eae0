// Backend replacement (stubs/server): the editorial catalog — trend cookbooks, trends, strategies/themes, brands,
// categories, photo retrieval and search (api.md §2.6, §2.7).
package backend;

import backend.Store.Row;
import java.util.*;
import static backend.Util.fail;

final class Catalog {
    static void register(Map<String, Util.Action> m) {
        m.put("trend_cookbook", Catalog::cookbooks);
        m.put("trend_list", Catalog::trendList);
        m.put("trend_info", r -> { Row t = trend(r, r.need("trend_id")); t.set("views", t.n("views") + 1); return Views.trend(r, t, true); });
        m.put("trend_type", Catalog::trendType);
        m.put("trend_all_list", Catalog::trendAll);
        m.put("strategy", r -> { Row s = r.st.get("strategy", "strategy_id", r.need("strategy_id")); if (s == null) throw fail(1, "no such strategy"); s.set("views", s.n("views") + 1); return Views.strategy(r, s, true); });
        m.put("strategy_list", r -> { String id = r.need("obj_id"), k = r.p("type").equals("theme") ? "theme_id" : "cookbook_id"; return strategies(r, r.st.all("strategy", k, id)); });
        m.put("strategy_guide_list", Catalog::guide);
        m.put("brand", r -> { List<Row> l = new ArrayList<>(); for (Row b : r.st.t("brand")) l.add(brand(b)); return l; });
        m.put("brand_info", Catalog::brandInfo);
        m.put("brand_other", r -> { Row b = brandRow(r, r.need("brand_id")); return other(r, b, 2, b.s("brand_id"), r.st.count("trend", "brand_id", b.s("brand_id"))); });
        m.put("category_other", r -> { Row s = style(r, r.need("style_id")); Set<String> sub = subtree(r.st, s.s("style_id")); return other(r, s, 1, s.s("style_id"), r.st.where("trend", t -> sub.contains(t.s("style_id"))).size()); });
        m.put("category", r -> { List<Row> l = Looks.tree(r.st.t("style"), "0", false); counts(r.st, l); return l; });
        m.put("retrieve", Catalog::retrieve);
        m.put("retrieve_all", Catalog::retrieveAll);
        m.put("allsearch", Catalog::search);
        m.put("explore", Catalog::explore);
        m.put("search", r -> r.p("type").equals("2") ? gated(r, photoSearch(r, r.p("keyword")), 20, 10) : Util.page(find(r, "2", r.need("keyword")), r.page(), 20));
        m.put("brand_store_list", r -> { List<Row> l = new ArrayList<>(); for (Row s : r.st.all("brand_store", "brand_id", r.need("brand_id"))) if (r.p("type").isEmpty() || s.is("sale_type", r.p("type"))) l.add(s); return l; });
        m.put("search_tags", r -> r.st.cfg("search_tags"));
        m.put("app_colors", r -> r.st.cfg("app_colors"));
    }

    static Row trend(Req r, String id) { Row t = r.st.get("trend", "trend_id", id); if (t == null) throw fail(1, "no such trend"); return t; }
    static Row style(Req r, String id) { Row s = r.st.get("style", "style_id", id); if (s == null) throw fail(1, "no such category"); return s; }
    static Row brandRow(Req r, String id) { Row b = r.st.get("brand", "brand_id", id); if (b == null) throw fail(1, "no such brand"); return b; }
    static String szpy(Row b) {
        if (!b.s("szpy").isEmpty()) return b.s("szpy");
        String n = b.s("name_en").isEmpty() ? b.s("name") : b.s("name_en");
        char c = n.isEmpty() ? '#' : Character.toUpperCase(n.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
    static Row brand(Row b) { return Views.brand(b).set("szpy", szpy(b)); }
    static Set<String> subtree(Store st, String id) {
        Set<String> s = new LinkedHashSet<>(List.of(id)); int n;
        do { n = s.size(); for (Row x : st.t("style")) if (s.contains(x.s("pid"))) s.add(x.s("style_id")); } while (s.size() > n);
        return s;
    }
    static void counts(Store st, List<Row> tree) {
        for (Row s : tree) { Set<String> sub = subtree(st, s.s("style_id")); s.set("pcnt", st.where("item", i -> sub.contains(i.s("fs"))).size()); @SuppressWarnings("unchecked") List<Row> c = (List<Row>) s.get("subs"); counts(st, c); }
    }
    static List<Row> trends(Req r, List<Row> l) { List<Row> o = new ArrayList<>(); for (Row t : l) o.add(Views.trend(r, t, false)); return o; }
    static List<Row> strategies(Req r, List<Row> l) { List<Row> o = new ArrayList<>(); for (Row s : l) o.add(Views.strategy(r, s, false)); return o; }

    static Object cookbooks(Req r) {
        String kw = r.p("keyword"); List<Row> all = new ArrayList<>();
        for (Row c : r.st.t("cookbook")) if (kw.isEmpty() || Util.has(c.s("cn") + " " + c.s("en"), kw)) all.add(Views.cookbook(r, c));
        all = Util.page(all, r.page(), 20);
        // mix=1 (sent with page 1 only): the themes lead the first page, ahead of its 20 cookbooks.
        List<Row> mixed = new ArrayList<>();
        if (r.p("mix").equals("1"))
            for (Row t : r.st.t("theme")) if (kw.isEmpty() || Util.has(t.s("title"), kw)) {
                List<Row> ss = r.st.all("strategy", "theme_id", t.s("theme_id"));
                mixed.add(Store.row("cookbook_id", "", "cn", t.s("title"), "en", t.s("title_en"), "cover", t.s("cover"), "cnt", ss.size(),
                        "newcnt", ss.stream().filter(s -> s.n("create_time") > Util.now() - 7 * 86400).count(), "lock", "0", "theme_id", t.s("theme_id")));
            }
        if (r.p("info").equals("1") && r.page() == 1) {
            TreeSet<String> years = new TreeSet<>(Comparator.reverseOrder());
            for (Row s : r.st.t("season")) if (!s.s("year").isEmpty()) years.add(s.s("year"));
            r.info = new Row(); r.info.put("years", new ArrayList<>(years));
        }
        mixed.addAll(all);
        return mixed;
    }
    static Object trendList(Req r) {
        String cb = r.p("cookbook_id"), sid = r.p("style_id"), bid = r.p("brand_id");
        Set<String> sub = sid.isEmpty() ? Set.of() : subtree(r.st, sid);
        List<Row> l = Util.sortDesc(r.st.where("trend", t -> (cb.isEmpty() || t.is("cookbook_id", cb)) && (sid.isEmpty() || sub.contains(t.s("style_id"))) && (bid.isEmpty() || t.is("brand_id", bid))), "create_time");
        if (r.page() == 1) {
            int type = cb.isEmpty() ? 1 : 7; String id = cb.isEmpty() ? sid : cb;
            r.info = Store.row("strategy_cnt", cb.isEmpty() ? 0 : r.st.count("strategy", "cookbook_id", cb), "fs", Views.fs(r, type, id), "followed", Views.followed(r, type, id));
        }
        return trends(r, Util.page(l, r.page(), 20));
    }
    static Object trendType(Req r) {
        String year = r.need("year"); List<Row> seasons = r.st.all("season", "year", year);
        Set<String> sids = new HashSet<>(); List<Row> si = new ArrayList<>();
        for (Row s : seasons) { sids.add(s.s("season_id")); si.add(Util.copy(s, "season_id", "name")); }
        List<Row> out = new ArrayList<>();
        for (Row t : r.st.t("trend_type"))
            out.add(Store.row("type", t.s("type"), "name", t.s("name"), "count", r.st.where("trend", x -> x.is("type", t.s("type")) && sids.contains(x.s("season_id"))).size()));
        r.info = new Row(); r.info.put("season", si);
        return out;
    }
    static Object trendAll(Req r) {
        String type = r.p("type"); List<String> seasons = Util.ids(r.p("season_id"));
        return trends(r, Util.page(Util.sortDesc(r.st.where("trend", t -> (type.isEmpty() || t.is("type", type)) && (seasons.isEmpty() || seasons.contains(t.s("season_id")))), "create_time"), r.page(), 20));
    }
    static Object guide(Req r) {
        Row th = r.st.get("theme", "theme_id", r.need("theme_id"));
        if (th == null) throw fail(1, "no such theme");
        if (r.page() == 1) r.info = Store.row("title", th.s("title"), "cover", th.s("cover"), "fs", Views.fs(r, 8, th.s("theme_id")), "followed", Views.followed(r, 8, th.s("theme_id")));
        return strategies(r, Util.page(Util.sortDesc(r.st.all("strategy", "theme_id", th.s("theme_id")), "create_time"), r.page(), 20));
    }
    static Object brandInfo(Req r) {
        Row b = brandRow(r, r.need("brand_id"));
        Row o = brand(b); o.putAll(Util.copy(b, "p1", "p2", "p3", "p4", "color"));
        List<Row> ref = new ArrayList<>();
        for (Row t : r.st.all("trend", "brand_id", b.s("brand_id"))) ref.add(trendItem(r, t));
        for (Row s : r.st.all("strategy", "brand_id", b.s("brand_id"))) ref.add(strategyItem(r, s));
        o.put("ref", ref);
        o.put("brand", Store.row("id", b.s("brand_id"), "name", b.s("name"), "subtitle", b.s("name_en"), "story", b.s("story"), "logoUrl", b.s("logo"))); // the old brand screen's shape
        return o;
    }
    static Row other(Req r, Row x, int type, String id, int trendCount) {
        return Store.row("followed", Views.followed(r, type, id), "trend_count", trendCount, "name", x.s("name"), "name_en", x.s("name_en"), "logo", x.s("logo"),
                "status", x.s("status").isEmpty() ? "0" : x.s("status"), "district", x.s("district"), "city", x.s("city"), "thumb_i", x.s("logo"), "fs", Views.fs(r, type, id));
    }

    // ---- photo retrieval ----------------------------------------------------------------------------------------------
    static List<Row> photos(Req r, String act, String id) {
        Set<String> sub = act.equals("category") ? subtree(r.st, id) : Set.of();
        List<Row> l = r.st.where("item", i -> !i.is("type", "-1") && (act.equals("brand") ? i.is("brand_id", id) : sub.contains(i.s("fs"))) && publicItem(r, i));
        return Util.sortDesc(l, "id");
    }
    static boolean publicItem(Req r, Row i) { Row lb = r.st.get("lookbook", "lookbook_id", i.s("lookbook_id")); return lb != null && Looks.visible(r, lb); }
    static Object retrieve(Req r) {
        String act = r.p("act", "brand"), id = r.need("act_id"); boolean byStyle = r.p("group_id").equals("2");
        Map<String, List<Row>> groups = new LinkedHashMap<>();
        for (Row i : photos(r, act, id)) groups.computeIfAbsent(i.s(byStyle ? "fs" : "season_id"), k -> new ArrayList<>()).add(i);
        List<Row> out = new ArrayList<>();
        for (Map.Entry<String, List<Row>> g : groups.entrySet()) {
            Row s = byStyle ? r.st.get("style", "style_id", g.getKey()) : r.st.get("season", "season_id", g.getKey());
            Row o = Store.row("season_id", g.getKey(), "name", s == null ? "" : s.s("name"), "name_en", s == null ? "" : s.s("name_en"), "count", g.getValue().size());
            List<Row> ph = new ArrayList<>(); for (Row i : g.getValue().subList(0, Math.min(9, g.getValue().size()))) ph.add(Views.photo(r, i));
            o.put("photos", ph); out.add(o);
        }
        return out;
    }
    /** Non-VIP users get only the first page of a search (10 photos) or retrieval (its page of 100, which BCAllActivity cuts to 10). */
    static List<Row> gated(Req r, List<Row> items, int vipPage, int firstPage) {
        List<Row> l = Views.vip(r.meOpt()) ? Util.page(items, r.page(), vipPage) : r.page() == 1 ? Util.page(items, 1, firstPage) : new ArrayList<>();
        List<Row> o = new ArrayList<>(); for (Row i : l) o.add(Views.photo(r, i)); return o;
    }
    static Object retrieveAll(Req r) {
        String season = r.p("season_id"), detail = r.p("detail"), st = r.p("style_type"); boolean byStyle = r.p("group_id").equals("2");
        List<Row> l = photos(r, r.p("act", "brand"), r.need("act_id"));
        l.removeIf(i -> (!season.isEmpty() && !season.equals("0") && !i.is(byStyle ? "fs" : "season_id", season)) || (!detail.isEmpty() && !(i.s("detail").isEmpty() ? "0" : i.s("detail")).equals(detail))
                || (!st.isEmpty() && !st.equals("0") && !i.is("style_type", st)));
        return gated(r, l, 100, 100);
    }

    // ---- search -------------------------------------------------------------------------------------------------------
    static Row trendItem(Req r, Row t) {
        Row v = Views.trend(r, t, false);
        return Util.copy(v, "trend_id", "title", "cover", "content", "video", "video_cover", "view_lock", "season", "cookbook_id", "style_id").set("obj_type", "trend");
    }
    static Row strategyItem(Req r, Row s) { return Store.row("strategy_id", s.s("strategy_id"), "title", s.s("title"), "cover", s.s("cover"), "view_lock", "0", "video", Views.videoFlag(s)); }
    static Row lookbookItem(Req r, Row lb) {
        Row v = Views.lookbook(r, lb);
        return Store.row("lookbook_id", v.s("lookbook_id"), "title", v.s("title"), "lb_title", v.s("title"), "cover", v.s("cover"), "photo", v.s("cover"), "user_id", v.s("uid"),
                "user_name", v.s("uname"), "avatar", v.s("uavatar"), "vcnt", v.s("vcnt"), "video", v.s("video"), "fav", v.s("fav"));
    }
    static Row brandItem(Req r, Row b) { return brand(b).set("county", b.s("district"), "city", b.s("city"), "photo", b.s("logo"), "cover", b.s("logo"), "fs", Views.fs(r, 2, b.s("brand_id"))); }
    static Row userItem(Req r, Row u) { return Store.row("user_id", u.s("user_id"), "user_name", u.s("user_name"), "avatar", u.s("avatar"), "cert_flag", u.s("cert_flag")); }
    static Row cookbookItem(Req r, Row c) { Row v = Views.cookbook(r, c); return Store.row("cookbook_id", v.s("cookbook_id"), "name", v.s("cn"), "name_en", v.s("en"), "cn", v.s("cn"), "en", v.s("en"), "cover", v.s("cover"), "lock", v.s("lock"), "view_lock", v.s("lock")); }
    static Row styleItem(Req r, Row s) { return Store.row("style_id", s.s("style_id"), "name", s.s("name"), "name_en", s.s("name_en"), "style", s.s("name"), "szpy", s.s("szpy"), "fs", Views.fs(r, 1, s.s("style_id"))); }
    static Row weeklyItem(Req r, Row w) {
        Row c = r.st.get("weekly_category", "style_id", w.s("style_id"));
        return Store.row("weekly_id", w.s("weekly_id"), "weekly_title", w.s("title"), "title", w.s("title"), "cover", w.s("cover"), "style_id", w.s("style_id"), "style", c == null ? "" : c.s("name"));
    }
    static Row goodsItem(Req r, Row g) { Row v = Views.related(r, g); return Store.row("goods_id", v.s("goods_id"), "goods", v.s("name"), "name", v.s("name"), "price", v.s("price"), "vip_price", v.s("vip_price"), "cover", v.s("cover"), "brand", v.s("brand")); }

    static List<Row> find(Req r, String type, String kw) {
        Store st = r.st; List<Row> out = new ArrayList<>();
        switch (type) {
            case "2": for (Row lb : Util.sortDesc(st.where("lookbook", lb -> Looks.visible(r, lb) && Util.has(lb.s("title") + " " + lb.s("article"), kw)), "create_time")) out.add(lookbookItem(r, lb)); break;
            case "3": for (Row t : Util.sortDesc(st.where("trend", t -> Util.has(t.s("title") + " " + t.s("content"), kw)), "create_time")) out.add(trendItem(r, t)); break;
            case "4": for (Row b : st.where("brand", b -> Util.has(b.s("name") + " " + b.s("name_en"), kw))) out.add(brandItem(r, b)); break;
            case "5": for (Row u : st.where("user", u -> Util.has(u.s("user_name"), kw))) out.add(userItem(r, u)); break;
            case "6": for (Row c : st.where("cookbook", c -> Util.has(c.s("cn") + " " + c.s("en"), kw))) out.add(cookbookItem(r, c)); break;
            case "7": for (Row s : st.where("style", s -> Util.has(s.s("name") + " " + s.s("name_en"), kw))) out.add(styleItem(r, s)); break;
            case "8": for (Row w : st.where("weekly", w -> Util.has(w.s("title"), kw))) out.add(weeklyItem(r, w)); break;
            case "9": for (Row g : st.where("goods", g -> Util.has(g.s("name") + " " + g.s("gdesc"), kw))) out.add(goodsItem(r, g)); break;
            case "11": for (Row s : Util.sortDesc(st.where("strategy", s -> Util.has(s.s("title"), kw)), "create_time")) out.add(strategyItem(r, s)); break;
            default: throw fail(1, "bad type");
        }
        return out;
    }
    static List<Row> photoSearch(Req r, String keyword) {
        boolean hex = keyword.matches("#\\p{XDigit}{6}"); // a colour chip sent as the keyword (Search_lookbook_photo_Activity) searches that colour
        String kw = hex ? "" : keyword, color = colorName(r, hex ? keyword : r.p("color")), filter = r.p("filter");
        Set<String> styles = new HashSet<>(); // a category filter names a category: its photos and those of its sub-categories
        for (Row s : r.st.t("style")) if (!filter.isEmpty() && s.s("name").equalsIgnoreCase(filter)) styles.addAll(subtree(r.st, s.s("style_id")));
        return Util.sortDesc(r.st.where("item", i -> {
            if (i.is("type", "-1") || !publicItem(r, i)) return false;
            Row b = r.st.get("brand", "brand_id", i.s("brand_id")), s = r.st.get("style", "style_id", i.s("fs")), se = r.st.get("season", "season_id", i.s("season_id"));
            // the text a keyword matches, with the brand's country (the area tag) and the photo's detail name (the detail tag)
            String text = i.s("pdesc") + " " + (b == null ? "" : b.s("name") + " " + b.s("name_en") + " " + b.s("district")) + " " + (s == null ? "" : s.s("name")) + " " + (se == null ? "" : se.s("name")) + " " + i.s("tags") + " " + i.s("detail_name");
            return (kw.isEmpty() || Util.has(text, kw)) && (color.isEmpty() || Util.ids(i.s("color")).contains(color)) && (filter.isEmpty() || styles.contains(i.s("fs")) || Util.has(i.s("tags") + " " + i.s("detail_name"), filter));
        }), "id");
    }
    /** A "#rrggbb" colour (the app's colour chips) names its app_colors entry; the photos store colour names. */
    static String colorName(Req r, String c) {
        Object m = r.st.cfg("app_colors").get("colors");
        if (m instanceof Row) for (Map.Entry<String, Object> e : ((Row) m).entrySet()) if (e.getValue().toString().equalsIgnoreCase(c)) return e.getKey();
        return c;
    }
    static Object search(Req r) {
        String type = r.p("type", "1"), kw = r.p("keyword");
        // Photo search: non-VIP users get the first page only; the app shows 10 of it with the unlock prompt.
        if (type.equals("1")) { List<Row> o = new ArrayList<>(); for (Row i : Views.vip(r.meOpt()) || r.page() == 1 ? Util.page(photoSearch(r, kw), r.page(), 20) : new ArrayList<Row>()) o.add(Views.photo(r, i)); return o; }
        if (kw.isEmpty()) throw fail(1, "keyword required");
        return Util.page(find(r, type, kw), r.page(), 20);
    }
    static Object explore(Req r) {
        String kw = r.need("keyword"); Row o = new Row();
        String[][] sec = {{"trend", "3"}, {"cookbook", "6"}, {"brand", "4"}, {"style", "7"}, {"lookbook", "2"}, {"subject", "8"}};
        for (String[] s : sec) { List<Row> l = find(r, s[1], kw); o.put(s[0], l.subList(0, Math.min(3, l.size()))); }
        List<Row> ph = new ArrayList<>(); for (Row i : photoSearch(r, kw)) { if (ph.size() == 3) break; ph.add(Views.photo(r, i)); }
        o.put("photo", ph);
        return o;
    }
}
