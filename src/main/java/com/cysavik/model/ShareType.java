/*
 * Lists five share targets; each ordinal follows the declared order.
 */
package com.cysavik.model;

/**
 * 分享类型目前就支持新浪微博，QQ和微信
 */
public enum ShareType {
    SinaWB, WXSession, WXTimeline, QQSession, QQZone
}
