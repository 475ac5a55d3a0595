package com.elrerel.crp.crpmodel;

/**
 * Pairs an error message with a path; either is null when never assigned.
 */
public class ErrorModel {
    private String path;
    private String message;

    public String getMessage() {
        return message;
    }

    public String getPath() {
        return path;
    }
}
