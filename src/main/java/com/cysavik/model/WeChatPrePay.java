/*
 * Gson-mapped set of WeChat pre-payment parameters, all strings apart from an int timestamp.
 */
package com.cysavik.model;

import com.google.gson.annotations.SerializedName;

/**
 * 微信预支付参数
 */
public class WeChatPrePay {
    public String noncestr;
    public String prepayid;
    /**
     * Held as an int rather than a string.
     */
    public int timestamp;
    public String partnerid;

    /**
     * The Java name carries an underscore because package is a reserved word. Gson writes the
     * field as _packpage and accepts either _packpage or package when reading.
     */
    @SerializedName(value = "_packpage", alternate = "package")
    public String _package;
    public String appid;
    public String sign;
}
