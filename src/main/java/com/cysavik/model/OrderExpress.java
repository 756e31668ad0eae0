/*
 * Holds one shipment's id, tracking number, and carrier code and name as strings, and parcels the
 * four in declaration order so the Parcel constructor can read them back one to one.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 物流信息
 */
public class OrderExpress implements Parcelable {
    public String express_id;
    public String express_num;
    public String com_code;
    public String com_name;

    public OrderExpress() {
    }

    protected OrderExpress(Parcel in) {
        express_id = in.readString();
        express_num = in.readString();
        com_code = in.readString();
        com_name = in.readString();
    }

    public static final Creator<OrderExpress> CREATOR = new Creator<OrderExpress>() {
        @Override
        public OrderExpress createFromParcel(Parcel in) {
            return new OrderExpress(in);
        }

        @Override
        public OrderExpress[] newArray(int size) {
            return new OrderExpress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of the writes here must stay in step with the reads in the Parcel constructor, or
     * values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(express_id);
        dest.writeString(express_num);
        dest.writeString(com_code);
        dest.writeString(com_name);
    }
}
