package com.example.shopcode.beans;

/**
 * One category entry holding an id and cate_name, both plain strings with getters and setters.
 */
public class SortBean {
    private String id;
    private String cate_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCate_name() {
        return cate_name;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }
}
