/*
 * A mutable holder for the signed-in user's username, cogrp, full name and password, filled
 * through setters. The dashboard reads the full name and the cogrp from it.
 */
package com.quadevio.qr_guard;

public class User {

    private String username;
    private String cogrp;
    private String fullName;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCogrp() {
        return cogrp;
    }

    public void setCogrp(String cogrp) {
        this.cogrp = cogrp;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * There is no getter, so a password set here cannot be read back through User.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
