package com.cysavik.model;

import java.io.Serializable;

/**
 * A trend cookbook as the old trend list receives it.
 */
public class CookbookInfo implements Serializable {
    public String id;
    public String title;
    public String subtitle;
    public String imageUrl;
}
