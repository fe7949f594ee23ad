/*
 * One product line on the order confirmation: quantity, photo, price, name, product id and the
 * chosen specs, all readable and writable. Unlike ConfirmorderInfoBeanCopy, specs is typed as a
 * list of SpecCheckedBean, so this form fits only lines whose specs really are a list.
 */
package com.example.shopcode.beans;

import java.util.List;

public class ConfirmorderInfoBean {
    /**
     * buy_num is an int while price is text, so a line total needs the price parsed first, e.g.
     * "12.50" and 2 give 25.00.
     */
    private int buy_num;
    private String photo_x;
    private String price;
    private String pro_name;
    private String product_id;
    private List<SpecCheckedBean> specs;

    public int getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(int buy_num) {
        this.buy_num = buy_num;
    }

    public String getPhoto_x() {
        return photo_x;
    }

    public void setPhoto_x(String photo_x) {
        this.photo_x = photo_x;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPro_name() {
        return pro_name;
    }

    public void setPro_name(String pro_name) {
        this.pro_name = pro_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public List<SpecCheckedBean> getSpecs() {
        return specs;
    }

    public void setSpecs(List<SpecCheckedBean> specs) {
        this.specs = specs;
    }
}
