/*
 * Data model for a lookbook entry that Gson fills from JSON and that Android passes between
 * components through a Parcel. Two fields also accept alternate JSON keys, and the Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so adding a field means
 * changing both at the same position.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Lookbook implements Parcelable {

    private static final String LOG_TAG = Lookbook.class.getSimpleName();

    /**
     * Gson reads this from lookbook_id or obj_id and always writes lookbook_id.
     */
    @SerializedName(value = "lookbook_id", alternate = {"obj_id"})
    public String lookbook_id;

    public String _id;
    public String title;
    public String article;
    public String video;
    public int create_time;
    public String uid;
    public String o_id;
    public String vfrom;

    /**
     * The only setter; every other field is assigned directly.
     */
    public void setFavcnt(String favcnt) {
        this.favcnt = favcnt;
    }

    public String islock;
    public String cover;
    public String uname;
    /**
     * Filled from either uavatar or avatar in the JSON.
     */
    @SerializedName(value = "uavatar", alternate = {"avatar"})
    public String uavatar;
    /**
     * Gson builds instances through the no-argument constructor, so fav stays "0" when the JSON
     * omits it.
     */
    public String fav = "0";
    public String view_pwd;
    public String photo_id;
    public String pcnt;
    public String uptime;
    public String favcnt;
    public String viewcnt;
    public String cmtcnt;
    public String goods_num;
    public String vcnt;
    public String first_v;
    /**
     * update and bupdate are not read from any alternate key; they travel through the Parcel as
     * single bytes.
     */
    public boolean update = false;
    public boolean bupdate = false;
    public Lookbook() {
    }


    /**
     * Mirror of writeToParcel: same fields, same order, same types.
     */
    protected Lookbook(Parcel in) {
        _id = in.readString();
        lookbook_id = in.readString();
        title = in.readString();
        article = in.readString();
        video = in.readString();
        uid = in.readString();
        islock = in.readString();
        cover = in.readString();
        uname = in.readString();
        uavatar = in.readString();
        fav = in.readString();
        view_pwd = in.readString();
        photo_id = in.readString();
        pcnt = in.readString();
        uptime = in.readString();
        favcnt = in.readString();
        viewcnt = in.readString();
        cmtcnt = in.readString();
        goods_num = in.readString();
        vcnt = in.readString();
        first_v = in.readString();
        // A byte of 1 restores true and 0 restores false.
        update = in.readByte() != 0;
        bupdate = in.readByte() != 0;
        o_id = in.readString();
        vfrom = in.readString();
        create_time = in.readInt();
    }

    /**
     * Lets Parcel and typed-list calls rebuild a single Lookbook or allocate an array of them.
     */
    public static final Creator<Lookbook> CREATOR = new Creator<Lookbook>() {
        @Override
        public Lookbook createFromParcel(Parcel in) {
            return new Lookbook(in);
        }

        @Override
        public Lookbook[] newArray(int size) {
            return new Lookbook[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(lookbook_id);
        dest.writeString(title);
        dest.writeString(article);
        dest.writeString(video);
        dest.writeString(uid);
        dest.writeString(islock);
        dest.writeString(cover);
        dest.writeString(uname);
        dest.writeString(uavatar);
        dest.writeString(fav);
        dest.writeString(view_pwd);
        dest.writeString(photo_id);
        dest.writeString(pcnt);
        dest.writeString(uptime);
        dest.writeString(favcnt);
        dest.writeString(viewcnt);
        dest.writeString(cmtcnt);
        dest.writeString(goods_num);
        dest.writeString(vcnt);
        dest.writeString(first_v);
        dest.writeByte((byte) (update ? 1 : 0));
        dest.writeByte((byte) (bupdate ? 1 : 0));
        dest.writeString(o_id);
        dest.writeString(vfrom);
        dest.writeInt(create_time);
    }
}
