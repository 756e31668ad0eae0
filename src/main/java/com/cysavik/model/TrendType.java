/*
 * Passes a trend type code, its display name and its trend count between components as a
 * Parcelable. All three are strings, so the count is kept as text, not parsed.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A trend type of the annual guide, with its trend count.
 */
public class TrendType implements Parcelable {
    public String type;
    public String name;
    public String count;

    public TrendType() {
    }

    /**
     * Reads type, name and count in the same order writeToParcel writes them.
     */
    protected TrendType(Parcel in) {
        type = in.readString();
        name = in.readString();
        count = in.readString();
    }

    /**
     * Looked up by name when Android unparcels TrendType objects.
     */
    public static final Creator<TrendType> CREATOR = new Creator<TrendType>() {
        @Override
        public TrendType createFromParcel(Parcel in) {
            return new TrendType(in);
        }

        @Override
        public TrendType[] newArray(int size) {
            return new TrendType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(count);
    }
}
