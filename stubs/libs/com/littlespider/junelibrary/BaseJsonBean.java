// Stand-in for com.littlespider.junelibrary.BaseJsonBean<T>: the server's {code, msg, data} envelope.
package com.littlespider.junelibrary;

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
