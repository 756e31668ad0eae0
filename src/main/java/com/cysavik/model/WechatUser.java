/*
 * Plain holder for fields of a WeChat account response: tokens, ids, an error code and profile
 * data, all strings.
 */
package com.cysavik.model;

public class WechatUser {
    public String access_token;
    public String refresh_token;
    public String openid;
    public String unionid;
    public String errcode;
    public String nickname;
    public String headimgurl;
    public String city;
}
