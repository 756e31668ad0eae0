package com.cysavik.model;

import java.io.Serializable;

/**
 * A weekly as the old weekly screen receives it.
 */
public class Week implements Serializable {
    public String id;
    public String title;
    public String imageUrl;
}
