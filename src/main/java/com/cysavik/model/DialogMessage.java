/*
 * Carries one message between a sender id and a receiver id, all fields strings, as a Parcelable.
 * The Parcel constructor reads the five fields in the order writeToParcel writes them, and CREATOR
 * rebuilds instances from a parcel.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DialogMessage implements Parcelable {
    public String msg_id;
    public String suid;
    public String ruid;
    public String msg;
    public String ctime;

    public DialogMessage() {

    }

    /**
     * The read order here must match writeToParcel field for field, or values land in the wrong
     * fields.
     */
    protected DialogMessage(Parcel in) {
        msg_id = in.readString();
        suid = in.readString();
        ruid = in.readString();
        msg = in.readString();
        ctime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg_id);
        dest.writeString(suid);
        dest.writeString(ruid);
        dest.writeString(msg);
        dest.writeString(ctime);
    }

    public static final Creator<DialogMessage> CREATOR = new Creator<DialogMessage>() {
        @Override
        public DialogMessage createFromParcel(Parcel in) {
            return new DialogMessage(in);
        }

        @Override
        public DialogMessage[] newArray(int size) {
            return new DialogMessage[size];
        }
    };
}
