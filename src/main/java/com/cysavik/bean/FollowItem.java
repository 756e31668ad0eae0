package com.cysavik.bean;

/**
 * A followed style or brand of the old follow list.
 */
public class FollowItem {
    public String styleId;
    public String brandId;
    public String name;
    public String image;
}
