package com.cysavik.model;

/**
 * Two styles shown side by side in one row; rightOne stays null for an odd last style.
 */
public class SubjectStyleTwins {
    public SubjectStyle leftOne;
    public SubjectStyle rightOne;
}
