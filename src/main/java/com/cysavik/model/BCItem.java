/*
 * Parcelable holder for a season entry with two names and a list of Photo objects; writeToParcel
 * and the Parcel constructor must handle the fields in the same order.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BCItem implements Parcelable {

    public BCItem(){

    }

    protected BCItem(Parcel in) {
        season_id = in.readString();
        name = in.readString();
        name_en = in.readString();
        // Rebuilds the list through Photo's CREATOR to match writeTypedList on the write side, so
        // Photo must itself be Parcelable.
        photos = in.createTypedArrayList(Photo.CREATOR);
    }

    public static final Creator<BCItem> CREATOR = new Creator<BCItem>() {
        @Override
        public BCItem createFromParcel(Parcel in) {
            return new BCItem(in);
        }

        @Override
        public BCItem[] newArray(int size) {
            return new BCItem[size];
        }
    };

    public String season_id;

    public String name;
    public String name_en;

    public List<Photo> photos;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(season_id);
        dest.writeString(name);
        dest.writeString(name_en);
        dest.writeTypedList(photos);
    }
}
