/*
 * Parcelable holder of nine strings for an entry with names, logo, status, location and counts,
 * written and read in one fixed order.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BCOther implements Parcelable {

    public BCOther() {

    }

    /**
     * Reads the nine strings in writeToParcel's order; a new field must go at the same position on
     * both sides.
     */
    protected BCOther(Parcel in) {
        followed = in.readString();
        trend_count = in.readString();
        name = in.readString();
        name_en = in.readString();
        logo = in.readString();
        status = in.readString();
        district = in.readString();
        city = in.readString();
        thumb_i = in.readString();
    }

    public static final Creator<BCOther> CREATOR = new Creator<BCOther>() {
        @Override
        public BCOther createFromParcel(Parcel in) {
            return new BCOther(in);
        }

        @Override
        public BCOther[] newArray(int size) {
            return new BCOther[size];
        }
    };

    /**
     * followed and trend_count are kept as raw strings, so any numeric or flag meaning is up to
     * the reader.
     */
    public String followed;
    public String trend_count;

    public String name;
    public String name_en;
    public String logo;
    public String status;
    public String district;
    public String city;
    public String thumb_i;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(followed);
        dest.writeString(trend_count);
        dest.writeString(name);
        dest.writeString(name_en);
        dest.writeString(logo);
        dest.writeString(status);
        dest.writeString(district);
        dest.writeString(city);
        dest.writeString(thumb_i);
    }
}
