package com.cysavik.model;

/**
 * A followed item (style, brand, cookbook, theme...); follow_type "8" is a theme.
 */
public class Follow {
    public String obj_id;
    public String name;
    public String name_en;
    public String brand_id;
    public String style_id;
    public String follow_type;
    public String update_num;
    public String view_lock;
}
