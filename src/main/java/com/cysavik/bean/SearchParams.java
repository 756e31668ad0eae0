package com.cysavik.bean;

/**
 * Search / draft parameters of the old screens.
 */
public class SearchParams {
}
