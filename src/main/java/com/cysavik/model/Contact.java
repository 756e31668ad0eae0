/*
 * Address-book entry passed between screens as a Parcelable, with a getter and a setter for each
 * field. The Parcel constructor reads the six strings in exactly the order writeToParcel writes
 * them, so adding or reordering a field means changing both methods together. A null field travels
 * as null and comes back as null.
 */
package com.cysavik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An address-book entry: a delivery address or a contact person.
 */
public class Contact implements Parcelable {
    /**
     * The fields keep their underscore names, and the accessors expose the id as getContactId and
     * setContactId.
     */
    private String contact_id;
    private String fullname;
    private String mobile;
    private String zipcode;
    private String city;
    private String address;

    public Contact() {
    }

    protected Contact(Parcel in) {
        // The reads follow the write order: contact_id, fullname, mobile, zipcode, city, address.
        contact_id = in.readString();
        fullname = in.readString();
        mobile = in.readString();
        zipcode = in.readString();
        city = in.readString();
        address = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild a Contact from a Parcel,
     * so it must stay public and keep that name.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @Override
    public int describeContents() {
        // The object holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change here must be mirrored in the Parcel constructor, or the fields shift on
        // reading.
        dest.writeString(contact_id);
        dest.writeString(fullname);
        dest.writeString(mobile);
        dest.writeString(zipcode);
        dest.writeString(city);
        dest.writeString(address);
    }

    public String getContactId() {
        return contact_id;
    }

    public void setContactId(String contactId) {
        this.contact_id = contactId;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
