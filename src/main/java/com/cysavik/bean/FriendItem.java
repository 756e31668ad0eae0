package com.cysavik.bean;

/**
 * A followed or following user of the old friend list.
 */
public class FriendItem {
    public String uid;
    public String uname;
}
