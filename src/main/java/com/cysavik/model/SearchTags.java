/*
 * Holds three lists of suggested keywords, and parcels each list with writeStringList so that
 * createStringArrayList can rebuild it as an ArrayList.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 搜索关键字联想查询返回结果的封装
 */
public class SearchTags implements Parcelable {
    public List<String> color;
    public List<String> country;
    public List<String> detail;

    public SearchTags() {
    }

    /**
     * A list written as null reads back as null and an empty list reads back empty, so callers
     * still need a null check.
     */
    protected SearchTags(Parcel in) {
        color = in.createStringArrayList();
        country = in.createStringArrayList();
        detail = in.createStringArrayList();
    }

    public static final Creator<SearchTags> CREATOR = new Creator<SearchTags>() {
        @Override
        public SearchTags createFromParcel(Parcel in) {
            return new SearchTags(in);
        }

        @Override
        public SearchTags[] newArray(int size) {
            return new SearchTags[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(color);
        dest.writeStringList(country);
        dest.writeStringList(detail);
    }
}
