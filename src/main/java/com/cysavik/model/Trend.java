/*
 * Trend record that Gson fills from JSON and that Android can pass as a Parcelable. Two fields
 * take alternate JSON keys. Parcel reads and writes follow one shared sequence: the strings up to
 * fs, then the Photo and RelatedGoods lists, then the four video strings. That sequence differs
 * from declaration order. trends_related is not part of the Parcel.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 趋势
 */
public class Trend implements Parcelable {
    /**
     * Read from trend_id or obj_id; Gson serializes it as trend_id.
     */
    @SerializedName(value = "trend_id", alternate = "obj_id")
    public String trend_id;
    public String title;
    public String lookbook_id;
    public String cover;
    public String season;
    public String season_en;
    public String content;
    /**
     * Read from user_id or uid; serialized as user_id.
     */
    @SerializedName(value = "user_id", alternate = "uid")
    public String user_id;
    public String user_name;
    public String bg_color;
    public String create_time;
    public String uname;
    public String views;
    public String avatar;
    public String cookbook_name;
    public String goods_num;
    public String followed;
    public String fs;
    public String video;
    public String view_lock;
    public String video_cover;
    public String video_url;
    public List<Photo> photos;
    public List<RelatedGoods> goods;
    /**
     * Gson fills this from JSON, but neither Parcel method touches it, so a Trend rebuilt by
     * CREATOR has it null.
     */
    public List<RelatedTrends> trends_related;

    public Trend() {
    }

    protected Trend(Parcel in) {
        trend_id = in.readString();
        title = in.readString();
        lookbook_id = in.readString();
        cover = in.readString();
        season = in.readString();
        season_en = in.readString();
        content = in.readString();
        user_id = in.readString();
        user_name = in.readString();
        // create_time is read before bg_color, the reverse of their declaration, because
        // writeToParcel writes them in that order.
        create_time = in.readString();
        bg_color = in.readString();
        uname = in.readString();
        views = in.readString();
        avatar = in.readString();
        cookbook_name = in.readString();
        goods_num = in.readString();
        followed = in.readString();
        fs = in.readString();
        // The two typed lists sit between the plain strings and the video strings, and each is
        // rebuilt through its element type's CREATOR; a list written as null comes back null.
        photos = in.createTypedArrayList(Photo.CREATOR);
        goods = in.createTypedArrayList(RelatedGoods.CREATOR);
        // The video strings are read after the lists and in the order video_url, video_cover,
        // view_lock, video, matching the writes below.
        video_url = in.readString();
        video_cover = in.readString();
        view_lock = in.readString();
        video = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trend_id);
        dest.writeString(title);
        dest.writeString(lookbook_id);
        dest.writeString(cover);
        dest.writeString(season);
        dest.writeString(season_en);
        dest.writeString(content);
        dest.writeString(user_id);
        dest.writeString(user_name);
        // Must stay before bg_color to mirror the constructor; moving it alone would swap the two
        // values on the receiving side.
        dest.writeString(create_time);
        dest.writeString(bg_color);
        dest.writeString(uname);
        dest.writeString(views);
        dest.writeString(avatar);
        dest.writeString(cookbook_name);
        dest.writeString(goods_num);
        dest.writeString(followed);
        dest.writeString(fs);
        dest.writeTypedList(photos);
        dest.writeTypedList(goods);
        // Appended after the lists in the same order the constructor reads them; a new field
        // should go at this same position in both methods.
        dest.writeString(video_url);
        dest.writeString(video_cover);
        dest.writeString(view_lock);
        dest.writeString(video);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Trend> CREATOR = new Creator<Trend>() {
        @Override
        public Trend createFromParcel(Parcel in) {
            return new Trend(in);
        }

        @Override
        public Trend[] newArray(int size) {
            return new Trend[size];
        }
    };
}
