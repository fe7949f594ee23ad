/*
 * Holds an id, photo_x and pro_price_hui, all strings, with getters and no setters.
 */
package com.example.shopcode.beans;

public class AkinBean {
    private String id;
    private String photo_x;
    private String pro_price_hui;

    public String getId() {
        return id;
    }

    public String getPhoto_x() {
        return photo_x;
    }

    public String getPro_price_hui() {
        return pro_price_hui;
    }
}
