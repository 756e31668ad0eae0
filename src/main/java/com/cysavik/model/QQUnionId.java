/*
 * Plain holder for three identifier strings, with no methods or validation.
 */
package com.cysavik.model;

/**
 * QQ统一id，Unionid和openid之间的映射表，
 * 同一开发者的不同应用之间openid不同
 * unionid相同，即同一用户在同一开发者帐号下的
 * 所有应用的openid是不同的，而unionid是相同的。
 */
public class QQUnionId {
    public String openid;
    public String unionid;
    public String client_id;
}
