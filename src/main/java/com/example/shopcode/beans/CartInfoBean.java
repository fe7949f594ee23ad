/*
 * One cart row: ids, name, photo, price, quantity and the chosen specs. pro_num and checked are
 * the only writable fields, so quantity edits and selection change this object in place.
 */
package com.example.shopcode.beans;

import java.util.List;

public class CartInfoBean {
    private String id;
    private String pro_id;
    private String pro_name;
    private String photo_x;
    /**
     * price is text while pro_num is an int, so any line total needs the price parsed first.
     */
    private String price;
    private int pro_num;
    private List<SpecCheckedBean> specs;
    /**
     * Defaults to false, so a row starts unselected until setChecked(true).
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getPro_id() {
        return pro_id;
    }

    public String getPro_name() {
        return pro_name;
    }

    public String getPhoto_x() {
        return photo_x;
    }

    public String getPrice() {
        return price;
    }

    public int getPro_num() {
        return pro_num;
    }

    public void setPro_num(int pro_num) {
        this.pro_num = pro_num;
    }

    public List<SpecCheckedBean> getSpecs() {
        return specs;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
