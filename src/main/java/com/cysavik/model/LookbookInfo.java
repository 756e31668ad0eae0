/*
 * Pairs one Lookbook with its list of LookbookItem so both can be passed through a Parcel
 * together; the default constructor starts with an empty Lookbook and an empty list, and the
 * Parcel constructor reads back in the same order that writeToParcel writes.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LookbookInfo implements Parcelable {

    public Lookbook lookbook;
    public List<LookbookItem> item;

    public LookbookInfo() {
        lookbook = new Lookbook();
        item = new ArrayList<LookbookItem>();
    }

    protected LookbookInfo(Parcel in) {
        // Uses Lookbook's class loader to resolve its CREATOR; a null lookbook comes back as null.
        lookbook = in.readParcelable(Lookbook.class.getClassLoader());
        // Counterpart of writeTypedList, rebuilding each entry through LookbookItem.CREATOR.
        item = in.createTypedArrayList(LookbookItem.CREATOR);
    }

    public static final Creator<LookbookInfo> CREATOR = new Creator<LookbookInfo>() {
        @Override
        public LookbookInfo createFromParcel(Parcel in) {
            return new LookbookInfo(in);
        }

        @Override
        public LookbookInfo[] newArray(int size) {
            return new LookbookInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(lookbook, flags);
        dest.writeTypedList(item);
    }
}
