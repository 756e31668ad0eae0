/*
 * Groups search results by category, one SearchItem list per kind; a list never assigned stays
 * null, so check it before iterating.
 */
package com.cysavik.model;

import java.util.ArrayList;

/**
 * 其他，综合类。拿到所有数据然后放在不同的items里面
 */
public class SearchAll {
    public ArrayList<SearchItem> photo;
    public ArrayList<SearchItem> lookbook;
    public ArrayList<SearchItem> subject;
    public ArrayList<SearchItem> cookbook;
    public ArrayList<SearchItem> brand;
    public ArrayList<SearchItem> trend;
    public ArrayList<SearchItem> style;
}
