/*
 * One product as listed, for example inside SearchBean.data. id, photo, name and pro_price are
 * settable, while pro_price_hui, pro_sold, pro_content and shoppingcart are read-only here.
 */
package com.example.shopcode.beans;

public class CommodityInfoBean {
    private String id;
    private String photo_x;
    private String pro_name;
    /**
     * Both prices are kept as text; pro_price has a setter and pro_price_hui does not.
     */
    private String pro_price;
    private String pro_price_hui;
    private String pro_sold;
    private String pro_content;
    /**
     * There is no setter, so this stays false unless the field is filled from the reply.
     */
    private boolean shoppingcart;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhoto_x() {
        return photo_x;
    }

    public void setPhoto_x(String photo_x) {
        this.photo_x = photo_x;
    }

    public String getPro_name() {
        return pro_name;
    }

    public void setPro_name(String pro_name) {
        this.pro_name = pro_name;
    }

    public String getPro_price() {
        return pro_price;
    }

    public void setPro_price(String pro_price) {
        this.pro_price = pro_price;
    }

    public String getPro_price_hui() {
        return pro_price_hui;
    }

    public String getPro_sold() {
        return pro_sold;
    }

    public String getPro_content() {
        return pro_content;
    }

    public boolean isShoppingcart() {
        return shoppingcart;
    }
}
