package com.cysavik.model;

/**
 * Newest app version, with its release notes and download URL.
 */
public class AppUpdate {
    public String version;
    public String description;
    public String url;
}
