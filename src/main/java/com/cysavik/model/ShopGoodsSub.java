/*
 * Holds two lists of Option values, one under brand and one under category.
 */
package com.cysavik.model;

import java.util.List;

/**
 * 微店商品筛选子项目
 */
public class ShopGoodsSub {
    public List<Option> brand;
    public List<Option> category;
}
