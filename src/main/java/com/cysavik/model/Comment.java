package com.cysavik.model;

/**
 * A comment on a photo; runame is the name of the user it replies to.
 */
public class Comment {
    public String comment_id;
    public String uid;
    public String uname;
    public String avatar;
    public String content;
    public String ctime;
    public String photo_id;
    public String photo;
    public String runame;
}
