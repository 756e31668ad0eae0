// Backend replacement (stubs/server): shop goods, cart, orders, contacts, coupons and the designer (seller)
// back office (api.md §2.8, §2.9). Payment is not rebuilt: orders stay WAIT_PAY until cancelled.
package backend;

import backend.Store.Row;
import com.google.gson.*;
import java.math.BigDecimal;
import java.util.*;
import static backend.Util.fail;

final class Shop {
    static final List<String> OPEN = List.of("WAIT_SEND", "PART_SENDED");

    static void register(Map<String, Util.Action> m) {
        m.put("shop_top_category", r -> { List<Row> l = new ArrayList<>(); for (Row s : r.st.where("style", s -> s.s("pid").isEmpty() || s.is("pid", "0"))) if (!goodsIn(r, "category", s.s("style_id")).isEmpty()) l.add(Util.copy(s, "style_id", "name", "icon")); return l; });
        m.put("shop_recommend", Shop::recommend);
        m.put("recommend_goods_list", r -> { Row g = r.st.get("goods_rec", "rid", r.need("rid")); if (g == null) throw fail(1, "no such recommendation"); return related(r, Util.ids(g, "goods")); });
        m.put("shop_goods_brands", r -> { List<Row> l = new ArrayList<>(); for (Row b : Util.page(r.st.where("brand", b -> r.st.get("goods", "brand_id", b.s("brand_id")) != null), r.page(), 20)) l.add(Catalog.brand(b)); return l; });
        m.put("shop_goods_categories", r -> Looks.tree(r.st.t("style"), "0", true));
        m.put("shop_goods_list", Shop::goodsList);
        m.put("shop_rec_goods", Shop::recGoods);
        m.put("sale_goods", r -> Views.goods(r, goods(r, r.need("goods_id"))));
        m.put("sale_goods_store", Shop::goodsStore);
        m.put("sale_shopcart_add", Shop::cartAdd);
        m.put("sale_shopcart", Shop::cart);
        m.put("sale_shopcart_edit", Shop::cartEdit);
        m.put("sale_shopcart_remove", r -> { String me = r.uid(); int n = 0; for (String id : Util.ids(r.need("item_ids"))) n += r.st.remove("cart", "item_id", id, "user_id", me); return Store.row("removed", n); });
        m.put("sale_order", Shop::order);
        m.put("sale_order_list", r -> { List<Row> l = new ArrayList<>(); for (Row o : Util.sortDesc(r.st.all("order", "order_uid", r.uid()), "order_time")) l.add(view(r, o)); return l; });
        m.put("sale_order_info", r -> view(r, myOrder(r)));
        m.put("sale_order_pay", r -> { Row o = myOrder(r); if (!o.is("order_status", "WAIT_PAY")) throw fail(1, "order cannot be paid"); if (!r.p("pay_mode", "weixin").equals("weixin")) throw fail(1, "bad pay mode");
            return Account.prepay(r, "order", o.s("order_id"), Util.money(o.s("total_fee"))); });
        m.put("sale_order_cancel", Shop::cancel);
        m.put("sale_order_finished", r -> { Row o = myOrder(r); if (!o.is("order_status", "SENDED") && !o.is("order_status", "PART_SENDED")) throw fail(1, "order not shipped"); o.set("order_status", "FINISHED_OK", "utime", Util.nowS()); return view(r, o); });
        m.put("order_status", Shop::orderStatus);
        m.put("sale_express", Shop::express);
        m.put("sale_contact_list", r -> { List<Row> l = new ArrayList<>(); for (Row c : r.st.all("contact", "user_id", r.uid(), "type", r.p("type", "address"))) l.add(Util.copy(c, "contact_id", "type", "fullname", "mobile", "zipcode", "city", "address")); return l; });
        m.put("sale_contact_add", Shop::contactAdd);
        m.put("sale_contact_remove", r -> { if (r.st.remove("contact", "contact_id", r.need("contact_id"), "user_id", r.uid()) == 0) throw fail(1, "no such contact"); return new Row(); });
        m.put("coupon_list", Shop::coupons);
        m.put("coupon_exchange", Shop::exchange);
        m.put("designer_profile_edit", Shop::designerEdit);
        m.put("designer_photo_upload", Shop::designerPhoto);
        m.put("designer_order_alert", r -> { String me = r.uid(); return Store.row("order_waiting", r.st.where("order", o -> o.is("seller_uid", me) && OPEN.contains(o.s("order_status"))).size()); });
        m.put("designer_order_list", r -> { List<Row> l = new ArrayList<>(); for (Row o : Util.page(Util.sortDesc(r.st.all("order", "seller_uid", r.uid()), "order_time"), r.page(), 20)) l.add(view(r, o)); return l; });
        m.put("designer_order_detail", r -> view(r, sellerOrder(r)));
        m.put("designer_express_list", r -> { List<Row> l = new ArrayList<>(); for (Row c : r.st.t("courier")) l.add(Util.copy(c, "com_code", "com_name").set("express_id", "", "express_num", "")); return l; });
        m.put("designer_order_sendout", Shop::sendout);
        m.put("designer_withdraw_list", r -> { List<Row> l = new ArrayList<>(); for (Row w : Util.page(Util.sortDesc(r.st.all("withdraw", "user_id", r.uid()), "request_time"), r.page(), 20)) l.add(Util.copy(w, "bank", "money", "charge", "total", "status", "bank_record_no", "bank_with_last").set("request_time", Util.date(w.n("request_time"), "yyyy-MM-dd HH:mm:ss"),
                "dowith_time", w.n("dowith_time") > 0 ? Util.date(w.n("dowith_time"), "yyyy-MM-dd HH:mm:ss") : "")); return l; });
    }

    static Row goods(Req r, String id) { Row g = r.st.get("goods", "goods_id", id); if (g == null) throw fail(1, "no such goods"); return g; }
    static List<Row> related(Req r, List<String> ids) { List<Row> l = new ArrayList<>(); for (String id : ids) { Row g = r.st.get("goods", "goods_id", id); if (g != null) l.add(Views.related(r, g)); } return l; }
    static List<Row> goodsIn(Req r, String t, String id) {
        Set<String> sub = t.equals("category") ? Catalog.subtree(r.st, id) : Set.of();
        return r.st.where("goods", g -> t.equals("brand") ? g.is("brand_id", id) : sub.contains(g.s("style_id")));
    }
    static boolean preorder(Row g) { return g.is("sale_mode", "PREORDER"); }
    static Object recommend(Req r) {
        List<Row> out = new ArrayList<>();
        for (Row rec : r.st.t("goods_rec")) {
            List<Row> gs = new ArrayList<>(); for (String id : Util.ids(rec, "goods")) { Row g = r.st.get("goods", "goods_id", id); if (g != null) gs.add(Views.goods(r, g)); }
            Row o = Util.copy(rec, "rid", "title", "subtitle"); o.put("goods", gs); out.add(o);
        }
        return out;
    }
    static Object goodsList(Req r) {
        List<Row> l = goodsIn(r, r.p("t", "category"), r.need("id"));
        String order = r.p("order", "0");
        Comparator<Row> c = order.equals("1") ? Comparator.comparing(g -> Util.money(g.s("price"))) : order.equals("2") ? Comparator.comparing((Row g) -> Util.money(g.s("price"))).reversed() : Comparator.comparingLong((Row g) -> -g.n("goods_id"));
        l.sort(c);
        List<Row> out = new ArrayList<>(); for (Row g : Util.page(l, r.page(), 20)) out.add(Views.related(r, g)); return out;
    }
    static Object recGoods(Req r) {
        Row o = new Row(); List<Row> top = new ArrayList<>(), more = new ArrayList<>(), ss = new ArrayList<>(), th = new ArrayList<>();
        for (Row g : r.st.t("goods")) (g.s("top_order").isEmpty() ? more : top).add(Views.related(r, g));
        top.sort(Comparator.comparingLong(g -> g.n("top_order")));
        for (Row s : r.st.where("strategy", s -> !Util.ids(s, "goods").isEmpty())) ss.add(Views.strategy(r, s, false));
        for (Row t : r.st.t("theme")) th.add(Util.copy(t, "theme_id", "title", "cover"));
        o.put("top", top); o.put("more", more); o.put("strategy", ss); o.put("theme", th);
        return o;
    }
    static Object goodsStore(Req r) {
        Row g = goods(r, r.need("goods_id")); List<Row> sizes = new ArrayList<>();
        for (String s : Util.ids(g.s("size_set"))) if (preorder(g) || Views.stock(g, s) > 0) sizes.add(Store.row("size", s, "amount", Views.stock(g, s)));
        Row o = Store.row("goods_id", g.s("goods_id")); o.put("sizes", sizes); return o;
    }

    // ---- cart ---------------------------------------------------------------------------------------------------------
    static void checkStock(Row g, String size, long num) {
        if (num < 1) throw fail(1, "bad quantity");
        if (!g.s("size_set").isEmpty() && !Util.ids(g.s("size_set")).contains(size)) throw fail(1, "no such size");
        if (!preorder(g) && Views.stock(g, size) < num) throw fail(1, "out of stock");
    }
    static Object cartAdd(Req r) {
        String me = r.uid(); Row g = goods(r, r.need("goods_id")); String size = r.p("size"); long num = r.p("num").isEmpty() ? 1 : r.n("num");
        Row line = r.st.get("cart", "user_id", me, "goods_id", g.s("goods_id"), "size", size);
        checkStock(g, size, num + (line == null ? 0 : line.n("num")));
        if (line == null) line = r.st.add("cart", "item_id", Store.row("user_id", me, "goods_id", g.s("goods_id"), "size", size, "num", num, "ctime", Util.nowS()));
        else line.set("num", line.n("num") + num);
        return Store.row("item_id", line.s("item_id"), "cart_items", r.st.count("cart", "user_id", me));
    }
    static Object cart(Req r) {
        List<Row> out = new ArrayList<>();
        for (Row c : r.st.all("cart", "user_id", r.uid())) {
            Row g = r.st.get("goods", "goods_id", c.s("goods_id"));
            if (g == null) continue;
            Row v = Views.related(r, g);
            out.add(Util.copy(c, "item_id", "goods_id", "num", "size").set("name", g.s("name"), "price", v.s("price"), "vip_price", v.s("vip_price"), "flag", g.s("flag").isEmpty() ? "0" : g.s("flag"),
                    "sale_mode", g.s("sale_mode"), "amount", Views.stock(g, c.s("size")), "thumb", g.s("cover")));
        }
        return out;
    }
    static Object cartEdit(Req r) {
        Row c = r.st.get("cart", "item_id", r.need("item_id"), "user_id", r.uid());
        if (c == null) throw fail(1, "no such cart item");
        String size = r.p("size", c.s("size")); long num = r.p("num").isEmpty() ? c.n("num") : r.n("num");
        checkStock(goods(r, c.s("goods_id")), size, num);
        Row same = r.st.get("cart", "user_id", r.uid(), "goods_id", c.s("goods_id"), "size", size);
        if (same != null && same != c) { checkStock(goods(r, c.s("goods_id")), size, num + same.n("num")); same.set("num", same.n("num") + num); r.st.drop("cart", List.of(c)); return Util.copy(same, "item_id", "size", "num"); }
        c.set("size", size, "num", num);
        return Util.copy(c, "item_id", "size", "num");
    }

    // ---- orders -------------------------------------------------------------------------------------------------------
    static Object order(Req r) {
        Row me = r.me(); String uid = me.s("user_id"); boolean self = r.p("is_self").equals("1");
        List<Row> lines = new ArrayList<>();
        for (String id : Util.ids(r.need("item_ids"))) { Row c = r.st.get("cart", "item_id", id, "user_id", uid); if (c == null) throw fail(1, "no such cart item " + id); lines.add(c); }
        if (!self && (r.p("r_name").isEmpty() || r.p("r_address").isEmpty() || r.p("r_mobile").isEmpty())) throw fail(1, "receiver required");
        boolean vip = Views.vip(me);
        BigDecimal sum = BigDecimal.ZERO;
        for (Row c : lines) {
            Row g = goods(r, c.s("goods_id")); checkStock(g, c.s("size"), c.n("num"));
            sum = sum.add(Util.money(vip && !g.s("vip_price").isEmpty() ? g.s("vip_price") : g.s("price")).multiply(BigDecimal.valueOf(c.n("num"))));
        }
        BigDecimal fee = Util.money(r.p("express_fee", "0")), off = BigDecimal.ZERO;
        if (fee.signum() < 0) throw fail(1, "bad express fee");
        Row coupon = null;
        if (!r.p("coupon_id").isEmpty() && !r.p("coupon_id").equals("0")) {
            coupon = r.st.get("coupon", "coupon_id", r.p("coupon_id"), "user_id", uid);
            if (coupon == null) throw fail(20011, "no such coupon");
            if (coupon.n("e_time") > 0 && coupon.n("e_time") < Util.now()) throw fail(20012, "coupon expired");
            if (!coupon.s("order_id").isEmpty()) throw fail(20013, "coupon already used");
            if (sum.compareTo(Util.money(coupon.s("limit_min"))) < 0) throw fail(1, "order below the coupon's minimum");
            off = Util.money(coupon.s("coupon_value"));
        }
        BigDecimal total = sum.add(fee).subtract(off).max(BigDecimal.ZERO);
        Row first = goods(r, lines.get(0).s("goods_id"));
        Row o = r.st.add("order", "order_id", Store.row("order_uid", uid, "seller_uid", first.s("seller_uid"), "order_status", "WAIT_PAY", "order_time", Util.nowS(), "utime", Util.nowS(),
                "is_self", self ? "1" : "0", "message", r.p("message"), "receiver_name", r.p("r_name"), "receiver_address", r.p("r_address"), "receiver_mobile", r.p("r_mobile"),
                "contact_user", r.p("c_user"), "contact_mobile", r.p("c_mobile"), "goods_fee", Util.money(sum), "express_fee", Util.money(fee), "coupon_value", Util.money(off),
                "coupon_id", coupon == null ? "" : coupon.s("coupon_id"), "total_fee", Util.money(total), "pay_mode", "", "vip", vip ? "1" : "0"));
        o.set("order_no", Util.date(Util.now(), "yyyyMMdd") + String.format("%06d", o.n("order_id")));
        for (Row c : lines) {
            Row g = goods(r, c.s("goods_id"));
            r.st.add("order_item", "item_id", Store.row("order_id", o.s("order_id"), "goods_id", g.s("goods_id"), "name", g.s("name"), "size", c.s("size"), "num", c.s("num"),
                    "price", Util.money(Util.money(vip && !g.s("vip_price").isEmpty() ? g.s("vip_price") : g.s("price"))), "thumb", g.s("cover"), "saler_send_num", "0", "seller_uid", g.s("seller_uid")));
            if (!preorder(g)) ((Row) g.get("stock")).set(c.s("size"), Views.stock(g, c.s("size")) - c.n("num"));
        }
        if (coupon != null) coupon.set("order_id", o.s("order_id"));
        r.st.drop("cart", lines);
        return view(r, o);
    }
    static Row view(Req r, Row o) {
        Row v = Util.copy(o, "order_id", "order_no", "order_uid", "order_status", "order_time", "express_fee", "goods_fee", "total_fee", "coupon_value", "is_self", "pay_mode",
                "message", "receiver_name", "receiver_address", "receiver_mobile", "contact_user", "contact_mobile", "seller_uid", "reason");
        v.set("left_time", o.is("order_status", "WAIT_PAY") ? Math.max(0, o.n("order_time") + 1800 - Util.now()) : 0);
        List<Row> items = new ArrayList<>(), ex = new ArrayList<>();
        for (Row i : r.st.all("order_item", "order_id", o.s("order_id"))) items.add(Util.copy(i, "item_id", "goods_id", "name", "size", "num", "price", "thumb", "saler_send_num"));
        for (Row e : r.st.all("express", "order_id", o.s("order_id"))) ex.add(Util.copy(e, "express_id", "express_num", "com_code", "com_name"));
        v.put("items", items); v.put("express", ex);
        return v;
    }
    static Row myOrder(Req r) { Row o = r.st.get("order", "order_id", r.need("order_id"), "order_uid", r.uid()); if (o == null) throw fail(1, "no such order"); return o; }
    static Row sellerOrder(Req r) { Row o = r.st.get("order", "order_id", r.need("order_id"), "seller_uid", r.uid()); if (o == null) throw fail(1, "no such order"); return o; }
    static Object cancel(Req r) {
        Row o = myOrder(r);
        if (!o.is("order_status", "WAIT_PAY")) throw fail(1, "order cannot be cancelled");
        for (Row i : r.st.all("order_item", "order_id", o.s("order_id"))) {
            Row g = r.st.get("goods", "goods_id", i.s("goods_id"));
            if (g != null && !preorder(g) && g.get("stock") instanceof Row) ((Row) g.get("stock")).set(i.s("size"), Views.stock(g, i.s("size")) + i.n("num"));
        }
        for (Row c : r.st.all("coupon", "order_id", o.s("order_id"))) c.set("order_id", "");
        o.set("order_status", "FINISHED_CANCELED", "reason", r.p("reason"), "utime", Util.nowS());
        return view(r, o);
    }
    static Object orderStatus(Req r) {
        String me = r.uid(); Row seen = r.st.get("order_seen", "user_id", me);
        if (seen == null) seen = r.st.add("order_seen", null, Store.row("user_id", me, "u", "0", "d", "0"));
        if (r.p("action", "GET").equalsIgnoreCase("SET")) { seen.set(r.p("type", "u").equals("u") ? "u" : "d", Util.now()); return null; }
        long su = seen.n("u"), sd = seen.n("d");
        int uos = r.st.where("order", o -> o.is("order_uid", me) && o.is("order_status", "WAIT_PAY") && o.n("order_time") > su).size();
        int dos = r.st.where("order", o -> o.n("utime") > sd && ((o.is("seller_uid", me) && o.is("order_status", "WAIT_SEND")) || (o.is("order_uid", me) && (o.is("order_status", "SENDED") || o.is("order_status", "PART_SENDED"))))).size();
        return Store.row("uos", uos, "dos", dos);
    }
    static Object express(Req r) {
        String me = r.uid(); Row e = r.st.get("express", "express_id", r.need("express_id"));
        Row o = e == null ? null : r.st.get("order", "order_id", e.s("order_id"));
        if (o == null || !(o.is("order_uid", me) || o.is("seller_uid", me))) throw fail(1, "no such shipment");
        List<Row> ev = new ArrayList<>(); for (Object x : e.list("events")) ev.add(Util.copy((Row) x, "time", "context"));
        Collections.reverse(ev);
        Row v = Store.row("message", "ok", "com_name", e.s("com_name"), "express_num", e.s("express_num")); v.put("data", ev); return v;
    }
    static Object contactAdd(Req r) {
        String me = r.uid(); Row c;
        if (r.p("contact_id").isEmpty() || r.p("contact_id").equals("0")) c = r.st.add("contact", "contact_id", Store.row("user_id", me));
        else if ((c = r.st.get("contact", "contact_id", r.p("contact_id"), "user_id", me)) == null) throw fail(1, "no such contact");
        String type = r.p("type", "address");
        if (r.p("fullname").isEmpty() || r.p("mobile").isEmpty() || (type.equals("address") && r.p("address").isEmpty())) { if (c.s("fullname").isEmpty()) r.st.drop("contact", List.of(c)); throw fail(1, "name, mobile and address required"); }
        c.set("type", type, "fullname", r.p("fullname"), "mobile", r.p("mobile"), "zipcode", r.p("zipcode"), "city", r.p("city"), "address", r.p("address"));
        return Util.copy(c, "contact_id", "type", "fullname", "mobile", "zipcode", "city", "address");
    }
    static Row coupon(Row c) {
        // MyCouponActivity parses order_id, limit_min and e_days as ints (e_days < 0 = expired) and shows e_time as text.
        long left = c.n("e_time") > 0 ? Math.floorDiv(c.n("e_time") - Util.now(), 86400) : 0;
        return Util.copy(c, "coupon_id", "coupon_value").set("limit_min", c.n("limit_min"), "e_time", c.n("e_time") > 0 ? Util.date(c.n("e_time"), "yyyy-MM-dd") : "",
                "order_id", c.n("order_id"), "e_days", left);
    }
    static Object coupons(Req r) {
        String code = r.p("code"); List<Row> l = new ArrayList<>();
        for (Row c : r.st.all("coupon", "user_id", r.uid())) if (code.isEmpty() || c.s("code").equalsIgnoreCase(code)) l.add(coupon(c));
        return l;
    }
    static Object exchange(Req r) {
        String me = r.uid(), code = r.need("code");
        Row c = r.st.where("coupon", x -> x.s("code").equalsIgnoreCase(code)).stream().findFirst().orElse(null);
        if (c == null) throw fail(20011, "no such code");
        if (c.n("e_time") > 0 && c.n("e_time") < Util.now()) throw fail(20012, "code expired");
        if (!c.s("user_id").isEmpty() || !c.s("order_id").isEmpty()) throw fail(20013, "code already used");
        c.set("user_id", me, "claim_time", Util.nowS());
        return coupon(c);
    }

    // ---- designer back office -----------------------------------------------------------------------------------------
    static final String[] DESIGNER = {"name", "idcard_no", "mobile_phone", "wechat_id", "address", "address_detail", "principal", "license_no", "honor", "honor_desc", "deposit_bank", "bank_account"};
    static Object designerEdit(Req r) {
        Row u = r.me();
        if (r.p("name").isEmpty() || r.p("mobile_phone").isEmpty()) throw fail(1, "name and mobile required");
        Row d = r.st.get("designer", "user_id", u.s("user_id"));
        if (d == null) d = r.st.add("designer", null, Store.row("user_id", u.s("user_id"), "ctime", Util.nowS()));
        for (String k : DESIGNER) d.set(k, r.p(k));
        d.set("status", "waiting");
        u.set("cert_flag", "waiting");
        return Util.copy(d, DESIGNER).set("cert_flag", "waiting");
    }
    static Object designerPhoto(Req r) {
        String me = r.uid(), type = r.need("type").toUpperCase();
        if (!List.of("ID", "CERT", "LICENSE").contains(type)) throw fail(1, "bad type");
        String url = r.save("photo");
        if (url.isEmpty()) throw fail(1, "photo required");
        r.st.remove("designer_photo", "user_id", me, "type", type);
        r.st.add("designer_photo", null, Store.row("user_id", me, "type", type, "url", url, "ctime", Util.nowS()));
        return Store.row("type", type, "url", url);
    }
    static Object sendout(Req r) {
        Row o = sellerOrder(r);
        if (!o.is("order_status", "WAIT_SEND") && !o.is("order_status", "PART_SENDED")) throw fail(1, "order not waiting to ship");
        Row courier = r.st.get("courier", "com_code", r.need("com_code"));
        if (courier == null) throw fail(1, "no such courier");
        String num = r.need("express_num");
        JsonArray a; try { a = JsonParser.parseString(r.need("info")).getAsJsonArray(); } catch (Exception e) { throw fail(1, "bad info"); }
        Map<Row, Long> send = new LinkedHashMap<>();
        for (JsonElement e : a) {
            JsonObject x = e.getAsJsonObject();
            Row i = r.st.get("order_item", "item_id", x.get("item_id").getAsString(), "order_id", o.s("order_id"));
            long n = x.has("num") ? Store.num(x.get("num").getAsString()) : 0;
            if (i == null || n < 1 || i.n("saler_send_num") + send.getOrDefault(i, 0L) + n > i.n("num")) throw fail(1, "bad shipment line");
            send.merge(i, n, Long::sum);
        }
        if (send.isEmpty()) throw fail(1, "nothing to ship");
        send.forEach((i, n) -> i.set("saler_send_num", i.n("saler_send_num") + n));
        Row ev = Store.row("time", Util.date(Util.now(), "yyyy-MM-dd HH:mm:ss"), "context", "Shipped by " + courier.s("com_name") + ", waybill " + num);
        Row e = r.st.add("express", "express_id", Store.row("order_id", o.s("order_id"), "com_code", courier.s("com_code"), "com_name", courier.s("com_name"), "express_num", num, "ctime", Util.nowS()));
        e.put("events", new ArrayList<>(List.of(ev)));
        boolean all = r.st.all("order_item", "order_id", o.s("order_id")).stream().allMatch(i -> i.n("saler_send_num") >= i.n("num"));
        o.set("order_status", all ? "SENDED" : "PART_SENDED", "utime", Util.nowS());
        return view(r, o);
    }
}
