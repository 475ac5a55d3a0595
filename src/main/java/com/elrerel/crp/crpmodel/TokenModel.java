/*
 * Holds a session token together with the id of its user and its creation time.
 */
package com.elrerel.crp.crpmodel;

public class TokenModel {
    private int userId;
    private String token;
    private String createdAt;

    public int getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
