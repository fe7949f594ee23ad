/*
 * code is a primitive int, so a reply without it reads as 0, not null.
 */
package com.example.shopcode.beans;

/** Reply envelope without data: code and msg. */
public class BaseBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
