/*
 * Parcelable record of one top entry with six string fields. The Parcel constructor reads top_id,
 * type, obj_id, url, cover and top_name in that order. That is the write order in writeToParcel,
 * not the field declaration order. Keeping both sequences identical is what keeps each value in
 * its own field.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Top implements Parcelable {
    public String type;
    public String cover;
    public String obj_id;
    public String url;
    public String top_id;
    public String top_name;

    public Top() {
    }

    /**
     * A mismatch with writeToParcel shifts every later value; swapping only the url and cover
     * reads would leave url holding the cover value.
     */
    protected Top(Parcel in) {
        top_id = in.readString();
        type = in.readString();
        obj_id = in.readString();
        url = in.readString();
        cover = in.readString();
        top_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields come back as null, since writeString and readString carry null through the
        // Parcel.
        dest.writeString(top_id);
        dest.writeString(type);
        dest.writeString(obj_id);
        dest.writeString(url);
        dest.writeString(cover);
        dest.writeString(top_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Top> CREATOR = new Creator<Top>() {
        @Override
        public Top createFromParcel(Parcel in) {
            return new Top(in);
        }

        @Override
        public Top[] newArray(int size) {
            return new Top[size];
        }
    };
}
