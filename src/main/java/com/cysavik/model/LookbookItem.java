/*
 * Carries one lookbook entry as seventeen string fields, and lets Android pass it between
 * components by writing the fields into a Parcel and reading them back through CREATOR.
 * writeToParcel and the Parcel constructor must handle the same fields in the same sequence. That
 * sequence is id, type, lookbook_id, then the rest, which is not the order the fields are declared
 * in.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 穿搭视频item
 */
public class LookbookItem implements Parcelable {
    public String id;            // 图片id
    public String lookbook_id;  // 系列id
    public String type;
    public String photo;     //图片大图，点击查看
    public String width;
    public String height;
    public String download;     //图片大图
    public String thumb;        //列表缩略图
    public String pdesc;        //图片描述文字
    public String fs;           //风格类 id
    public String cs;           //主题类 id
    public String link;
    public String goods;
    public String video;
    public String txt;
    public String txt_type;
    /**
     * Starts as "0" only for objects built with the no-argument constructor; the Parcel
     * constructor overwrites it with whatever was written, null included.
     */
    public String fav = "0"; //是否收藏
    public LookbookItem() {
    }

    /**
     * Each readString returns what the matching writeString stored, or null when the field was
     * null.
     */
    protected LookbookItem(Parcel in) {
        id = in.readString();
        type = in.readString();
        lookbook_id = in.readString();
        photo = in.readString();
        width = in.readString();
        height = in.readString();
        download = in.readString();
        thumb = in.readString();
        pdesc = in.readString();
        fs = in.readString();
        cs = in.readString();
        link = in.readString();
        goods = in.readString();
        video = in.readString();
        txt = in.readString();
        txt_type = in.readString();
        fav = in.readString();
    }

    public static final Creator<LookbookItem> CREATOR = new Creator<LookbookItem>() {
        @Override
        public LookbookItem createFromParcel(Parcel in) {
            return new LookbookItem(in);
        }

        @Override
        public LookbookItem[] newArray(int size) {
            return new LookbookItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(lookbook_id);
        dest.writeString(photo);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(download);
        dest.writeString(thumb);
        dest.writeString(pdesc);
        dest.writeString(fs);
        dest.writeString(cs);
        dest.writeString(link);
        dest.writeString(goods);
        dest.writeString(video);
        dest.writeString(txt);
        dest.writeString(txt_type);
        dest.writeString(fav);
    }
}
