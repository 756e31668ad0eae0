/*
 * Style category node with id, parent id, name and a list of child SubjectStyle entries, passable
 * as a Parcelable. The Parcel constructor reads the three strings in the same order writeToParcel
 * writes them. The children go through writeList and readList, so the whole subtree is rebuilt
 * recursively through CREATOR.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 风格分类
 */
public class SubjectStyle implements Parcelable {
    public String style_id;
    public String pid;
    public String name;
    public List<SubjectStyle> subs;

    public SubjectStyle() {
    }

    /**
     * Read order must match writeToParcel; a swap of pid and name here alone would put each value
     * in the other field.
     */
    protected SubjectStyle(Parcel in) {
        style_id = in.readString();
        pid = in.readString();
        name = in.readString();
        // Always assigned before reading, so subs is never null after unparceling.
        subs = new ArrayList<>();
        in.readList(subs, SubjectStyle.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(style_id);
        dest.writeString(pid);
        dest.writeString(name);
        // Written last, after the fixed-size strings, matching the constructor.
        dest.writeList(subs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubjectStyle> CREATOR = new Creator<SubjectStyle>() {
        @Override
        public SubjectStyle createFromParcel(Parcel in) {
            return new SubjectStyle(in);
        }

        @Override
        public SubjectStyle[] newArray(int size) {
            return new SubjectStyle[size];
        }
    };
}
