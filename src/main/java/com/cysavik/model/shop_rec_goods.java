/*
 * Holds four ArrayLists: two of RelatedGoods under top and more, one of Strategy and one of Theme.
 */
package com.cysavik.model;

import java.util.ArrayList;

//微店根据商品查询的相似推荐, 商品的推荐
public class shop_rec_goods {

    public ArrayList<RelatedGoods> top;
    public ArrayList<RelatedGoods> more;
    public ArrayList<Strategy> strategy;
    public ArrayList<Theme> theme;
}
