/*
 * Carries a weekly subject's five string fields between components as a Parcelable. They are
 * written and read in one fixed order (weekly_id, title, cover, update, is_live), and the Parcel
 * constructor, reached through CREATOR, must keep that order or values land in the wrong fields.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A weekly subject; update "1" marks new content, is_live > 0 a live one.
 */
public class Subject implements Parcelable {
    public String weekly_id;
    public String title;
    public String cover;
    public String update;
    public String is_live;

    public Subject() {
    }

    /**
     * A null field is written and read back as null, since writeString and readString both accept
     * null.
     */
    protected Subject(Parcel in) {
        weekly_id = in.readString();
        title = in.readString();
        cover = in.readString();
        update = in.readString();
        is_live = in.readString();
    }

    public static final Creator<Subject> CREATOR = new Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel in) {
            return new Subject(in);
        }

        @Override
        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(weekly_id);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(update);
        dest.writeString(is_live);
    }
}
