/*
 * Wraps one reward photo string so it can travel in a Parcel. writeToParcel stores the single
 * field, and the Parcel constructor, called through CREATOR, reads it back.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reward photo of a Topic.
 */
public class RewardPhoto implements Parcelable {
    public String photo;

    public RewardPhoto() {
    }

    protected RewardPhoto(Parcel in) {
        photo = in.readString();
    }

    public static final Creator<RewardPhoto> CREATOR = new Creator<RewardPhoto>() {
        @Override
        public RewardPhoto createFromParcel(Parcel in) {
            return new RewardPhoto(in);
        }

        @Override
        public RewardPhoto[] newArray(int size) {
            return new RewardPhoto[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photo);
    }
}
