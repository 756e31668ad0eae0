/*
 * Holds server settings as ints: a chat switch, an agreement version and VIP prices.
 */
package com.cysavik.model;

public class DfConfig {

    public int enable_chat;
    public int agreement_version;

    // vip
    public int vip_price_p1;
    public int vip_price;
    public int vip_price_hy_p1;
    public int vip_price_hy;
}
