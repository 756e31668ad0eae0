/*
 * Holds one photo's identifiers, image URLs, size, descriptive and brand fields, and favorite flag
 * as strings, and parcels all sixteen in declaration order so the Parcel constructor can restore
 * them one to one. Width and height are strings, so layout code must parse them before computing
 * an aspect ratio.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 系列詳情里面的圖片，收藏的圖片
 */
public class Photo implements Parcelable {
    public String photo_id;     // 图片id
    public String lookbook_id;  // 系列id
    public String photo;     //图片大图，点击查看
    public String width;
    public String height;
    public String fullview;     //无水印图片
    public String download;     //图片大图
    public String pdesc;        //图片描述文字
    public String fs;           //风格类 id
    public String cs;           //主题类 id
    public String link;
    public String brand;        //品牌
    public String brand_en;
    public String season;
    public String goods_num;
    /**
     * Only objects from the no-argument constructor start at "0"; unparceling replaces it with the
     * written value, null included.
     */
    public String fav = "0"; //是否收藏

    public Photo() {
    }

    /**
     * A new field must be read here at the same position where writeToParcel writes it, since the
     * Parcel carries no names, only a sequence.
     */
    protected Photo(Parcel in) {
        photo_id = in.readString();
        lookbook_id = in.readString();
        photo = in.readString();
        width = in.readString();
        height = in.readString();
        fullview = in.readString();
        download = in.readString();
        pdesc = in.readString();
        fs = in.readString();
        cs = in.readString();
        link = in.readString();
        brand = in.readString();
        brand_en = in.readString();
        season = in.readString();
        goods_num = in.readString();
        fav = in.readString();
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photo_id);
        dest.writeString(lookbook_id);
        dest.writeString(photo);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(fullview);
        dest.writeString(download);
        dest.writeString(pdesc);
        dest.writeString(fs);
        dest.writeString(cs);
        dest.writeString(link);
        dest.writeString(brand);
        dest.writeString(brand_en);
        dest.writeString(season);
        dest.writeString(goods_num);
        dest.writeString(fav);
    }
}
