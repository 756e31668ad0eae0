/*
 * Parcelable brand record. Gson fills brand_id from either a "brand_id" or an "id" key, and the
 * parcel carries ch plus six strings in a fixed order.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Brand implements Parcelable{
    /**
     * Starts as an empty string, not null, and is the first value written to and read from the
     * parcel.
     */
    public String ch = "";
    public Brand() {

    }

    protected Brand(Parcel in) {
        ch = in.readString();
        brand_id = in.readString();
        name = in.readString();
        name_en = in.readString();
        szpy = in.readString();
        logo = in.readString();
        story = in.readString();
    }

    public static final Creator<Brand> CREATOR = new Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel in) {
            return new Brand(in);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };

    /**
     * alternate lets one class read replies that name the id either way; when both keys appear,
     * Gson keeps the value read last.
     */
    @SerializedName(value = "brand_id", alternate = {"id"})
    public String brand_id;

    public String name;


    public String name_en;

    public String szpy;

    public String logo;

    public String story;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ch);
        dest.writeString(brand_id);
        dest.writeString(name);
        dest.writeString(name_en);
        dest.writeString(szpy);
        dest.writeString(logo);
        dest.writeString(story);
    }
}
