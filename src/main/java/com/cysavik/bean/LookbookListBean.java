package com.cysavik.bean;

/**
 * Lookbook list of the old search screens.
 */
public class LookbookListBean {
}
