package com.cysavik.model;

/**
 * Push notification switches s0..s6 ("1" on, "0" off); on until the server says otherwise.
 */
public class NotificaitonSettingFlag {
    public String s0 = "1";
    public String s1 = "1";
    public String s2 = "1";
    public String s3 = "1";
    public String s4 = "1";
    public String s5 = "1";
    public String s6 = "1";
}
