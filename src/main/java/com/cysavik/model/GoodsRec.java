/*
 * A titled group of goods, with an id, title and subtitle, that implements Parcelable.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GoodsRec implements Parcelable {
    public String rid;
    public String title;
    public String subtitle;
    public ArrayList<GoodsInfo> goods;

    /**
     * Reads rid, title and subtitle in the same order writeToParcel writes them, so the two
     * methods must change together.
     */
    protected GoodsRec(Parcel in) {
        rid = in.readString();
        title = in.readString();
        subtitle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rid);
        dest.writeString(title);
        dest.writeString(subtitle);
    }

    /**
     * The platform calls CREATOR to rebuild single instances and arrays from a parcel.
     */
    public static final Creator<GoodsRec> CREATOR = new Creator<GoodsRec>() {
        @Override
        public GoodsRec createFromParcel(Parcel in) {
            return new GoodsRec(in);
        }

        @Override
        public GoodsRec[] newArray(int size) {
            return new GoodsRec[size];
        }
    };
}
