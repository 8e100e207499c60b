/*
 * Plain holder of five strings for one institution; each getter returns its constructor argument
 * unchanged.
 */
package com.lanrerio.bd.daffodil.alumni_service.model;

/**
 * One institution of the alumni list, as the alumni/company reply gives it.
 */
public class Institution {
    private String id;
    private String name;
    private String logoUrl;
    private String address;
    /**
     * The user count stays text as received; callers must parse it to compare or add counts.
     */
    private String userCount;

    /**
     * Order: id, name, logo address, address, user count.
     */
    public Institution(String id, String name, String logoUrl, String address, String userCount) {
        this.id = id;
        this.name = name;
        this.logoUrl = logoUrl;
        this.address = address;
        this.userCount = userCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getUserCount() {
        return userCount;
    }
}
