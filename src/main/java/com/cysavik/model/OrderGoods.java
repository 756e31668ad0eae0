/*
 * Carries one order line between screens as a Parcelable: writeToParcel flattens its ten string
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. Most fields are read through getters, while item_id and the two send counts are
 * public and set directly.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A line of an order; saler_send_num is how many the seller has sent, current_send_num how many
 * are being sent now.
 */
public class OrderGoods implements Parcelable {
    public String item_id;
    private String goods_id;
    private String name;
    private String size;
    private String num;
    private String price;
    private String old_price;
    private String thumb;
    public String saler_send_num;
    public String current_send_num;

    public OrderGoods() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. All ten are strings, so
     * swapping two reads would silently put one field's value into another.
     */
    protected OrderGoods(Parcel in) {
        item_id = in.readString();
        goods_id = in.readString();
        name = in.readString();
        size = in.readString();
        num = in.readString();
        price = in.readString();
        old_price = in.readString();
        thumb = in.readString();
        saler_send_num = in.readString();
        current_send_num = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild OrderGoods objects, singly or as
     * arrays.
     */
    public static final Creator<OrderGoods> CREATOR = new Creator<OrderGoods>() {
        @Override
        public OrderGoods createFromParcel(Parcel in) {
            return new OrderGoods(in);
        }

        @Override
        public OrderGoods[] newArray(int size) {
            return new OrderGoods[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added to the class must be written here and read in the constructor at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(item_id);
        dest.writeString(goods_id);
        dest.writeString(name);
        dest.writeString(size);
        dest.writeString(num);
        dest.writeString(price);
        dest.writeString(old_price);
        dest.writeString(thumb);
        dest.writeString(saler_send_num);
        dest.writeString(current_send_num);
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getNum() {
        return num;
    }

    public String getPrice() {
        return price;
    }

    public String getOld_price() {
        return old_price;
    }

    public String getThumb() {
        return thumb;
    }
}
