package com.cysavik.bean;

/**
 * Cookbook search result of the old trend search.
 */
public class CookbookBean {
}
