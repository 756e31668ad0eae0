/*
 * Holds the two new-order badge counts as strings and passes them between components as a
 * Parcelable. The constructor reads uos then dos, the same order writeToParcel writes them.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * New-order badges: uos = unpaid orders, dos = orders waiting to be sent.
 */
public class OrderStatus implements Parcelable {
    public String uos;
    public String dos;

    public OrderStatus() {
    }

    protected OrderStatus(Parcel in) {
        uos = in.readString();
        dos = in.readString();
    }

    /**
     * Found by name when Android rebuilds an OrderStatus from a Parcel.
     */
    public static final Creator<OrderStatus> CREATOR = new Creator<OrderStatus>() {
        @Override
        public OrderStatus createFromParcel(Parcel in) {
            return new OrderStatus(in);
        }

        @Override
        public OrderStatus[] newArray(int size) {
            return new OrderStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uos);
        dest.writeString(dos);
    }
}
