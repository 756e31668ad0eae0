package com.cysavik.model;

/**
 * A photo of a trend, with the lookbook it belongs to.
 */
public class LookbookPhoto {
    public String photoId;
    public String lookbookId;
    public String imageUrl;
}
