/*
 * Node of a style category tree that Android can pass between components as a Parcelable. The
 * Parcel constructor reads the seven strings in exactly the order writeToParcel writes them. subs
 * is written with writeList and read back with readList, so each child Sub is rebuilt through
 * CREATOR at every level of the tree.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 风格分类子项
 */
public class Sub implements Parcelable {
    public String title;
    public String style_id;
    public String pid;
    public String name;
    public String name_en;
    public String szpy;
    public String pcnt;
    public List<Sub> subs;

    public Sub() {
    }

    /**
     * Each read takes the next value in the Parcel, so swapping any two reads without the matching
     * writes would shift strings into the wrong fields.
     */
    protected Sub(Parcel in) {
        title = in.readString();
        style_id = in.readString();
        pid = in.readString();
        name = in.readString();
        name_en = in.readString();
        szpy = in.readString();
        pcnt = in.readString();
        // A fresh list is always assigned first, so subs is non-null on any Sub rebuilt from a
        // Parcel.
        subs = new ArrayList<>();
        // The Sub class loader lets readList find CREATOR for the nested Sub elements.
        in.readList(subs, Sub.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(style_id);
        dest.writeString(pid);
        dest.writeString(name);
        dest.writeString(name_en);
        dest.writeString(szpy);
        dest.writeString(pcnt);
        // Written last, matching the read order, because the list's length depends on how many
        // children it has.
        dest.writeList(subs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sub> CREATOR = new Creator<Sub>() {
        @Override
        public Sub createFromParcel(Parcel in) {
            return new Sub(in);
        }

        @Override
        public Sub[] newArray(int size) {
            return new Sub[size];
        }
    };
}
