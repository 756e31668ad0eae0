/*
 * Holds one cart line as strings behind getters and setters: ids, quantity, size, name, prices,
 * flags, total and thumbnail. The eleven fields are parcelled in declaration order so the Parcel
 * constructor restores them one to one. Nothing here keeps amount consistent with num and price,
 * so whoever changes the quantity must update the total too.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 购物车对象
 */

public class ShopCart implements Parcelable {
    private String item_id;//购物车条目ID
    private String goods_id;//商品ID
    /**
     * This is a string count, so incrementing or comparing it needs parsing, and a null or
     * non-numeric value fails there rather than here.
     */
    private String num;//商品数量
    private String size;//商品大小
    private String name;//商品名称
    private String price;//商品价格
    private String vip_price;//商品Vip价格
    private String flag;//商品标识
    private String sale_mode;//商品发货来源
    /**
     * Set independently of num and price; no setter recomputes it.
     */
    private String amount;//商品总额
    private String thumb;//商品缩略图

    public ShopCart() {
    }

    public String getAmount() {
        return amount;
    }

    public String getFlag() {
        return flag;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getPrice() {
        return price;
    }

    public String getSale_mode() {
        return sale_mode;
    }

    public String getSize() {
        return size;
    }

    public String getThumb() {
        return thumb;
    }

    public String getVip_price() {
        return vip_price;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSale_mode(String sale_mode) {
        this.sale_mode = sale_mode;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setVip_price(String vip_price) {
        this.vip_price = vip_price;
    }

    /**
     * Reads the same eleven strings that writeToParcel writes, in the same order; adding a field
     * means adding it at the same position in both.
     */
    protected ShopCart(Parcel in) {
        item_id = in.readString();
        goods_id = in.readString();
        num = in.readString();
        size = in.readString();
        name = in.readString();
        price = in.readString();
        vip_price = in.readString();
        flag = in.readString();
        sale_mode = in.readString();
        amount = in.readString();
        thumb = in.readString();
    }

    /**
     * Lets Android rebuild a cart line, or an array of them, when an Intent or Bundle carries
     * ShopCart objects.
     */
    public static final Creator<ShopCart> CREATOR = new Creator<ShopCart>() {
        @Override
        public ShopCart createFromParcel(Parcel in) {
            return new ShopCart(in);
        }

        @Override
        public ShopCart[] newArray(int size) {
            return new ShopCart[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored; the output holds only strings, with null fields written as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(item_id);
        dest.writeString(goods_id);
        dest.writeString(num);
        dest.writeString(size);
        dest.writeString(name);
        dest.writeString(price);
        dest.writeString(vip_price);
        dest.writeString(flag);
        dest.writeString(sale_mode);
        dest.writeString(amount);
        dest.writeString(thumb);
    }
}
