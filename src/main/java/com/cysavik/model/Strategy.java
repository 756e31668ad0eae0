/*
 * Gson-mapped data holder for a strategy detail, with nested RelatedGoods and StrategyPhoto lists.
 * Three fields accept an alternate JSON key, so payloads shaped in more than one way can fill the
 * same type.
 */
package com.cysavik.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 微店DETAILs
 */
public class Strategy {
    /**
     * Read from either strategy_id or obj_id in the JSON, but serialized under strategy_id.
     */
    @SerializedName(value = "strategy_id", alternate = "obj_id")
    public String strategy_id;
    public String user_name;
    public String avatar;
    public String bg_color;
    /**
     * Read from title or rec_words, so either payload shape lands in the same field.
     */
    @SerializedName(value = "title", alternate = "rec_words")
    public String title;
    public String editor_uid;
    public List<RelatedGoods> goods;
    /**
     * Read from cover or thumb; written back out as cover.
     */
    @SerializedName(value = "cover", alternate = "thumb")
    public String cover;
    public String theme_id;
    public String theme_title;
    public String video;
    public String views;
    public String goods_num;
    public List<StrategyPhoto> photos;
    public String fs;
    public String create_time;
    public String followed;
}
