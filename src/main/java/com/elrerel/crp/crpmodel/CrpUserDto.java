package com.elrerel.crp.crpmodel;

/**
 * Body of POST /api/users/. category stays null, and is left out, when none is chosen.
 */
public class CrpUserDto {
    private String name;
    private String email;
    private String password;
    private String category;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
