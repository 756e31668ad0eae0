/*
 * Keeps one shared set of server-sent status values, such as counts, visibility flags, a search
 * placeholder and view limits, behind getters and setters. getAppStatus creates the instance on
 * its first call. fillWithMap overwrites only the fields whose keys are present in a string map
 * and parses three of them as integers, so repeated fills merge rather than reset.
 */
package com.cysavik.model;

import java.util.Map;

public class AppStatus {
    private String rec_goods_count;
    private String live_count;
    private String config_more_top;
    private String coupon_value;
    private String donate_count;

    private String invite_visible;

    /**
     * The integer limits stay 0 until a fill or a setter supplies a value.
     */
    private int lb_view_limit_member;

    private int lb_view_limit_default;

    private int lb_content_limit;

    private String search_placeholder;

    private String support_visible;

    private String system_alert;

    private static AppStatus mAppStatus;

    /**
     * Creates the shared instance on the first call; later calls return the same object.
     */
    public static AppStatus getAppStatus() {
        if (mAppStatus == null)
            mAppStatus = new AppStatus();
        return mAppStatus;
    }

    /**
     * Merges the map into this instance: a key that is missing or mapped to null keeps the current
     * value. For example, a map holding only "live_count" -> "3" changes live_count and nothing
     * else. data must be non-null.
     */
    public void fillWithMap(Map<String, String> data) {
        String donate = data.get("donate_count");
        if (donate != null)
            donate_count = donate;
        String recCount = data.get("rec_goods_count");
        if (recCount != null)
            rec_goods_count = recCount;
        String live = data.get("live_count");
        if (live != null)
            live_count = live;
        String configMoreTop = data.get("config_more_top");
        if (configMoreTop != null)
            config_more_top = configMoreTop;
        String couValue = data.get("coupon_value");
        if (couValue != null)
            coupon_value = couValue;
        // The local shadows the field, hence the explicit this.
        String search_placeholder = data.get("search_placeholder");
        if (search_placeholder != null)
            this.search_placeholder = search_placeholder;

        String invite_vi = data.get("invite_visible");
        if (invite_vi != null)
            invite_visible = invite_vi;
        // Integer.parseInt throws NumberFormatException on a present but non-numeric value such as
        // "10.5". That ends the fill there: fields already set keep their new values and later
        // keys are not applied.
        String vipCount = data.get("lb_view_limit_member");
        if (vipCount != null) {
            lb_view_limit_member = Integer.parseInt(vipCount);
        }
        String defaultCount = data.get("lb_view_limit_default");
        if (defaultCount != null) {
            lb_view_limit_default = Integer.parseInt(defaultCount);
        }
        String lbContenLimit = data.get("lb_content_limit");
        if (lbContenLimit != null) {
            lb_content_limit = Integer.parseInt(lbContenLimit);
        }

    }

    public String getConfig_more_top() {
        return config_more_top;
    }

    public String getCoupon_value() {
        return coupon_value;
    }

    public String getDonate_count() {
        return donate_count;
    }

    public String getInvite_visible() {
        return invite_visible;
    }

    public int getLb_content_limit() {
        return lb_content_limit;
    }

    public int getLb_view_limit_default() {
        return lb_view_limit_default;
    }

    public int getLb_view_limit_member() {
        return lb_view_limit_member;
    }

    public String getLive_count() {
        return live_count;
    }

    public String getRec_goods_count() {
        return rec_goods_count;
    }

    public String getSearch_placeholder() {
        return search_placeholder;
    }

    /**
     * Setters write one field directly, with none of the parsing fillWithMap does.
     */
    public void setConfig_more_top(String config_more_top) {
        this.config_more_top = config_more_top;
    }

    public void setCoupon_value(String coupon_value) {
        this.coupon_value = coupon_value;
    }

    public void setDonate_count(String donate_count) {
        this.donate_count = donate_count;
    }

    public void setInvite_visible(String invite_visible) {
        this.invite_visible = invite_visible;
    }

    public void setLb_content_limit(int lb_content_limit) {
        this.lb_content_limit = lb_content_limit;
    }

    public void setLb_view_limit_default(int lb_view_limit_default) {
        this.lb_view_limit_default = lb_view_limit_default;
    }

    public void setLb_view_limit_member(int lb_view_limit_member) {
        this.lb_view_limit_member = lb_view_limit_member;
    }

    public void setLive_count(String live_count) {
        this.live_count = live_count;
    }

    public void setRec_goods_count(String rec_goods_count) {
        this.rec_goods_count = rec_goods_count;
    }

    public void setSearch_placeholder(String search_placeholder) {
        this.search_placeholder = search_placeholder;
    }
}
