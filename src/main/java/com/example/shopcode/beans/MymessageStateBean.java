package com.example.shopcode.beans;

/**
 * User profile fields name, user_avatar and user_tel, all read-only strings with no setters.
 */
public class MymessageStateBean {
    private String name;
    private String user_avatar;
    private String user_tel;

    public String getName() {
        return name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getUser_tel() {
        return user_tel;
    }
}
