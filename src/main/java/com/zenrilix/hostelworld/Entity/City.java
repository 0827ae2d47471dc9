/*
 * Holds one city's names, coordinates kept as strings, a main field and a country, and passes it
 * between Android components as a Parcelable. Only the city name goes through the parcel, so a
 * rebuilt object carries nothing else.
 */
package com.zenrilix.hostelworld.Entity;

import android.os.Parcel;
import android.os.Parcelable;

public class City implements Parcelable {

    private String city_ru, city, latitude, longitude, main, country;

    public City() {

    }

    /**
     * The argument order puts city before city_ru, unlike the field list, so callers must pass the
     * plain name first.
     */
    public City(String city, String city_ru, String latitude, String longitude, String main, String country) {
        this.city_ru = city_ru;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
        this.main = main;
        this.country = country;
    }

    public String getCity_ru() {
        return city_ru;
    }

    public String getCity() {
        return city;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMain() {
        return main;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Reads back the one-element string array that writeToParcel writes, so latitude, longitude,
     * city_ru, main and country stay null on the rebuilt object.
     */
    public City(Parcel in) {
        String[] stringData = new String[1];

        in.readStringArray(stringData);
        this.city = stringData[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] {this.city});
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
