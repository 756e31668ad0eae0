/*
 * Parcelable brand detail holding names, four values p1 to p4, a color and a story, plus a nested
 * Serializable Summary parceled after the strings.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class BrandInfo implements Parcelable {
    public String brand_id;

    public ArrayList<SearchItem> ref;

    public String name;

    public String name_en;

    public String szpy;

    public String p1;
    public String p2;
    public String p3;
    public String p4;

    public String color;

    public String story;

    /** The brand as the old brand screen reads it (brand_info's "brand"); parceled last. */
    public Summary brand;

    public BrandInfo() {

    }

    /**
     * Reads the ten strings in writeToParcel's order, then the Summary last through Java
     * serialization; a null Summary that was written comes back as null.
     */
    protected BrandInfo(Parcel in) {
        brand_id = in.readString();
        name = in.readString();
        name_en = in.readString();
        szpy = in.readString();
        p1 = in.readString();
        p2 = in.readString();
        p3 = in.readString();
        p4 = in.readString();
        color = in.readString();
        story = in.readString();
        brand = (Summary) in.readSerializable();
    }

    public static final Creator<BrandInfo> CREATOR = new Creator<BrandInfo>() {
        @Override
        public BrandInfo createFromParcel(Parcel in) {
            return new BrandInfo(in);
        }

        @Override
        public BrandInfo[] newArray(int size) {
            return new BrandInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brand_id);
        dest.writeString(name);
        dest.writeString(name_en);
        dest.writeString(szpy);
        dest.writeString(p1);
        dest.writeString(p2);
        dest.writeString(p3);
        dest.writeString(p4);
        dest.writeString(color);
        dest.writeString(story);
        // Summary is Java-serialized inside the parcel, so any field added to it must itself be
        // Serializable.
        dest.writeSerializable(brand);
    }

    /**
     * Serializable so it can travel inside the parcel through writeSerializable; its five fields
     * are plain strings.
     */
    public static class Summary implements Serializable {
        public String id;
        public String name;
        public String subtitle;
        public String story;
        public String logoUrl;
    }
}
