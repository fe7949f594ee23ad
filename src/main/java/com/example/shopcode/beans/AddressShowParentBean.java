/*
 * Reply pairing a status code with a single AddressBean under content.
 */
package com.example.shopcode.beans;

public class AddressShowParentBean {
    private int code;
    private AddressBean content;

    public int getCode() {
        return code;
    }

    public AddressBean getContent() {
        return content;
    }
}
