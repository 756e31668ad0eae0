/*
 * Passes a season id and name between components as a Parcelable. writeToParcel writes season_id
 * then name, and the Parcel constructor reads them in that order.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A season of the trend guide.
 */
public class Season implements Parcelable {
    public String season_id;
    public String name;

    public Season() {
    }

    protected Season(Parcel in) {
        season_id = in.readString();
        name = in.readString();
    }

    /**
     * Android finds this field by name to rebuild Season objects, singly or as arrays.
     */
    public static final Creator<Season> CREATOR = new Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel in) {
            return new Season(in);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(season_id);
        dest.writeString(name);
    }
}
