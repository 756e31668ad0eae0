/*
 * Minimal user record holding an id, an avatar and a user name, all as strings.
 */
package com.cysavik.model;

/**
 * 简单用户信息
 */
public class SimpleUser {
    public String user_id;
    public String avatar;
    public String user_name;
}
