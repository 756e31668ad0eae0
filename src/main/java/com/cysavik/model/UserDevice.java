/*
 * Gson-mapped record of one device entry for a user, with every field kept as a string.
 */
package com.cysavik.model;

import com.google.gson.annotations.SerializedName;

public class UserDevice {
    public String did;
    public String model;
    public String os;
    public String active;
    public String info;
    public String uid;
    /**
     * Gson reads and writes this field under the JSON key me, not under its Java name.
     */
    @SerializedName(value = "me")
    public String this_usimg;
    public String create_time;
}
