package com.example.shopcode.beans;

import java.util.List;

/**
 * Request body listing order entries as strings; the list can be set but not read.
 */
public class RequestOrderBean {
    private List<String> order;

    public void setOrder(List<String> order) {
        this.order = order;
    }
}
