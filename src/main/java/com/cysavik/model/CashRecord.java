/*
 * Parcelable record of nine string fields covering a bank, amounts, request and handling times, a
 * status and record numbers, written and read in one fixed order.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CashRecord implements Parcelable {

    /**
     * money, charge and total are strings, so nothing here checks how they relate to each other.
     */
    public String bank;
    public String money;
    public String charge;
    public String total;
    public String request_time;

    public String status;
    public String dowith_time;
    public String bank_record_no;
    public String bank_with_last;

    /**
     * No public no-arg constructor exists; CREATOR, subclasses and same-package code use this one,
     * which reads the nine strings in writeToParcel's order.
     */
    protected CashRecord(Parcel in) {
        bank = in.readString();
        money = in.readString();
        charge = in.readString();
        total = in.readString();
        request_time = in.readString();
        status = in.readString();
        dowith_time = in.readString();
        bank_record_no = in.readString();
        bank_with_last = in.readString();
    }

    public static final Creator<CashRecord> CREATOR = new Creator<CashRecord>() {
        @Override
        public CashRecord createFromParcel(Parcel in) {
            return new CashRecord(in);
        }

        @Override
        public CashRecord[] newArray(int size) {
            return new CashRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bank);
        dest.writeString(money);
        dest.writeString(charge);
        dest.writeString(total);
        dest.writeString(request_time);
        dest.writeString(status);
        dest.writeString(dowith_time);
        dest.writeString(bank_record_no);
        dest.writeString(bank_with_last);
    }
}
