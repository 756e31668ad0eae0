/*
 * Pairs an int type tag with an untyped payload so one list can hold mixed timeline entries; the
 * seven K_ constants, numbered 0 to 6, are the tag values.
 */
package com.cysavik.model;

public class TimelineItem {

    public static final int K_DATE_WEEK = 0;
    public static final int K_LOOKBOOK = 1;
    public static final int K_SUBJECT = 2;
    public static final int K_TREND = 3;
    public static final int K_TOPIC = 4;
    public static final int K_STRATEGY = 5;
    public static final int K_THEME = 6;

    public int type;
    /**
     * Holds any object, and nothing here ties its class to type.
     */
    public Object obj;

    public TimelineItem(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }

    public TimelineItem() {
    }
}
