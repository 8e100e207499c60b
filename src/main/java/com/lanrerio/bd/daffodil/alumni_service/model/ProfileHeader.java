package com.lanrerio.bd.daffodil.alumni_service.model;

/**
 * The first row of the alumni profile: picture address, name, email and phone.
 */
public class ProfileHeader {
    private String imageUrl;
    private String name;
    private String email;
    private String phone;

    /**
     * Values are stored as given, with no checks; empty or null values pass through to the
     * getters.
     */
    public ProfileHeader(String imageUrl, String name, String email, String phone) {
        this.imageUrl = imageUrl;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
