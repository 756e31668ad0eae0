/*
 * Plain holder for one shop goods entry: an id, a thumbnail and a price, all kept as strings.
 */
package com.cysavik.model;

/**
 * 微店商品
 */
public class ShopGoods {
    public String goods_id;
    public String thumb;
    public String price;
}
