/*
 * Builds absolute backend URLs from one base string, which is read from a system property on every
 * call and falls back to a fixed host. Action names held in the constants go through buildV5Url to
 * form a query-string endpoint, while page, image and share paths go through buildUrl. The many
 * differently named helpers are thin aliases that funnel into these two builders, so each one
 * follows the base in effect at the moment it is called.
 */
package app.common;

/**
 * URLs of the app's backend. The base is the system property "cysavik.base" (default the app's
 * own host). Actions are v5 scripts (BASE/v5/?a=action), pages and images sit under the base.
 */
public class ApiUrls {
    // Action names of the v5 API.
    public static final String shopTopCategoryKey = "shop_top_category";
    /**
     * Each value is meant to be passed as the action to buildV5Url, giving for example
     * BASE/v5/?a=shop_recommend.
     */
    public static final String shopRecommendKey = "shop_recommend";
    public static final String designerOrderAlertKey = "designer_order_alert";
    public static final String orderStatusKey = "order_status";
    public static final String appConfigKey = "app_config";
    public static final String weeklyCategories = "weekly_categories";
    public static final String trendType = "trend_type";
    public static final String trendAllList = "trend_all_list";
    public static final String explore = "explore";
    public static final String strategyGuideList = "strategy_guide_list";
    public static final String shopGoodsBrandsKey = "shop_goods_brands";
    public static final String shopGoodsCategoriesKey = "shop_goods_categories";
    public static final String designerOrderDetail = "designer_order_detail";
    public static final String designerExpressList = "designer_express_list";
    public static final String designerOrderSendout = "designer_order_sendout";
    public static final String designerWithdrawListKey = "designer_withdraw_list";
    public static final String designerProfileEdit = "designer_profile_edit";
    public static final String designerPhotoUpload = "designer_photo_upload";
    public static final String userGroupInfo = "user_group_info";
    public static final String USER_SMSCODE = "user_smscode";
    public static final String saleOrderFinished = "sale_order_finished";
    public static final String recommendGoodsList = "recommend_goods_list";
    public static final String userQrcode = "user_qrcode";
    public static final String userDownload = "user_download";

    // Third-party OAuth endpoints; the callers append the query.
    public static final String weixinAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?";
    public static final String weixinAuthUrl = "https://api.weixin.qq.com/sns/auth?";
    public static final String weixinRefreshTokenUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";
    public static final String weixinUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo?";
    /**
     * Unlike the Weixin entries this one ends without a question mark, so the separator must be
     * added along with the query.
     */
    public static final String weiboUserShowUrl = "https://api.weibo.com/2/users/show.json";

    /**
     * Evaluated once when the class loads, so it keeps whatever base the property held at that
     * moment; later changes to the property do not reach it.
     */
    public static final String iconUrl = imageUrl("icon.png");

    /**
     * Read on every URL build rather than cached. Callers add their own slash after it, so a
     * property value ending in a slash would yield a double slash in every URL.
     */
    static String base() {
        return System.getProperty("cysavik.base", "https://www.app.example");
    }

    /**
     * The action is appended without encoding, so it should be a plain name like the constants
     * above; upload, share, feedback and app_status are also passed in as literals.
     */
    public static String buildV5Url(String action) {
        return base() + "/v5/?a=" + action;
    }

    /**
     * forAction, getUrl, apiUrl and buildApiUrl each return exactly buildV5Url(action) and can be
     * used interchangeably.
     */
    public static String forAction(String action) {
        return buildV5Url(action);
    }

    public static String getUrl(String action) {
        return buildV5Url(action);
    }

    public static String apiUrl(String action) {
        return buildV5Url(action);
    }

    public static String buildApiUrl(String action) {
        return buildV5Url(action);
    }

    public static String buildUploadUrl() {
        return buildV5Url("upload");
    }

    /**
     * Joins base and path with a single slash, so path should not itself start with a slash.
     */
    public static String buildUrl(String path) {
        return base() + "/" + path;
    }

    public static String forPath(String path) {
        return buildUrl(path);
    }

    public static String imageUrl(String name) {
        return buildUrl("img/" + name);
    }

    /**
     * Share pages follow BASE/type/id.html, and type may contain slashes; for example
     * buildTrendDetailUrl("42") yields BASE/trend/detail/42.html.
     */
    public static String getShareUrl(String id, String type) {
        return buildUrl(type + "/" + id + ".html");
    }

    public static String buildLookbookUrl(String id) {
        return getShareUrl(id, "lookbook");
    }

    public static String buildTopicUrl(String id) {
        return getShareUrl(id, "topic");
    }

    /** A topic's own page (TopicActivity); buildTopicUrl's topic/ pages are the weekly subjects. */
    public static String topicUrl(String id) {
        return getShareUrl(id, "topic/detail");
    }

    public static String buildTrendDetailUrl(String id) {
        return getShareUrl(id, "trend/detail");
    }

    public static String buildTrendCookbookUrl(String id) {
        return getShareUrl(id, "trend/cookbook");
    }

    public static String buildTrendStyleUrl(String id) {
        return getShareUrl(id, "trend/style");
    }

    public static String buildCategoryUrl(String id) {
        return getShareUrl(id, "category");
    }

    public static String buildBrandUrl(String id) {
        return getShareUrl(id, "brand");
    }

    public static String buildGoodsUrl(String id) {
        return getShareUrl(id, "goods");
    }

    public static String buildRecsUrl(String id) {
        return getShareUrl(id, "recs");
    }

    /**
     * type becomes a sub-folder, so buildHunterUrl("7", "list") gives BASE/hunter/list/7.html;
     * buildHunterGuideUrl is the same call with type guide.
     */
    public static String buildHunterUrl(String id, String type) {
        return getShareUrl(id, "hunter/" + type);
    }

    public static String buildHunterGuideUrl(String id) {
        return getShareUrl(id, "hunter/guide");
    }

    /**
     * The user id serves as the page name, giving BASE/promo/<userId>.html.
     */
    public static String buildPromoCodeUrl(String userId) {
        return getShareUrl(userId, "promo");
    }

    /**
     * Unlike the share pages, this puts the user id, unencoded, into a uid query parameter on
     * invite.html.
     */
    public static String buildInviteUrl(String userId) {
        return buildUrl("invite.html?uid=" + userId);
    }

    public static String buildSaleQaUrl() {
        return buildUrl("sale_qa.html");
    }
}
