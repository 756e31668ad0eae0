/*
 * Describes one grid image, with its lookbook and photo ids, URL, size, video, link and flags, as
 * a Parcelable. Parcel order differs from declaration order: writeToParcel and the Parcel
 * constructor share one fixed sequence of fifteen strings followed by one byte for goodsbool. fav
 * starts as "0" and goodsbool as true, but the Parcel constructor overwrites both with whatever
 * was written.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GridImage implements Parcelable {
    /**
     * 穿搭id
     */
    public String lookbook_id;
    /**
     * 图片id
     */
    public String photo_id;
    /**
     * 图片url
     */
    public String photo;

    /**
     * 图片标题
     */
    public String title;
    public String txt;

    public String type;

    /**
     * video地址
     */
    public String video;

    /**
     * 图片描述
     */
    public String pdesc;
    /**
     * 链接
     */
    public String link;
    /**
     * 关注标示
     */
    public String fav = "0";
    /**
     * 图片下载标示
     */
    public String download;
    public String fs;

    /**
     * 图片高度
     */
    public String height;
    /**
     * 图片宽度
     */
    public String width;

    public String goods;

    public GridImage() {

    }

    /**
     * Must read in the sequence writeToParcel writes, width before height and the byte last; any
     * mismatch shifts every later value.
     */
    protected GridImage(Parcel in) {
        lookbook_id = in.readString();
        photo_id = in.readString();
        photo = in.readString();
        width = in.readString();
        height = in.readString();
        download = in.readString();
        pdesc = in.readString();
        link = in.readString();
        fav = in.readString();
        title = in.readString();
        txt = in.readString();
        type = in.readString();
        video = in.readString();
        goods = in.readString();
        fs = in.readString();
        // Any nonzero byte becomes true; writeToParcel stores true as 1 and false as 0.
        goodsbool = in.readByte() != 0;
    }

    public static final Creator<GridImage> CREATOR = new Creator<GridImage>() {
        @Override
        public GridImage createFromParcel(Parcel in) {
            return new GridImage(in);
        }

        @Override
        public GridImage[] newArray(int size) {
            return new GridImage[size];
        }
    };

    public boolean goodsbool = true;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lookbook_id);
        dest.writeString(photo_id);
        dest.writeString(photo);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(download);
        dest.writeString(pdesc);
        dest.writeString(link);
        dest.writeString(fav);
        dest.writeString(title);
        dest.writeString(txt);
        dest.writeString(type);
        dest.writeString(video);
        dest.writeString(goods);
        dest.writeString(fs);
        dest.writeByte((byte) (goodsbool ? 1 : 0));
    }

    public void setFs(String fs) {
        this.fs = fs;
    }
}
