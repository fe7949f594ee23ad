/*
 * code is an Integer, so a missing code stays null, and unboxing it to int throws
 * NullPointerException.
 */
package com.example.shopcode.beans;

/** Reply envelope: code, msg and the typed data. */
public class BaseJsonBean<T> {
    private Integer code;
    private String msg;
    private T data;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
