/*
 * A tree of id and name pairs: each option may nest further options.
 */
package com.cysavik.model;

import java.util.List;

/**
 * 通用选项，可包含子选项
 */
public class Option {
    public String id;
    public String name;
    public List<Option> subs;
}
