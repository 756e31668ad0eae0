/*
 * Plain holder for a trend's id, cover image and title.
 */
package com.cysavik.model;

/**
 * 商品关联的趋势
 */
public class RelatedTrends {
    public String trend_id;
    public String trend_cover;
    public String title;
}
