/*
 * Carries one message record, every field a string, and makes it Parcelable so it can pass between
 * Android components. writeToParcel writes the sixteen fields in declaration order and the Parcel
 * constructor reads them back in that same order, because a parcel holds values without field
 * names. CREATOR is what the platform calls to rebuild one instance or an array.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DFMessage implements Parcelable {
    public String id;
    public String type;
    public String title;
    public String oid;
    public String ophoto;
    public String suid;
    public String suname;
    public String savatar;
    public String lookbook_id;
    public String msg_id;
    public String other_id;
    public String other_name;
    public String other_avatar;
    public String msg;
    public String isread;
    public String ctime;

    public DFMessage() {

    }

    /**
     * Reads each string in the exact order writeToParcel wrote it; adding, removing or reordering
     * a field here without the same change there shifts every later value into the wrong field.
     */
    protected DFMessage(Parcel in) {
        id = in.readString();
        type = in.readString();
        title = in.readString();
        oid = in.readString();
        ophoto = in.readString();
        suid = in.readString();
        suname = in.readString();
        savatar = in.readString();
        lookbook_id = in.readString();
        msg_id = in.readString();
        other_id = in.readString();
        other_name = in.readString();
        other_avatar = in.readString();
        msg = in.readString();
        isread = in.readString();
        ctime = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(oid);
        dest.writeString(ophoto);
        dest.writeString(suid);
        dest.writeString(suname);
        dest.writeString(savatar);
        dest.writeString(lookbook_id);
        dest.writeString(msg_id);
        dest.writeString(other_id);
        dest.writeString(other_name);
        dest.writeString(other_avatar);
        dest.writeString(msg);
        dest.writeString(isread);
        dest.writeString(ctime);
    }

    public static final Creator<DFMessage> CREATOR = new Creator<DFMessage>() {
        @Override
        public DFMessage createFromParcel(Parcel in) {
            return new DFMessage(in);
        }

        @Override
        public DFMessage[] newArray(int size) {
            return new DFMessage[size];
        }
    };
}
