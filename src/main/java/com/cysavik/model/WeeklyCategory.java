/*
 * Plain holder for one weekly category entry with name, live, style_id and is_new values, all
 * strings.
 */
package com.cysavik.model;

public class WeeklyCategory {
    public String name;
    public String live;
    public String style_id;
    public String is_new;
}
