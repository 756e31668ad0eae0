/*
 * Plain serializable record of a style category's ids, titles and image.
 */
package com.cysavik.model;

import java.io.Serializable;

/**
 * A style category.
 */
public class Category implements Serializable {
    public String id;
    public String categoryId;
    public String name;
    public String title;
    public String subtitle;
    public String image;
}
