/*
 * Plain data holder for an album entry that can be passed between Android components as a
 * Parcelable. writeToParcel flattens its six fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumItem implements Parcelable {
    public AlbumItem() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (al_id, lookbook_id, ncnt,
     * title, photo, status); reordering either side shifts every later value.
     */
    protected AlbumItem(Parcel in) {
        al_id = in.readString();
        lookbook_id = in.readString();
        ncnt = in.readInt();
        title = in.readString();
        photo = in.readString();
        status = in.readInt();
    }

    public static final Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel in) {
            return new AlbumItem(in);
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };

    public String title;

    public String lookbook_id;

    public String al_id;

    public int ncnt;

    public String photo;

    public int status;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(al_id);
        dest.writeString(lookbook_id);
        dest.writeInt(ncnt);
        dest.writeString(title);
        dest.writeString(photo);
        dest.writeInt(status);
    }
}
