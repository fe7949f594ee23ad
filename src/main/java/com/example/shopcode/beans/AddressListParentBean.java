/*
 * Reply holding a status code and a list of addresses under content.
 */
package com.example.shopcode.beans;

import java.util.List;

public class AddressListParentBean {
    private int code;
    private List<AddressBean> content;

    public int getCode() {
        return code;
    }

    public List<AddressBean> getContent() {
        return content;
    }
}
