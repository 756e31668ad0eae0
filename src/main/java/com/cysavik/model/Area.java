package com.cysavik.model;

import java.io.Serializable;
import java.util.List;

/**
 * A province or city of district.json; a province holds its cities in subs.
 */
public class Area implements Serializable {
    public String id;
    public String name;
    public List<Area> subs;
}
