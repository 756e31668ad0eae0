/*
 * Holds one product's id, name, prices, links and flags as strings, and parcels all thirteen
 * fields in declaration order so the Parcel constructor restores them one to one. Prices stay
 * strings, so any comparison or total needs parsing by the caller.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 相关的商品,详情收藏的商品也是这个类型
 */
public class RelatedGoods implements Parcelable {
    public String goods_id;
    /**
     * Gson fills name from either the JSON key "name" or "goods"; if one object carries both, the
     * value read last wins.
     */
    @SerializedName(value = "name", alternate = "goods")
    public String name;
    public String type;
    public String brand;
    public String store;
    public String price;
    public String goods_url;
    public String cover;
    public String followed;
    public String top_order;
    public String rec_desc;
    public String gdesc;
    public String vip_price;

    public RelatedGoods() {
    }

    /**
     * Parceling ignores the JSON aliases: it simply reads the stored name at the second position.
     */
    protected RelatedGoods(Parcel in) {
        goods_id = in.readString();
        name = in.readString();
        type = in.readString();
        brand = in.readString();
        store = in.readString();
        price = in.readString();
        goods_url = in.readString();
        cover = in.readString();
        followed = in.readString();
        top_order = in.readString();
        rec_desc = in.readString();
        gdesc = in.readString();
        vip_price = in.readString();
    }

    public static final Creator<RelatedGoods> CREATOR = new Creator<RelatedGoods>() {
        @Override
        public RelatedGoods createFromParcel(Parcel in) {
            return new RelatedGoods(in);
        }

        @Override
        public RelatedGoods[] newArray(int size) {
            return new RelatedGoods[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(goods_id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(brand);
        dest.writeString(store);
        dest.writeString(price);
        dest.writeString(goods_url);
        dest.writeString(cover);
        dest.writeString(followed);
        dest.writeString(top_order);
        dest.writeString(rec_desc);
        dest.writeString(gdesc);
        dest.writeString(vip_price);
    }
}
