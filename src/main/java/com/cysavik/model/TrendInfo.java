package com.cysavik.model;

import java.util.List;

/**
 * A trend of the old trend screen: its author and photos (LookbookPhoto objects).
 */
public class TrendInfo {
    public Detail detail;

    public static class Detail {
        public String uid;
        public List photos;
    }
}
