package com.cysavik.model;

import java.util.List;

/**
 * Stock of one goods: one map per size in stock ("size", ...); empty = sold out.
 */
public class GoodsStore {
    public List sizes;
}
