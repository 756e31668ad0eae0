/*
 * Describes one order: fee, time, receiver, contact, payment and status values are all kept as
 * strings behind plain getters and setters, so any arithmetic or date handling happens in the
 * callers. The line items live in a list of OrderGoods, reached through getItems and setItems. The
 * shipments in express are a public field, read and written directly. No method validates or
 * converts anything, and the class is not Parcelable, unlike the OrderExpress objects it lists.
 */
package com.cysavik.model;

import java.util.List;

/**
 * 订单对象
 */

public class OrderInfo {
    /**
     * Money values such as this one, total_fee and coupon_value are strings, so comparing or
     * summing them needs parsing first.
     */
    private String express_fee;//订单运费
    private String order_time;//订单时间
    private String receiver_mobile;//收货人手机号码
    private String receiver_name;//收货人姓名
    private String order_uid;//订单拥有者用户ID
    private String message;//订单信息
    private String total_fee;//订单总金额
    private String contact_mobile;//订单联系方式
    private String coupon_value;//优惠卷优惠信息
    private String is_self;//是否为自用订单
    private String pay_mode;//支付方式
    private String contact_user;//联系人
    private String order_no;//订单编号
    /**
     * Stored as received; nothing here counts it down, so a caller showing a countdown must
     * compute it from this value.
     */
    private String left_time;//剩余支付时间
    private String order_id;//订单ID
    private String order_status;//订单状态
    private String receiver_address;//地址
    /**
     * Has no accessor pair, unlike the other fields, and stays null until something assigns it.
     */
    public List<OrderExpress> express;
    /**
     * Null until set; getItems returns this same list object, so changes made through it change
     * the order.
     */
    private List<OrderGoods> items;//订单商品集合

    public String getExpress_fee() {
        return express_fee;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getReceiver_mobile() {
        return receiver_mobile;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public String getOrder_uid() {
        return order_uid;
    }

    public String getMessage() {
        return message;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getContact_mobile() {
        return contact_mobile;
    }

    public String getCoupon_value() {
        return coupon_value;
    }

    public String getIs_self() {
        return is_self;
    }

    public String getPay_mode() {
        return pay_mode;
    }

    public String getContact_user() {
        return contact_user;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getLeft_time() {
        return left_time;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getReceiver_address() {
        return receiver_address;
    }

    public List<OrderGoods> getItems() {
        return items;
    }

    public void setExpress_fee(String express_fee) {
        this.express_fee = express_fee;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public void setReceiver_mobile(String receiver_mobile) {
        this.receiver_mobile = receiver_mobile;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public void setOrder_uid(String order_uid) {
        this.order_uid = order_uid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public void setContact_mobile(String contact_mobile) {
        this.contact_mobile = contact_mobile;
    }

    public void setCoupon_value(String coupon_value) {
        this.coupon_value = coupon_value;
    }

    public void setIs_self(String is_self) {
        this.is_self = is_self;
    }

    public void setPay_mode(String pay_mode) {
        this.pay_mode = pay_mode;
    }

    public void setContact_user(String contact_user) {
        this.contact_user = contact_user;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setLeft_time(String left_time) {
        this.left_time = left_time;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public void setReceiver_address(String receiver_address) {
        this.receiver_address = receiver_address;
    }

    /**
     * Stores the reference given, without a copy, so later edits to the caller's list show here.
     */
    public void setItems(List<OrderGoods> items) {
        this.items = items;
    }
}
