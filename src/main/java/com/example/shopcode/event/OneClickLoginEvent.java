/*
 * Wraps one string of login data; the constructor sets it and getData returns it unchanged.
 */
package com.example.shopcode.event;

/** Carries the one-click login data that MainActivity posts to Login/phoneOneClickLogin. */
public class OneClickLoginEvent {
    private String data;

    public OneClickLoginEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
