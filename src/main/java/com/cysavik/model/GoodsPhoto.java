package com.cysavik.model;

/**
 * A cover, detail or size photo of GoodsInfo; width and height are strings ("0" = unknown).
 */
public class GoodsPhoto {
    public String photo;
    public String thumb;
    public String width;
    public String height;
    public String desc;
}
