/*
 * Holds one product as Gson parses it from JSON, with prices, stock and flags kept as strings and
 * three GoodsPhoto lists for cover, detail and size images.
 */
package com.cysavik.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoodsInfo {
    public String goods_id;

    public String brand_id;
    /**
     * Gson fills name from either the "name" key or the "goods" key; if a payload carries both,
     * the one read last is kept.
     */
    @SerializedName(value = "name", alternate = "goods")
    public String name;
    public String code;
    public String photo_id;

    // 封面图片
    public String cover;

    // 商品描述
    public String gdesc;

    // 购买须知信息
    public String buy_intro;

    // 品牌故事
    public String brand_story;

    public String op_sizes;

    // 尺寸集合
    public String size_set;

    // 购买流程
    public String buy_flow;

    // 品牌
    public String brand;

    //商品标识
    public String flag;

    // 库存
    public String store;

    // 推荐描述
    public String rec_desc;

    // 商品详情链接
    public String goods_url;

    // 商品价格
    public String price;

    /**
     * vip价格
     */
    public String vip_price;

    /**
     * 销售方式
     */
    public String sale_mode;

    public String end;

    public String wait_count;
    public String followed;
    // 购买退款
    public String buy_return;

    public String style_id;

    public String start;

    /**
     * Each photo list stays null when its key is absent.
     */
    public List<GoodsPhoto> cover_photos;

    public List<GoodsPhoto> detail_photos;

    public List<GoodsPhoto> size_photos;

    public String contact_uid;
    public String contact_name;
    public String contact_avatar;
}
