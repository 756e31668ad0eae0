/*
 * Holds one note attached to a photo, with its ids and three image URLs, and moves between
 * components as a Parcel of seven strings in declaration order.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片注解
 */
public class PhotoNote implements Parcelable {
    public String nid;
    public String lookbook_id;
    public String photo_id;
    public String note;
    public String photo;
    public String large_photo;
    public String fullview;

    /**
     * There is no no-argument constructor; this protected one reads the seven strings in the order
     * writeToParcel writes them.
     */
    protected PhotoNote(Parcel in) {
        nid = in.readString();
        lookbook_id = in.readString();
        photo_id = in.readString();
        note = in.readString();
        photo = in.readString();
        large_photo = in.readString();
        fullview = in.readString();
    }

    public static final Creator<PhotoNote> CREATOR = new Creator<PhotoNote>() {
        @Override
        public PhotoNote createFromParcel(Parcel in) {
            return new PhotoNote(in);
        }

        @Override
        public PhotoNote[] newArray(int size) {
            return new PhotoNote[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nid);
        dest.writeString(lookbook_id);
        dest.writeString(photo_id);
        dest.writeString(note);
        dest.writeString(photo);
        dest.writeString(large_photo);
        dest.writeString(fullview);
    }
}
