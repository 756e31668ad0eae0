/*
 * One flat record serves every kind of search result, including photos, lookbooks, brands, videos,
 * users, goods and topics, so a given result may fill only some fields and leave the rest null.
 * Android moves it between components by writing every field as a string into a Parcel and reading
 * them back through CREATOR. Both directions carry null as null, so a sparse result survives the
 * round trip unchanged. Numeric values such as width, height and vcnt stay strings, so callers
 * parse them.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索类型为其他时候的类型。显示的样式差别
 */
public class SearchItem implements Parcelable {
    public String photo_id;
    public String lookbook_id;
    public String brand_id;
    public String season_id;
    public String photo_desc;
    public String photo;
    public String fullview;
    public String brand;
    public String brand_en;
    public String season;

    public String title;
    public String cover;
    public String pdesc;
    public String video;
    public String trend_id;
    public String content;

    public String name;
    public String name_en;
    public String szpy;

    public String county;
    public String city;
    public String user_id;
    public String user_name;
    public String avatar;
    public String lb_title;
    public String vcnt;
    public String video_cover;

    public String weekly_id;
    public String weekly_title;
    public String style;
    public String style_id;
    public String download;
    public String fs;
    /**
     * Unlike Photo and LookbookItem, fav has no default here, so it stays null until set.
     */
    public String fav;
    public String link;
    /**
     * Width and height are kept as strings; compute an aspect ratio only after parsing both, and
     * guard against a null or zero height.
     */
    public String width;
    public String height;


    public String view_lock;
    public String cookbook_id;
    public String goods_id;
    public String goods;
    public String price;
    public String vip_price;
    public String topic_id;
    public String topic_title;
    public String strategy_id;
    public String cert_flag;


    /**
     * Leaves every field null; the caller fills what it needs.
     */
    public SearchItem() {
    }

    /**
     * Reads the 47 strings in exactly the order writeToParcel writes them, which is also the order
     * of the field list above. A field added to one method but not the other shifts every later
     * value into the wrong field, with no error.
     */
    protected SearchItem(Parcel in) {
        photo_id = in.readString();
        lookbook_id = in.readString();
        brand_id = in.readString();
        season_id = in.readString();
        photo_desc = in.readString();
        photo = in.readString();
        fullview = in.readString();
        brand = in.readString();
        brand_en = in.readString();
        season = in.readString();
        title = in.readString();
        cover = in.readString();
        pdesc = in.readString();
        video = in.readString();
        trend_id = in.readString();
        content = in.readString();
        name = in.readString();
        name_en = in.readString();
        szpy = in.readString();
        county = in.readString();
        city = in.readString();
        user_id = in.readString();
        user_name = in.readString();
        avatar = in.readString();
        lb_title = in.readString();
        vcnt = in.readString();
        video_cover = in.readString();
        weekly_id = in.readString();
        weekly_title = in.readString();
        style = in.readString();
        style_id = in.readString();
        download = in.readString();
        fs = in.readString();
        fav = in.readString();
        link = in.readString();
        width = in.readString();
        height = in.readString();
        view_lock = in.readString();
        cookbook_id = in.readString();
        goods_id = in.readString();
        goods = in.readString();
        price = in.readString();
        vip_price = in.readString();
        topic_id = in.readString();
        topic_title = in.readString();
        strategy_id = in.readString();
        cert_flag = in.readString();
    }

    /**
     * createFromParcel delegates to the Parcel constructor; newArray only allocates a null-filled
     * array for the platform to populate.
     */
    public static final Creator<SearchItem> CREATOR = new Creator<SearchItem>() {
        @Override
        public SearchItem createFromParcel(Parcel in) {
            return new SearchItem(in);
        }

        @Override
        public SearchItem[] newArray(int size) {
            return new SearchItem[size];
        }
    };

    /**
     * Zero means the Parcel holds no file descriptors, which holds because every field is a
     * String.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors the read sequence in the Parcel constructor field for field; flags does not affect
     * anything written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photo_id);
        dest.writeString(lookbook_id);
        dest.writeString(brand_id);
        dest.writeString(season_id);
        dest.writeString(photo_desc);
        dest.writeString(photo);
        dest.writeString(fullview);
        dest.writeString(brand);
        dest.writeString(brand_en);
        dest.writeString(season);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(pdesc);
        dest.writeString(video);
        dest.writeString(trend_id);
        dest.writeString(content);
        dest.writeString(name);
        dest.writeString(name_en);
        dest.writeString(szpy);
        dest.writeString(county);
        dest.writeString(city);
        dest.writeString(user_id);
        dest.writeString(user_name);
        dest.writeString(avatar);
        dest.writeString(lb_title);
        dest.writeString(vcnt);
        dest.writeString(video_cover);
        dest.writeString(weekly_id);
        dest.writeString(weekly_title);
        dest.writeString(style);
        dest.writeString(style_id);
        dest.writeString(download);
        dest.writeString(fs);
        dest.writeString(fav);
        dest.writeString(link);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(view_lock);
        dest.writeString(cookbook_id);
        // A new field should be appended after cert_flag in both this method and the Parcel
        // constructor, so every earlier position stays unchanged.
        dest.writeString(goods_id);
        dest.writeString(goods);
        dest.writeString(price);
        dest.writeString(vip_price);
        dest.writeString(topic_id);
        dest.writeString(topic_title);
        dest.writeString(strategy_id);
        dest.writeString(cert_flag);
    }
}
