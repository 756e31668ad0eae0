package com.cysavik.bean;

import java.io.Serializable;

/**
 * A search / favourites result row of the old screens (photo, lookbook, trend, brand or user).
 */
public class LookbookItem implements Serializable {
    public String lookbookId;
    public String photoId;
    public String trendId;
    public String season;
    public String brandId;
    public String brandName;
    public String brandEnglishName;
    public String brandLogo;
    public String uid;
    public String title;
    public String photo;
}
