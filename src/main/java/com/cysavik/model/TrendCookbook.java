/*
 * Cookbook record that Gson fills from JSON and that Android can pass as a Parcelable. The cn and
 * en fields accept alternate JSON keys. Both Parcel methods move the eight strings in one shared
 * order, with cover second, ahead of cn and en. That differs from the declaration order.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 穿搭手册
 */
public class TrendCookbook implements Parcelable {
    public String cookbook_id;
    /**
     * Read from cn or name, so either payload shape fills the same field; written back out as cn.
     */
    @SerializedName(value = "cn", alternate = "name")
    public String cn;
    /**
     * Read from en or name_en; serialized as en.
     */
    @SerializedName(value = "en", alternate = "name_en")
    public String en;
    public String cover;
    public String cnt;
    public String newcnt;
    public String lock;
    public String theme_id;

    public TrendCookbook() {
    }

    protected TrendCookbook(Parcel in) {
        cookbook_id = in.readString();
        // cover is read second, before cn and en, because writeToParcel writes it there; matching
        // the declaration order here alone would put the cn value into cover.
        cover = in.readString();
        cn = in.readString();
        en = in.readString();
        cnt = in.readString();
        newcnt = in.readString();
        lock = in.readString();
        theme_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cookbook_id);
        // Kept at the same position as the constructor's second read.
        dest.writeString(cover);
        dest.writeString(cn);
        dest.writeString(en);
        dest.writeString(cnt);
        dest.writeString(newcnt);
        dest.writeString(lock);
        dest.writeString(theme_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrendCookbook> CREATOR = new Creator<TrendCookbook>() {
        @Override
        public TrendCookbook createFromParcel(Parcel in) {
            return new TrendCookbook(in);
        }

        @Override
        public TrendCookbook[] newArray(int size) {
            return new TrendCookbook[size];
        }
    };
}
