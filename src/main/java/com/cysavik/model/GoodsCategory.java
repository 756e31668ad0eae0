/*
 * Holds a goods category's id, name and icon URL, plus an int local_icon.
 */
package com.cysavik.model;

public class GoodsCategory {
    /**
     * 商品分类
     */
    public String style_id;
    public String name;
    public String icon;

    public int local_icon;
}
