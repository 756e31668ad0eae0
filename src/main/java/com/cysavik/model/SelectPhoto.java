/*
 * Tracks one photo picked for sharing: its local path, the upload result and a selection flag,
 * parcelled in that order.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选择照片分享。选择过的标记选择
 */
@SuppressWarnings("all")
public class SelectPhoto implements Parcelable {
    public String path; //选择后的本地路径
    /**
     * Null until something stores the upload result, and a null survives parceling as null.
     */
    public String url; //服务器返回后的上传结果
    public boolean select = false; //是否选择了上传的标签

    public SelectPhoto() {
    }

    protected SelectPhoto(Parcel in) {
        path = in.readString();
        url = in.readString();
        // Any nonzero byte counts as selected; writeToParcel stores 1 or 0.
        select = in.readByte() != 0;
    }

    public static final Creator<SelectPhoto> CREATOR = new Creator<SelectPhoto>() {
        @Override
        public SelectPhoto createFromParcel(Parcel in) {
            return new SelectPhoto(in);
        }

        @Override
        public SelectPhoto[] newArray(int size) {
            return new SelectPhoto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(url);
        dest.writeByte((byte) (select ? 1 : 0));
    }
}
