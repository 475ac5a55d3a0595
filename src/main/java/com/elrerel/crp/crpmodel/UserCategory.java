/*
 * Wraps a list of category names under a single data field.
 */
package com.elrerel.crp.crpmodel;

import java.util.List;

public class UserCategory {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
