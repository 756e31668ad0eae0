package com.cysavik.bean;

import java.io.Serializable;

/**
 * A brand as the old screens pass it on.
 */
public class Brand implements Serializable {
    public String id;
    public String brandId;
    public String name;
    public String englishName;
    public String logo;
    public String image;
}
