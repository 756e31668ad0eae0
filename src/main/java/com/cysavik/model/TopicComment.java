/*
 * Parcelable record of one reply in a list, made of thirteen string fields covering ids, text,
 * author, timing, like state and counts, and the replied-to comment. The Parcel constructor and
 * writeToParcel both walk the fields in declaration order. Every value, including the counts and
 * the liked value, stays a string through the round trip.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推荐帖回复列表
 */
public class TopicComment implements Parcelable {
    public String comment_id;
    public String pcomment_id;
    public String comment;
    public String user_id;
    public String reply_time;
    public String user_name;
    public String avatar;
    /**
     * Stored as a string like the counts below, so any numeric or boolean use needs parsing by the
     * caller.
     */
    public String liked;
    public String like_count;
    public String reply_count;
    public String comment_time;
    public String reply_comment;
    public String reply_user_name;

    public TopicComment() {
    }

    /**
     * Reads follow declaration order and must stay in step with writeToParcel, or every later
     * value shifts by one field.
     */
    protected TopicComment(Parcel in) {
        comment_id = in.readString();
        pcomment_id = in.readString();
        comment = in.readString();
        user_id = in.readString();
        reply_time = in.readString();
        user_name = in.readString();
        avatar = in.readString();
        liked = in.readString();
        like_count = in.readString();
        reply_count = in.readString();
        comment_time = in.readString();
        reply_comment = in.readString();
        reply_user_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // To add a field, append it at the same position here and in the Parcel constructor; null
        // strings survive the round trip as null.
        dest.writeString(comment_id);
        dest.writeString(pcomment_id);
        dest.writeString(comment);
        dest.writeString(user_id);
        dest.writeString(reply_time);
        dest.writeString(user_name);
        dest.writeString(avatar);
        dest.writeString(liked);
        dest.writeString(like_count);
        dest.writeString(reply_count);
        dest.writeString(comment_time);
        dest.writeString(reply_comment);
        dest.writeString(reply_user_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicComment> CREATOR = new Creator<TopicComment>() {
        @Override
        public TopicComment createFromParcel(Parcel in) {
            return new TopicComment(in);
        }

        @Override
        public TopicComment[] newArray(int size) {
            return new TopicComment[size];
        }
    };
}
