/*
 * Holds a lookbook's id, title and lock value plus a selection flag, and parcels all four in
 * declaration order, storing the boolean as one byte.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 系列简版，用于上传照片的照片系列选择
 */
public class LookbookSimple implements Parcelable {
    public String lookbook_id;  //ID
    public String lookbook_title; //系列名
    public String lookbook_lock; //是否公开

    public boolean selected = false; //选择标记，上传时收集被选择的照片


    public LookbookSimple() {
    }

    protected LookbookSimple(Parcel in) {
        lookbook_id = in.readString();
        lookbook_title = in.readString();
        lookbook_lock = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel stores.
        selected = in.readByte() != 0;
    }

    /**
     * Android calls createFromParcel to rebuild one item and newArray to size arrays when a list
     * of these is unparceled.
     */
    public static final Creator<LookbookSimple> CREATOR = new Creator<LookbookSimple>() {
        @Override
        public LookbookSimple createFromParcel(Parcel in) {
            return new LookbookSimple(in);
        }

        @Override
        public LookbookSimple[] newArray(int size) {
            return new LookbookSimple[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lookbook_id);
        dest.writeString(lookbook_title);
        dest.writeString(lookbook_lock);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
