package com.cysavik.model;

/**
 * Filter of the old trend list.
 */
public class TrendFilter {
}
