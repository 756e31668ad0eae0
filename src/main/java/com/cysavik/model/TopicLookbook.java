/*
 * Parcelable record with a lookbook id, a brief text and a list of Photo entries. writeToParcel
 * writes the two strings and then the typed photo list. The Parcel constructor reads them back in
 * the same order.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 推荐帖
 */
public class TopicLookbook implements Parcelable {
    public String lookbook_id;
    public String lookbook_brief;
    public List<Photo> photos;

    public TopicLookbook() {
    }

    protected TopicLookbook(Parcel in) {
        lookbook_id = in.readString();
        lookbook_brief = in.readString();
        // createTypedArrayList builds each element through Photo.CREATOR and pairs with
        // writeTypedList below; a list written as null comes back null.
        photos = in.createTypedArrayList(Photo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lookbook_id);
        dest.writeString(lookbook_brief);
        // The list goes after both strings in the writes and in the reads.
        dest.writeTypedList(photos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicLookbook> CREATOR = new Creator<TopicLookbook>() {
        @Override
        public TopicLookbook createFromParcel(Parcel in) {
            return new TopicLookbook(in);
        }

        @Override
        public TopicLookbook[] newArray(int size) {
            return new TopicLookbook[size];
        }
    };
}
