/*
 * Holds one complaint's ten values as text, set once by the constructor and read through getters,
 * with no setters to change them afterwards.
 */
package com.lanrerio.bd.daffodil.dcl_service.model;

/**
 * One service complaint of the complaint list. The read flags are "1" when read.
 */
public class ComplainModel {
    private String id;
    private String number;
    private String studentId;
    private String deviceType;
    private String serialNo;
    private String status;
    private String createdAt;
    private String updatedAt;
    private String adminRead;
    private String studentRead;

    /**
     * All ten parameters are Strings, so swapping two of them, such as createdAt and updatedAt,
     * still compiles; callers must keep this exact order.
     */
    public ComplainModel(String id, String number, String studentId, String deviceType, String serialNo, String status, String createdAt, String updatedAt, String adminRead, String studentRead) {
        this.id = id;
        this.number = number;
        this.studentId = studentId;
        this.deviceType = deviceType;
        this.serialNo = serialNo;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.adminRead = adminRead;
        this.studentRead = studentRead;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * The flag is returned as raw text, so callers compare it with "1" themselves instead of
     * reading a boolean.
     */
    public String getAdminRead() {
        return adminRead;
    }

    public String getStudentRead() {
        return studentRead;
    }
}
