/*
 * Plain holder of seven strings for one job; the constructor stores them and the getters return
 * them unchanged, with no date parsing or checks.
 */
package com.lanrerio.bd.daffodil.alumni_service.model;

/**
 * One job of the alumni profile. An empty end date marks a current job.
 */
public class JobItem {
    private String id;
    private String company;
    private String designation;
    private String location;
    /**
     * Dates are kept as text, so ordering two jobs by date needs parsing first.
     */
    private String startDate;
    private String endDate;
    private String about;

    /**
     * startDate comes before endDate; both are strings, so swapping them compiles.
     */
    public JobItem(String id, String company, String designation, String location, String startDate, String endDate, String about) {
        this.id = id;
        this.company = company;
        this.designation = designation;
        this.location = location;
        this.startDate = startDate;
        this.endDate = endDate;
        this.about = about;
    }

    public String getCompany() {
        return company;
    }

    public String getDesignation() {
        return designation;
    }

    public String getLocation() {
        return location;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getAbout() {
        return about;
    }
}
