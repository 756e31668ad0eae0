package com.cysavik.model;

/**
 * Two trends shown side by side in one row; either side may be null.
 */
public class TrendTwins {
    public Trend leftOne;
    public Trend rightOne;
}
