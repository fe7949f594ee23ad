package com.example.shopcode.beans;

/**
 * Login reply carrying a status code and the session token string.
 */
public class LoginBean {
    private int code;
    private String token;

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
