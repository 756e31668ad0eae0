package com.zalnera.base.data;

import java.util.List;

/**
 * Describes one table for SQLiteManager: its name and its column names in table order.
 */
public class DatafieldBean {
    public String table;
    public List<String> listfield;
}
