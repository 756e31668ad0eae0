package com.cysavik.model;

/**
 * A recommended theme of shop_rec_goods.
 */
public class Theme {
}
