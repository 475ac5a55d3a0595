package com.elrerel.crp.crpmodel;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import retrofit2.Response;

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

    /**
     * The message of an error body. An empty or non-JSON body, such as a gateway's error page,
     * gives no ErrorModel: the HTTP status of the response is returned instead.
     */
    public static String messageOf(String errorBody, Response<?> response) {
        ErrorModel errorModel = null;
        try {
            errorModel = new Gson().fromJson(errorBody, ErrorModel.class);
        } catch (JsonParseException e) {
        }
        return (errorModel != null) ? errorModel.getMessage()
                : response.code() + " " + response.message();
    }
}
