/*
 * Parcelable area for the city list that nests a province's cities in subs.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * An area of the city list (assets): a province with its cities in subs, or a city.
 */
public class City implements Parcelable {
    public String id;
    public String name;
    public List<City> subs;

    public City() {
    }

    protected City(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Reading subs with this same CREATOR lets nesting of any depth round-trip. The read order
        // must match writeToParcel.
        subs = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // A null subs is written as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(subs);
    }
}
