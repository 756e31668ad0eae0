/*
 * Topic record that Gson fills from JSON and that Android can pass as a Parcelable. Three fields
 * accept alternate JSON keys, so differently shaped payloads map onto one type. The Parcel
 * constructor reads ten strings and then a typed list of RewardPhoto, in the same order
 * writeToParcel writes them.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 话题
 */
public class Topic implements Parcelable {
    /**
     * Read from topic_id or obj_id; Gson writes it back out as topic_id.
     */
    @SerializedName(value = "topic_id", alternate = "obj_id")
    public String topic_id;
    /**
     * Read from topic_title or title; serialized as topic_title.
     */
    @SerializedName(value = "topic_title", alternate = "title")
    public String topic_title;
    public String topic_text;
    public String reward_title;
    public String comment_count;
    public String reward_price;
    public String reward_desc;
    public String cover;
    /**
     * Read from replies or reply_count; serialized as replies.
     */
    @SerializedName(value = "replies", alternate = "reply_count")
    public String replies;
    public String views;
    public List<RewardPhoto> reward_photos;

    public Topic() {
    }

    protected Topic(Parcel in) {
        topic_id = in.readString();
        topic_title = in.readString();
        topic_text = in.readString();
        reward_title = in.readString();
        comment_count = in.readString();
        reward_price = in.readString();
        reward_desc = in.readString();
        cover = in.readString();
        replies = in.readString();
        views = in.readString();
        // Pairs with writeTypedList below and builds each element through RewardPhoto.CREATOR; a
        // list written as null comes back null.
        reward_photos = in.createTypedArrayList(RewardPhoto.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must equal the read order in the Parcel constructor; a new field has to be
        // added at the same position in both.
        dest.writeString(topic_id);
        dest.writeString(topic_title);
        dest.writeString(topic_text);
        dest.writeString(reward_title);
        dest.writeString(comment_count);
        dest.writeString(reward_price);
        dest.writeString(reward_desc);
        dest.writeString(cover);
        dest.writeString(replies);
        dest.writeString(views);
        // Kept last in both methods, after all fixed fields.
        dest.writeTypedList(reward_photos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
