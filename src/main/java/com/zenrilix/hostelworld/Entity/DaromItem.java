/*
 * Models one listing record as the Firebase Realtime Database maps it: the SDK fills the public
 * fields through the empty constructor, and the getters expose the values. Keys in stored data
 * that have no matching field are ignored instead of being reported.
 */
package com.zenrilix.hostelworld.Entity;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class DaromItem {

    public String image, author, name, price, subid, type, url, phone, desc, address, addressLatitude, addressLongitude, votes, email;
    /**
     * A boxed Long, so a record without a date maps to null; getDate can then return null, and
     * callers that unbox it get an exception.
     */
    public Long date;

    public DaromItem() {

    }

    /**
     * Package-private, and it leaves date and email unset, so items built here carry null for both
     * until they are assigned.
     */
    DaromItem(String image, String author, String name, String price, String subid, String type,
              String url, String phone, String desc, String address, String addressLatitude, String addressLongitude, String votes) {

        this.image = image;
        this.author = author;
        this.name = name;
        this.price = price;
        this.subid = subid;
        this.type = type;
        this.url = url;
        this.phone = phone;
        this.desc = desc;
        this.address = address;
        this.addressLatitude = addressLatitude;
        this.addressLongitude = addressLongitude;
        this.votes = votes;
    }

    public String getImage() {
        return image;
    }

    public String getAuthor() {
        return author;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getSubid() {
        return subid;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getPhone() {
        return phone;
    }

    public String getDesc() {
        return desc;
    }

    public String getAddress() {
        return address;
    }

    public Long getDate() {
        return date;
    }

    public String getAddressLatitude() {
        return addressLatitude;
    }

    public String getAddressLongitude() {
        return addressLongitude;
    }

    public String getVotes() {
        return votes;
    }

    public String getEmail() {
        return email;
    }
}
