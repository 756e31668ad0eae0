package com.cysavik.model;

import java.util.List;

/**
 * Lookbooks of one weekly (Lookbook objects).
 */
public class LookbookList {
    public List lookbooks;
}
