package com.example.shopcode.beans;

/**
 * Refund request carrying only an id, which can be set but not read here.
 */
public class RefundBean {
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
