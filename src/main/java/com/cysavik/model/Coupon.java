package com.cysavik.model;

import java.io.Serializable;

/**
 * A coupon: value, minimum order, expiry date and days left (negative = expired), and the order
 * it was used on ("0" = unused).
 */
public class Coupon implements Serializable {
    public String coupon_id;
    public String coupon_value;
    public String limit_min;
    public String e_time;
    public String e_days;
    public String order_id;
}
