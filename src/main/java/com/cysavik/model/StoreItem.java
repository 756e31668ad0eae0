package com.cysavik.model;

/**
 * A shop of a brand: name, city, web address and map position.
 */
public class StoreItem {
    public String storeName;
    public String city;
    public String url;
    public String latitude;
    public String longitude;
}
