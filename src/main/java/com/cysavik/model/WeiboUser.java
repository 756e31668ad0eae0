/*
 * Plain holder for four string fields: an error code, a screen name, an id and an HD avatar value.
 */
package com.cysavik.model;

public class WeiboUser {
    public String error_code;
    public String screen_name;
    public String id;
    public String avatar_hd;
}
