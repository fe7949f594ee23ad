/*
 * Read-only counterpart of ConfirmorderInfoBean, with specs left untyped.
 */
package com.example.shopcode.beans;

/** specs is a list, or something else when the goods have none. */
public class ConfirmorderInfoBeanCopy {
    private int buy_num;
    private String photo_x;
    private String price;
    private String pro_name;
    private String product_id;
    /**
     * Declared as Object, so callers must check its type with instanceof before casting it to a
     * list.
     */
    private Object specs;

    public int getBuy_num() {
        return buy_num;
    }

    public String getPhoto_x() {
        return photo_x;
    }

    public String getPrice() {
        return price;
    }

    public String getPro_name() {
        return pro_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public Object getSpecs() {
        return specs;
    }
}
