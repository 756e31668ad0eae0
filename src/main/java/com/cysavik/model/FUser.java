/*
 * Holds one user's id, avatar, name and two further string fields.
 */
package com.cysavik.model;

public class FUser {

    public String uid;
    public String avatar;
    public String uname;
    public String lookbook;
    public String cert_flag;

}
