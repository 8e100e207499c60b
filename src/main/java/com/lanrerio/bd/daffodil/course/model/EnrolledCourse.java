package com.lanrerio.bd.daffodil.course.model;

/**
 * One course the user has enrolled in, with its fee, the amount still due and the payment status.
 */
public class EnrolledCourse {
    private String enrolledId;
    private String title;
    private String totalFee;
    private String due;
    private String status;

    /**
     * Fee and due are text, and the paid amount is not stored. Deriving it means parsing both,
     * e.g. "5000" minus "2000" gives 3000.
     */
    public EnrolledCourse(String enrolledId, String title, String totalFee, String due, String status) {
        this.enrolledId = enrolledId;
        this.title = title;
        this.totalFee = totalFee;
        this.due = due;
        this.status = status;
    }

    public String getEnrolledId() {
        return enrolledId;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getDue() {
        return due;
    }

    public String getStatus() {
        return status;
    }
}
