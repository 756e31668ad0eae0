/*
 * Holds a display name and a list of Sub entries, with no behavior.
 */
package com.cysavik.model;

import java.util.List;

/**
 * 风格和场景
 */
public class MatchStyle {
    public String name;
    public List<Sub> items;

}
