package com.example.shopcode.beans;

/**
 * One spec group: its title and the option values offered for it, in array order.
 */
public class GoodsSpecBean {
    private String title;
    private String[] content;

    public String getTitle() {
        return title;
    }

    public String[] getContent() {
        return content;
    }
}
