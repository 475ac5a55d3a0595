package com.elrerel.crp.util.string;

import android.util.Patterns;

import java.util.regex.Pattern;

public class StringUtil {
    // At least one letter and one digit, and no whitespace. The length is checked by the caller.
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])\\S+$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isValidEmail(String email) {
        return isNotEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        return isNotEmpty(password) && PASSWORD.matcher(password).matches();
    }
}
