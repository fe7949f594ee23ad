package com.example.shopcode.beans;

/**
 * Holds the string returned under data for a payment, with no other fields.
 */
public class PayBean {
    private String data;

    public String getData() {
        return data;
    }
}
