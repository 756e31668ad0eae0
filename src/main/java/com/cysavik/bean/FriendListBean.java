package com.cysavik.bean;

/**
 * Friend list of the old friend screen.
 */
public class FriendListBean {
}
