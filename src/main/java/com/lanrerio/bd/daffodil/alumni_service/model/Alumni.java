/*
 * Plain holder of six strings for one alumnus: the constructor stores them and each getter returns
 * one unchanged, with no checks or parsing.
 */
package com.lanrerio.bd.daffodil.alumni_service.model;

/**
 * One alumnus of an institution, as the alumni/user reply gives it.
 */
public class Alumni {
    private String name;
    private String email;
    private String phone;
    private String institutionName;
    private String program;
    private String photoUrl;

    /**
     * All six parameters are strings, so a swapped pair compiles; the order is name, email, phone,
     * institution name, program, photo address.
     */
    public Alumni(String name, String email, String phone, String institutionName, String program, String photoUrl) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.institutionName = institutionName;
        this.program = program;
        this.photoUrl = photoUrl;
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

    public String getInstitutionName() {
        return institutionName;
    }

    public String getProgram() {
        return program;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
