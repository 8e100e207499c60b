/*
 * Holds one service entry for InfoUniversal: its name, logo resource id, description, mail, phone,
 * location text and coordinates. All eight fields are set in the constructor and read through
 * getters, with no setters.
 */
package com.lanrerio.bd.daffodil.services_info;

public class ServiceInfo {
    private String name;
    /**
     * An Android resource id that InfoUniversal passes directly to setImageResource.
     */
    private int imageResId;
    private String details;
    private String mail;
    private String phone;
    private String location;
    /**
     * Latitude and longitude are concatenated into a geo URI by InfoUniversal.openMap, using
     * Double's default string form.
     */
    private double latitude;
    private double longitude;

    public ServiceInfo(String name, int imageResId, String details, String mail, String phone, String location, double latitude, double longitude) {
        this.name = name;
        this.imageResId = imageResId;
        this.details = details;
        this.mail = mail;
        this.phone = phone;
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public String getDetails() {
        return details;
    }

    public String getMail() {
        return mail;
    }

    public int getImageResId() {
        return imageResId;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }
}
