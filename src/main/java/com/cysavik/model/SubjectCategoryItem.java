/*
 * Wraps an arbitrary object with an int type tag, one of the two SC_ constants, so a single list
 * can mix section header rows and item rows.
 */
package com.cysavik.model;

public class SubjectCategoryItem {
    public static final int SC_SECTION_HEADER = 1;
    public static final int SC_SECTION_ITEMS = 2;

    /**
     * Holds any object, and nothing here ties its class to type.
     */
    public Object obj;
    public int type;

    public SubjectCategoryItem(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }

    /**
     * Leaves obj null.
     */
    public SubjectCategoryItem(int type) {
        this.type = type;
    }

    public SubjectCategoryItem() {
    }
}
