/*
 * Plain holder for one strategy photo: the owning strategy id, a source, size, description, large
 * and medium photo values and an optional video, all as strings.
 */
package com.cysavik.model;

/**
 * 微店照片
 */
public class StrategyPhoto {
    public String strategy_id;
    public String source;
    public String width;
    public String height;
    public String desc;
    public String large_photo;
    public String med_photo;
    public String video;
}
