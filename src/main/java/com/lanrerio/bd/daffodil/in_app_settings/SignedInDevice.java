package com.lanrerio.bd.daffodil.in_app_settings;

/**
 * One signed-in session. The first constructor argument is always empty from
 * ActivitySignedInDevices and is not stored.
 */
public class SignedInDevice {
    private String name;
    /**
     * All four values are stored as given. None is checked or parsed, so an empty or null value is
     * returned as is.
     */
    private String date;
    private String city;
    private String country;

    public SignedInDevice(String id, String name, String date, String city, String country) {
        this.name = name;
        this.date = date;
        this.city = city;
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
