/*
 * Parcelable record of one designer certification photo: the owner's user id, the photo type and
 * the photo, passed between screens.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A certification photo of a designer application (type: ID card, certificate or licence).
 */
public class DesignerPhoto implements Parcelable {
    public String user_id;
    public String type;
    public String photo;

    public DesignerPhoto() {
    }

    protected DesignerPhoto(Parcel in) {
        // The fields are read in the order writeToParcel writes them (user_id, type, photo), so
        // both methods must change together.
        user_id = in.readString();
        type = in.readString();
        photo = in.readString();
    }

    public static final Creator<DesignerPhoto> CREATOR = new Creator<DesignerPhoto>() {
        @Override
        public DesignerPhoto createFromParcel(Parcel in) {
            return new DesignerPhoto(in);
        }

        @Override
        public DesignerPhoto[] newArray(int size) {
            return new DesignerPhoto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written and read back as null, so unset fields survive the round trip.
        dest.writeString(user_id);
        dest.writeString(type);
        dest.writeString(photo);
    }
}
