// Backend replacement (stubs/server): the site's HTML pages. Share and web pages name the stored item they show
// (lookbook/<id>.html, topic/detail/, topic/, trend/detail|cookbook|style/, category/, brand/, goods/, recs/, hunter/<type>/,
// hunter/guide/, promo/<uid>.html, invite.html?uid=); other pages (sale_qa.html, app/coupon.html, ...) are static.
package backend;

import backend.Store.Row;
import java.util.*;

final class Pages {
    /** Page prefix, table, id key, name field. topic/detail/ pages are the topics (TopicActivity); topic/ pages are the weekly subjects
     *  (LookbookListWeeklyActivity), else the topics (the WeChat share that both screens use). */
    static final String[][] ITEMS = {
            {"lookbook/", "lookbook", "lookbook_id", "title"}, {"topic/detail/", "topic", "topic_id", "title"}, {"topic/", "weekly", "weekly_id", "title"}, {"topic/", "topic", "topic_id", "title"},
            {"trend/detail/", "trend", "trend_id", "title"},
            {"trend/cookbook/", "cookbook", "cookbook_id", "cn"}, {"trend/style/", "style", "style_id", "name"}, {"category/", "style", "style_id", "name"},
            {"brand/", "brand", "brand_id", "name"}, {"goods/", "goods", "goods_id", "name"}, {"recs/", "goods_rec", "rid", "title"},
            {"hunter/theme/", "theme", "theme_id", "title"}, {"hunter/cookbook/", "cookbook", "cookbook_id", "cn"}, {"hunter/guide/", "strategy", "strategy_id", "title"},
            {"promo/", "user", "user_id", "user_name"}};
    static final Map<String, String[]> STATIC = Map.of(
            "app/coupon.html", new String[]{"Coupon rules", "One coupon per order. The goods total must reach the coupon's minimum; expired or used coupons do not apply. Codes are exchanged under My coupons."},
            "sale_qa.html", new String[]{"Shopping Q&A", "Orders wait 30 minutes for payment, then may be cancelled. The designer ships each order; track it under My orders."});

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1><p>" + esc(body) + "</p></body></html>";
    }

    /** The page at path, or null when it names an item that does not exist (or is not public). */
    static String html(Req r, String path) {
        String p = path.replaceFirst("^/+", "");
        for (String[] it : ITEMS) {
            if (!p.startsWith(it[0]) || !p.endsWith(".html")) continue;
            Row x = r.st.get(it[1], it[2], p.substring(it[0].length(), p.length() - 5));
            if (x == null && it[1].equals("weekly")) continue;
            if (x == null || (it[1].equals("lookbook") && !Looks.visible(r, x))) return null;
            return page(x.s(it[3]), it[1].equals("user") ? "Promo code " + Account.promo(r.st, x) : it[1].equals("lookbook") ? "by " + Views.name(r, x.s("uid")) : "");
        }
        if (p.equals("invite.html")) {
            Row u = r.st.get("user", "user_id", r.p("uid"));
            return u == null ? null : page(u.s("user_name") + " invites you", "Promo code " + Account.promo(r.st, u));
        }
        String[] s = STATIC.get(p);
        return s != null ? page(s[0], s[1]) : page(p, "");
    }
}
