package com.elrerel.crp.util.sharedpreference;

public class SharedPreferenceKey {
    // user token key
    public static final String TOKEN = "user_token";

    // user userId key
    public static final String USERID = "user_id";

    // show welcome for first
    public static final String SHOW_WELCOME = "show_welcome";
}
