/*
 * Pairs two SearchItem objects, left and right; either may be null.
 */
package com.cysavik.model;

/**
 * 双人PK照片对象封装
 */

public class PhotoTwins {
    public SearchItem leftOne;
    public SearchItem rightOne;
}
