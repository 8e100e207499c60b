/*
 * Plain holder of nine strings for one course; each getter returns its constructor argument
 * unchanged, and nothing is parsed.
 */
package com.lanrerio.bd.daffodil.course.model;

/**
 * One training course of the course list. Fees are kept as the text the server sent.
 */
public class CourseItem {
    private String id;
    private String name;
    private String fees;
    /**
     * netFees is stored next to fees as separate text; nothing here derives one from the other.
     */
    private String netFees;
    private String bannerUrl;
    private String lastDate;
    private String startDate;
    /**
     * Total hours as text, e.g. "40", not a number.
     */
    private String totalHour;
    private String detailHtml;

    /**
     * Nine strings in a fixed order; CourseParser fills them from id, name, fees, net_fees,
     * banner, last_date, start_date, total_hour and details.
     */
    public CourseItem(String id, String name, String fees, String netFees, String bannerUrl, String lastDate, String startDate, String totalHour, String detailHtml) {
        this.id = id;
        this.name = name;
        this.fees = fees;
        this.netFees = netFees;
        this.bannerUrl = bannerUrl;
        this.lastDate = lastDate;
        this.startDate = startDate;
        this.totalHour = totalHour;
        this.detailHtml = detailHtml;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFees() {
        return fees;
    }

    public String getNetFees() {
        return netFees;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getLastDate() {
        return lastDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getTotalHour() {
        return totalHour;
    }

    public String getDetailHtml() {
        return detailHtml;
    }
}
