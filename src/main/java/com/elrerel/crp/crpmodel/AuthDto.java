/*
 * Holds an email and a password, set through two setters; nothing here reads them back.
 */
package com.elrerel.crp.crpmodel;

/**
 * Body of POST /api/auth/authorize/.
 */
public class AuthDto {
    private String email;
    private String password;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
