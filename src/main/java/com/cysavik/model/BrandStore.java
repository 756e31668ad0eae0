/*
 * Parcelable store record: location, address and website carried as strings, plus a double dis,
 * all written and read in one fixed order.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BrandStore implements Parcelable {

    public String store_id;

    public String store_name;

    public String sale_type;

    public String country_id;

    public String city_id;

    public String full_address;

    /**
     * Coordinates are kept as strings, so any arithmetic on them needs parsing first.
     */
    public String longitude;

    public String latitude;

    public String country;

    public String city;

    public String website;

    /**
     * The only numeric field; it is written last with writeDouble and is 0.0 when never set.
     */
    public double dis;

    /**
     * Leaves every string null and dis at 0.0, for code that fills the fields directly.
     */
    public BrandStore() {

    }

    /**
     * Eleven strings, then one double, in writeToParcel's order; reading the double at any other
     * position would misread the neighbouring bytes.
     */
    protected BrandStore(Parcel in) {
        store_id = in.readString();
        store_name = in.readString();
        sale_type = in.readString();
        country_id = in.readString();
        city_id = in.readString();
        full_address = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        country = in.readString();
        city = in.readString();
        website = in.readString();
        dis = in.readDouble();
    }

    public static final Creator<BrandStore> CREATOR = new Creator<BrandStore>() {
        @Override
        public BrandStore createFromParcel(Parcel in) {
            return new BrandStore(in);
        }

        @Override
        public BrandStore[] newArray(int size) {
            return new BrandStore[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(store_id);
        dest.writeString(store_name);
        dest.writeString(sale_type);
        dest.writeString(country_id);
        dest.writeString(city_id);
        dest.writeString(full_address);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(website);
        dest.writeDouble(dis);
    }
}
