package com.cysavik.bean;

/**
 * Follow list of the old follow screen.
 */
public class FollowListBean {
}
