package com.cysavik.model;

import java.util.List;

/**
 * Filter values of the old lookbook search: areas, colours (hex without '#') and details.
 */
public class FilterOptions {
    public List<String> areas;
    public List<String> colors;
    public List<String> details;
}
