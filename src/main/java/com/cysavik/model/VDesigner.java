/*
 * Parcelable record of a designer's profile, made of twelve string fields followed by three lists
 * of DesignerPhoto. writeToParcel writes the strings in declaration order and then the idcard,
 * certification and lisence lists. The Parcel constructor reads them back in that same sequence,
 * rebuilding each list through DesignerPhoto.CREATOR.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VDesigner implements Parcelable {
    public String name;
    public String idcard_no;
    public String mobile_phone;
    public String wechat_id;
    public String address;
    public String address_detail;
    public String principal;
    public String license_no;
    public String honor;
    public String honor_desc;
    public String deposit_bank;
    public String bank_account;
    /**
     * One of three lists sharing the DesignerPhoto element type, so the Parcel tells them apart
     * only by position.
     */
    public List<DesignerPhoto> idcard;
    public List<DesignerPhoto> certification;
    public List<DesignerPhoto> lisence;

    public VDesigner() {
    }

    protected VDesigner(Parcel in) {
        name = in.readString();
        idcard_no = in.readString();
        mobile_phone = in.readString();
        wechat_id = in.readString();
        address = in.readString();
        address_detail = in.readString();
        principal = in.readString();
        license_no = in.readString();
        honor = in.readString();
        honor_desc = in.readString();
        deposit_bank = in.readString();
        bank_account = in.readString();
        // The three lists share one element type, so reordering them in only one method would move
        // photos silently between lists with no error; a list written as null comes back null.
        idcard = in.createTypedArrayList(DesignerPhoto.CREATOR);
        certification = in.createTypedArrayList(DesignerPhoto.CREATOR);
        lisence = in.createTypedArrayList(DesignerPhoto.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the constructor's reads string for string; adding a field means
        // inserting it at the same position in both.
        dest.writeString(name);
        dest.writeString(idcard_no);
        dest.writeString(mobile_phone);
        dest.writeString(wechat_id);
        dest.writeString(address);
        dest.writeString(address_detail);
        dest.writeString(principal);
        dest.writeString(license_no);
        dest.writeString(honor);
        dest.writeString(honor_desc);
        dest.writeString(deposit_bank);
        dest.writeString(bank_account);
        // Written in the same order the constructor reads them.
        dest.writeTypedList(idcard);
        dest.writeTypedList(certification);
        dest.writeTypedList(lisence);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VDesigner> CREATOR = new Creator<VDesigner>() {
        @Override
        public VDesigner createFromParcel(Parcel in) {
            return new VDesigner(in);
        }

        @Override
        public VDesigner[] newArray(int size) {
            return new VDesigner[size];
        }
    };
}
