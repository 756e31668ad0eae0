/*
 * Plain data holder for a shop strategy entry; every field is a string except goods, which nests
 * ShopGoods entries.
 */
package com.cysavik.model;

import java.util.List;

/**
 * 微店推荐穿搭
 */
public class ShopStrategy {
    public String strategy_id;
    public String user_name;
    public String title;
    public String editor_uid;
    public List<ShopGoods> goods;
    public String cover;
    public String theme_id;
    public String subtitle;
    public String views;
    /**
     * Kept as one string beside the goods list, and nothing here keeps it in step with that list
     * or goods_num.
     */
    public String goods_ids;
    public String goods_num;
    public String video_num;
}
